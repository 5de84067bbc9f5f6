/*
 * Shows the exam timetable for the stored class as collapsible groups stacked in a vertical
 * layout. onCreate sets up the action bar, reads school_id, class_id and class_type from the first
 * row of the local SchoolParent table and, when online and all three are non-empty, calls
 * getExamtimetable. That method sends the ids as JSON through CustomAsync. The response callback
 * turns each key of time_table into a Parent_HomeworkPOJO group with one sub-row per paper, then
 * addToList inflates views for all groups. The back key and the up arrow both finish the activity
 * and start GridActivity.
 */
package com.zenrobex.genesis;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Examtimetable extends AppCompatActivity {

    /**
     * Filled by the response callback and read by addToList: one entry per time_table key, with
     * one sub-category per paper.
     */
    public ArrayList<Parent_HomeworkPOJO> groups;

    private LinearLayout mLinearListView;
    TextView mGroupName, mItemName, mSubItemName;
    boolean isFirstViewClick = false, isSecondViewClick = false;
    String name, catName;
    String itemName;
    String stu_ids;
    TextView textViewTitle2;

    ArrayList<String> etypes = new ArrayList<String>();
    SQLiteDatabase db;
    String dbpath;
    private static String DB_NAME = "SchoolParent";
    private static String DB_PATH = "";
    private static Context context;
    Boolean isInternetAvailable = false;
    /**
     * These stay empty when the local read finds no row or fails, and any empty value keeps the
     * request from being sent.
     */
    String sid = "", clsid = "", clstype = "";
    ConnectionDetector cd;

    static {
        // Lets AppCompat load vector drawable resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examtt);

        ActionBar actionBar = getSupportActionBar();
        // The bar gets a light grey background and a transparent logo, so only the up arrow and
        // the title show.
        actionBar.setBackgroundDrawable(new ColorDrawable(Color
                .parseColor("#C0C0C0")));
        actionBar.setTitle("EXAMS");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        try {
            // Both branches give the app's data directory plus /databases/, the folder that holds
            // SchoolParent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }

            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            Cursor cursor = db.rawQuery("select " + "school_name,school_id,class_id"
                    + ",class_type" + " from " + "SchoolParent", null);
            // On an empty table this check leaves the ids empty without throwing.
            if (cursor.moveToFirst()) {
                String sn = cursor.getString(cursor.getColumnIndex("school_name"));
                sid = cursor.getString(cursor.getColumnIndex("school_id"));
                clsid = cursor.getString(cursor.getColumnIndex("class_id"));
                clstype = cursor.getString(cursor.getColumnIndex("class_type"));
            }
            cursor.close();
            db.close();
        } catch (Exception se) {
            se.printStackTrace();
        }

        groups = new ArrayList<Parent_HomeworkPOJO>();
        // groups starts empty; the response callback only appends to it.
        groups.clear();

        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable) {
            // All three ids are required; if any is missing the request is skipped without a
            // message.
            if (sid.length() > 0 && clsid.length() > 0 && clstype.length() > 0)
                getExamtimetable();
        } else
            Toast.makeText(getApplicationContext(),
                    "Please Check your internet connection", Toast.LENGTH_LONG)
                    .show();
        // addToList adds views to mLinearListView, so this field must be set before a response
        // reaches the callback.
        mLinearListView = (LinearLayout) findViewById(R.id.linear_listview);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                // Up goes through onBackPressed, which finishes and opens GridActivity; super is
                // still called afterwards and its result returned.
                onBackPressed();
                break;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds three levels of views for each entry in groups: a group row with a toggled container,
     * a sub-row per sub-category added into that container, and an inflated view per item. Item
     * views are not attached; each item's name is written to the sub-row's second title instead.
     * In this activity each paper has exactly one item, so that line shows the paper's notes.
     */
    private void addToList() {
        for (int i = 0; i < groups.size(); i++) {

            LayoutInflater inflaterCategory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View convertView = inflaterCategory.inflate(
                    R.layout.p_homewrk_listitem, null);
            mGroupName = (TextView) convertView
                    .findViewById(R.id.textViewName);
            RelativeLayout mLinearFirst = (RelativeLayout) convertView
                    .findViewById(R.id.linearFirst);
            final ImageView mImageArrowFirst = (ImageView) convertView
                    .findViewById(R.id.imageFirstArrow);
            final LinearLayout mLinearScrollSecond = (LinearLayout) convertView
                    .findViewById(R.id.linear_scroll);

            // isFirstViewClick is a single field for all groups. New groups open or closed
            // according to the last toggle on any group; a touch reads the group's own container.
            if (!isFirstViewClick) {
                mLinearScrollSecond.setVisibility(View.GONE);
                mImageArrowFirst.setImageResource(R.drawable.ic_right_arrow);
            } else {
                mLinearScrollSecond.setVisibility(View.VISIBLE);
                mImageArrowFirst.setImageResource(R.drawable.ic_down_arrow);
            }

            mLinearFirst.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Each group toggles on its own container's visibility.
                    if (mLinearScrollSecond.getVisibility() != View.VISIBLE) {
                        isFirstViewClick = true;
                        mImageArrowFirst
                                .setImageResource(R.drawable.ic_down_arrow);
                        mLinearScrollSecond.setVisibility(View.VISIBLE);
                    } else {
                        isFirstViewClick = false;
                        mImageArrowFirst
                                .setImageResource(R.drawable.ic_right_arrow);
                        mLinearScrollSecond.setVisibility(View.GONE);
                    }
                    // The listener does not check the motion action, so it toggles on every touch
                    // event delivered to it, not only on a tap; returning false leaves the event
                    // unconsumed.
                    return false;
                }
            });

            // name, catName and itemName are fields reused for every row; after the loops only the
            // latest values remain.
            name = groups.get(i).getpName();
            mGroupName.setText(name);

            for (int j = 0; j < groups.get(i).getmSubCategoryList()
                    .size(); j++) {
                LayoutInflater inflaterSubCategory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertViewSubCategory = inflaterSubCategory.inflate(
                        R.layout.p_homework_listitem1, null);
                mSubItemName = (TextView) convertViewSubCategory
                        .findViewById(R.id.textViewTitle);
                textViewTitle2 = (TextView) convertViewSubCategory
                        .findViewById(R.id.textViewTitle2);
                RoundedLetterView rlv = (RoundedLetterView) convertViewSubCategory
                        .findViewById(R.id.rlv_name_view);
                // The letter badge is hidden on every sub-row.
                rlv.setVisibility(View.GONE);
                RelativeLayout mLinearSecond = (RelativeLayout) convertViewSubCategory
                        .findViewById(R.id.linearSecond);
                final ImageView mImageArrowSecond = (ImageView) convertViewSubCategory
                        .findViewById(R.id.imageSecondArrow);
                final LinearLayout mLinearScrollThird = (LinearLayout) convertViewSubCategory
                        .findViewById(R.id.linear_scroll_third);

                // catName is the label built in getExamtimetable: the exam date, four spaces, then
                // the subject name.
                catName = groups.get(i).getmSubCategoryList()
                        .get(j).getpSubCatName();
                mSubItemName.setText(catName);

                for (int k = 0; k < groups.get(i)
                        .getmSubCategoryList().get(j).getmItemListArray()
                        .size(); k++) {
                    LayoutInflater inflaterItem = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    View convertViewItem = inflaterItem.inflate(
                            R.layout.p_homework_listitem2, null);
                    mItemName = (TextView) convertViewItem
                            .findViewById(R.id.textViewItemName);

                    itemName = groups
                            .get(i)
                            .getmSubCategoryList()
                            .get(j)
                            .getmItemListArray()
                            .get(k)
                            .getItemName();
                    // Overwritten for each item, so the sub-row shows the last item's name.
                    textViewTitle2.setText(itemName);

                }
                // Sub-rows go into the group's collapsible container, which the touch handler
                // above shows or hides.
                mLinearScrollSecond.addView(convertViewSubCategory);
            }
            mLinearListView.addView(convertView);
        }

    }

    @Override
    public void onBackPressed() {
        // finish followed by starting GridActivity means back always leads there, not to whatever
        // screen opened this one.
        finish();
        startActivity(new Intent(
                Examtimetable.this,
                GridActivity.class));
    }


    /**
     * Posts school_id, class_id and class_type as a JSON object to get-exam-timetable.php through
     * CustomAsync and handles the reply in the callback. A successful reply with count 1 and
     * time_table {Mid term: [{subject_name: Maths, exam_date: D, notes: Chapters 1 to 3}]} becomes
     * one group named Mid term. That group holds a row reading D, four spaces, Maths, whose second
     * line reads Chapters 1 to 3.
     */
    public void getExamtimetable() {
        try {
            JSONObject json = new JSONObject();
            json.put("school_id", sid);
            json.put("class_id", clsid);
            json.put("class_type", clstype);

            String url = getString(R.string.Link) + "get-exam-timetable.php";
            Log.e("url", url);
            Log.e("sending", json.toString());
            CustomAsync customAsync = new CustomAsync(Examtimetable.this, json, url, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String output) {
                    try {
                        // A null or empty reply shows a toast and stops; nothing is added to the
                        // layout.
                        if (output == null || TextUtils.isEmpty(output)) {
                            Toast.makeText(Examtimetable.this, "Unable to contact server.Please Try Again", Toast.LENGTH_LONG).show();
                            return;
                        }
                        Log.e("response", output);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    try {
                        JSONObject mainJson = new JSONObject(output);
                        // The reply is parsed twice: mainJson gives the status, read from the
                        // field named by R.string.resp, and the count, while jsonObj gives
                        // time_table. A reply that is not a JSON object makes the cast throw.
                        JSONObject jsonObj = (JSONObject) new JSONTokener(output).nextValue();
                        String resp = mainJson.getString(getString(R.string.resp));
                        if ((resp.equals("success"))) {
                            // count is compared as text, so only the exact string 0 counts as
                            // empty.
                            String count = mainJson.getString("count");
                            if ((count.equals("0"))) {
                                Toast.makeText(getApplicationContext(), "No Exam details are available", Toast.LENGTH_LONG).show();
                            } else {
                                JSONObject tt = jsonObj.getJSONObject("time_table");
                                // Each key of time_table is one group, and its value must be an
                                // array of papers. A missing field in any paper throws, and the
                                // empty catch then ends handling without calling addToList, so
                                // nothing is shown.
                                Iterator<String> keysItr = tt.keys();
                                while (keysItr.hasNext()) {
                                    String key = keysItr.next();

                                    JSONArray papers = tt.getJSONArray(key);
                                    ArrayList<Parent_HomeworkPOJO.SubCategory> mSubCategoryArrayList = new ArrayList<>();
                                    for (int i = 0; i < papers.length(); i++) {
                                        JSONObject obj = papers.getJSONObject(i);
                                        String subName = obj.getString("subject_name");
                                        String date = obj.getString("exam_date");
                                        String note = obj.getString("notes");
                                        ArrayList<Parent_HomeworkPOJO.SubCategory.ItemList> mItemListArrayList = new ArrayList<>();
                                        // Each paper gets exactly one item, holding its notes with
                                        // an empty second value.
                                        mItemListArrayList.add(new Parent_HomeworkPOJO.SubCategory.ItemList(note, ""));
                                        mSubCategoryArrayList.add(new Parent_HomeworkPOJO.SubCategory(date + "    " + subName, mItemListArrayList));
                                    }
                                    groups.add(
                                            new Parent_HomeworkPOJO(key, mSubCategoryArrayList)
                                    );
                                }
                            }
                            // Runs on success even when count is 0; groups is then empty and no
                            // views are added.
                            addToList();
                        }
                    } catch (Exception e) {
                    }
                }
            });
            customAsync.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
