/*
 * Drives the progress-report list and its PDF download, the marks bar chart, the online-class list
 * with its join and attendance flow, and three asynchronous HTTP helpers plus small utility
 * methods, all against the stub school server. Screens fetch in the background, so each check
 * first waits with waitFor for the rows, toast or visibility change it expects. table() reaches
 * the stub server's live JSON tables through its private db field, so a test can change data
 * between two of the app's requests and then inspect what the server stored; chart() similarly
 * reads BarChart's private data. Some tests stop or restart the server to reach failure paths.
 */
package com.zenrobex.genesis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrobex.genesis.NewProgressReport.ProgressnewActivity;
import com.zenrobex.genesis.OnlineClasses.OnlineActivity;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.tasks.PlacesAsync;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.utils.Utility;
import com.zenrobex.stub.SchoolServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDownloadManager;

/** Progress reports, the marks graph, online classes and the helper calls. */
public class ReportJobsTest extends JobTestBase {

    // ---- progress reports -----------------------------------------------------------------

    @Test
    public void progressReportRowsDownloadTheirPdfAndYearsReplaceRows() throws Exception {
        // The seeded student has two exams for the default year; each row shows its name then its
        // "Download" button label.
        storeLogin();
        ProgressnewActivity screen = open(ProgressnewActivity.class, new Intent());
        ListView list = screen.findViewById(R.id.progressList);
        waitFor(() -> texts(list).equals("Unit Test 1|Download|Half Yearly|Download|"));
        assertEquals(View.GONE, screen.findViewById(R.id.nodataLay).getVisibility());

        // Download on the second row only queues a DownloadManager request; nothing is fetched in
        // the test.
        list.getChildAt(1).findViewById(R.id.download).performClick();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        DownloadManager.Request request = null;
        // Request ids are not exposed, so ids are scanned from 0 until one yields a request; the
        // count of 1 just asserted guarantees the loop ends.
        for (long id = 0; request == null; id++) request = dm.getRequest(id);
        ShadowDownloadManager.ShadowRequest r = shadowOf(request);
        // The URL is Link plus report-card.php with student and exam type ids; exam type 13
        // belongs to the second row, and the file is saved under that id.
        assertEquals(app.getString(R.string.Link) + "report-card.php?student_id=STU2001&examtype_id=13", r.getUri().toString());
        assertTrue(r.getDestination().toString(), r.getDestination().toString().endsWith("/13.pdf"));

        // another year replaces the rows (the list is cleared, not appended to)
        ((Spinner) screen.findViewById(R.id.academic_year)).setSelection(0);
        waitFor(() -> texts(list).equals("Annual Exam|Download|"));

        screen.findViewById(R.id.homebutton).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void progressReportRetriesOnFailureAndShowsNoDataForAnEmptyYear() throws Exception {
        // Logged in as the second parent with the server stopped, so the report fetch fails,
        // toasts "Please Retry" and leaves the list empty.
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456");
        server.stop();
        ProgressnewActivity failed = open(ProgressnewActivity.class, new Intent());
        waitForToast("Please Retry");
        assertEquals(0, ((ListView) failed.findViewById(R.id.progressList)).getCount());

        // Reassigning the field means the base class's stopHost stops this new server after the
        // test.
        server = SchoolServer.start(app.getString(R.string.Link), app.getString(R.string.Image_url));
        ProgressnewActivity screen = open(ProgressnewActivity.class, new Intent());
        // This student has no reports for the year: the list is hidden and the no-data layout
        // shown.
        waitFor(() -> screen.findViewById(R.id.progressList).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.nodataLay).getVisibility());
    }

    // ---- marks graph ----------------------------------------------------------------------

    @Test
    public void marksGraphFromHomeTileDrawsEachExam() throws Exception {
        storeLogin();
        // The graph tile on the home grid starts Graph_updated, which is then built from that
        // intent.
        GridActivity home = open(GridActivity.class, new Intent());
        home.findViewById(R.id.tile_graph).performClick();
        Intent next = nextStarted();
        assertEquals(Graph_updated.class.getName(), next.getComponent().getClassName());

        Graph_updated graph = open(Graph_updated.class, next);
        Spinner terms = graph.findViewById(R.id.terms);
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < terms.getCount(); i++) items.add(terms.getItemAtPosition(i));
        // The spinner holds a placeholder then the three exams, and the screen selects the first
        // real exam, position 1, itself.
        assertEquals(Arrays.asList("Select Exam", "Unit Test 1", "Half Yearly", "Annual Exam"), items);
        assertEquals(1, terms.getSelectedItemPosition());
        waitFor(() -> chart(graph));
        // Format from chart(): x labels, then per data set its label and [value@xIndex]; each exam
        // draws three sets over the same subjects.
        assertEquals("[Maths, Science, English, Telugu] Student Scored=[86.0@0, 78.0@1, 91.0@2, 69.0@3] "
                + "Class Avg=[71.0@0, 69.0@1, 74.0@2, 65.0@3] Topper=[98.0@0, 95.0@1, 97.0@2, 92.0@3]", chart(graph));

