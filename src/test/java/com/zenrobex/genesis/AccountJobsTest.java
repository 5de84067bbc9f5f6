/*
 * Robolectric tests of the account screens against an HTTP server started by SchoolServer at the
 * app's Link address. Each test checks results in three places: the SchoolParent database the app
 * keeps its login in, the activities a screen starts, and toasts. storeLogin seeds that database
 * before a screen opens. stored and loginReply let a password test check both sides, the local
 * copy and the server's. Tests that stop the server assign a newly started one to the server field
 * before they end.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ToggleButton;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.zenrobex.stub.SchoolServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The start when logged in, changing the password, the home screen, the profile, settings and log-out. */
public class AccountJobsTest extends JobTestBase {

    /** A column of the first stored row. */
    private String stored(String column) {
        // Opens the app's database by name and reads only the first row of the SchoolParent table.
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        Cursor c = db.rawQuery("select " + column + " from SchoolParent", null);
        // moveToFirst is false when there are no rows, which gives null instead of an exception.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    /** The stand-in's answer to a log-in of the seeded parent with this password. */
    private String loginReply(String password) throws Exception {
        // Posts straight to parent-login.php, bypassing app code, so the answer reflects what the
        // server now holds for the seeded parent.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.Link) + "parent-login.php").openConnection();
        // With doOutput on, HttpURLConnection sends a POST carrying the form body written below.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Fields go unencoded; the passwords used here contain no characters that need
            // escaping.
            out.write(("reg_id=" + REG_ID + "&school_id=" + SCHOOL_ID + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        }
        // Returns the whole body as text; callers only check whether it contains the quoted word
        // success.
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void loggedInStartOpensHomeAndRefreshesClass() throws Exception {
        // The stored class id C999 differs from CLASS_ID, so the wait below passes only after the
        // app fetched and stored the current class.
        storeLogin(SCHOOL_ID, STUDENT_ID, "C999", REG_ID, PASSWORD);
        assertEquals(GridActivity.class.getName(), startApp());
        waitFor(() -> CLASS_ID.equals(stored("class_id")));
    }

    @Test
    public void changePasswordStoresItAtTheServerAndHere() throws Exception {
        storeLogin();
        Changepassword screen = open(Changepassword.class, new Intent());
        ((EditText) screen.findViewById(R.id.textView2)).setText("newSecret7");
        ((EditText) screen.findViewById(R.id.textView3)).setText("newSecret7");
        // textView2 and textView3 hold the new password and its confirmation, and textView4
        // submits.
        screen.findViewById(R.id.textView4).performClick();
        assertEquals(GridActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("newSecret7", stored("upwd"));
        // The server side is checked too: the new password logs in and the old one no longer does.
        assertTrue(loginReply("newSecret7").contains("\"success\""));
        assertFalse(loginReply(PASSWORD).contains("\"success\""));

        // Back from the home shows this screen again, and a second change is stored too
        ((EditText) screen.findViewById(R.id.textView2)).setText("second8");
        ((EditText) screen.findViewById(R.id.textView3)).setText("second8");
        screen.findViewById(R.id.textView4).performClick();
        assertEquals(GridActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals("second8", stored("upwd"));
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchedFieldsAndBackGoesHome() throws Exception {
        storeLogin();
        Changepassword screen = open(Changepassword.class, new Intent());
        EditText pwd = screen.findViewById(R.id.textView2), confirm = screen.findViewById(R.id.textView3);
        // With one field filled the empty-field toast shows; with two different texts the mismatch
        // toast shows. Neither submit changes the stored or server password or starts a screen.
        pwd.setText("only1");
        screen.findViewById(R.id.textView4).performClick();
        waitForToast("Fields should not be empty");
        confirm.setText("other2");
        screen.findViewById(R.id.textView4).performClick();
        waitForToast("Passwords not matched");
        assertEquals(PASSWORD, stored("upwd"));
        assertTrue(loginReply(PASSWORD).contains("\"success\""));
        assertNull(shadowOf(app).getNextStartedActivity());
        // Both the on-screen back control and system back lead to GridActivity.
        screen.findViewById(R.id.back).performClick();
        assertEquals(GridActivity.class.getName(), nextStarted().getComponent().getClassName());
        screen.onBackPressed();
        assertEquals(GridActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void homeTilesOpenTheirScreensAndTheBannerPages() throws Exception {
        storeLogin();
        GridActivity home = open(GridActivity.class, new Intent());
        // TILES and SCREENS are parallel arrays, so tile i must open SCREENS[i].
        assertEquals(GridActivity.TILES.length, GridActivity.SCREENS.length);
        for (int i = 0; i < GridActivity.TILES.length; i++) {
            home.findViewById(GridActivity.TILES[i]).performClick();
            Intent next = nextStarted();
            assertEquals(GridActivity.SCREENS[i].getName(), next.getComponent().getClassName());
            // Each started screen is also opened, so a crash while it opens fails the test.
            open(GridActivity.SCREENS[i].asSubclass(Activity.class), next);
        }
        ViewPager banner = home.findViewById(R.id.grid_banner);
        assertEquals(Parent_Showcase.fbImages.length, banner.getAdapter().getCount());
        // Passing false skips the animation. Idling the main looper then lets the pager lay out
        // the pages around item 1.
        banner.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getCurrentItem());
        Set<Integer> pages = new HashSet<>();
        for (int c = 0; c < banner.getChildCount(); c++)
            pages.add(shadowOf(((ImageView) banner.getChildAt(c).findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
        // The comparison is by set, so page order and repeats don't matter; exactly these two
        // resources must appear.
        assertEquals(new HashSet<>(Arrays.asList(R.drawable.fb_bg1, R.drawable.children_at_school)), pages);
    }

    @Test
    public void profileShowsTheStudentAndLinksToSettingsAndPassword() throws Exception {
        storeLogin();
        Myprofile profile = open(Myprofile.class, new Intent());
        // Polling ends on a non-null result, which waitFor hands back as shown.
        String shown = waitFor(() -> {
            String t = texts(profile.getWindow().getDecorView());
            return t.contains("Aarav") ? t : null;
        });
        // The expected string lists the profile fields in screen order, separated by |, so order
        // matters as much as the values.
        assertTrue(shown, shown.contains("Aarav|Reddy|Class V - A|2011-04-12|9848012345|ravi.reddy@example.com|"));
        profile.findViewById(R.id.settings).performClick();
        assertEquals(Parent_Settings.class.getName(), nextStarted().getComponent().getClassName());
        profile.findViewById(R.id.chgepass).performClick();
        assertEquals(Changepassword.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void withTheServerDownProfileGraphAndPasswordSaySoAndOpenNothing() throws Exception {
        storeLogin();
        // With the server stopped, each of the three screens must show its error toast and start
        // nothing.
        server.stop();
        open(Myprofile.class, new Intent());
        waitForToast("Unable to fetch the data");
        // The loading dialog must be closed after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        open(GridActivity.class, new Intent()).findViewById(R.id.tile_graph).performClick();
        waitForToast("Please Retry");
        Changepassword screen = open(Changepassword.class, new Intent());
        ((EditText) screen.findViewById(R.id.textView2)).setText("newSecret7");
        ((EditText) screen.findViewById(R.id.textView3)).setText("newSecret7");
        screen.findViewById(R.id.textView4).performClick();
        waitForToast("Unable to fetch the data");
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(PASSWORD, stored("upwd"));
        // A new server goes back at the same Link and Image_url addresses for the tests that
        // follow.
        server = SchoolServer.start(app.getString(R.string.Link), app.getString(R.string.Image_url));
    }

    @Test
    public void aRefusalOrAnErrorPageClosesTheLoadingDialog() throws Exception {
        storeLogin(SCHOOL_ID, "STU9999", CLASS_ID, REG_ID, PASSWORD); // the server answers status failure
        open(Myprofile.class, new Intent());
        // Waits for the loading dialog to close after the status-failure reply.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        server.stop(); // the school's server answers an error page
        URL link = new URL(app.getString(R.string.Link));
        // Binds the host and port of Link so the app's requests reach this server, which answers
        // every path with status 500 and an HTML page.
        HttpServer broken = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
        broken.createContext("/", ex -> {
            byte[] page = "<html><body>Internal Server Error</body></html>".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(500, page.length);
            ex.getResponseBody().write(page);
            ex.close();
        });
        broken.start();
        Changepassword screen = open(Changepassword.class, new Intent());
        ((EditText) screen.findViewById(R.id.textView2)).setText("newSecret7");
        ((EditText) screen.findViewById(R.id.textView3)).setText("newSecret7");
        screen.findViewById(R.id.textView4).performClick();
        // finally restores the normal server even if the wait fails, so later tests don't meet the
        // 500 server.
        try {
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        } finally {
            // stop(0) closes at once, freeing the port before SchoolServer binds it again.
            broken.stop(0);
            server = SchoolServer.start(app.getString(R.string.Link), app.getString(R.string.Image_url));
        }
    }

    @Test
    public void logOutOpensLoginAndTheNextStartShowsLogin() throws Exception {
        storeLogin();
        Parent_Settings settings = open(Parent_Settings.class, new Intent());
        ToggleButton logOut = settings.findViewById(R.id.togbtn2);
        // togbtn2 is the log-out toggle, and it starts unchecked.
        assertFalse(logOut.isChecked());
        logOut.performClick();
        assertEquals(ParentLogin.class.getName(), nextStarted().getComponent().getClassName());
        waitForToast("You are Logged out");
        assertTrue(settings.isFinishing());
        // Log-out sets ulogin to "0", and startApp then routes to ParentLogin.
        assertEquals("0", stored("ulogin"));
        assertEquals(ParentLogin.class.getName(), startApp());
    }

    @Test
    public void muteToggleStoresAndSaysAndFailedLogOutTurnsBackOff() throws Exception {
        // STU9999 is refused by the server, so the log-out below fails.
        storeLogin(SCHOOL_ID, "STU9999", CLASS_ID, REG_ID, PASSWORD);
        Parent_Settings settings = open(Parent_Settings.class, new Intent());
        ToggleButton mute = settings.findViewById(R.id.togbtn1), logOut = settings.findViewById(R.id.togbtn2);
        assertFalse(mute.isChecked());
        // Checking mute stores "0" with the off toast; unchecking stores "1" with the on toast.
        mute.performClick();
        waitForToast("Notifications are turned off");
        assertEquals("0", stored("mute"));
        mute.performClick();
        waitForToast("Notifications are turned on");
        assertEquals("1", stored("mute"));

        logOut.performClick();
        // The toggle checks at once on the click and unchecks only after the refusal arrives.
        // ulogin stays "1" and the screen stays open.
        assertTrue(logOut.isChecked());
        waitFor(() -> !logOut.isChecked());
        assertEquals("1", stored("ulogin"));
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(settings.isFinishing());
    }
}
