/*
 * Runs the settings screen of a parent account. It reads the mute flag, login flag, school id and
 * student id from the local SchoolParent SQLite table and shows them on two toggles. Mute changes
 * are written back to row id=1. Checking the logout toggle posts the ids and the stored
 * notification token to a server in a background task; a "success" status clears the login flag
 * and opens ParentLogin. Both listeners and the task reuse dbpath, which onCreate sets, so
 * onCreate must run before either toggle can act.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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
import org.json.JSONException;
import org.json.JSONObject;

public class Parent_Settings extends AppCompatActivity {

    private ActionBar ab;
    SharedPreferences sp;
    String gid;
    ToggleButton muteToggle, logoutToggle;
    TextView tvVersion;
    ConnectionDetector cd;
    SQLiteDatabase db;
    /**
     * Filled in by onCreate from the app's data directory and joined with DB_NAME to form dbpath.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    Boolean isInternetAvailable = false;
    /**
     * muty and lstatus start as empty strings so the equals checks below still work if the
     * database read throws; in that case both toggles end up checked.
     */
    String muty = "", lstatus = "", clstype = "", stid, stu_ids,sid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.p_settings);
        ActionBar ab = getSupportActionBar();
        ColorDrawable colorDrawable
                = new ColorDrawable(Color.parseColor("#C0C0C0"));
        ab.setBackgroundDrawable(colorDrawable);
        ab.setTitle("SETTINGS");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayUseLogoEnabled(true);

        // The notification token is read from the "FCM_Token" preferences under the key
        // "Notification". It is empty if never stored and is sent as gcm_id on logout.
        sp = this.getSharedPreferences("FCM_Token",MODE_PRIVATE);
        gid=sp.getString("Notification","");
        muteToggle = (ToggleButton) findViewById(R.id.togbtn1);
        logoutToggle = (ToggleButton) findViewById(R.id.togbtn2);
        logoutToggle.setChecked(false);
        tvVersion = (TextView) findViewById(R.id.tvVersion);
        tvVersion.setText("2.3");
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is checked once here, and the logout listener uses this snapshot rather
        // than a fresh check.
        isInternetAvailable = cd.isConnectingToInternet();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = this.getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            // Only the first returned row is read, while every update below targets the row with
            // id=1.
            Cursor cursor = db.rawQuery("select mute,ulogin,school_id,student_id from SchoolParent", null);
            cursor.moveToFirst();
            muty = cursor.getString(cursor.getColumnIndex("mute"));
            lstatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            stid=cursor.getString(cursor.getColumnIndex("student_id"));
            sid=cursor.getString(cursor.getColumnIndex("school_id"));
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toggle is the inverse of the stored flag: mute "1" means notifications are on, so
        // the toggle shows unchecked. "0", empty or any other value shows checked.
        if (muty.equals("1")) {
            muteToggle.setChecked(false);
        } else {
            muteToggle.setChecked(true);
        }
        // The same inversion applies to ulogin: "1" (logged in) shows unchecked, and any other
        // value shows checked.
        if (lstatus.equals("1")) {
            logoutToggle.setChecked(false);
        } else {
            logoutToggle.setChecked(true);
        }

        // The listeners are attached only after the initial setChecked calls, so restoring the
        // stored state does not write to the database or show toasts.
        muteToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked stores mute "0" and unchecked stores "1". Each change opens and closes
                // the database separately, without keeping a connection open.
                if (isChecked) {
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    ContentValues cv = new ContentValues();
                    cv.put("mute", "0");
                    db.update("SchoolParent", cv, "id=1", null);
                    db.close();
                    Toast.makeText(getApplicationContext(), "Notifications are turned off", Toast.LENGTH_SHORT).show();
                } else {
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    ContentValues cv = new ContentValues();
                    cv.put("mute", "1");
                    db.update("SchoolParent", cv, "id=1", null);
                    db.close();
                    Toast.makeText(getApplicationContext(), "Notifications are turned on", Toast.LENGTH_SHORT).show();
                }
            }
        });

        logoutToggle.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only checking the toggle starts a logout; unchecking it does nothing. Without a
                // connection the toggle stays checked and only a toast is shown.
                if (isChecked) {
                    if (isInternetAvailable) {
                        new LogoutAsyncTask().execute();
                    } else {
                        Toast.makeText(getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both the back key and the up arrow start GridActivity with a new intent. super is not
     * called, so this activity is not finished here.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent(Parent_Settings.this,GridActivity.class);
        startActivity(i);
    }

    /**
     * The task runs postText off the main thread and passes its outcome to onPostExecute through
     * the status field, not through the return value.
     */
    public class LogoutAsyncTask extends AsyncTask<String, String, String> {
        String cnt = "0";
        String description1, start_date1, img, end_date1, cid, status;
        String[] args;
        ImageView invoice;
        private ProgressDialog progressDialog;
        Bitmap bitmap;
        String ierror = "noerror";


        protected void onPreExecute() {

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
                // The endpoint is the Link string resource with "parent-logout.php" appended. It
                // receives a UTF-8 form-encoded POST with school_id, student_id and gcm_id.
                String url = getString(R.string.Link) + "parent-logout.php";
                HttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                pairs.add(new BasicNameValuePair("school_id", sid));
                pairs.add(new BasicNameValuePair("student_id", stid));
                pairs.add(new BasicNameValuePair("gcm_id", gid));
                Log.v("SendingData", pairs.toString());
                httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
                HttpResponse httpresponse = httpclient.execute(httppost);
                HttpEntity httpentity = httpresponse.getEntity();
                // The body is expected to be a JSON object with a "status" key. A null entity, a
                // non-JSON body or a missing key leaves status null.
                if (httpentity != null) {
                    String response = EntityUtils.toString(httpentity);
                    Log.v("respone", "Response value : " + response);
                    try {
                        JSONObject json = new JSONObject(response);
                        status = json.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        protected void onPostExecute(String unused) {
            // status stays null when the request or parsing failed
            if ("success".equals(status)) {
                // Setting ulogin to "0" matches the onCreate mapping, so the toggle would show
                // checked on the next visit. The activity finishes before ParentLogin is started.
                db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                ContentValues cv = new ContentValues();
                cv.put("ulogin", "0");
                db.update("SchoolParent", cv, "id=1", null);
                db.close();
                Toast.makeText(getApplicationContext(), "You are Logged out", Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(Parent_Settings.this, ParentLogin.class));
            } else {
                // Resetting the toggle fires its listener with isChecked false, which does
                // nothing, so no second request is sent.
                logoutToggle.setChecked(false);
            }
        }

    }
}
