/*
 * Lists a student's online classes. onCreate wires the views, reads the student, class and school
 * ids from the first row of the local SchoolParent table, and posts student_id to the online-class
 * endpoint; the refresh button repeats that same request. The reply callback rebuilds
 * subjects_Array from the classes array and toggles the list, refresh, home and no-data views. It
 * then installs a new OnlineClassAdapter that also receives the school, class and student ids for
 * join requests. subjects_Array is created in InitialiseUi, so that call has to come before any
 * request.
 */
package com.zenrobex.genesis.OnlineClasses;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrobex.genesis.R;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.utils.Constants;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivity extends AppCompatActivity {
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    SQLiteDatabase db;
    String mute = "", ulogin = "", userEmail = "";
    /**
     * student_id is the only value sent to the server here, while all three ids are passed on to
     * the adapter. student_name starts as an empty string, and the other three start as null.
     */
    String class_id, student_id, school_id, student_name = "";
    RecyclerView recycler_subjects;
    Button btnRefresh, btnHome;
    TextView tv_notifiy, tvnoData;
    ArrayList<Online_classes_model> subjects_Array;
    LinearLayoutManager linearLayoutManager;
    OnlineClassAdapter onlineClassAdapter;
    ConstraintLayout rllay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("Online Classes");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // This must run before the database read and the first request, because the reply callback
        // clears subjects_Array and changes these views.
        InitialiseUi();
        try {

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                // Reaches the same folder as the first branch, through the parent of the files
                // directory.
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // Creates an empty database file if none exists yet.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            // Only the first row is read. An empty table skips the reads and a missing one throws
            // here into the catch; either way student_id stays null.
            Cursor cursor = db.rawQuery("select uemail,student_name,mute,ulogin,class_id,school_id,student_id from SchoolParent", null);
            if (cursor.moveToFirst())

            {
                userEmail = cursor.getString(cursor.getColumnIndex("uemail"));
                student_name = cursor.getString(cursor.getColumnIndex("student_name"));
                mute = cursor.getString(cursor.getColumnIndex("mute"));
                ulogin = cursor.getString(cursor.getColumnIndex("ulogin"));
                class_id = cursor.getString(cursor.getColumnIndex("class_id"));
                student_id = cursor.getString(cursor.getColumnIndex("student_id"));
                school_id = cursor.getString(cursor.getColumnIndex("school_id"));
            }
            cursor.close();
            // Closed straight after the read; the values live on in the fields.
            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }

        // The first request runs at creation with whatever student_id holds. If put fails, the
        // exception is caught and the request is skipped.
        JSONObject json_object = new JSONObject();
        try {
            json_object.put("student_id", student_id);
            get_online_classes(json_object);
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnHome.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Refresh resends the same student_id, because the ids are not read again from the
        // database.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                JSONObject json_object = new JSONObject();
                try {
                    json_object.put("student_id", student_id);
                    get_online_classes(json_object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void get_online_classes(JSONObject json_object) {
        Log.e("sending_data", String.valueOf(json_object));
        // The URL is the R.string.Link base plus Constants._online_class_, and the reply arrives
        // in asyncResponse.
        CustomAsync asyncobj = new CustomAsync(this, json_object, getString(R.string.Link) + Constants._online_class_, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Log.e("Online_Classes", String.valueOf(jsonObject));
                    // success is read as an int and compared as text, so a reply of 1 matches "1".
                    // A missing or non-numeric success throws and is caught.
                    String success = String.valueOf(jsonObject.getInt("success"));
                    // This clears the list before any branch. Every reply that gets this far
                    // empties it, so a reply with any other success value ends with an empty list.
                    subjects_Array.clear();
                    if (success.equals("1")) {
                        if (jsonObject.has("classes")) {
                            JSONArray array = jsonObject.getJSONArray("classes");
                            // isNull(0) is true for an empty array as well as for a null first
                            // entry. An empty classes list therefore shows rllay and hides
                            // refresh.
                            if (array.isNull(0)) {
                                rllay.setVisibility(View.VISIBLE);
                                btnRefresh.setVisibility(View.GONE);
                            } else {
                                // With classes present, refresh stays available while home and
                                // both notice texts are hidden.
                                btnRefresh.setVisibility(View.VISIBLE);
                                btnHome.setVisibility(View.GONE);
                                recycler_subjects.setVisibility(View.VISIBLE);
                                tv_notifiy.setVisibility(View.GONE);
                                tvnoData.setVisibility(View.GONE);
                                rllay.setBackgroundColor(getResources().getColor(R.color.white));

                                // Every key is required. If one is missing, getString throws and
                                // the catch runs, but items added before it stay in the list and
                                // are shown.
                                for (int i = 0; i < array.length(); i++) {
                                    String details_id = String.valueOf(array.getJSONObject(i).getInt("id"));
                                    String subject = array.getJSONObject(i).getString("subject_name");
                                    String date = array.getJSONObject(i).getString("start_date");
                                    String start_time = array.getJSONObject(i).getString("start_time");
                                    String end_time = array.getJSONObject(i).getString("end_time");
                                    String description = array.getJSONObject(i).getString("description");
                                    String availability = array.getJSONObject(i).getString("availability");
                                    String online_class_id = array.getJSONObject(i).getString("online_class_id");
                                    String teacher_name = array.getJSONObject(i).getString("first_name");
                                    Online_classes_model online_classes_model = new Online_classes_model();
                                    online_classes_model.setSubject(subject);
                                    online_classes_model.setDate(date);
                                    online_classes_model.setstart_time(start_time);
                                    online_classes_model.setDetails_id(details_id);
                                    online_classes_model.setOnline_class_id(online_class_id);
                                    online_classes_model.setend_time(end_time);
                                    online_classes_model.setAvailability(availability);
                                    // The description field holds the class link that the adapter
                                    // opens on join.
                                    online_classes_model.setLink(description);
                                    online_classes_model.setTeacher_name(teacher_name);

                                    subjects_Array.add(online_classes_model);
                                }

                            }
                        }
                    } else if (success.equals("4")) {
                        rllay.setVisibility(View.VISIBLE);
                        btnRefresh.setVisibility(View.GONE);

                    }

                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                // This runs after the try even when parsing threw a JSONException, so the list
                // shows whatever subjects_Array holds at that point. Each reply builds a new
                // layout manager and adapter.
                linearLayoutManager = new LinearLayoutManager(OnlineActivity.this, RecyclerView.VERTICAL, false);
                recycler_subjects.setLayoutManager(linearLayoutManager);
                recycler_subjects.setHasFixedSize(true);
                // The adapter keeps this same list and the ids. It gets the application context,
                // so it must start activities with a new-task flag.
                onlineClassAdapter = new OnlineClassAdapter(getApplicationContext(), subjects_Array, school_id, class_id, student_id);
                recycler_subjects.setAdapter(onlineClassAdapter);
            }
        });
        asyncobj.execute();

    }

    /**
     * The up arrow acts as back, and the superclass is still called.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Binds the views and creates the list that every reply reuses.
     */
    private void InitialiseUi() {
        recycler_subjects = (RecyclerView) findViewById(R.id.recycler_subjects);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        btnHome = (Button) findViewById(R.id.btnHome);
        tv_notifiy = (TextView) findViewById(R.id.tv_notifiy);
        tvnoData = (TextView) findViewById(R.id.tvnoData);
        rllay = (ConstraintLayout) findViewById(R.id.rllay);
        subjects_Array = new ArrayList<>();
    }
}
