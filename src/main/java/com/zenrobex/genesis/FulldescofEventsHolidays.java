/*
 * Fetches a list of entries and shows the one whose id matches an intent extra. Subclasses change
 * the title, script, list key and id key through the fields before onCreate runs;
 * Full_desc_holidays sets them in its constructor, so the same flow serves holidays. The reply
 * must have status "success" and an array under listKey. The first element whose idKey value
 * equals the extra is passed to show, and no match ends in a "Not found" toast.
 */
package com.zenrobex.genesis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One event in full: posts the "event_id" extra with the stored school and class ids to the
 * script the events list used, and shows the reply's entry with that id.
 */
public class FulldescofEventsHolidays extends AppCompatActivity {

    /** Set differently by Full_desc_holidays. */
    String heading = "EVENT", script = "getevents.php", listKey = "events", idKey = "event_id";
    /**
     * Stored school and class ids, filled in onCreate and sent with the request.
     */
    String dsid = "", dclsid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_detail);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle(heading);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Columns come back in the order asked: index 0 is the school id and index 1 the class id.
        String[] login = StoredLogin.read(this, "school_id", "class_id");
        dsid = login[0];
        dclsid = login[1];

        // Final so the callback can compare entries against it; when the extra is missing it is
        // null, matches no entry, and the screen toasts "Not found".
        final String id = getIntent().getStringExtra(idKey);
        try {
            JSONObject params = new JSONObject();
            params.put("school_id", dsid);
            params.put("class_id", dclsid);
            // The id is sent along, but the reply is still searched for it, so a reply listing
            // other entries as well still shows the right one.
            params.put(idKey, id);
            // The URL is the base link resource followed by the script name the subclass chose.
            new CustomAsync(this, params, getString(R.string.Link) + script, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String output) {
                    try {
                        JSONObject js = new JSONObject(output);
                        // Any status other than success falls through to the "Not found" toast
                        // rather than the retry one.
                        if (js.getString("status").equals("success")) {
                            JSONArray ar = js.getJSONArray(listKey);
                            for (int i = 0; i < ar.length(); i++) {
                                // Example: extra "7" with entries whose ids are "3" and "7" shows
                                // the second; if two entries share an id, the first is shown and
                                // the return stops the search.
                                if (ar.getJSONObject(i).getString(idKey).equals(id)) {
                                    show(ar.getJSONObject(i));
                                    return;
                                }
                            }
                        }
                        // Reached when the status is not success or no entry matched.
                        Toast.makeText(FulldescofEventsHolidays.this, "Not found", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        // Unparseable replies and missing keys, including those thrown inside
                        // show, end here.
                        Toast.makeText(FulldescofEventsHolidays.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    }
                }
            }).execute();
        } catch (Exception e) {
            // Only a failure while building the params reaches this, and the request is then not
            // sent.
            e.printStackTrace();
        }
    }

    /** Title, dates, times (when the entry has them) and description. */
    void show(JSONObject o) throws Exception {
        ((TextView) findViewById(R.id.detail_title)).setText(o.getString("title"));
        ((TextView) findViewById(R.id.detail_dates)).setText(o.getString("start_date") + " - " + o.getString("end_date"));
        // An entry without start_time hides the times line; end_time is read only when start_time
        // exists.
        TextView times = (TextView) findViewById(R.id.detail_times);
        if (o.has("start_time"))
            times.setText(o.getString("start_time") + " - " + o.getString("end_time"));
        else
            times.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.detail_desc)).setText(o.getString("description"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
