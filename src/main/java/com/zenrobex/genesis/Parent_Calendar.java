/*
 * Shows the school calendar in a WebView by posting the cached login from the first SchoolParent
 * row to the server page. onCreate styles the action bar and reads school id, username and
 * password from the local database written at login. From these it builds a URL-encoded form body
 * and loads the page with a POST. When any of these values is missing, nothing is loaded and the
 * WebView stays blank.
 */
package com.zenrobex.genesis;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Parent_Calendar  extends AppCompatActivity
{

    SQLiteDatabase db;
    private static String DB_NAME = "SchoolParent";
    private static String DB_PATH = "";
    /**
     * Defaults are empty strings so the length checks below work even when the table is empty or
     * the query throws.
     */
    String dsid = "", dclsid = "", dctype = "", drid = "",dpwd= "";
    String dbpath, stu_ids;
    ConnectionDetector cd;
    Boolean isInternetAvailable = false;
    WebView wv;
    String url = "", postData = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("CALENDAR");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            else
                DB_PATH = getFilesDir().getParentFile().getPath()
                        + "/databases/";

            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);

            Cursor cur = db.rawQuery("select school_name,school_id,class_id,class_type,uemail,upwd from SchoolParent", null);
            // Only the first row the cursor returns is read, so with several students stored the
            // calendar uses that row's login and school.
            if (cur.moveToFirst()) {
                cur.getString(cur.getColumnIndex("school_name"));
                dsid = cur.getString(cur.getColumnIndex("school_id"));
                dclsid = cur.getString(cur.getColumnIndex("class_id"));
                dctype = cur.getString(cur.getColumnIndex("class_type"));
                drid = cur.getString(cur.getColumnIndex("uemail"));
                dpwd = cur.getString(cur.getColumnIndex("upwd"));
            }
            cur.close();
            db.close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if(dsid.length()>0 && drid.length()>0 && dpwd.length()>0) {
            url = getString(R.string.Link)+"calendar-android.php";
            // Uri.encode escapes reserved characters, so the body is pure ASCII and getBytes
            // yields the same bytes under any default charset; a password of a&b is sent as a%26b.
            postData = "school_id=" + Uri.encode(dsid) + "&reg_id=" + Uri.encode(drid) + "&password=" + Uri.encode(dpwd);
        }

        setContentView(R.layout.web);
        wv = (WebView) findViewById(R.id.parent_webView1);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;
            public void onPageFinished(WebView view, String url) {
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Replaces the page with a plain message whenever the load fails, including when the
            // POST cannot reach the server.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv.loadData("You may not connected to internet or Your internet connection may be down? Please restart your app.", "text/html", "UTF-8");

            }

            public void onLoadResource(WebView view, String url) {
            }

        });
        // Skipped when the stored credentials were incomplete, which leaves an empty WebView.
        if(url.length()>0) {
            wv.postUrl(url, postData.getBytes());
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like back; after it is handled, control still reaches the
        // superclass call below.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
