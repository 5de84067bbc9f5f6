package com.zenrobex.genesis;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.zenrobex.stub.SchoolServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ContentHandler;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Does the host's part for each job test: Firebase as Android's start-up initialises it, and the
 * stand-in school server with fresh data at the address that R.string.Link names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** The seeded parent (Madeenaguda, SC1002) and its student. */
    static final String REG_ID = "PAR1001", PASSWORD = "genesis123", SCHOOL_ID = "SC1002", STUDENT_ID = "STU2001", CLASS_ID = "C105";

    static {
        // The host's part: on Android URLConnection.getContent() gives the reply's InputStream (the
        // app casts it so); the JVM's own handlers would give an AWT image source for a picture.
        try {
            URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
                @Override
                public Object getContent(URLConnection connection) throws IOException {
                    return connection.getInputStream();
                }
            });
        } catch (Error setOncePerJvm) {
            // a later sandbox's copy of this class finds it set already
        }
    }

    protected Application app;
    protected SchoolServer server;

    @Before
    public void startHost() {
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        server = SchoolServer.start(app.getString(R.string.Link), app.getString(R.string.Image_url));
    }

    @After
    public void stopHost() {
        server.stop();
        FirebaseApp.clearInstancesForTest();
    }

    /** Stores the row that ParentLogin stores after a successful log-in. */
    protected void storeLogin(String schoolId, String studentId, String classId, String regId, String password) {
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS SchoolParent(id INTEGER PRIMARY KEY AUTOINCREMENT,school_id varchar,school_name varchar,student_name varchar,student_id varchar,uemail varchar,upwd varchar,utype varchar,class_type varchar,class_id varchar,mute varchar,ulogin varchar,gcm_id text)");
        ContentValues row = new ContentValues();
        row.put("school_id", schoolId);
        row.put("school_name", "Madeenaguda");
        row.put("student_name", "Aarav");
        row.put("student_id", studentId);
        row.put("uemail", regId);
        row.put("upwd", password);
        row.put("utype", "parent");
        row.put("class_type", "1");
        row.put("class_id", classId);
        row.put("mute", "1");
        row.put("ulogin", "1");
        db.insert("SchoolParent", null, row);
        db.close();
    }

    protected void storeLogin() {
        storeLogin(SCHOOL_ID, STUDENT_ID, CLASS_ID, REG_ID, PASSWORD);
    }

    /** Idles the main looper until the condition gives a non-null, non-false value (10 s at most). */
    protected <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.nanoTime() + 10_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.nanoTime() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** The next activity that the app starts, waited for. */
    protected Intent nextStarted() throws Exception {
        return waitFor(() -> shadowOf(app).getNextStartedActivity());
    }

    /** Runs the launcher, SplashActivity, to its end and gives the one screen it opens. */
    protected String startApp() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        String screen = nextStarted().getComponent().getClassName();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a second screen opened", shadowOf(app).getNextStartedActivity());
        return screen;
    }

    /** Waits for a toast with this text. */
    protected void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected <A extends Activity> A open(Class<A> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(app, screen)).setup().get();
    }

    /** The page that a form POST of body to url gives. */
    static String post(String url, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.next();
        }
    }

    /** Every text that the view shows (an empty field its hint), in order, joined by "|". */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            TextView text = (TextView) view;
            out.append(text.length() == 0 && text.getHint() != null ? text.getHint() : text.getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }
}