        // Position 3 is the annual exam, with two subjects, whose data replaces the chart.
        terms.setSelection(3);
        String annual = "[Maths, Science & Lab] Student Scored=[80.0@0, 76.0@1] Class Avg=[70.0@0, 66.0@1] Topper=[97.0@0, 93.0@1]";
        waitFor(() -> annual.equals(chart(graph)));
        // the "Select Exam" placeholder keeps what the chart shows
        terms.setSelection(0);
        // Only the selection is awaited; choosing the placeholder fetches nothing, so the chart
        // still holds the annual exam.
        waitFor(() -> terms.getSelectedItemPosition() == 0);
        assertEquals(annual, chart(graph));
    }

    @Test
    public void marksGraphWithNothingSavedShowsNoExams() throws Exception {
        // Without a log-in row the screen never fills the spinner, and the chart never gets data.
        Graph_updated graph = open(Graph_updated.class, new Intent());
        assertNull(((Spinner) graph.findViewById(R.id.terms)).getAdapter());
        assertNull(chart(graph));
    }

    /** What the chart holds: its x labels and, per data set, label=[value@x...]; null before any data. */
    static String chart(Activity graph) throws Exception {
        // getDeclaredField only finds a field declared on BarChart itself; the rest reads the
        // library's public xVals, dataSets, entries, val and xIndex fields.
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        BarData data = (BarData) f.get(graph.findViewById(R.id.chart));
        if (data == null) return null;
        StringBuilder out = new StringBuilder(data.xVals.toString());
        for (BarDataSet set : data.dataSets) {
            List<String> bars = new ArrayList<>();
            for (BarEntry e : set.entries) bars.add(e.val + "@" + e.xIndex);
            out.append(' ').append(set.label).append('=').append(bars);
        }
        return out.toString();
    }

    // ---- online classes -------------------------------------------------------------------

    @Test
    public void onlineClassesJoinRecordsAttendanceThenOpensTheLink() throws Exception {
        // The seeded parent's class has two online classes.
        storeLogin();
        OnlineActivity screen = open(OnlineActivity.class, new Intent());
        RecyclerView rows = screen.findViewById(R.id.recycler_subjects);
        waitFor(() -> rows.getChildCount() == 2);
        // The seeded class dates fall in the current month, so the expected text is built from
        // today's year and month (days 28 and 01).
        String ym = new SimpleDateFormat("yyyy-MM").format(new Date());
        assertEquals("Maths|Teacher : Lakshmi|" + ym + "-28|10:00 AM - 10:45 AM|Join|"
                + "Science|Teacher : Kiran|" + ym + "-01|11:00 AM - 11:45 AM|Join|", texts(rows));
        // A non-empty list hides the no-data text and shows the refresh button.
        assertEquals(View.GONE, screen.findViewById(R.id.tvnoData).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btnRefresh).getVisibility());

        // The second class is not available, so joining it only toasts and opens no link.
        rows.getChildAt(1).findViewById(R.id.join_btn).performClick();
        waitForToast("Class Not Available / Completed");

        // Joining the first class records attendance, then starts ACTION_VIEW on the class link
        // with FLAG_ACTIVITY_NEW_TASK.
        rows.getChildAt(0).findViewById(R.id.join_btn).performClick();
        Intent link = nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://meet.example.com/genesis-oc501", link.getDataString());
        assertTrue((link.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The server stored one attendance row carrying the class, detail, school, class and
        // student ids and the class date.
        JsonArray attendance = table("online_attendance");
        assertEquals(1, attendance.size());
        JsonObject a = attendance.get(0).getAsJsonObject();
        assertEquals("OC501|1|SC1002|C105|STU2001|" + ym + "-28", a.get("online_id").getAsString() + "|" + a.get("details_id").getAsString()
                + "|" + a.get("school_id").getAsString() + "|" + a.get("class_id").getAsString() + "|"
                + a.get("student_id").getAsString() + "|" + a.get("attd_date").getAsString());
    }

    @Test
    public void onlineClassesOpenNoLinkWhenAttendanceIsRefusedAndRefreshReloads() throws Exception {
        storeLogin();
        OnlineActivity screen = open(OnlineActivity.class, new Intent());
        RecyclerView rows = screen.findViewById(R.id.recycler_subjects);
        waitFor(() -> rows.getChildCount() == 2);
        // the class ends after the list was loaded: the server refuses, so no link opens
        JsonObject maths = table("online_classes").get(0).getAsJsonObject();
        maths.addProperty("availability", "false");
        rows.getChildAt(0).findViewById(R.id.join_btn).performClick();

        // A deep copy keeps the new Art row separate, so changing its id and subject leaves the
        // Maths row untouched.
        JsonObject art = maths.deepCopy();
        art.addProperty("online_class_id", "OC503");
        art.addProperty("subject_name", "Art");
        table("online_classes").add(art);
        screen.findViewById(R.id.btnRefresh).performClick();
        waitFor(() -> rows.getAdapter().getItemCount() == 3); // replaced, not appended to
        // texts() only sees laid-out rows, so the third row is scrolled into view before its text
        // is awaited.
        rows.scrollToPosition(2);
        waitFor(() -> texts(rows).contains("Art|"));
        // AsyncTasks run one after another, so the join's reply was handled before the reload's
        assertNull(shadowOf(app).getNextStartedActivity());
        // The refused join neither opened a link nor stored attendance.
        assertEquals(0, table("online_attendance").size());
    }

    @Test
    public void onlineClassesShowNoDataForEmptyListAndForSuccess4() throws Exception {
        // A class with no online classes yields an empty list: the refresh button is hidden once
        // loading ends, which is what the wait watches for.
        storeLogin("SC1006", "STU2002", "C201", "PAR1002", "welcome456"); // a class with no online classes: an empty list
        OnlineActivity empty = open(OnlineActivity.class, new Intent());
        waitFor(() -> empty.findViewById(R.id.btnRefresh).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.tvnoData).getVisibility());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycler_subjects)).getAdapter().getItemCount());

        // Prefixing every student id with "gone-" leaves the logged-in student unknown to the
        // server, whose reply is answered with the same no-data view.
        JsonArray students = table("students"); // the student becomes unknown: the server answers success 4
        students.forEach(st -> st.getAsJsonObject().addProperty("student_id", "gone-" + st.getAsJsonObject().get("student_id").getAsString()));
        OnlineActivity none = open(OnlineActivity.class, new Intent());
        waitFor(() -> none.findViewById(R.id.btnRefresh).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, none.findViewById(R.id.tvnoData).getVisibility());
    }

    /** A table of the stand-in server's live data. */
    JsonArray table(String name) throws Exception {
        // The array returned is the server's own, so changes made through it show in the server's
        // next reply.
        Field f = SchoolServer.class.getDeclaredField("db");
        f.setAccessible(true);
        return ((JsonObject) f.get(server)).getAsJsonArray(name);
    }

    // ---- helper calls ---------------------------------------------------------------------

    @Test
    public void asyncHelpersHandTheBodyOrEmptyOnFailureOrNot200() throws Exception {
        // CustomAsync takes an Activity, so a bare one hosts it; the other two helpers take the
        // Application.
        Activity host = open(Activity.class, new Intent());
        String link = app.getString(R.string.Link), query = "?school_id=" + SCHOOL_ID + "&student_id=" + STUDENT_ID;
        // Three outcomes per helper: a real script, an unknown script (a reply other than 200),
        // and port 1 on localhost, where the connection fails.
        String[] urls = {link + "get-student-info.php", link + "no-such-script.php", "http://localhost:1/parent/"};
        JSONObject body = new JSONObject().put("school_id", SCHOOL_ID).put("student_id", STUDENT_ID);
        // Slots 0 to 2 hold CustomAsync results, 3 to 5 ToggleAsync and 6 to 8 PlacesAsync, in URL
        // order; PlacesAsync sends the ids as a query string, and only to the real script.
        String[] got = new String[9];
        for (int i = 0; i < 3; i++) {
            int k = i;
            new CustomAsync(host, body, urls[i], r -> got[k] = r).execute();
            new ToggleAsync(app, body, urls[i], r -> got[3 + k] = r).execute();
            new PlacesAsync(app, urls[i] + (i == 0 ? query : ""), r -> got[6 + k] = r).execute();
        }
        // A slot stays null until its callback runs, so all nine callbacks have reported once no
        // slot is null.
        waitFor(() -> Arrays.stream(got).allMatch(s -> s != null));
        // For each helper, the real script's body names STU2001 and both failures hand over "".
        for (int i = 0; i < 9; i += 3) {
            assertEquals("STU2001", JsonParser.parseString(got[i]).getAsJsonObject().get("student_id").getAsString());
            assertEquals("", got[i + 1]);
            assertEquals("", got[i + 2]);
        }
    }

    @Test
    public void plainHelpersKeepTheirRules() {
        // Null equals only null, strings compare by content, and null sorts before any value.
        assertTrue(ObjectUtils.isEquals(null, null) && ObjectUtils.isEquals("a", new String("a")));
        assertFalse(ObjectUtils.isEquals(null, "a") || ObjectUtils.isEquals("a", null));
        assertEquals("|5|s", ObjectUtils.nullStrToEmpty(null) + "|" + ObjectUtils.nullStrToEmpty(5) + "|" + ObjectUtils.nullStrToEmpty("s"));
        assertTrue(ObjectUtils.compare(null, null) == 0 && ObjectUtils.compare(null, "a") < 0
                && ObjectUtils.compare("a", null) > 0 && ObjectUtils.compare("a", "b") < 0);

        // Order ids are random, so many draws are taken to check none comes out negative.
        for (int i = 0; i < 2000; i++) assertTrue(Utility.getRandomOrderId() >= 0);

        // 2500 bytes are two full 1024-byte buffers plus a last one of 452; seed 7 makes the data
        // repeatable.
        byte[] data = new byte[2500]; // more than one 1024-byte buffer, and a partial last one
        new Random(7).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Utils.CopyStream(new ByteArrayInputStream(data), out);
        assertTrue(Arrays.equals(data, out.toByteArray()));
    }
}
