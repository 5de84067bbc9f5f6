/*
 * Shows one notification from values in the launching Intent and, for a received one, tells the
 * server it was read. onCreate reads school_id from the first row of the local SchoolParent table,
 * then branches on the "fromAct" extra. For "inbox" with a connection it fills the From, subject
 * and body fields and starts InboxNotifAsyncTask to post school_id and the "ntf" id; offline it
 * shows only a toast. "sent" fills a "To :" view and makes no request. Leaving by the up arrow or
 * the back key replaces this screen with Parent_Notifications.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Parent_NotificationView extends AppCompatActivity {
    TextView tvforfrom,tvforsub,tvformes;
    /**
     * Set once in onCreate from ConnectionDetector and checked only in the inbox branch.
     */
    boolean isInternentAvailable;
    /**
     * Set from the "ntf" extra only in the inbox branch, then sent by InboxNotifAsyncTask as
     * notification_id.
     */
    String notificationId;
    SQLiteDatabase db,sdb;
    String sid;
    String dbpath;
    String DB_PATH = "";
    String DB_NAME="SchoolParent";
    Button notfviewsub;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notificationview);
        tvforfrom = (TextView) findViewById(R.id.tvViewfrom);
        tvforsub = (TextView) findViewById(R.id.tvViewforsub);
        tvformes = (TextView) findViewById(R.id.tvViewforMes);
        ConnectionDetector cd = new ConnectionDetector(getApplicationContext());
        isInternentAvailable = cd.isConnectingToInternet();

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        actionBar.setTitle("View Notification");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        // The up arrow is handled in onOptionsItemSelected, which routes it to onBackPressed.
        actionBar.setDisplayHomeAsUpEnabled(true);


        // Same directory choice as other screens in the app: ApplicationInfo's data directory from
        // API 17, the files directory's parent before that.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            DB_PATH = getApplicationInfo().dataDir + "/databases/";
        }
        else
        {
            DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
        }
        dbpath=DB_PATH+DB_NAME;
        db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
        Cursor cursor = db.rawQuery("select school_id from SchoolParent",null);
        cursor.moveToFirst();
        // school_id comes from the first row only and is posted with the status update.
        sid=cursor.getString(cursor.getColumnIndex("school_id"));
        cursor.close();
        db.close();

        try {
            Intent intent = getIntent();
            String from = intent.getStringExtra("fromAct");
            // If "fromAct" is absent, from is null and this call throws; the catch below then
            // shows the exception text.
            if (from.equals("inbox")) {
                if (isInternentAvailable) {
                    String sender = intent.getStringExtra("from");
                    String subject = intent.getStringExtra("subject");
                    String body = intent.getStringExtra("body");
                    notificationId = intent.getStringExtra("ntf");
                    tvforfrom.setText("From : "+sender);
                    tvforsub.setText(subject);
                    tvformes.setText(body);
                    InboxNotifAsyncTask it = new InboxNotifAsyncTask();
                    // Started only after the fields are filled, so the notification is visible
                    // while the update runs.
                    it.execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Please check Internent Connection", Toast.LENGTH_SHORT).show();
                }
            } else if (from.equals("sent")) {
                String to = intent.getStringExtra("to");
                String subject = intent.getStringExtra("subject");
                String body = intent.getStringExtra("body");
                tvforfrom.setText("To : "+to);
                tvforsub.setText(subject);
                tvformes.setText(body);
            }
        } catch (Exception e) {
            // Any failure in the branch above, such as a missing extra, is shown to the user as
            // the exception's toString.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the up arrow is handled; every item still goes on to the superclass.
        switch (menuItem.getItemId()) {

            case android.R.id.home:
                // Routing the up arrow through onBackPressed gives it the same reopen-and-finish
                // behaviour as the back key.
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }
    @Override
    public void onBackPressed() {

        // Opens a fresh Parent_Notifications, whose lists show the new read state, in place of
        // the one below, and finishes this activity.
        Intent i=new Intent(this,Parent_Notifications.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }
    /**
     * Posts the read-status update for notificationId, shows a dialog while it runs, and passes
     * the raw reply to onPostExecute.
     */
    public class InboxNotifAsyncTask extends AsyncTask<String, String, String> {

        String responseStr;
        private ProgressDialog progressdialog;
        String[] args ;

        @Override
        protected void onPreExecute() {

            if(progressdialog == null){
                progressdialog = new ProgressDialog(Parent_NotificationView.this);
                progressdialog.setMessage("Loading please wait...");
                progressdialog.show();
                progressdialog.setCanceledOnTouchOutside(true);
                progressdialog.setCancelable(false);
            }
        }
        @Override
        protected String doInBackground(String... aurl) {

            try {
                // PostExicute catches every exception itself, so this catch only guards the
                // assignment.
                responseStr = PostExicute();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            return responseStr;
        }

        protected String PostExicute() {
            String responseString = null;
            try {

                String url = getString(R.string.Link)+"update-notification-status.php";
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost postRequest = new HttpPost(url);
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("school_id", sid));
                // notificationId is null if the Intent had no "ntf" extra.
                nameValuePairs.add(new BasicNameValuePair("notification_id", notificationId));

                Log.e("sending_updateNotif", nameValuePairs.toString());
                postRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,HTTP.UTF_8));

                HttpResponse response = httpClient.execute(postRequest);


                HttpEntity entity = response.getEntity();
                if (entity!=null)
                {
                    // Assigned before parsing, so a reply that is not valid JSON is still returned
                    // and reaches onPostExecute.
                    responseString = EntityUtils.toString(entity);
                    JSONObject obj = new JSONObject(responseString);
                    String status=obj.getString("status");
                    if(status.equals("success")){
                        // Cancelled here on a "success" status; onPostExecute dismisses it in any
                        // case.
                        progressdialog.cancel();
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Null only when there was no entity or the request failed before the body was read.
            return responseString;
        }

        @Override
        public void onPostExecute(final String response) {

            // Dismissed in every case, whether or not the success branch above already cancelled
            // it.
            progressdialog.dismiss();
            // A null reply means no entity or a request failure; the user gets a toast and the
            // notification text stays on screen.
            if(response == null) {

                Toast.makeText(getApplicationContext(), "Unable to fetch the data" ,Toast.LENGTH_LONG).show();
            } else {
                try{

                    JSONObject obj = new JSONObject(response);
                    String status=obj.getString("status");
                    // The reply is parsed again, but a "success" status triggers nothing further;
                    // other statuses do nothing and bad JSON is only logged.
                    if(status.equals("success")){

                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
