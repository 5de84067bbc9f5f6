/*
 * Lists showcase posts for the signed-in student. onCreate reads the mute flag, login status and
 * the school, student and class ids from the first row of the local SchoolParent table. If a
 * connection is reported, it sends the three ids as JSON through CustomAsync to the get-showcase
 * endpoint. The callback turns image and video posts into ShowCase_model entries plus a parallel
 * images list and hands both to ShoeCase_adapter. Back and the home arrow both finish this screen
 * and open GridActivity.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.genesis.adapter.ShoeCase_adapter;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.models.ShowCase_model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShowCase_updated extends AppCompatActivity {
    ListView showcase_list;
    ArrayList<ShowCase_model> showCase_models;

    //for db
    SQLiteDatabase db;
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    /**
     * Filled from the first SchoolParent row; muty and lstatus are read, but only sid, clsid and
     * stid go into the request.
     */
    String stu_ids, sid, clsid, muty = "", lstatus = "", clstype = "", stid;
    /**
     * Parallel to showCase_models: entry i holds either the full comma-separated images value of
     * an image post or the thumbnail address of a video post.
     */
    ArrayList<String> images = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_case_updated);

        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("SHOWCASE");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        showcase_list = (ListView) findViewById(R.id.showcase_list);

        showCase_models = new ArrayList<>();

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            String query = "select mute,ulogin,school_id,student_id,class_id from SchoolParent";
            Cursor cursor = db.rawQuery(query, null);
            // The result of moveToFirst is not checked; with no row, getString throws, the catch
            // prints it, and the ids keep their defaults.
            cursor.moveToFirst();
            muty = cursor.getString(cursor.getColumnIndex("mute"));
            lstatus = cursor.getString(cursor.getColumnIndex("ulogin"));
            stid = cursor.getString(cursor.getColumnIndex("student_id"));
            sid = cursor.getString(cursor.getColumnIndex("school_id"));
            clsid = cursor.getString(cursor.getColumnIndex("class_id"));
            cursor.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        ConnectionDetector cd = new ConnectionDetector(this);
        // The request is made only when a connection is reported; the JSON body carries school_id,
        // class_id and student_id.
        if (cd.isConnectingToInternet()) {
            try {
                JSONObject json = new JSONObject();
                json.put("school_id", sid);
                json.put("class_id", clsid);
                json.put("student_id", stid);
                get_showCase_list(json, getResources().getString(R.string.Link) + "get-showcase.php");


            } catch (Exception e) {
                Log.e("Exception", e.toString());
            }
        } else {
            Toast.makeText(ShowCase_updated.this, "You are not connected to internet", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The action-bar home arrow goes through onBackPressed, so it follows the same route to
        // GridActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Posts jo to url through CustomAsync and handles the reply in asyncResponse, which parses it,
     * fills both lists and sets the adapter.
     */
    private void get_showCase_list(final JSONObject jo, final String url) {
        new CustomAsync(ShowCase_updated.this, jo, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(final String result) {
                Log.v("showcase_Repsonse", result + " - " + url + " - " + jo.toString());

                // A null or empty reply shows "Please Retry". A reply whose status is not
                // "success" is ignored with no message.
                if (result != null && !result.equals("")) {
                    try {
                        JSONObject object = new JSONObject(result);
                        String status = object.getString("status");
                        if (status.equals("success")) {
                            JSONArray posts = object.getJSONArray("posts");
                            if (posts.length() == 0) {
                                Toast.makeText(ShowCase_updated.this, "No Event Images Available", Toast.LENGTH_SHORT).show();
                            } else {


                                // Clears the models before refilling so that each success response
                                // replaces the list contents.
                                showCase_models.clear();

                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject obj = posts.getJSONObject(i);
                                    // Category "2" is an image post. Its picture is the top-level
                                    // image_path plus the first name in the comma-separated
                                    // images, e.g. image_path "p/" and images "a.jpg,b.jpg" give
                                    // "p/a.jpg".
                                    if (obj.getString("category").equals("2")) {
                                        ShowCase_model model = new ShowCase_model();
                                        model.setShowCase_image(object.getString("image_path") + obj.getString("images").split(",")[0]);
                                        Log.e("IMAGEDATA", (object.getString("image_path") + obj.getString("images").split(",")[0]));
                                        model.setShowCase_title(obj.getString("title"));
                                        model.setCategory("2");
                                        model.setVideo_id("");
                                        images.add(obj.getString("images"));
                                        showCase_models.add(model);
                                    } else if (obj.getString("category").equals("3")) {
                                        ShowCase_model model = new ShowCase_model();
                                        model.setShowCase_image("http://img.youtube.com/vi/" + obj.getString("video_link") + "/0.jpg");
                                        model.setShowCase_title(obj.getString("title"));
                                        model.setVideo_id(obj.getString("video_link"));
                                        model.setCategory("3");
                                        showCase_models.add(model);
                                        images.add(model.getShowCase_image());
                                    }

                                }
                                // The adapter receives the models and the parallel images list
                                // together; entry i of each describes the same post.
                                showcase_list.setAdapter(new ShoeCase_adapter(ShowCase_updated.this, showCase_models, images));
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", e.toString());
                        e.printStackTrace();

                    }

                } else {

                    Toast.makeText(ShowCase_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                }
            }
        }).execute();
    }

    @Override
    public void onBackPressed() {
        // finish() followed by starting GridActivity means back always leads to GridActivity,
        // whichever screen opened this one.
        finish();
        startActivity(new Intent(ShowCase_updated.this, GridActivity.class));
    }
}
