/*
 * Shows the parent's sent notifications in a list. On view creation it reads the school id and
 * student id from the first row of the local SchoolParent SQLite table. If a connection is
 * reported and both ids are non-empty, it starts SentNotifAsyncTask, which posts the ids to the
 * server and fills four parallel lists from the JSON reply. When the task finishes, it binds
 * CustomAdapter to those lists. Tapping a row reads the row's four TextViews back and opens
 * Parent_NotificationView with them, marked as coming from "sent".
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SentNotf extends Fragment {

    ListView senList;
    public static String[] parentsList = {"Tom's Parents", "Anna Mam", "Mark Sir", "Anna's Parents",
            "Tom's Parents"};
    public static String[] datelist = {"Mar 28", "Mar 25", "Mar 23", "Mar 20", "Mar 18"};
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    ConnectionDetector cd;
    Boolean isInternetAvailable = false;
    /**
     * Four parallel lists, one entry per sent notification at the same index; they must stay equal
     * in length because the adapter sizes itself from arrto and reads the other three at the same
     * position.
     */
    ArrayList<String> arrto = new ArrayList<String>();
    ArrayList<String> arrtme = new ArrayList<String>();
    ArrayList<String> arrbody = new ArrayList<String>();
    ArrayList<String> arrSub = new ArrayList<String>();

    //for db
    SQLiteDatabase db;
    static Context context;
    String dbpath = "", sid = "", clsid = "", stu_id = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.notficationlist1, container, false);

        senList = (ListView) rootview.findViewById(R.id.lvnotf1);

        // Emptied on each view creation so a recreated view does not keep entries from an earlier
        // fetch before the task fills the lists again.
        arrto.clear();
        arrtme.clear();
        arrbody.clear();
        arrSub.clear();

        //get database value
        try {
            // From API 17 the app's data directory comes straight from ApplicationInfo; older
            // versions derive it as the parent of the files directory. Both paths end in the app's
            // databases folder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getActivity().getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getActivity().getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists; the query then fails on
            // the missing table, the catch prints it, sid and stu_id stay empty, and no fetch
            // starts.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            String query = "select school_name,school_id,student_id from SchoolParent";
            Cursor cursor = db.rawQuery(query, null);
            // Only the first row is read; if the table has no rows the ids stay empty strings.
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex("school_name"));
                sid = cursor.getString(cursor.getColumnIndex("school_id"));
                stu_id = cursor.getString(cursor.getColumnIndex("student_id"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        cd = new ConnectionDetector(getActivity());
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable) {
            // Both ids must be non-empty; otherwise no request is made and the list gets no
            // adapter.
            if (sid.length() > 0 && stu_id.length() > 0) {
                new SentNotifAsyncTask().execute();
            }
        } else {
            Toast.makeText(getActivity(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
        }

        senList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                TextView to = (TextView) view.findViewById(R.id.tvnotlist1);
                TextView time = (TextView) view.findViewById(R.id.tvnotlist2);
                TextView sub = (TextView) view.findViewById(R.id.tvnotlist3);
                TextView body = (TextView) view.findViewById(R.id.tvnotlist4);

                // TextView.length() is the length of its text, so the detail screen opens only
                // when at least one of the four fields has text; the values are trimmed before
                // being passed on.
                if (to.length() > 0 || time.length() > 0 || sub.length() > 0 || body.length() > 0) {
                    Intent iView = new Intent(getActivity(), Parent_NotificationView.class);
                    iView.putExtra("fromAct", "sent");
                    iView.putExtra("to", to.getText().toString().trim());
                    iView.putExtra("time", time.getText().toString().trim());
                    iView.putExtra("subject", sub.getText().toString().trim());
                    iView.putExtra("body", body.getText().toString().trim());
                    startActivity(iView);
                }

            }
        });

        context = getActivity();
        return rootview;
    }

    /**
     * Runs postText off the main thread. Results come back through the fragment's four lists and
     * this task's status and count fields, not through the return value, which is always null.
     */
    public class SentNotifAsyncTask extends AsyncTask<String, String, String> {
        String status;
        String count = "0";
        private ProgressDialog progressDialog;

        /**
         * Before starting background thread Show Progress Dialog
         */
        @Override
        protected void onPreExecute() {
            //Create a new progress dialog
            if (progressDialog == null) {
                // The dialog is built only when none exists; onPostExecute dismisses it and resets
                // the field to null.
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        /**
         * Fetches the sent notifications from the server
         */
        protected String doInBackground(String... args) {

            try {
                // Exceptions escaping postText are only printed, so onPostExecute still runs with
                // whatever status and count were set before the failure.
                postText();
            } catch (NullPointerException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }


        /**
         * Sends school_id and student_id as a UTF-8 form-encoded POST to the endpoint under
         * R.string.Link. It expects JSON with status, count and a notifications array whose items
         * carry to_address, time, subject and message_body.
         */
        private void postText() {
            try {
                String url = getString(R.string.Link) + "get-parent-sent-notifications.php";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                List nameValuePairs = new ArrayList(2);
                nameValuePairs.add(new BasicNameValuePair("school_id", sid));
                nameValuePairs.add(new BasicNameValuePair("student_id", stu_id));
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                HttpResponse httpResponse = httpclient.execute(httppost);
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    String response = EntityUtils.toString(entity);
                    Log.v("getSentBox", "Response value : " + response);

                    // A missing key or malformed JSON ends parsing silently here; rows added
                    // before the failure stay in the lists and status keeps the value it already
                    // had.
                    try {
                        JSONObject ob = new JSONObject(response);
                        status = ob.getString("status");
                        if (status.equals("success")) {
                            count = ob.getString("count");
                            // count arrives as a string, and only the exact text "0" skips the
                            // array; otherwise the array's own length decides how many rows are
                            // added.
                            if (!count.equals("0")) {
                                JSONArray ar = ob.getJSONArray("notifications");

                                for (int i = 0; i < ar.length(); i++) {
                                    JSONObject obj = ar.getJSONObject(i);
                                    String to = obj.getString("to_address");
                                    String time = obj.getString("time");
                                    String sub = obj.getString("subject");
                                    String body = obj.getString("message_body");
                                    // add(i, ...) inserts at index i; because the lists were
                                    // emptied before the task started, this appends in order and
                                    // keeps all four lists aligned.
                                    arrto.add(i, to);
                                    arrtme.add(i, time);
                                    arrbody.add(i, body);
                                    arrSub.add(i, sub);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * After completing background task Dismiss the progress dialog
         **/
        protected void onPostExecute(String s) {
            // dismiss the dialog
            try {
                // Dismisses the dialog created in onPreExecute; any exception here is only
                // printed, so the UI update below still runs.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // updating UI
            try {
                // status is null when the request or parse failed before it was set; the exception
                // that follows is caught below and its text shown in a toast. A non-success status
                // is shown as the toast text itself.
                if (status.equals("success")) {
                    if (count.equals("0")) {
                        Toast.makeText(getActivity(), "No Mails", Toast.LENGTH_LONG).show();
                    }

                    // The arguments follow the constructor's order of recipients, times, bodies,
                    // subjects. When count is "0" this binds the empty lists, so no rows appear.
                    senList.setAdapter(new CustomAdapter(getActivity(), arrto, arrtme, arrbody, arrSub));
                } else {
                    Toast.makeText(getActivity(), status, Toast.LENGTH_LONG).show();
                }

            } catch (Exception e) {
                Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Binds the four parallel lists to rows of notifacationlist_item, one row per recipients
     * entry. The lists are held by reference, so the adapter reflects the same objects the task
     * filled.
     */
    public static class CustomAdapter extends BaseAdapter {
        ArrayList<String> recipients;
        ArrayList<String> times;
        ArrayList<String> subjects;
        ArrayList<String> bodies;

        Context context;
        int[] imageId;
        /**
         * Static, so all adapter instances share it; each constructor call replaces it with an
         * inflater from the newest context.
         */
        private static LayoutInflater inflater = null;

        public CustomAdapter(Context mainActivity, ArrayList<String> recipients, ArrayList<String> times, ArrayList<String> bodies, ArrayList<String> subjects) {
            this.recipients = recipients;
            this.times = times;
            this.subjects = subjects;
            this.bodies = bodies;
            context = mainActivity;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return recipients.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself (boxed), not the row's data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class Holder {
            TextView to;
            TextView time;
            TextView subject;
            TextView body;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row and Holder are built on every call, and convertView is not reused. The
            // TextView ids match the ones the fragment's click listener reads back.
            Holder holder = new Holder();
            View rowView;
            rowView = inflater.inflate(R.layout.notifacationlist_item, null);
            holder.to = (TextView) rowView.findViewById(R.id.tvnotlist1);
            holder.time = (TextView) rowView.findViewById(R.id.tvnotlist2);
            holder.subject = (TextView) rowView.findViewById(R.id.tvnotlist3);
            holder.body = (TextView) rowView.findViewById(R.id.tvnotlist4);
            holder.to.setText(recipients.get(position));
            holder.time.setText(times.get(position));
            holder.subject.setText(subjects.get(position));
            holder.body.setText(bodies.get(position));
            return rowView;
        }

    }

}
