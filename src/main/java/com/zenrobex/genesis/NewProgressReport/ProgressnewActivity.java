/*
 * Shows a student's progress reports for a chosen academic year. onCreate asks for storage
 * permission, sets up the action bar and a year spinner, then reads the school and student ids
 * from the first row of the local SchoolParent table. Picking a year maps its label to a year
 * code. When online, it posts school_id, student_id and that code to the exam-results endpoint.
 * The JSON reply becomes ProgressModel rows shown through ProgressnewAdapter, or the no-data
 * layout when the count is zero. Every request depends on the ids read from the database, which
 * live in shared fields.
 */
package com.zenrobex.genesis.NewProgressReport;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.zenrobex.genesis.ConnectionDetector;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgressnewActivity extends AppCompatActivity {
    /**
     * Set in onCreate from the app's data directory. Because it is static, the value persists
     * across instances, but each creation recomputes it.
     */
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    SQLiteDatabase db;
    /**
     * Reused for every reply. It is cleared and refilled only on a successful reply with a
     * positive count, then handed to a new adapter.
     */
    ArrayList<ProgressModel> reports;
    /**
     * Read from the database in onCreate. sid and clsid stay null if the table has no row or the
     * read fails.
     */
    String sid, clsid;
    /**
     * These start as empty strings, so without a database row stu_id goes into the request as an
     * empty string.
     */
    String clstype = "", stu_id = "";
    ListView progressList;
    ArrayList<String> academicYears;
    Spinner academic_year;
    Button homebutton;
    LinearLayout nodataLay;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progresspdf);
        // Asks for external storage write access, with request code 0, on every creation and
        // before the layout is wired up.
        requestStoragePermission();
        academicYears = new ArrayList<>();
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));

        ab.setTitle("Progress Report");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);


        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        progressList = findViewById(R.id.progressList);
        nodataLay = findViewById(R.id.nodataLay);
        homebutton = findViewById(R.id.homebutton);
        academic_year = findViewById(R.id.academic_year);
        homebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reports = new ArrayList<>();
        // Only two labels are offered. Position 1, the later year, is selected by default.
        academicYears.add("2020-2021");
        academicYears.add("2021-2022");
        academic_year.setAdapter(new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, academicYears));
        // Selecting here does not call the listener straight away. The spinner reports the initial
        // selection after layout, once onCreate has returned and the ids below have been read, and
        // that triggers the first request.
        academic_year.setSelection(1);
        academic_year.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each label maps to a year code for the server. For example, choosing 2021-2022
                // sends "8", and a label not listed sends nothing.
                String item = academic_year.getItemAtPosition(position).toString();
                if (item.equals("2019-2020")) {
                    get_report_details("6");
                } else if (item.equals("2020-2021")) {
                    get_report_details("7");
                } else if (item.equals("2021-2022")) {
                    get_report_details("8");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        try {

            // Both branches give the databases folder under the app's data directory, e.g.
            // <dataDir>/databases/SchoolParent. The second branch reaches it through the files
            // folder's parent.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists. The query below then
            // throws for the missing table, and the catch leaves the ids unset.
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            Cursor cursor = db.rawQuery(
                    "select school_name,school_id,class_id,class_type,student_id from SchoolParent",
                    null);
            // Only the first row is used. On an empty table moveToFirst returns false and nothing
            // is read.
            if (cursor.moveToFirst())
            {
                cursor.getString(cursor.getColumnIndex("school_name"));
                sid = cursor.getString(cursor.getColumnIndex("school_id"));
                clsid = cursor.getString(cursor.getColumnIndex("class_id"));
                clstype = cursor.getString(cursor.getColumnIndex("class_type"));
                stu_id = cursor.getString(cursor.getColumnIndex("student_id"));
            }
            cursor.close();
            // The database is closed right after the read, and db is not touched again in this
            // class.
            db.close();

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Builds the request for one year code. The connectivity check comes first, so offline the
     * user only sees a toast and the current list stays as it was. A JSONException from put lands
     * in the catch, and no request is sent.
     */
    private void get_report_details(String year) {
        ConnectionDetector cd = new ConnectionDetector(this);
        boolean internet = cd.isConnectingToInternet();
        if (internet) {
            try {
                JSONObject parms = new JSONObject();
                parms.put("school_id", sid);
                parms.put("student_id", stu_id);
                parms.put("academic_year", year);
                // The endpoint is the R.string.Link base followed by this path.
                getReports(parms, getResources().getString(R.string.Link) + "get-updated-exam-results.php");

            }catch (Exception e){
                e.printStackTrace();
            }

        } else {
            Toast.makeText(this, "Your not connected to internet", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The up arrow is handled like back, which finishes the activity, and the call still falls
     * through to the superclass.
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
     * Runs the request through CustomAsync and handles the reply in its callback.
     */
    private void getReports(JSONObject json_object, String url) {
        CustomAsync asyncobj = new CustomAsync(this, json_object, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String result) {
                // A null or empty reply only shows the retry toast and leaves the list unchanged.
                if (result != null && !result.equals("")) {
                    Log.e("ProgressReport", result);
                    try {
                        JSONObject result_obj = new JSONObject(result);
                        // Both status and count are read before status is checked. A reply without
                        // count therefore throws and is caught, leaving the screen as it was.
                        String status = result_obj.getString("status");
                        int count = result_obj.getInt("count");
                        if (status.equals("success")) {
                            // Only success with a count above zero replaces the list. A
                            // non-success status changes nothing on screen.
                            if (count > 0) {
                                String exam_url = result_obj.getString("url");
                                JSONArray exams = result_obj.getJSONArray("exams");
                                reports.clear();
                                for (int i = 0; i < exams.length(); i++) {
                                    JSONObject exam = exams.getJSONObject(i);
                                    ProgressModel report = new ProgressModel();
                                    report.setType_of_exam(exam.getString("type_of_exam"));
                                    // The report link is the reply's base url with the exam type
                                    // id appended, and the file name is that id plus .pdf. For
                                    // example, url "U/" and id "12" give "U/12" and "12.pdf".
                                    report.setReportcard(exam_url + exam.getString("examtype_id"));
                                    report.setFileName(exam.getString("examtype_id") + ".pdf");
                                    reports.add(report);
                                }
                                // Each reply builds a new adapter over the same reports list.
                                progressList.setAdapter(new ProgressnewAdapter(ProgressnewActivity.this, reports));
                                int qn = progressList.getAdapter().getCount();
                                Intent intent1 = new Intent("ques");
                                intent1.putExtra("qn", qn);
                                progressList.setVisibility(View.VISIBLE);
                                nodataLay.setVisibility(View.GONE);
                            } else {
                                progressList.setVisibility(View.GONE);
                                nodataLay.setVisibility(View.VISIBLE);
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Toast.makeText(ProgressnewActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        });
        asyncobj.execute();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void requestStoragePermission() {
        ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityCompat.requestPermissions(ProgressnewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
    }
}
