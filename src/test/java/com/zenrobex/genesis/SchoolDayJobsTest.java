/*
 * Drives the parent app's school-day screens under Robolectric against the seeded test server and
 * checks what each one shows: the absence list, the colour-coded month calendar and its web
 * version, event and holiday lists with their detail pages, the homework and assignment tabs, the
 * exam timetable and the timetable image. Each test first stores a login through storeLogin or
 * storeOtherLogin, opens the screen, then polls with waitFor until the background load has filled
 * the view before asserting. The day and shown helpers build dates in the current month so that
 * expected text tracks the seed. The rows, calendarRows and images helpers read adapter output one
 * row at a time.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.imagezoom.ImageAttacher;
import com.zenrobex.genesis.home_work.HomeWorkTabsActivity;
import com.zenrobex.stub.SchoolServer;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** School-day screens: absences, calendars, events, holidays, homework, assignments, exams, timetable. */
public class SchoolDayJobsTest extends JobTestBase {

    /** This month's day as the seed writes it ({ym}-DD). */
    static String day(int d) {
        // Formats the current year and month and appends the zero-padded day, so day(3) yields the
        // current year-month followed by -03, and day(11) by -11.
        return new SimpleDateFormat("yyyy-MM").format(new Date()) + String.format("-%02d", d);
    }

    /** The same day as the calendar shows it, "dd-MMM-yyyy". */
    static String shown(int d) {
        // Starts from now and replaces only the day of the month, so the year and month stay
        // current.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.DAY_OF_MONTH, d);
        // The MMM month name comes from the default locale at call time, so shown() must be called
        // after any Locale.setDefault, as the French-locale test does.
        return new SimpleDateFormat("dd-MMM-yyyy").format(c.getTime());
    }

    /** Only the other seeded parent is stored (no absences, events, holidays, exams or timetable). */
    void storeOtherLogin() {
        // Removing the SchoolParent database first leaves the login stored next as the only one
        // the screens can read.
        app.deleteDatabase("SchoolParent");
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
    }

    /** The rows a list adapter shows, each as texts(row). */
    static List<String> rows(Adapter a, ViewGroup parent) {
        List<String> out = new ArrayList<>();
        // Each row is built fresh through getView with no convertView, so the result does not
        // depend on what the list has laid out; an adapter with zero rows yields an empty list.
        for (int i = 0; i < a.getCount(); i++) out.add(texts(a.getView(i, null, parent)));
        return out;
    }

