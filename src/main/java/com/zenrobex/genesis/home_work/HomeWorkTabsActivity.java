/*
 * Hosts two tabs in one layout: a container holding a Parent_Homework fragment, and an expandable
 * list of assignments. onCreate reads the school and class ids from StoredLogin, wires both
 * buttons to showTab and picks the starting tab from the intent. The first time the Assignments
 * tab shows, loadAssignments calls PlacesAsync with a URL built from those ids. Its callback
 * groups the reply into Parent objects for MyExpandableListAdapter. The assignmentsLoaded flag is
 * shared by showTab and that callback, and it is cleared again only after a null or empty reply.
 */
package com.zenrobex.genesis.home_work;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.genesis.Parent_Homework;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.StoredLogin;
import com.zenrobex.genesis.adapter.MyExpandableListAdapter;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.tasks.PlacesAsync;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Homework tab (the Parent_Homework fragment) and Assignments tab (the class's assignments grouped
 * by date). A "type" extra, as sent with an assignment push message, opens the Assignments tab.
 */
public class HomeWorkTabsActivity extends AppCompatActivity {

    Button homework_tab, assignments_tab;
    View homework_container;
    ExpandableListView assignments_list;
    /**
     * This is the adapter's backing list, one Parent per distinct date. It is cleared and refilled
     * only after a whole success reply parses.
     */
    ArrayList<Parent> assignments = new ArrayList<>();
    /**
     * Set in onCreate from the stored login before the first showTab call, so loadAssignments
     * always sees them filled.
     */
    String sid = "", clsid = "";
    /**
     * Becomes true as soon as a fetch starts, so later switches to Assignments don't fetch again.
     */
    boolean assignmentsLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_homework_tabs);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("HOMEWORK");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Index 0 is used as the school id and index 1 as the class id, following the order of the
        // names passed.
        String[] login = StoredLogin.read(this, "school_id", "class_id");
        sid = login[0];
        clsid = login[1];

        homework_tab = (Button) findViewById(R.id.hw_tab_homework);
        assignments_tab = (Button) findViewById(R.id.hw_tab_assignments);
        homework_container = findViewById(R.id.hw_homework_container);
        assignments_list = (ExpandableListView) findViewById(R.id.hw_assignments_list);

        // This runs only on a fresh start; after recreation the fragment manager restores the
        // existing Parent_Homework, and adding another would stack a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.hw_homework_container, new Parent_Homework()).commit();
        }
        homework_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(false);
            }
        });
        assignments_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTab(true);
            }
        });
        // Any non-null "type" extra, whatever its value, opens Assignments; without it Homework
        // shows. This call comes last because showTab touches all four views.
        showTab(getIntent().getStringExtra("type") != null);
    }

    /**
     * Shows one tab; the shown tab's button is disabled. Assignments are fetched the first time
     * their tab shows.
     */
    void showTab(boolean assign) {
        homework_container.setVisibility(assign ? View.GONE : View.VISIBLE);
        assignments_list.setVisibility(assign ? View.VISIBLE : View.GONE);
        // The visible tab's button is disabled: with assign=true, homework_tab is enabled and
        // assignments_tab is disabled.
        homework_tab.setEnabled(assign);
        assignments_tab.setEnabled(!assign);
        if (assign && !assignmentsLoaded) {
            // The flag is set before the request, not in its callback, so a second showTab(true)
            // while the reply is pending doesn't fetch twice.
            assignmentsLoaded = true;
            loadAssignments();
        }
    }

    /**
     * Expects {"status":"success","assignments":[{"date","subject","title","description"}]}; one
     * group per date, in the order the dates first appear.
     */
    void loadAssignments() {
        // Base Link resource, then the endpoint, then the two query pairs with sid and clsid as
        // stored.
        String url = getString(R.string.Link) + ApiEndpoints.get_hw + "school_id=" + sid + "&class_id=" + clsid;
        new PlacesAsync(this, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                // On a null or empty reply the flag is cleared, so the next switch to the tab
                // tries again; the list keeps whatever adapter it already had.
                if (output == null || output.equals("")) {
                    assignmentsLoaded = false;
                    Toast.makeText(HomeWorkTabsActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    JSONObject js = new JSONObject(output);
                    // Any other status leaves assignments and the list untouched. A missing key or
                    // malformed JSON throws into the catch below.
                    if (js.getString("status").equals("success")) {
                        JSONArray ar = js.getJSONArray("assignments");
                        // LinkedHashMap keeps dates in first-appearance order: dates A, B, A give
                        // group A with 2 items, then B with 1.
                        LinkedHashMap<String, ArrayList<Child>> byDate = new LinkedHashMap<>();
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject o = ar.getJSONObject(i);
                            Child child = new Child();
                            child.setDate(o.getString("date"));
                            child.setSubject(o.getString("subject"));
                            child.setTitle(o.getString("title"));
                            child.setDescription(o.getString("description"));
                            // Dates are compared as exact strings, so two spellings of the same
                            // day make two groups.
                            if (!byDate.containsKey(child.getDate()))
                                byDate.put(child.getDate(), new ArrayList<Child>());
                            byDate.get(child.getDate()).add(child);
                        }
                        // Clearing happens only after every entry parsed, so a bad entry midway
                        // keeps the previous groups.
                        assignments.clear();
                        for (Map.Entry<String, ArrayList<Child>> e : byDate.entrySet())
                            assignments.add(new Parent(e.getKey(), e.getValue()));
                        // An empty array still installs an adapter over the empty list, replacing
                        // any earlier groups, as well as showing the toast.
                        if (assignments.isEmpty())
                            Toast.makeText(HomeWorkTabsActivity.this, "No Assignments", Toast.LENGTH_SHORT).show();
                        // A new adapter is set each time rather than notifying the old one.
                        assignments_list.setAdapter(new MyExpandableListAdapter(HomeWorkTabsActivity.this, assignments));
                    }
                } catch (Exception e) {
                    // Errors are only logged. assignmentsLoaded stays true, so this activity
                    // instance won't fetch again.
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back, and the call still falls through to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
