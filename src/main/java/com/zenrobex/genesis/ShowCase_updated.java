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
    String stu_ids, sid, clsid, muty = "", lstatus = "", clstype = "", stid;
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
            Cursor c = db.rawQuery(query, null);
            c.moveToFirst();
            muty = c.getString(c.getColumnIndex("mute"));
            lstatus = c.getString(c.getColumnIndex("ulogin"));
            stid = c.getString(c.getColumnIndex("student_id"));
            sid = c.getString(c.getColumnIndex("school_id"));
            clsid = c.getString(c.getColumnIndex("class_id"));
            c.close();
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }


        ConnectionDetector cd = new ConnectionDetector(this);
        if (cd.isConnectingToInternet()) {
            try {
                JSONObject myjo = new JSONObject();
                myjo.put("school_id", sid);
                myjo.put("class_id", clsid);
                myjo.put("student_id", stid);
                get_showCase_list(myjo, getResources().getString(R.string.Link) + "get-showcase.php");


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

        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


    private void get_showCase_list(final JSONObject jo, final String url) {
        new CustomAsync(ShowCase_updated.this, jo, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(final String rslt) {
                Log.v("showcase_Repsonse", rslt + " - " + url + " - " + jo.toString());

                if (rslt != null && !rslt.equals("")) {
                    try {
                        JSONObject object = new JSONObject(rslt);
                        String status = object.getString("status");
                        if (status.equals("success")) {
                            JSONArray images_ar = object.getJSONArray("posts");
                            if (images_ar.length() == 0) {
                                Toast.makeText(ShowCase_updated.this, "No Event Images Available", Toast.LENGTH_SHORT).show();
                            } else {


                                showCase_models.clear();

                                for (int ai = 0; ai < images_ar.length(); ai++) {
                                    JSONObject obj = images_ar.getJSONObject(ai);
                                    if (obj.getString("category").equals("2")) {
                                        ShowCase_model sod = new ShowCase_model();
                                        sod.setShowCase_image(object.getString("image_path") + obj.getString("images").split(",")[0]);
                                        Log.e("IMAGEDATA", (object.getString("image_path") + obj.getString("images").split(",")[0]));
                                        sod.setShowCase_title(obj.getString("title"));
                                        sod.setCategory("2");
                                        sod.setVideo_id("");
                                        images.add(obj.getString("images"));
                                        showCase_models.add(sod);
                                    } else if (obj.getString("category").equals("3")) {
                                        ShowCase_model sod = new ShowCase_model();
                                        sod.setShowCase_image("http://img.youtube.com/vi/" + obj.getString("video_link") + "/0.jpg");
                                        sod.setShowCase_title(obj.getString("title"));
                                        sod.setVideo_id(obj.getString("video_link"));
                                        sod.setCategory("3");
                                        showCase_models.add(sod);
                                        images.add(sod.getShowCase_image());
                                    }

                                }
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
        finish();
        startActivity(new Intent(ShowCase_updated.this, GridActivity.class));
    }
}