    /** A tap reaches a row that doesn't consume it as a single ACTION_DOWN. */
    static void touch(View v) {
        // The event's down time and event time are both 0, it lands at (1,1) inside the view, and
        // its meta state is 0; no matching ACTION_UP follows.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    <F extends Fragment> F fragment(androidx.fragment.app.FragmentActivity a, Class<F> type) {
        // Returns the first fragment in the support manager that is an instance of the type,
        // subclasses included; if there is none the test fails here instead of getting null.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    // ---- absences ----

    @Test
    public void attendanceListsTheStudentsAbsenceDatesAndNoneForAStudentWithout() throws Exception {
        storeLogin();
        Attendance a = open(Attendance.class, new Intent());
        ListView lv = a.findViewById(R.id.evhlist);
        waitFor(() -> lv.getAdapter());
        // Absence rows render as the date followed only by the separator, so the two entries are
        // the seeded absences on the 3rd and 11th, in that order.
        assertEquals(List.of(day(3) + "|", day(11) + "|"), rows(lv.getAdapter(), lv));

        // turned while its load still runs (the stand-in serves one script at a time): each date once
        ActivityController<Attendance> c = Robolectric.buildActivity(Attendance.class, new Intent().setClass(app, Attendance.class));
        Attendance before;
        // setup() and recreate() both run inside one block synchronized on the server object, so
        // the activity is recreated while the first instance's load has not finished.
        synchronized (server) {
            before = c.setup().get();
            c.recreate();
        }
        // The old instance's list is awaited first, so that its load has completed before the
        // recreated list is read.
        waitFor(() -> ((ListView) before.findViewById(R.id.evhlist)).getAdapter());
        ListView turned = c.get().findViewById(R.id.evhlist);
        // waitFor hands back the adapter once it is non-null, and the recreated list must hold
        // exactly the two dates, not each one twice.
        assertEquals(List.of(day(3) + "|", day(11) + "|"), rows(waitFor(() -> turned.getAdapter()), turned));

        storeOtherLogin();
        Attendance b = open(Attendance.class, new Intent());
        ListView lv2 = b.findViewById(R.id.evhlist);
        // The second parent has no absences, so the adapter is set but empty: getCount is 0,
        // rather than the adapter staying missing.
        assertEquals(0, (int) waitFor(() -> lv2.getAdapter()).getCount());
    }

    // ---- calendar ----

    /** The calendar's list rows as they are bound: text, and whether highlighted (white text). */
    static List<String> calendarRows(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // The unchecked cast lets the helper create and bind holders directly, which includes rows
        // that are not on screen.
        RecyclerView.Adapter<RecyclerView.ViewHolder> ad = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < ad.getItemCount(); i++) {
            // Each row is bound into a freshly created holder of view type 0 instead of being read
            // from the laid-out children.
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
            ad.bindViewHolder(h, i);
            TextView t = h.itemView.findViewById(R.id.event_description);
            // As an ARGB int, -1 is 0xFFFFFFFF, so only rows whose text is fully opaque white get
            // the trailing marker.
            out.add(t.getText() + (t.getCurrentTextColor() == -1 ? " *" : ""));
        }
        return out;
    }

