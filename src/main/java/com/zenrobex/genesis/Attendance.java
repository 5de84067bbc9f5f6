/*
 * Loads one student's absence dates from a server and shows them in a list. onCreate reads the
 * school, class and student ids from the first row of the local SQLite table SchoolParent, sets
 * the layout, checks connectivity and, only when all three ids are non-empty, starts
 * ClassDataAsyncTask. The task posts those ids as a form to get-parent-absents.php, and each date
 * it parses from the JSON reply is appended to the shared absentDates list. On the UI thread it
 * then dismisses the progress dialog and, on a "success" status, binds a CustomAdapter over that
 * same list to the ListView.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Attendance extends AppCompatActivity
{
    /**
     * The adapter keeps this same list reference, so rows appear in the order the server returned
     * them.
     */
    ArrayList<String> absentDates = new ArrayList<String>();
    ListView lv;
    ConnectionDetector cd;

    TextView tv;
    View mLinearView;
    private LinearLayout mLinearListView;
    TextView mProductName;
    /**
     * This is static but is reassigned on every onCreate before use, so the previous value never
     * matters.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    SQLiteDatabase db;
    /**
     * The ids default to "" so that a failed or empty database read makes the length check before
     * the request false.
     */
    String dsid = "";
    String dclsid = "";
    String std_id = "";
    String dctype = "";
    String drid = "";
    String dpwd = "";
    String dbpath;
    Boolean isInternetAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new
                ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("Absentism");
        // absentDates belongs to this screen, and is emptied here before its load fills it.
        absentDates.clear();
        /* show logo */
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);

        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        /** Fetch Student Details from DB */
        try
        {
            // Both branches build the app's data directory plus "/databases/", where
            // SQLiteDatabase files normally live.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            }
            else
            {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file when none exists. The following query on
            // the missing table then throws into the catch.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            Cursor cursor = db.rawQuery("select school_name,school_id,class_id,student_id,class_type,uemail,upwd from SchoolParent", null);
            // Only the first row is read. If the table is empty the reads are skipped; if it is
            // missing the query throws into the catch below. The ids stay "" and no request is sent.
            if (cursor.moveToFirst()) {

                cursor.getString(cursor.getColumnIndex("school_name"));
                dsid = cursor.getString(cursor.getColumnIndex("school_id"));
                dclsid = cursor.getString(cursor.getColumnIndex("class_id"));
                std_id = cursor.getString(cursor.getColumnIndex("student_id"));
                dctype = cursor.getString(cursor.getColumnIndex("class_type"));
                drid = cursor.getString(cursor.getColumnIndex("uemail"));
                dpwd = cursor.getString(cursor.getColumnIndex("upwd"));
            }

            cursor.close();
            db.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        /** End Fetch Student Details */


        setContentView(R.layout.list);
        // The views are looked up only after setContentView; called earlier, findViewById would
        // find nothing.
        tv = (TextView) findViewById(R.id.absent_textView1);
        lv = (ListView) findViewById(R.id.evhlist);
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked once here; a later loss of network surfaces only as an
        // IOException inside the task.
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable)
        {
            // All three ids are required because each is sent as a request parameter.
            if (dclsid.length() > 0 && dsid.length() > 0 && std_id.length() > 0)
            {
                // The single null argument is never read by doInBackground.
                new ClassDataAsyncTask().execute((String) null);
            }
        }
        else
        {
            Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home (the up arrow) behaves like Back. The event is still passed to super, whose return
        // value is used.
        switch (item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows one text row per string in dates. getItem returns the position rather than the string.
     */
    public static class CustomAdapter extends BaseAdapter
    {
        public CustomAdapter(Context context, ArrayList<String> dates)
        {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.dates = dates;
        }

        Context context;
        ArrayList<String> dates;
        ArrayList<String> result3;
        ArrayList<String> result4;
        ArrayList<String> result5;
        private static LayoutInflater inflater = null;

        @Override
        public int getCount()
        {
            return dates.size();
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        public class Holder
        {
            TextView date;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // Each call inflates a fresh attendance row and puts the date at this position into
            // its atnd text view.
            Holder holder = new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.attendance, null);
            holder.date = (TextView) rowView.findViewById(R.id.atnd);

            holder.date.setText(dates.get(position));

            return rowView;
        }
    }

    /**
     * Results reach the UI through status1 and the absentDates list. The String returned by
     * doInBackground is always null.
     */
    class ClassDataAsyncTask extends AsyncTask<String, String, String>
    {
        /**
         * Created in onPreExecute and set back to null once dismissed, so the null check there
         * allows a new dialog next time.
         */
        private ProgressDialog progressDialog;
        String add;
        String date1;
        /**
         * Written on the background thread and read in onPostExecute. It stays null when no JSON
         * object was parsed.
         */
        String status1;
        String status;
        String cnt;
        String notes;
        String date;
        String status2;

        @Override
        protected void onPreExecute()
        {
            if (progressDialog == null)
            {
                progressDialog = new ProgressDialog(Attendance.this);
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                // The dialog cannot be dismissed by the user, so the screen stays blocked until
                // onPostExecute runs.
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // Every exception escaping postText is only logged; the UI outcome depends solely
                // on status1 and absentDates.
                postText();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            return null;

        }

        private void postText()
        {
            try
            {
                // The endpoint is the base URL from R.string.Link with the script name appended.
                String url = getString(R.string.Link) + "get-parent-absents.php";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);

                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("school_id", dsid));
                nameValuePairs.add(new BasicNameValuePair("class_id", dclsid));
                nameValuePairs.add(new BasicNameValuePair("student_id", std_id));

                Log.v("sending_data_attendence", nameValuePairs.toString());

                // The ids are sent as a UTF-8, URL-encoded form body, e.g.
                // school_id=..&class_id=..&student_id=...
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity resEntity = httpresponse.getEntity();
                // Without an entity nothing is parsed, status1 stays null and no adapter is set.
                if (resEntity != null)
                {
                    String response = EntityUtils.toString(resEntity);
                    Log.v("Parent_Absence", "Response value : " + response);

                    try
                    {
                        JSONObject json_obj = new JSONObject(response);
                        status1 = json_obj.getString("status");
                        // For example,
                        // {"status":"success","count":"2","absents":[{"date":"d1"},{"date":"d2"}]}
                        // adds "d1" then "d2". Any other status adds nothing.
                        if (status1.equals("success"))
                        {
                            cnt = json_obj.getString("count");
                            // count is compared as the string "0". A count of "0" skips the
                            // absents array entirely, so the array may be absent in that case.
                            if (!cnt.equals("0"))
                            {
                                JSONArray absents = json_obj.getJSONArray("absents");
                                for (int i = 0; i < absents.length(); i++)
                                {
                                    date = absents.getJSONObject(i).getString("date");
                                    // Dates are appended to this screen's list from the
                                    // background thread. onPostExecute later attaches an adapter
                                    // to that same list.
                                    absentDates.add(date);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // malformed responses are ignored
                    }
                }
            }

            catch (ClientProtocolException e)
            {
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result)
        {

            try
            {
                // The dialog is dismissed first so it closes even when the status check below
                // fails.
                if (progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                // If status1 is null, this throws into the catch and the list keeps no adapter. A
                // success with no dates binds an adapter with zero rows.
                if (status1.equals("success"))
                {
                    lv.setAdapter(new CustomAdapter(getApplicationContext(), absentDates));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
}
