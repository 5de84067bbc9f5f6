/*
 * Shows a class timetable image that can be zoomed. onCreate reads school_id and class_id from the
 * first row of the local SchoolParent SQLite table. When ConnectionDetector reports a connection
 * and both ids are non-empty, it runs Getimage. Getimage posts the two ids to get-timetable.php on
 * a background thread and, on status "success", downloads the image from the returned time_table
 * URL into a Bitmap. onPostExecute puts that bitmap into ttimg and attaches zoom again through
 * usingSimpleImage; both back and the home arrow lead to GridActivity.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.imagezoom.ImageAttacher;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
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
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Timetable extends AppCompatActivity {

    ImageView ttimg;
    Boolean isInternetAvailable = false;
    ConnectionDetector cd;
    /**
     * The database file and the table queried in onCreate share this name.
     */
    private static String DB_NAME = "SchoolParent";
    private static String DB_PATH = "";
    SQLiteDatabase db;
    String dbpath = "";
    /**
     * sid and clsid start as "" so the length check in onCreate still works when the database read
     * fails.
     */
    String sid = "", clsid = "", stu_ids;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timetable_img);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        actionBar.setTitle("TIME TABLE");
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setHomeAsUpIndicator( R.drawable.ic_left_arrow);
        actionBar.setDisplayHomeAsUpEnabled(true);

        ttimg = (ImageView) findViewById(R.id.ttimg);
        try {
            // From API 17 the data directory comes from ApplicationInfo; older versions take the
            // parent of the files directory. Both paths end in "/databases/".
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists; the query then throws,
            // the exception is caught, and sid and clsid stay "".
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            Cursor cursor = db.rawQuery(
                    "select school_name,school_id,class_id from " + DB_NAME,
                    null);
            // Only the first row is read; any further rows are ignored.
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex("school_name"));
                sid = cursor.getString(cursor.getColumnIndex("school_id"));
                clsid = cursor.getString(cursor.getColumnIndex("class_id"));
            }

            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        cd = new ConnectionDetector(getApplicationContext());
        isInternetAvailable = cd.isConnectingToInternet();
        if (isInternetAvailable == true) {


            if (clsid.length() > 0 && sid.length() > 0) {
                // The null argument is not read by doInBackground, which uses the sid and clsid
                // fields instead.
                new Getimage().execute((String) null);
            }
        } else {

            Toast.makeText(getApplicationContext(),
                    "Please Check your internet connection", Toast.LENGTH_LONG)
                    .show();

        }
        // Zoom is attached to whatever ttimg already shows; onPostExecute attaches it again after
        // replacing the bitmap.
        usingSimpleImage(ttimg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow is routed through onBackPressed so both actions reach GridActivity.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Instead of popping the back stack, this closes the screen and starts GridActivity fresh.
        Intent intent = new Intent(Timetable.this, GridActivity.class);
        finish();
        startActivity(intent);

    }

    public class Getimage extends AsyncTask<String, String, String> {
        /**
         * Stays "noerror" unless the image download fails, in which case it holds "File Not Found"
         * or the exception text before its first colon.
         */
        String ierror = "noerror";
        Bitmap bitmap;
        ImageView imageView;
        String status, img;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            // The dialog cannot be cancelled or dismissed by touch, so the user waits until
            // onPostExecute dismisses it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(Timetable.this);
                progressDialog.setMessage("Loading please wait...");
                progressDialog.show();
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // postText catches its own IOException; these catches cover other failures, and the
            // method returns null in every case.
            try {

                postText();
            } catch (java.lang.NullPointerException exception) {
                exception.printStackTrace();
            } catch (java.lang.Exception exception) {
                exception.printStackTrace();
            }
            return null;
        }

        private void postText() {
            try {
                String link = getString(R.string.Link)
                        + "get-timetable.php";
                HttpClient client = new DefaultHttpClient();
                HttpPost post = new HttpPost(link);
                // Sent as a UTF-8 form body with the fields school_id and class_id.
                List<NameValuePair> pairs = new ArrayList<NameValuePair>(2);
                pairs.add(new BasicNameValuePair("school_id", sid));
                pairs.add(new BasicNameValuePair("class_id", clsid));
                Log.e("List", pairs.toString());

                post.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));

                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                // With no entity nothing is parsed and bitmap stays null.
                if (entity != null) {
                    String responseString = EntityUtils.toString(entity);
                    Log.v("TimeTable_Response", "" + responseString);
                    try {
                        JSONObject jo = new JSONObject(responseString);
                        status = jo.getString("status");
                        // Any status other than "success" leaves bitmap null, so onPostExecute
                        // keeps the current image.
                        if (status.equals("success")) {
                            img = jo.getString("time_table");
                            try {

                                // The image is fetched over a separate URL connection on the same
                                // background thread, after the JSON reply.
                                URL url = new URL(img);
                                bitmap = BitmapFactory
                                        .decodeStream((InputStream) url
                                                .getContent());
                            } catch (FileNotFoundException e) {

                                Log.e("img in catch  is: ", img);

                                ierror = "File Not Found";
                            } catch (Exception ex) {
                                // For example, "java.net.UnknownHostException: Unable to resolve
                                // host" becomes "java.net.UnknownHostException".
                                if (ex.toString().contains(":")) {
                                    ierror = ex.toString().split(":")[0];
                                } else {
                                    ierror = ex.toString();
                                }

                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("Json Error3", e.toString());

            }
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is set to null after dismissal, so a later onPreExecute on this task
                // would build a new one.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // bitmap is null after any failure in postText, and in that case the view is left
                // unchanged.
                if (bitmap != null) {

                    ttimg.setImageBitmap(bitmap);
                    usingSimpleImage(ttimg);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each call creates a new ImageAttacher for the view. MAX_ZOOM and MIN_ZOOM are static, so
     * these limits apply to every attacher, not only this one.
     */
    public void usingSimpleImage(ImageView imageView) {

        ImageAttacher attacher = new ImageAttacher(imageView);
        ImageAttacher.MAX_ZOOM = 2.0f; // Double the current Size
        ImageAttacher.MIN_ZOOM = 0.5f; // Half the current Size
        MatrixChangeListener matrixListener = new MatrixChangeListener();
        attacher.setOnMatrixChangeListener(matrixListener);
        PhotoTapListener photoTapListener = new PhotoTapListener();
        attacher.setOnPhotoTapListener(photoTapListener);
    }

    private class PhotoTapListener implements
            ImageAttacher.OnPhotoTapListener {

        @Override
        public void onPhotoTap(View view, float x, float y) {

        }

    }

    private class MatrixChangeListener implements
            ImageAttacher.OnMatrixChangedListener {

        @Override
        public void onMatrixChanged(RectF rect) {

        }


    }
}