    Callendar_updated openCalendar() throws Exception {
        storeLogin();
        Callendar_updated a = open(Callendar_updated.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.comments);
        // An attached adapter may still be empty while the month's entries load, so the wait is
        // for at least one row.
        waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0);
        return a;
    }

    @Test
    public void calendarShowsTheMonthsEntriesByTypeAsColouredEvents() throws Exception {
        Callendar_updated a = openCalendar();
        List<String> rows = calendarRows(a.findViewById(R.id.comments));
        // The month holds eleven entries; only the absence on the 3rd is checked by position, and
        // the other types only for presence.
        assertEquals(11, rows.size());
        assertEquals(shown(3) + "\n\nAttendance - Absent", rows.get(0));
        assertTrue(rows.contains(shown(8) + "\n\nEvent - Annual Sports Meet"));
        assertTrue(rows.contains(shown(15) + "\n\nHoliday - Founders Day"));
        assertTrue(rows.contains(shown(20) + "\n\nExam - Unit Test 1 - Maths"));
        CompactCalendarView cv = a.findViewById(R.id.compactcalendar_view);
        // The colours pair by index with the days: the absence on the 3rd is red, the event on the
        // 8th green2, the holiday on the 15th yello, and the exam on the 20th blue.
        int[] colours = {R.color.red, R.color.green2, R.color.yello, R.color.blue};
        int[] days = {3, 8, 15, 20};
        for (int i = 0; i < 4; i++) {
            // getEvents is given the day parsed at local midnight, and each of these days must
            // carry exactly one dot.
            List<Event> on = cv.getEvents(new SimpleDateFormat("yyyy-MM-dd").parse(day(days[i])));
            assertEquals(1, on.size());
            assertEquals(a.getResources().getColor(colours[i]), on.get(0).getColor());
        }
    }

    /** Taps the calendar's cells until the date label shows the day, as a user finding it would. */
    static void tapDay(Callendar_updated a, String label) {
        CompactCalendarView cv = a.findViewById(R.id.compactcalendar_view);
        TextView date = a.findViewById(R.id.date);
        // The steps are a fourteenth of the width and half a day's height, so each of seven
        // columns and each row gets about two probes. Math.max keeps a step of at least 1 when the
        // view measures under 14 wide or under 2 per day tall, since a step of 0 would never
        // advance the loop.
        int w = Math.max(cv.getWidth() / 14, 1), h = Math.max(cv.getHeightPerDay() / 2, 1);
        long t = 0;
        for (int y = h / 2; y < cv.getHeight(); y += h)
            for (int x = w / 2; x < cv.getWidth(); x += w) {
                // Timestamps advance by 1000 ms per tap, with the up event 50 ms after the down,
                // so each pair reads as a separate short tap.
                t += 1000;
                cv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                cv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
                // Stops at the first cell whose tap sets the date label to the wanted text; if no
                // cell does, the failure reports the calendar's size.
                if (label.equals(date.getText().toString())) return;
            }
        throw new AssertionError("no cell for " + label + " in " + cv.getWidth() + "x" + cv.getHeight());
    }

    @Test
    public void calendarDayTapHighlightsItsEntriesAndMonthScrollRefillsTheList() throws Exception {
        Callendar_updated a = openCalendar();
        RecyclerView rv = a.findViewById(R.id.comments);
        tapDay(a, shown(22));
        List<String> rows = calendarRows(rv);
        // Each row's highlight must match whether it belongs to the tapped day: rows of the 22nd
        // end with " *" and every other row does not.
        for (String r : rows) assertEquals(r, r.startsWith(shown(22)), r.endsWith(" *"));
        // this first tap, before any month swipe, also scrolls the list to the day's entries
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // The English paper on the 22nd must sit within the visible range once the main looper has
        // run two seconds of delayed work.
        int at = rows.indexOf(shown(22) + "\n\nExam - Unit Test 1 - English *");
        assertTrue(at + " in " + lm.findFirstVisibleItemPosition() + ".." + lm.findLastVisibleItemPosition(),
                lm.findFirstVisibleItemPosition() <= at && at <= lm.findLastVisibleItemPosition());

        CompactCalendarView cv = a.findViewById(R.id.compactcalendar_view);
        TextView title = a.findViewById(R.id.c_title);
        String month = title.getText().toString();
        ShadowToast.reset();
        // The next month has no seeded entries, so the list empties, the no-events toast appears
        // and the title changes.
        cv.scrollRight();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals("No Events Found !", ShadowToast.getTextOfLatestToast());
        assertFalse(month.equals(title.getText().toString()));
        ShadowToast.reset();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // The target is the 10th of the next month; a tap on it in the empty month toasts again.
        next.set(Calendar.DAY_OF_MONTH, 10);
        tapDay(a, new SimpleDateFormat("dd-MMM-yyyy").format(next.getTime()));
        assertEquals("No Events Found !", ShadowToast.getTextOfLatestToast());

        // Scrolling back restores the original title and reloads all eleven entries.
        cv.scrollLeft();
        assertEquals(month, title.getText().toString());
        assertEquals(11, rv.getAdapter().getItemCount());
    }

    @Test
    public void calendarDayTapAndMonthScrollWorkUnderANonEnglishLocale() throws Exception {
        Locale was = Locale.getDefault();
        // The default locale is switched to French and restored in finally, so later tests keep
        // the original.
        Locale.setDefault(Locale.FRANCE);
        try {
            Callendar_updated a = openCalendar();
            tapDay(a, shown(22));
            // With French month abbreviations in shown(), the same highlight rule must still hold
            // for the tapped day.
            for (String r : calendarRows(a.findViewById(R.id.comments))) assertEquals(r, r.startsWith(shown(22)), r.endsWith(" *"));
            TextView title = a.findViewById(R.id.c_title);
            String month = title.getText().toString();
            ((CompactCalendarView) a.findViewById(R.id.compactcalendar_view)).scrollRight();
            assertFalse(month.equals(title.getText().toString()));
        } finally {
            Locale.setDefault(was);
        }
    }

    // ---- web calendar ----

    /** Takes WebView.postUrl's URL and body, as a page load. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Stays null until postUrl is called, which is what the no-login case checks.
         */
        String posted;
        byte[] body;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            posted = url;
            body = postData;
        }
    }

    @Test
    @Config(shadows = PostingWebView.class)
    public void webCalendarPostsTheStoredLoginForTheCalendarPage() throws Exception {
        storeLogin();
        Parent_Calendar a = open(Parent_Calendar.class, new Intent());
        PostingWebView wv = Shadow.extract(a.findViewById(R.id.parent_webView1));
        // the password goes in the body, not the URL
        assertEquals(app.getString(R.string.Link) + "calendar-android.php", wv.posted);
        // post sends the captured URL and form body to the test server and returns the page text.
        String page = post(wv.posted, wv.body);
        assertTrue(page, page.contains("Madeenaguda - Calendar") && page.contains("Aarav Reddy") && page.contains("Founders Day"));

        // a password with & and # reaches the server whole
        String pwd = "gen%26esis%231";
        // The new password is sent percent-encoded (%26 for &, %23 for #), so the server stores it
        // with & and #. The raw form is then stored as the login, and the calendar page must still
        // load, which needs & and # to arrive inside the password field rather than split the
        // form.
        post(app.getString(R.string.Link) + "parent-change-pwd.php", ("school_id=SC1002&student_id=STU2001&password=" + pwd + "&cpassword=" + pwd).getBytes());
        app.deleteDatabase("SchoolParent");
        storeLogin(SCHOOL_ID, STUDENT_ID, CLASS_ID, REG_ID, "gen&esis#1");
        PostingWebView wv2 = Shadow.extract(open(Parent_Calendar.class, new Intent()).findViewById(R.id.parent_webView1));
        page = post(wv2.posted, wv2.body);
        assertTrue(page, page.contains("Madeenaguda - Calendar"));

        app.deleteDatabase("SchoolParent");
        Parent_Calendar none = open(Parent_Calendar.class, new Intent());
        // With the database removed there is no login, and posted stays null because no page
        // request is made.
        assertNull(((PostingWebView) Shadow.extract(none.findViewById(R.id.parent_webView1))).posted);
    }

    // ---- events and holidays ----

    @Test
    public void eventsTabListsEventsAndARowOpensItsDetails() throws Exception {
        storeLogin();
        Parent_EventsHolidays a = open(Parent_EventsHolidays.class, new Intent());
        ListView lv = fragment(a, Events.class).getView().findViewById(R.id.evhlist);
        waitFor(() -> lv.getAdapter());
        List<String> rows = rows(lv.getAdapter(), lv);
        assertEquals(List.of("Annual Sports Meet|start date:" + day(8) + "|start time:09:00 AM|end date:" + day(8)
                        + "|end time:01:00 PM|Track and field events for all classes.|",
                "Science Exhibition|start date:" + day(18) + "|start time:10:00 AM|end date:" + day(19)
                        + "|end time:03:00 PM|Class V models on energy and water.|"), rows);
        // The first event's picture arrives as a BitmapDrawable background on iv1.
        assertTrue(lv.getAdapter().getView(0, null, lv).findViewById(R.id.iv1).getBackground() instanceof BitmapDrawable);

        // Clicking the second row must start the detail activity, which is then opened with that
        // same intent.
        shadowOf(lv).performItemClick(1);
        Intent next = nextStarted();
        assertEquals(FulldescofEventsHolidays.class.getName(), next.getComponent().getClassName());
        FulldescofEventsHolidays d = open(FulldescofEventsHolidays.class, next);
        TextView title = d.findViewById(R.id.detail_title);
        // The title is polled because the detail screen fills it after its own load. The parent's
        // texts then give the title, date range, time range and description.
        waitFor(() -> "Science Exhibition".equals(title.getText().toString()));
        assertEquals("Science Exhibition|" + day(18) + " - " + day(19) + "|10:00 AM - 03:00 PM|Class V models on energy and water.|",
                texts((View) title.getParent()));
    }

    /** A new events tab's list, loaded. */
    ListView eventsList() throws Exception {
        Parent_EventsHolidays a = open(Parent_EventsHolidays.class, new Intent());
        ListView lv = fragment(a, Events.class).getView().findViewById(R.id.evhlist);
        waitFor(() -> lv.getAdapter());
        return lv;
    }

    /** The bitmap that each row shows, null where none. */
    static List<Bitmap> images(ListView lv) {
        List<Bitmap> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Each row is built afresh through getView; a background that is not a bitmap counts
            // as null.
            Drawable d = lv.getAdapter().getView(i, null, lv).findViewById(R.id.iv1).getBackground();
            out.add(d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null);
        }
        return out;
    }

    @Test
    public void eventsWithoutAPictureShowNoneAndAReopenedTabShowsOnlyItsOwnEvents() throws Exception {
        storeLogin(SCHOOL_ID, STUDENT_ID, "C106", REG_ID, PASSWORD); // Class IV: its own two events have no picture
        List<Bitmap> images = images(eventsList());
        // Three rows come back, and only the middle one has a bitmap.
        assertEquals(3, images.size());
        assertTrue(images.get(0) == null && images.get(1) != null && images.get(2) == null);

        app.deleteDatabase("SchoolParent");
        storeLogin();
        ListView lv = eventsList();
        List<String> rows = rows(lv.getAdapter(), lv);
        // After the login is swapped, the default class's rows must show their own times and end
        // dates rather than the previous class's.
        assertTrue(rows.get(0), rows.get(0).contains("start time:09:00 AM|end date:" + day(8) + "|end time:01:00 PM|"));
        assertTrue(rows.get(1), rows.get(1).contains("start time:10:00 AM|end date:" + day(19) + "|end time:03:00 PM|"));
        images = images(lv);
        // The two pictures must differ pixel for pixel (sameAs), so neither row reuses the other's
        // bitmap.
        assertTrue(images.get(0) != null && !images.get(1).sameAs(images.get(0)));
    }

    @Test
    public void holidaysTabListsHolidaysAndARowOpensItsDetails() throws Exception {
        storeLogin();
        Parent_EventsHolidays a = open(Parent_EventsHolidays.class, new Intent());
        // tab_second switches to the holidays fragment, which is then looked up by type.
        a.findViewById(R.id.tab_second).performClick();
        ListView lv = fragment(a, Holidays.class).getView().findViewById(R.id.evhlist);
        waitFor(() -> lv.getAdapter());
        // Holiday rows show the name, the start and end dates with their labels, and the
        // description; a one-day holiday has equal dates.
        assertEquals(List.of("Founders Day|Start date: " + day(15) + "|End date: " + day(15) + "|The school remains closed for Founders Day.|",
                "Autumn Break|Start date: " + day(23) + "|End date: " + day(26) + "|Classes resume on the next working day after the break.|"),
                rows(lv.getAdapter(), lv));

        // The second row's click must start the holiday detail activity, which is opened with that
        // intent.
        shadowOf(lv).performItemClick(1);
        Intent next = nextStarted();
        assertEquals(Full_desc_holidays.class.getName(), next.getComponent().getClassName());
        Full_desc_holidays d = open(Full_desc_holidays.class, next);
        TextView title = d.findViewById(R.id.detail_title);
        waitFor(() -> "Autumn Break".equals(title.getText().toString()));
        assertEquals("Autumn Break|" + day(23) + " - " + day(26) + "|Classes resume on the next working day after the break.|",
                texts((View) title.getParent()));
    }

    @Test
    public void noEventsOrHolidaysSaySo() throws Exception {
        storeOtherLogin();
        open(Parent_EventsHolidays.class, new Intent());
        // showedToast searches every toast shown so far, so the two messages may appear in either
        // order.
        waitFor(() -> ShadowToast.showedToast("No events ") && ShadowToast.showedToast("No Holidays"));
    }

    // ---- homework and assignments ----

    @Test
    public void homeworkTabShowsAGroupPerKeyWithSubjectsAndNotesThatATouchOpensAndCloses() throws Exception {
        storeLogin();
        HomeWorkTabsActivity a = open(HomeWorkTabsActivity.class, new Intent());
        LinearLayout list = fragment(a, Parent_Homework.class).getView().findViewById(R.id.linear_listview);
        // There are two groups, one per key; the first is the 6th and the second the 5th.
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        View groupRows = first.findViewById(R.id.linear_scroll);
        // Groups start collapsed.
        assertEquals(View.GONE, groupRows.getVisibility());
        touch(first.findViewById(R.id.linearFirst));
        assertEquals(View.VISIBLE, groupRows.getVisibility());
        assertEquals(day(6) + "|Maths||Exercise 4.2, questions 1 to 10.|English||Write a paragraph on your favourite game.|", texts(first));
        assertEquals(day(5), ((TextView) list.getChildAt(1).findViewById(R.id.textViewName)).getText().toString());
        // each group and subject row opens at its first touch while another is open
        touch(list.getChildAt(1).findViewById(R.id.linearFirst));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.linear_scroll).getVisibility());
        // subject and other are the first group's two subject rows; their note sections start
        // hidden.
        View subject = ((ViewGroup) groupRows).getChildAt(0), other = ((ViewGroup) groupRows).getChildAt(1);
        assertEquals(View.GONE, subject.findViewById(R.id.linear_scroll_third).getVisibility());
        touch(subject.findViewById(R.id.linearSecond));
        assertEquals(View.VISIBLE, subject.findViewById(R.id.linear_scroll_third).getVisibility());
        // Touching the second subject opens its notes, and the first subject's notes stay as they
        // are.
        touch(other.findViewById(R.id.linearSecond));
        assertEquals(View.VISIBLE, other.findViewById(R.id.linear_scroll_third).getVisibility());
        // A further touch on an open group hides its rows again.
        touch(first.findViewById(R.id.linearFirst));
        assertEquals(View.GONE, groupRows.getVisibility());
    }

    @Test
    public void assignmentsTabGroupsTheAssignmentsByDate() throws Exception {
        storeLogin();
        HomeWorkTabsActivity a = open(HomeWorkTabsActivity.class, new Intent());
        // The assignments tab replaces the homework container with the expandable list.
        a.findViewById(R.id.hw_tab_assignments).performClick();
        ExpandableListView list = a.findViewById(R.id.hw_assignments_list);
        waitFor(() -> list.getExpandableListAdapter());
        // The request log keeps only the URL's path, so getPath drops the scheme and host from
        // Link before the query is appended.
        assertTrue(server.requests.toString(), server.requests.contains("GET " + new URL(app.getString(R.string.Link)).getPath() + "homework.php?school_id=" + SCHOOL_ID + "&class_id=" + CLASS_ID));
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.hw_homework_container).getVisibility());
        android.widget.ExpandableListAdapter ad = list.getExpandableListAdapter();
        assertEquals(2, ad.getGroupCount());
        // Groups run newest first: the 9th before the 4th.
        assertEquals(day(9) + "|", texts(ad.getGroupView(0, false, null, list)));
        assertEquals(day(4) + "|", texts(ad.getGroupView(1, false, null, list)));
        // Child 0 of the second group holds a grid of that date's assignments: subject, title and
        // description.
        android.widget.GridView grid = ad.getChildView(1, 0, true, null, list).findViewById(R.id.list);
        assertEquals(List.of("Science|Leaf collection|Collect five different leaves and label them.|",
                "Maths|Fractions worksheet|Solve the worksheet on adding fractions.|"), rows(grid.getAdapter(), grid));

        // an assignment push message opens the screen on this tab
        HomeWorkTabsActivity pushed = open(HomeWorkTabsActivity.class, new Intent().putExtra("type", "New assignment"));
        assertEquals(View.VISIBLE, pushed.findViewById(R.id.hw_assignments_list).getVisibility());
        // The active tab's button is disabled.
        assertFalse(pushed.findViewById(R.id.hw_tab_assignments).isEnabled());
    }

    @Test
    public void anUnreachableServerSaysSoAndTheAssignmentsTabRetries() throws Exception {
        storeLogin();
        // With the server stopped, each screen reports the failure with its own message.
        server.stop();
        open(Callendar_updated.class, new Intent());
        waitForToast("Please Retry");
        open(Examtimetable.class, new Intent());
        waitForToast("Unable to contact server.Please Try Again");
        HomeWorkTabsActivity a = open(HomeWorkTabsActivity.class, new Intent());
        // The assignments tab only loads once clicked, so the toast log is cleared first to tie
        // the retry toast to that click.
        ShadowToast.reset();
        a.findViewById(R.id.hw_tab_assignments).performClick();
        waitForToast("Please Retry");

        // A fresh server on the same Link and Image_url replaces the stopped one in the field.
        server = SchoolServer.start(app.getString(R.string.Link), app.getString(R.string.Image_url));
        // Leaving the tab and returning to it makes the list load again, and it now fills with two
        // groups.
        a.findViewById(R.id.hw_tab_homework).performClick();
        a.findViewById(R.id.hw_tab_assignments).performClick();
        ExpandableListView list = a.findViewById(R.id.hw_assignments_list);
        assertEquals(2, waitFor(() -> list.getExpandableListAdapter()).getGroupCount());
    }

    // ---- exams ----

    @Test
    public void examTimetableShowsAGroupPerExamWithARowPerPaper() throws Exception {
        storeLogin();
        Examtimetable a = open(Examtimetable.class, new Intent());
        LinearLayout list = a.findViewById(R.id.linear_listview);
        waitFor(() -> list.getChildCount() == 2);
        View first = list.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.linear_scroll).getVisibility());
        touch(first.findViewById(R.id.linearFirst));
        assertEquals(View.VISIBLE, first.findViewById(R.id.linear_scroll).getVisibility());
        // Each paper row joins its date, four spaces and the subject, then the syllabus.
        assertEquals("Unit Test 1|" + day(20) + "    Maths|Chapters 1 to 3|" + day(21) + "    Science|Chapters 1 and 2|"
                + day(22) + "    English|Grammar and comprehension|", texts(first));
        // rlv_name_view stays hidden in exam groups.
        assertEquals(View.GONE, first.findViewById(R.id.rlv_name_view).getVisibility());
        assertEquals("Half Yearly", ((TextView) list.getChildAt(1).findViewById(R.id.textViewName)).getText().toString());
        // A touch on the second group opens it, and a further touch on the first closes the first.
        touch(list.getChildAt(1).findViewById(R.id.linearFirst));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.linear_scroll).getVisibility());
        touch(first.findViewById(R.id.linearFirst));
        assertEquals(View.GONE, first.findViewById(R.id.linear_scroll).getVisibility());
    }

    @Test
    public void examTimetableWithNoExamsSaysSo() throws Exception {
        storeOtherLogin();
        Examtimetable a = open(Examtimetable.class, new Intent());
        waitForToast("No Exam details are available");
        // With no exams, the toast appears and no group views are added.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.linear_listview)).getChildCount());
    }

    // ---- timetable ----

    @Test
    public void timetableShowsTheClasssImageWithZoom() throws Exception {
        storeLogin();
        Timetable a = open(Timetable.class, new Intent());
        ImageView img = a.findViewById(R.id.ttimg);
        BitmapDrawable d = (BitmapDrawable) waitFor(() -> img.getDrawable());
        // The served timetable image is 320 by 200, and ImageAttacher is set as the touch listener
        // that gives the zoom.
        assertEquals(320, d.getBitmap().getWidth());
        assertEquals(200, d.getBitmap().getHeight());
        assertTrue(shadowOf(img).getOnTouchListener() instanceof ImageAttacher);

        // back goes to the home screen and leaves no timetable behind
        a.onBackPressed();
        // Back must start GridActivity and finish this activity.
        assertEquals(GridActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
