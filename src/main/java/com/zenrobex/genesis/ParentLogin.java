/*
 * Logs a parent into a school account and caches the returned student list in a local SQLite
 * table. On creation the activity fills a spinner with branch labels, whose selection handler maps
 * each label to a school id, and fetches a Firebase messaging token if none is saved. The submit
 * button starts LoginAsyncTask, which posts the credentials, school id and token on a background
 * thread. Then, on the UI thread, it writes one SchoolParent row per student and opens
 * Changepassword. The task shares state with the activity through its fields (sc_id, l_name,
 * l_pwd, old_token, cnt, db) rather than through parameters.
 */
package com.zenrobex.genesis;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentLogin extends Activity implements AdapterView.OnItemSelectedListener {
    /**
     * Spinner labels in display order; onItemSelected matches these exact strings, so an entry
     * renamed here without changing its case there leaves sc_id at its previous value.
     */
    private String[] branches = {"Beeramguda Branch","Madeenaguda","Kukatpally","Madeenaguda- Ninos","Cherubs"};
    public static final String REG_ID = "regId";
    private static final String APP_VERSION = "appVersion";
    static final String TAG = "Register Activity";
    AsyncTask<Void, Void, Void> mRegisterTask;
    HashMap<String, String> snames = new HashMap<String, String>();
    ArrayList<String> slist = new ArrayList<String>();
    Spinner spinner;
    private ArrayAdapter<String> adapter;
    EditText p_username;
    EditText p_pwd;
    Button p_submit;
    SharedPreferences sp;
    String l_name;
    String l_pwd;
    String sc_id, sc_name;
    ImageView iv;
    TextView tv;
    SQLiteDatabase sdb;
    String newToken, old_token;
    Context context;
    private static String DB_NAME = "SchoolParent";
    /**
     * Filled in onPostExecute from the app's data directory, so the database file is
     * dataDir/databases/SchoolParent, the same file Parent_Calendar opens.
     */
    private static String DB_PATH = "";
    SQLiteDatabase db;
    String dbpath;
    /**
     * Number of SchoolParent rows found before a login writes; onPostExecute compares it with each
     * student index to choose between update and insert.
     */
    int cnt;
    int noOfAttemptsAllowed = 30;
    int noOfAttempts = 0;
    boolean stopFetching = false;
    Boolean isInternetAvailable = false;
    ConnectionDetector cd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cd = new ConnectionDetector(getApplicationContext());
        // Connectivity is sampled once here; the submit handler reads this saved value and does
        // not check again.
        isInternetAvailable = cd.isConnectingToInternet();

        setContentView(R.layout.paren_newlogin);
        context = getApplicationContext();

        sp = getSharedPreferences("FCM_Token", Context.MODE_PRIVATE);
        // A token saved by an earlier run is reused; an empty value triggers an asynchronous
        // fetch, and until its callback runs old_token stays empty, so a login sent in that window
        // carries an empty gcm_id.
        old_token=sp.getString("Notification","");
        if(old_token.isEmpty())
            newTokenGen();

        spinner = (Spinner) findViewById(R.id.mrng);
        context = getApplicationContext();

        p_username = (EditText) findViewById(R.id.etparenUsername);
        p_pwd = (EditText) findViewById(R.id.etparenpwd);
        p_submit = (Button) findViewById(R.id.login_parensub);


        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(ParentLogin.this, android.R.layout.simple_spinner_item,
                branches);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(adapter1);
        spinner.setOnItemSelectedListener(ParentLogin.this);

        p_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isInternetAvailable) {

                    sc_name = spinner.getSelectedItem().toString();
                    // EditText.length() counts the raw text, so this emptiness check runs before
                    // trimming; the trimmed copies in l_name and l_pwd are what the task posts.
                    if (p_username.length() > 0 && p_pwd.length() > 0 && sc_name.length() > 0) {
                        l_name = p_username.getText().toString().trim();
                        l_pwd = p_pwd.getText().toString().trim();

                        LoginAsyncTask lat = new LoginAsyncTask();
                        lat.execute();
                    } else {
                        Toast.makeText(ParentLogin.this.getApplicationContext(), "fields should not be empty", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(ParentLogin.this.getApplicationContext(), "Please Check your internet connection", Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
    {
        // Every label in branches has a case here; sc_id stays null until the first selection
        // event arrives.
        sc_name = spinner.getSelectedItem().toString();
        if(sc_name.equals("Madeenaguda")) {
            sc_id = "SC1002";
        }else if(sc_name.equals("Beeramguda Branch")) {
            sc_id = "SC1006";
        }else if(sc_name.equals("Kukatpally")) {
            sc_id = "SC1003";
        }else if(sc_name.equals("Madeenaguda- Ninos")) {
            sc_id = "SC1004";
        }else if(sc_name.equals("Cherubs")) {
            sc_id = "SC1363";
        }

    }

    /**
     * The generic parameters carry nothing: doInBackground takes no arguments and returns null,
     * and the outcome reaches onPostExecute through the fields job and status.
     */
    public class LoginAsyncTask extends AsyncTask<String, String, String> {
        private ProgressDialog progressDialog;
        JSONObject job;
        String status = "";
        String utype;
        String count;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled, so the user cannot interact until onPostExecute
            // dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(ParentLogin.this);
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            // Every exception is caught and printed, leaving status empty, which onPostExecute
            // treats as a failed login.
            try {
                postText();
            } catch (NullPointerException ex) {
                ex.printStackTrace();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        /**
         * Sends the form as UTF-8 URL-encoded fields and keeps only the parsed JSON object and its
         * status string; a missing entity or an unparseable body leaves status empty.
         */
        private void postText() {
            try {
                String link = getString(R.string.Link) + "parent-login.php";
                org.apache.http.client.HttpClient client = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(link);
                List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>(
                        2);

                nameValuePairs.add(new BasicNameValuePair("reg_id", l_name));
                nameValuePairs.add(new BasicNameValuePair("school_id", sc_id));
                nameValuePairs.add(new BasicNameValuePair("password", l_pwd));
                nameValuePairs.add(new BasicNameValuePair("gcm_id", old_token));
                // The password and token are left out of the log
                Log.e("sending_data", "reg_id=" + l_name + ", school_id=" + sc_id);

                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
                        "UTF-8"));
                HttpResponse responce = client.execute(httpPost);
                HttpEntity entity = responce.getEntity();

                if (entity != null) {
                    String response = EntityUtils.toString(entity);
                    Log.e("response_data", "" + response);
                    try {
                        job = new JSONObject(response);
                        status=job.getString("status");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }  catch (ClientProtocolException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Becomes 1 only after at least one student row is written, so a success status with
            // an empty student_details array still shows the invalid-credentials toast.
            String stored = "0";
            if (status.equals("success")) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                        DB_PATH = getApplicationInfo().dataDir + "/databases/";
                    else
                        DB_PATH = getFilesDir().getParentFile().getPath()
                                + "/databases/";

                    dbpath = DB_PATH + DB_NAME;
                    // Counting existing rows first lets a repeated login overwrite earlier rows
                    // instead of adding more; if the query throws, cnt keeps its previous value, 0
                    // in a fresh activity.
                    db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
                    Cursor cur = db.rawQuery("select ulogin from SchoolParent", null);
                    if (cur != null) {
                        cnt = cur.getCount();
                        cur.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failure part way keeps the result of the students already stored
                try {
                    JSONArray students = job.getJSONArray("student_details");
                    for (int i = 0; i < students.length(); i++) {
                        JSONObject jsonData = students.getJSONObject(i);
                        String student_name = jsonData.getString("first_name");
                        String class_id = jsonData.getString("class_id");
                        String user_type = jsonData.getString("user_type");
                        String class_type = jsonData.getString("class_type");
                        String student_id = jsonData.getString("student_id");

                        ContentValues args = new ContentValues();
                        args.put("school_id", sc_id);
                        // Username and password are re-read from the fields and trimmed, which
                        // matches what was posted unless the text changed while the request ran.
                        args.put("uemail", p_username.getText().toString().trim());
                        args.put("upwd", p_pwd.getText().toString().trim());
                        args.put("utype", user_type);
                        args.put("mute", "1");
                        args.put("ulogin", "1");
                        args.put("school_name", sc_name);
                        args.put("student_name", student_name);
                        args.put("student_id", student_id);
                        args.put("class_id", class_id);
                        args.put("class_type", class_type);
                        args.put("gcm_id", old_token);

                        // Rows are matched to students by position, with ids 1 to cnt standing for
                        // existing rows: with cnt = 2 and three students, i = 0 and 1 update ids 1
                        // and 2, and i = 2 inserts a new row.
                        if (cnt <= i) {
                            db.insert("SchoolParent", null, args);
                        } else {
                            db.update("SchoolParent", args, "id=?", new String[]{String.valueOf(i + 1)});
                        }
                        stored = "1";
                    }
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // When progressDialog is null the call throws; the catch lets the toast and
                // navigation below still run.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (stored.equals("0")) {
                Toast.makeText(ParentLogin.this.getApplicationContext(), "Invalid User name or Password", Toast.LENGTH_LONG).show();
            } else {
                // On success the toast shows the server's status text, and the login activity
                // stays in the back stack under Changepassword.
                Toast.makeText(ParentLogin.this.getApplicationContext(),status, Toast.LENGTH_LONG).show();
                startActivity(new Intent(ParentLogin.this, Changepassword.class));
            }
        }
    }

    private void newTokenGen(){
        // The listener is bound to this activity, so Play Services drops it if the activity stops
        // before the token arrives.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {
                newToken = instanceIdResult.getToken();
                sendRegistrationToServer(newToken);
            }
        });
    }

    /**
     * Keeps the token only on the device: it is saved under Notification in the FCM_Token
     * preferences and copied into old_token, and the server receives it as gcm_id in the next
     * login post.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("Notification", token);
        edit.apply();
        old_token = token;
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen rather than finishing, so the login activity remains
        // in its task.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
