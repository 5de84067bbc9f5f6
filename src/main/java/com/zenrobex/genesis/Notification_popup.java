/*
 * Shows a pushed message, passed as the "msg" extra, under a title built from the app name. It
 * also reads the school id and name from the local SchoolParent table. Submit opens
 * ShowCase_updated when the notification_id extra is "showcase" and Parent_Notifications
 * otherwise. Back closes the screen, and returning to it after it was stopped launches
 * SplashActivity.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Notification_popup extends AppCompatActivity {
    TextView message, scholname;
    Button submit;
    String schoolname, notificationId;
    String DB_PATH="";
    String DB_NAME="SchoolParent";
    String dbpath;
    SQLiteDatabase db;
    String sid;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    getSupportActionBar().hide();

        setContentView(R.layout.activity_notification_popup);
        message = (TextView) findViewById(R.id.message);
        message.setLinkTextColor(Color.BLUE);
        scholname = (TextView) findViewById(R.id.schoolname);
        submit = (Button) findViewById(R.id.submit);
        Log.e("msgasd", getIntent().getStringExtra("msg"));
        message.setText(getIntent().getStringExtra("msg"));
        // The notification_id extra is kept only to choose the destination of the submit button.
        notificationId = getIntent().getStringExtra("notification_id");

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
        DB_PATH = getApplicationInfo().dataDir + "/databases/";
    } else
    {
        DB_PATH = getFilesDir().getParentFile().getPath() + "/databases/";
    }

    dbpath=DB_PATH+DB_NAME;
    db=SQLiteDatabase.openOrCreateDatabase(dbpath,null);
    try {
        // Query errors such as a missing table are caught. An empty table leaves sid and
        // schoolname null.
        Cursor cursor= db.rawQuery("select school_id,school_name from SchoolParent",null);
        if (cursor.moveToFirst()) {
            sid=cursor.getString(cursor.getColumnIndex("school_id"));
            schoolname=cursor.getString(cursor.getColumnIndex("school_name"));
        }
        cursor.close();
    } catch (Exception e) {
        e.printStackTrace();
    }
    db.close();

        // The title uses the app name; the schoolname read above is not shown.
        scholname.setText(getResources().getString(R.string.app_name) + " - Notification");

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Calling equals on the literal handles a missing extra: a null notification_id
                // leads to Parent_Notifications.
                if ("showcase".equals(notificationId)) {
                    startActivity(new Intent(getApplicationContext(), ShowCase_updated.class));
                } else {
                    startActivity(new Intent(getApplicationContext(), Parent_Notifications.class));

                }
            }
        });
}
    public void onBackPressed() {
        // Back only closes this activity; nothing else is started.
        finish();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // onRestart runs when the activity returns after being stopped, such as coming back from
        // the screen that submit opened, and it then starts SplashActivity on top.
        Intent i = new Intent(getApplicationContext(),SplashActivity.class);
        startActivity(i);
    }
}
