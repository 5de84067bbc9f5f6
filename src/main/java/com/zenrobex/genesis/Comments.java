/*
 * Shows and posts comments for one showcase item, whose id arrives as the "showcase" intent extra.
 * onCreate reads school_id and student_id from the first SchoolParent row and starts
 * CommentsDataAsyncTask, which loads comments from get-comments.php. It also attaches a footer
 * holding the text box. The submit button runs PostComments, which sends the typed text to
 * post-comments.php. Loaded author names and texts are appended to the activity's fname and
 * ar_cmnt lists, which CustomAdapter reads by position. After a successful post, the activity
 * starts a new instance of itself for the same showcase so the comments are fetched again.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class Comments extends Activity {
    TextView comment, cmtby;
    ListView lv;
    /**
     * schoolId starts as "" so that it has a value even when no row is found. studentId has no
     * default.
     */
    String scid, studentId, clsid, schoolId = "";
    Button submit;
    EditText edit;
    String value;
    private String showcaseId;
    SQLiteDatabase database;
    String databasePath;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    /**
     * ar_cmnt and fname are parallel lists: the comment at index i was written by the name at
     * index i.
     */
    ArrayList<String> ar_cmnt = new ArrayList<String>();
    ArrayList<String> fname = new ArrayList<String>();
    String event, showcid;
    ArrayList<String> fname1 = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fbcomments_list);
        lv = (ListView) findViewById(R.id.listcmt);
        comment = (TextView) findViewById(R.id.cmnts);
        // showcaseId and showcid hold the same extra, and only showcaseId is sent in the requests.
        showcaseId = getIntent().getStringExtra("showcase");

        showcid = getIntent().getStringExtra("showcase");

        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationContext().getApplicationInfo().dataDir
                        + "/databases/";
            } else {
                DB_PATH = getApplicationContext().getFilesDir()
                        .getParentFile().getPath() + "/databases/";
            }
            databasePath = DB_PATH + DB_NAME;
            database = SQLiteDatabase
                    .openOrCreateDatabase(databasePath, null);

            Cursor cursor = database.rawQuery(
                    "select school_id,student_id from SchoolParent", null);
            // Guarded by moveToFirst, so an empty table keeps the defaults instead of throwing.
            if (cursor.moveToFirst()) {
                schoolId = cursor.getString(cursor.getColumnIndex("school_id"));
                studentId = cursor.getString(cursor.getColumnIndex("student_id"));
            }
            cursor.close();
            database.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // onPostExecute runs on the UI thread only after onCreate has returned, so the footer
        // below is already attached when setAdapter is reached.
        new CommentsDataAsyncTask().execute();

        // Footer holds the comment input; add it before the adapter is set

        View v = getLayoutInflater().inflate(R.layout.comments_footer, null);
        lv.addFooterView(v);
        // comment now points to the footer's TextView instead of the layout's cmnts view found
        // earlier.
        comment = (TextView) v.findViewById(R.id.textView2);


        edit = (EditText) v.findViewById(R.id.editText1);
        // Looked up in the activity layout, not in the footer view.
        submit = (Button) findViewById(R.id.submitbt);

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                value = edit.getText().toString();

                // edit.length() counts every character, so whitespace-only input such as "  "
                // (length 2) passes this check and is posted.
                if (edit.length() == 0) {
                    Toast.makeText(getApplicationContext(), "please enter some text", Toast.LENGTH_LONG).show();

                } else {
                    new PostComments().execute();
                }


            }
        });

    }

    /**
     * doInBackground always returns null. The outcome reaches onPostExecute through the status
     * field written in postText.
     */
    public class PostComments extends AsyncTask<String, String, String> {

        String status;

        String count = "";
        String ierror = "noerror";

        String[] args;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            // Each execute() uses a new task instance, so the field is null here and a dialog is
            // always created.
            if (progressDialog == null) {

                progressDialog = new ProgressDialog(
                        Comments.this);
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                postText();
            } catch (NullPointerException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();

            }
            return null;

        }

        /**
         * Sends the school id, the showcase id, the typed text and studentId as the author. The
         * reply's status and count are kept in this task's fields.
         */
        private void postText() {

            try {
                String url = getString(R.string.Link)
                        + "post-comments.php";
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                pairs.add(new BasicNameValuePair("school_id", schoolId
                ));
                pairs.add(new BasicNameValuePair("showcase_id", showcaseId));
                pairs.add(new BasicNameValuePair("comment", value));
                pairs.add(new BasicNameValuePair("commented_by", studentId));

                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();


                if (httpEntity != null) {
                    String response = EntityUtils.toString(httpEntity);
                    try {

                        JSONObject obj = new JSONObject(response);

                        status = obj.getString("status");
                        count = obj.getString("count");


                        if (status.equals("success") && !count.equals("0")) {

                            JSONArray result = obj.getJSONArray("comments");
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject jObject = result.getJSONObject(i);
                            }


                        }
                    } catch (Exception e) {
                    } catch (OutOfMemoryError e) {

                    }
                }
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }


        @Override
        protected void onPostExecute(String result) {

            try {
                // The reference is cleared after dismissing. Any exception from the dialog is
                // logged and does not stop the status check below.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // If the request failed, status is still null and equals throws. The catch then
                // shows the exception text as a toast.
                if (status.equals("success")) {
                    Intent i = new Intent(
                            Comments.this,
                            Comments.class);
                    // Reopen for the same showcase so the comments are reloaded
                    i.putExtra("showcase", showcaseId);
                    // This instance is not finished, so it remains on the back stack under the
                    // reloaded one.
                    startActivity(i);

                }
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
            }
        }

    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed() finishes this activity, and a fresh Parent_Showcase is then
        // started on top.
        super.onBackPressed();
        Intent i = new Intent(Comments.this, Parent_Showcase.class);
        startActivity(i);
    }

    /**
     * Binds the parallel name and comment lists to rows, and it must be given the lists in that
     * order: comments first, names second.
     */
    public class CustomAdapter extends BaseAdapter {
        Context context;

        ArrayList<String> commentList;
        ArrayList<String> nameList;

        int[] imageId;


        private LayoutInflater inflater = null;

        public CustomAdapter(Context context, ArrayList<String> ar_cmnt,
                             ArrayList<String> fname) {
            this.context = context;
            this.commentList = ar_cmnt;
            this.nameList = fname;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // The count follows nameList. This is correct because the loading task appends to both
            // lists together, keeping them the same length.
            return nameList.size();
        }

        @Override
        public Object getItem(int position) {
            // The position itself is returned as the item, not the comment data.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder = new Holder();
            // A new row is inflated on every call and convertView is ignored. A first name and its
            // text appear as "name:" followed by the comment.
            View rowview = inflater.inflate(R.layout.cmnttext, null);
            holder.name = (TextView) rowview.findViewById(R.id.textView1);
            holder.comment = (TextView) rowview.findViewById(R.id.textView2);

            holder.name.setText(nameList.get(position) + ":");
            holder.comment.setText(commentList.get(position));


            return rowview;
        }

        /**
         * Holds only the two TextViews filled in the current getView call. It is not attached to
         * the row.
         */
        public class Holder {
            TextView name, comment;

        }

    }

    /**
     * Appends every loaded comment to the activity's fname and ar_cmnt lists, which are never
     * cleared. It is started only once per instance, from onCreate.
     */
    public class CommentsDataAsyncTask extends AsyncTask<String, String, String> {

        String status, count = "";
        String ierror = "noerror";

        String[] args;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {

            if (progressDialog == null) {

                progressDialog = new ProgressDialog(
                        Comments.this);
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);

            }

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                postText();
            } catch (NullPointerException e) {

                e.printStackTrace();
            } catch (Exception e) {

                e.printStackTrace();

            }
            return null;

        }

        private void postText() {

            try {
                String url = getString(R.string.Link)
                        + "get-comments.php";

                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(url);

                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                pairs.add(new BasicNameValuePair("school_id", schoolId
                ));
                pairs.add(new BasicNameValuePair("showcase_id", showcaseId));

                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                HttpResponse httpResponse = client.execute(post);
                HttpEntity httpEntity = httpResponse.getEntity();


                if (httpEntity != null) {
                    String response = EntityUtils.toString(httpEntity);
                    try {

                        JSONObject obj = new JSONObject(response);

                        status = obj.getString("status");

                        count = obj.getString("count");

                        // A count of "0" skips reading the comments array, so the lists stay
                        // empty.
                        if (status.equals("success")) {
                            if (!count.equals("0")) {

                                JSONArray result = obj.getJSONArray("comments");

                                for (int i = 0; i < result.length(); i++) {
                                    JSONObject jObject = result.getJSONObject(i);
                                    String cmtid = jObject.getString("commented_by");
                                    String firstName = jObject.getString("first_name");
                                    String commentText = jObject.getString("comment");
                                    // The name and text are appended in one step, which keeps both
                                    // lists aligned index by index.
                                    fname.add(firstName);
                                    ar_cmnt.add(commentText);

                                }

                                fname1.add(fname.toString());


                            }
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {

                    }
                }
            } catch (ClientProtocolException e) {

                e.printStackTrace();
            } catch (IOException e) {

                e.printStackTrace();
            }

        }


        @Override
        protected void onPostExecute(String result) {

            try {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The constant is on the left because status is still null after a failed request.
            // Both branches bind the same adapter, and with a count of "0" only the footer is
            // visible.
            if ("success".equals(status)) {
                if (count.equals("0")) {

                    lv.setAdapter(new CustomAdapter(getApplicationContext(), ar_cmnt, fname));
                } else {
                    lv.setAdapter(new CustomAdapter(getApplicationContext(), ar_cmnt, fname));
                }

            } else {
                // After a failed request, status is null and the toast reads "null".
                Toast.makeText(getApplicationContext(), "" + status, Toast.LENGTH_LONG).show();
            }
        }

    }
}
