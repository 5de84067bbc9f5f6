/*
 * Shows the parent home page in a WebView. onCreate reads the school id, class id, class type,
 * email and password from the first SchoolParent row. If class_type is non-empty, it builds a
 * URL-encoded form body with school_id, reg_id and password and POSTs it to the
 * android-parent-home endpoint. Page scripts can call the "Android" bridge to show toasts or queue
 * file downloads. A load error replaces the page with a plain message.
 */
package com.zenrobex.genesis;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class Showcase extends AppCompatActivity {
    private static String DB_PATH = "";
    private static String DB_NAME = "SchoolParent";
    String dbpath;
    String stu_ids;
    SQLiteDatabase db;
    WebView wv;
    ConnectionDetector cd;
    /**
     * Values from the first SchoolParent row; url and body stay empty unless class_type is set.
     */
    String dsid = "", dclsid = "", dctype = "", drid = "", dpwd = "", url = "", body = "";
    Boolean isInternetAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();

        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2A2929")));
        ab.setTitle("Showcase");
        ab.setDisplayShowHomeEnabled(true);
        ab.setDisplayShowTitleEnabled(true);
        ab.setLogo(new ColorDrawable(Color.TRANSPARENT));
        ab.setDisplayUseLogoEnabled(true);
        ab.setHomeAsUpIndicator(R.drawable.back_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                DB_PATH = getApplicationInfo().dataDir + "/databases/";
            } else {
                DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
            }
            dbpath = DB_PATH + DB_NAME;
            db = SQLiteDatabase.openOrCreateDatabase(dbpath, null);
            String query = "select school_name,school_id,class_id,class_type,student_id,uemail,upwd from SchoolParent";
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                cursor.getString(cursor.getColumnIndex("school_name"));
                dsid = cursor.getString(cursor.getColumnIndex("school_id"));
                dclsid = cursor.getString(cursor.getColumnIndex("class_id"));
                dctype = cursor.getString(cursor.getColumnIndex("class_type"));
                drid = cursor.getString(cursor.getColumnIndex("uemail"));
                dpwd = cursor.getString(cursor.getColumnIndex("upwd"));
            }
            cursor.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a non-empty class_type enables loading; otherwise url stays "", the postUrl below
        // is skipped, and the WebView stays blank.
        if (dctype.length() > 0) {
            url = getString(R.string.Link) + "android-parent-home.php";
            // Uri.encode percent-escapes each value so that separators inside it cannot split
            // fields; for example, a password "a&b" is sent as "a%26b". The email is sent as
            // reg_id.
            body = "school_id=" + Uri.encode(dsid) + "&reg_id=" + Uri.encode(drid) + "&password=" + Uri.encode(dpwd);
        }

        setContentView(R.layout.web);
        wv = (WebView) this.findViewById(R.id.parent_webView1);
        // JavaScript must be on for page scripts to reach the bridge registered below as
        // window.Android.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(false);
        wv.getSettings().setSupportZoom(true);
        // Only methods annotated with @JavascriptInterface are callable from the page, here
        // showToast and downloadImage.
        wv.addJavascriptInterface(new MyJavascriptInterface(this), "Android");
        wv.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            // Dismisses the dialog only if one is showing; any exception is printed and the page
            // stays as loaded.
            public void onPageFinished(WebView view, String url) {
                // dismiss the progress dialog
                try {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            // This overload replaces the failed page with a plain text notice rendered as HTML.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                wv.loadData("Please check Your internet & restart app.", "text/html", "UTF-8");
            }

        });

        if (url.length() > 0) {
            // Uri.encode output is plain ASCII, so getBytes yields exactly the characters of the
            // form body.
            wv.postUrl(url, body.getBytes());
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


    /**
     * Bridge object exposed to page scripts; it holds the activity context for toasts and the
     * download service.
     */
    class MyJavascriptInterface {

        Context mContext;

        MyJavascriptInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void showToast(String toast) {
            Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
        }

        @JavascriptInterface
        public void downloadImage(String url) {
            DownloadManager mgr = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            Uri downloadUri = Uri.parse(url);
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // The file name is everything after the last '/', e.g. ".../gallery/pic.jpg" gives
            // "pic.jpg"; with no '/', lastIndexOf returns -1 and the whole string is used.
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            request.setDescription("Downloading ...");
            // Saves to the public Downloads folder and shows a system notification while the
            // download runs; the id returned by enqueue is not kept.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
            mgr.enqueue(request);
        }

    }

}
