/*
 * Runs the app's start with nobody logged in and then the parent log-in through the real
 * ParentLogin screen, checking which screen comes next and what lands in the local SchoolParent
 * database. Each test calls startApp first, before any log-in screen is driven. loginScreen then
 * fills in and submits the form. The outcome is read either from the next started activity
 * (nextStarted), from a toast (waitForToast) or from the SchoolParent table.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start with nobody logged in, and the log-in, against the stand-in server. */
public class StartAndLoginTest extends JobTestBase {

    @Test
    public void startWithNobodyLoggedInOpensTheLoginScreenOnce() throws Exception {
        assertEquals(ParentLogin.class.getName(), startApp());
    }

    /**
     * Builds a fresh ParentLogin on each call and picks the branch by spinner index. It then fills
     * in the registration id and password and clicks submit. It returns without waiting for the
     * result, so callers wait for it themselves.
     */
    private ParentLogin loginScreen(String regId, String password, int branch) throws Exception {
        ParentLogin login = Robolectric.buildActivity(ParentLogin.class).setup().get();
        Spinner branches = login.findViewById(R.id.mrng);
        branches.setSelection(branch);
        // The click must not happen before the spinner reports the chosen branch, or the log-in
        // would go out with the previous selection.
        waitFor(() -> branches.getSelectedItemPosition() == branch);
        ((EditText) login.findViewById(R.id.etparenUsername)).setText(regId);
        ((EditText) login.findViewById(R.id.etparenpwd)).setText(password);
        login.findViewById(R.id.login_parensub).performClick();
        return login;
    }

    @Test
    public void theSeededParentLogsInAndTheStudentsRowIsStored() throws Exception {
        startApp();
        // Branch index 1 goes with the seeded REG_ID; the same id and password at index 0 are
        // refused later in this class.
        loginScreen(REG_ID, PASSWORD, 1);
        Intent next = nextStarted();
        assertEquals(Changepassword.class.getName(), next.getComponent().getClassName());
        SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
        Cursor row = db.rawQuery("select school_id,student_id,class_id,uemail,upwd,ulogin,school_name from SchoolParent", null);
        assertEquals(1, row.getCount());
        row.moveToFirst();
        // All seven columns are compared as one '|'-joined string, with ulogin expected as "1" and
        // the school name as "Madeenaguda".
        assertEquals(SCHOOL_ID + "|" + STUDENT_ID + "|" + CLASS_ID + "|" + REG_ID + "|" + PASSWORD + "|1|Madeenaguda",
                row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2) + "|" + row.getString(3) + "|"
                        + row.getString(4) + "|" + row.getString(5) + "|" + row.getString(6));
        row.close();
        db.close();
    }

    @Test
    public void aParentWithTwoStudentsGetsARowForEachWithThePushToken() throws Exception {
        // The push token is put in place before the start, and each stored row must carry it in
        // gcm_id.
        app.getSharedPreferences("FCM_Token", 0).edit().putString("Notification", "token-1").commit();
        startApp();
        for (int login = 0; login < 2; login++) { // the second log-in updates the rows
            loginScreen("PAR1002", "welcome456", 0);
            assertEquals(Changepassword.class.getName(), nextStarted().getComponent().getClassName());
            SQLiteDatabase db = app.openOrCreateDatabase("SchoolParent", 0, null);
            Cursor rows = db.rawQuery("select student_id,gcm_id from SchoolParent", null);
            StringBuilder stored = new StringBuilder();
            while (rows.moveToNext()) stored.append(rows.getString(0)).append('|').append(rows.getString(1)).append(';');
            rows.close();
            db.close();
            // Both passes assert the same text, so the second log-in must leave exactly these two
            // rows in this order.
            assertEquals("STU2002|token-1;STU2004|token-1;", stored.toString());
        }
    }

    @Test
    public void emptyFieldsAWrongPasswordAndAnotherBranchAreRefused() throws Exception {
        startApp();
        // Empty fields give their own message, distinct from the wrong-password and wrong-branch
        // refusals.
        loginScreen("", "", 1);
        waitForToast("fields should not be empty");
        loginScreen(REG_ID, "wrong", 1);
        waitForToast("Invalid User name or Password");
        loginScreen(REG_ID, PASSWORD, 0);
        waitForToast("Invalid User name or Password");
        // Null here means none of the three refused attempts started another screen.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
