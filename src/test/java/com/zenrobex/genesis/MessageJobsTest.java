/*
 * Exercises the parent app's messaging screens and push handling under Robolectric, against the
 * stub school server that the base class starts with seeded data before each test. Most tests
 * store a log-in row, open a screen with open(), then poll with waitFor until the list, toast or
 * notification appears, because replies arrive off the main thread and are only delivered once the
 * main looper is idled. The push tests call the messaging service's onMessageReceived directly and
 * read the posted notification, and the intent its tap would send, from the notification manager's
 * shadow. Started activities are never launched by Robolectric, so each test takes the started
 * intent and builds that screen itself.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.google.firebase.messaging.RemoteMessage;
import com.zenrobex.genesis.NewProgressReport.ProgressnewActivity;
import com.zenrobex.genesis.firebase.MyFirebaseMessagingService;
import com.zenrobex.genesis.home_work.HomeWorkTabsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Inbox, sent messages, push messages and their popup. */
public class MessageJobsTest extends JobTestBase {

    /**
     * Parent_Notifications attaches its tab fragments after setup, so the fragment manager is
     * polled until one of the wanted type is present. Returning null keeps waitFor looping, and if
     * two fragments matched, the first in getFragments order would win.
     */
    private <F extends Fragment> F tab(Parent_Notifications screen, Class<F> type) throws Exception {
        return waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
            return null;
        });
    }

    /**
     * Waits for an adapter and exactly count laid-out child views, not the adapter's item count,
     * so with count 3 all three rows must be on screen; with count 0 it means an empty list has
     * been bound. The same list is returned so calls can be chained.
     */
    private ListView rows(ListView list, int count) throws Exception {
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == count);
        return list;
    }

    /**
     * Unread rows show their tvnotlist1 title in bold, so this tests the BOLD bit of the typeface
     * style. A null typeface counts as not bold, and BOLD_ITALIC (style 3, BOLD 1, 3 & 1 = 1)
     * counts as bold.
     */
    private static boolean bold(View row) {
        Typeface t = ((TextView) row.findViewById(R.id.tvnotlist1)).getTypeface();
        return t != null && (t.getStyle() & Typeface.BOLD) != 0;
    }

    /**
     * Each call builds a new activity, which is how the tests see the inbox fetched again after a
     * message has been read.
     */
    private Parent_Notifications notifications() {
        return open(Parent_Notifications.class, new Intent());
    }

    @Test
    public void inboxListsMessagesAndViewingOneMarksItRead() throws Exception {
        storeLogin();
        // The seeded parent has three inbox messages: the first two unread, the third already
        // read.
        ListView inbox = rows(tab(notifications(), InboxNotf.class).inboxlst, 3);
        String first = texts(inbox.getChildAt(0));
        // texts() joins the row's visible TextViews in layout order with "|", so this pins the
        // sender at the start and subject plus body at the end while leaving whatever lies between
        // unchecked.
        assertTrue(first, first.startsWith("Lakshmi (Teacher)|") && first.endsWith("|Homework pending|Aarav has not submitted the Maths homework of this week.|"));
        assertTrue(texts(inbox.getChildAt(1)).startsWith("Admin|"));
        assertTrue(bold(inbox.getChildAt(0)) && bold(inbox.getChildAt(1)));
        assertFalse(bold(inbox.getChildAt(2)));

        // The click only records a start intent, so the message screen is then built by hand from
        // that intent.
        shadowOf(inbox).performItemClick(0);
        Intent view = nextStarted();
        assertEquals(Parent_NotificationView.class.getName(), view.getComponent().getClassName());
        Parent_NotificationView screen = open(Parent_NotificationView.class, view);
        assertEquals("From : Lakshmi (Teacher)|Homework pending|Aarav has not submitted the Maths homework of this week.|",
                texts(screen.findViewById(android.R.id.content)));
        // The view screen shows a dialog while it loads; waiting until it is dismissed lets its
        // request finish before the inbox is fetched again, otherwise the first row could still
        // come back bold.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Only the viewed row changes: the first loses its bold title, the second stays unread.
        inbox = rows(tab(notifications(), InboxNotf.class).inboxlst, 3);
        assertFalse(bold(inbox.getChildAt(0)));
        assertTrue(bold(inbox.getChildAt(1)));

        // Back from the message view starts Parent_Notifications again and finishes the view,
        // instead of only returning to the earlier screen.
        screen.onBackPressed();
        assertEquals(Parent_Notifications.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sentTabListsSentMessagesAndOpensThem() throws Exception {
        storeLogin();
        Parent_Notifications screen = notifications();
        // The second tab attaches SentNotf, which loads the sent box separately from the inbox.
        screen.findViewById(R.id.tab_second).performClick();
        ListView sent = rows(tab(screen, SentNotf.class).senList, 1);
        assertTrue(texts(sent.getChildAt(0)).startsWith("Lakshmi (Class Teacher)|"));
        shadowOf(sent).performItemClick(0);
        Intent view = nextStarted();
        // The view screen learns its box from the "fromAct" extra, and for sent mail it labels the
        // other party with "To : " instead of "From : ".
        assertEquals("sent", view.getStringExtra("fromAct"));
        assertEquals("To : Lakshmi (Class Teacher)|Leave request|Aarav was unwell and could not attend school.|",
                texts(open(Parent_NotificationView.class, view).findViewById(android.R.id.content)));
    }

    @Test
    public void emptyBoxesSayNoMailsAndNoNetworkIsToldNotFetched() throws Exception {
        // The second seeded parent has no mail in either box.
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
        Parent_Notifications screen = notifications();
        ListView inbox = rows(tab(screen, InboxNotf.class).inboxlst, 0), sent = rows(tab(screen, SentNotf.class).senList, 0);
        // Each tab toasts once when its box comes back empty, so two toasts means both fetches
        // have finished.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(0, inbox.getAdapter().getCount() + sent.getAdapter().getCount());
        assertEquals("No Mails", ShadowToast.getTextOfLatestToast());
        // With the server down, the view's fetch fails: it toasts and must still dismiss its
        // dialog.
        server.stop();
        open(Parent_NotificationView.class, new Intent().putExtra("fromAct", "inbox").putExtra("ntf", "N1"));
        waitForToast("Unable to fetch the data");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ShadowToast.reset();
        // A null active network makes the app's connectivity check report offline; the list screen
        // and the view screen each show their own wording, checked right after setup without
        // waiting because no request is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        notifications();
        assertTrue(ShadowToast.showedToast("Please Check your internet connection"));
        open(Parent_NotificationView.class, new Intent().putExtra("fromAct", "inbox").putExtra("ntf", "N1"));
        assertEquals("Please check Internent Connection", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Cancelling everything first lets a size of exactly one identify the notification this
     * message posts. The payload travels as a JSON string under the data key "message", and the
     * wait covers a notification posted after the call returns.
     */
    private Notification push(MyFirebaseMessagingService service, String json) throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com").addData("message", json).build());
        return waitFor(() -> shadowOf(manager).size() == 1 ? shadowOf(manager).getAllNotifications().get(0) : null);
    }

    /**
     * The intent saved in the notification's PendingIntent is where tapping it would lead.
     */
    private static Intent tapped(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void pushMessageNotifiesAndOpensItsTarget() throws Exception {
        storeLogin();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // The title is fixed, the text is the payload's message field, and the notification goes
        // on channel "1", which must also exist in the manager.
        Notification n = push(service, "{\"message\":\"Maths homework is posted\",\"target\":\"homework\",\"notification_id\":\"7\"}");
        assertEquals("Genesis Parent", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Maths homework is posted", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("1", n.getChannelId());
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel("1"));
        assertEquals(HomeWorkTabsActivity.class.getName(), tapped(n).getComponent().getClassName());

        // Pairs of target and expected screen: "event" and "holiday" both open the calendar, and
        // targets without their own screen, such as "trip" and "anything", fall back to
        // SplashActivity.
        Object[][] targets = {{"assignment", HomeWorkTabsActivity.class}, {"attendence", Attendance.class},
                {"event", Callendar_updated.class}, {"holiday", Callendar_updated.class}, {"progress_report", ProgressnewActivity.class},
                {"exam", Examtimetable.class}, {"welcome_message", GridActivity.class}, {"invoice", FeeReceiptActivity.class},
                {"trip", SplashActivity.class}, {"anything", SplashActivity.class}};
        for (Object[] t : targets) {
            // Every payload carries invoice_id, but only the invoice target is checked to forward
            // it to the screen.
            Intent i = tapped(push(service, "{\"message\":\"m\",\"target\":\"" + t[0] + "\",\"invoice_id\":\"INV9\"}"));
            assertEquals((String) t[0], ((Class<?>) t[1]).getName(), i.getComponent().getClassName());
            if (t[0].equals("invoice")) assertEquals("INV9", i.getStringExtra("invoice_id"));
        }
        // an older invoice notification still opens its own invoice
        Notification older = push(service, "{\"message\":\"m\",\"target\":\"invoice\",\"invoice_id\":\"INV1\"}");
        // A second invoice notification is posted after the first; the first must still carry
        // INV1, so the two notifications cannot share one updated intent.
        push(service, "{\"message\":\"m\",\"target\":\"invoice\",\"invoice_id\":\"INV2\"}");
        assertEquals("INV1", tapped(older).getStringExtra("invoice_id"));
        // None of these targets started an activity directly; only the showcase and notification
        // targets below open a popup.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void showcaseAndNotificationPushesOpenThePopupWhoseButtonOpensTheScreen() throws Exception {
        storeLogin();
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // with notifications turned off in the settings a push shows neither notification nor popup
        ToggleButton mute = open(Parent_Settings.class, new Intent()).findViewById(R.id.togbtn1);
        mute.performClick();
        service.onMessageReceived(new RemoteMessage.Builder("x@fcm.googleapis.com")
                .addData("message", "{\"message\":\"m\",\"target\":\"notification\",\"notification_id\":\"N1\"}").build());
        // Idling first runs any work the service queued on the main looper, so "nothing posted" is
        // checked after it could have happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertNull(shadowOf(app).getNextStartedActivity());
        mute.performClick();
        // Columns: target, notification_id sent, id the popup must receive, screen both tap and
        // button must open. For showcase the popup gets the word "showcase" rather than the id 12.
        String[][] cases = {{"showcase", "12", "showcase", ShowCase_updated.class.getName()},
                {"notification", "N2", "N2", Parent_Notifications.class.getName()}};
        for (String[] c : cases) {
            Notification n = push(service, "{\"message\":\"Annual day photos\",\"target\":\"" + c[0] + "\",\"notification_id\":\"" + c[1] + "\"}");
            assertEquals(c[3], tapped(n).getComponent().getClassName());
            // These two targets open Notification_popup at once as well as posting the
            // notification.
            Intent popup = nextStarted();
            assertEquals(Notification_popup.class.getName(), popup.getComponent().getClassName());
            assertEquals(c[2], popup.getStringExtra("notification_id"));
            Notification_popup screen = open(Notification_popup.class, popup);
            assertEquals("Genesis Parent - Notification|Annual day photos|View|", texts(screen.findViewById(android.R.id.content)));
            // The popup's "View" button opens the same screen that tapping the notification would.
            screen.findViewById(R.id.submit).performClick();
            assertEquals(c[3], nextStarted().getComponent().getClassName());
        }
        // The last notification id is kept in the "notification" preferences, so after both cases
        // it holds N2.
        assertEquals("N2", app.getSharedPreferences("notification", 0).getString("notification_id", null));
    }

    // A popup for a message without an id, on a phone where nobody has logged in yet.
    @Test
    public void popupWithNobodyLoggedInAndNoIdOpensNotifications() throws Exception {
        // With no log-in row the app lands on ParentLogin, so the popup below runs with nobody
        // logged in.
        assertEquals(ParentLogin.class.getName(), startApp());
        // The popup takes its text from the "msg" extra; with no notification_id its button
        // defaults to Parent_Notifications.
        Notification_popup screen = open(Notification_popup.class, new Intent().putExtra("msg", "Welcome"));
        assertEquals("Genesis Parent - Notification|Welcome|View|", texts(screen.findViewById(android.R.id.content)));
        screen.findViewById(R.id.submit).performClick();
        assertEquals(Parent_Notifications.class.getName(), nextStarted().getComponent().getClassName());
    }
}
