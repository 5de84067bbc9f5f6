/*
 * Shows a school calendar screen for one student. onCreate reads the school, class and student ids
 * from the local SQLite table, sends them to the server when a connection is available, and
 * get_Events turns the JSON reply into coloured markers on a CompactCalendarView. Each marker
 * carries a Child payload, and the current month's markers are listed through a CalendarAdapter in
 * the RecyclerView. The fields events, headerDates and calender_events_adapter are shared by the
 * response callback and the calendar listener. headerDates holds one "dd-MM-yyyy" key per adapter
 * position, so a tapped day can be found, highlighted and scrolled to; a month scroll rebuilds
 * both the key list and the adapter data.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.zenrobex.genesis.adapter.CalendarAdapter;
import com.zenrobex.genesis.home_work.Child;
import com.zenrobex.genesis.tasks.ToggleAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.models.CalendarParent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Callendar_updated extends AppCompatActivity {

    TextView dateLabel, c_title;
    ExpandableListView list;
    RecyclerView comments;
    String stu_ids;
    String dbpath;
    SQLiteDatabase db;
    /**
     * Filled in onCreate with the app's databases directory; together with DB_NAME it gives the
     * full database file path.
     */
    private static String DB_PATH = "";
    /**
     * Serves both as the database file name and as the table name queried in onCreate.
     */
    private static String DB_NAME = "SchoolParent";
    CompactCalendarView compactCalendarView;
    /**
     * events holds the list most recently handed to the adapter, and each calendar callback
     * reassigns it.
     */
    List<Event> events, all_eventsOfMonth = new ArrayList<Event>();

    ListView events_list;

    CalendarAdapter calender_events_adapter;
    ArrayList<CalendarParent> list_data = new ArrayList<>();
    /**
     * Ids read from the first row of the local table; they stay empty strings if that read throws,
     * and are then sent to the server as such.
     */
    String schoolName = "", clsid = "", dsid = "", stid = "";
    /**
     * Column headers in Monday-first order, matching the setFirstDayOfWeek(Calendar.MONDAY) call
     * below.
     */
    String days[] = new String[]{"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};

    /**
     * Parallel to the adapter's item list: entry i is the day key of event i, so indexOf(day)
     * gives that day's adapter position or -1 when the day has no event.
     */
    ArrayList<String> headerDates = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callendar_updated);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));

        mActionBar.setTitle("CALENDAR");
        mActionBar.setDisplayShowHomeEnabled(true);

        mActionBar.setDisplayShowTitleEnabled(true);

        mActionBar.setLogo(new ColorDrawable(Color.TRANSPARENT));

        mActionBar.setDisplayUseLogoEnabled(true);

        mActionBar.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        mActionBar.setDisplayHomeAsUpEnabled(true);


        c_title = (TextView) findViewById(R.id.c_title);
        dateLabel = (TextView) findViewById(R.id.date);
        events_list = (ListView) findViewById(R.id.events_list);
        list = (ExpandableListView) findViewById(R.id.list);
        comments = (RecyclerView) findViewById(R.id.comments);

        try {

            // Both branches resolve to the app's private "databases" directory, where
            // SQLiteOpenHelper-style databases live; the older branch derives it from the files
            // directory's parent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                DB_PATH = this.getApplicationInfo().dataDir + "/databases/";
            else
                DB_PATH = this.getFilesDir().getParentFile().getPath() + "/databases/";

            this.dbpath = DB_PATH + DB_NAME;
            // openOrCreateDatabase creates an empty file if none exists; the query then fails on
            // the missing table, the catch below logs it and the ids remain empty.
            this.db = SQLiteDatabase.openOrCreateDatabase(this.dbpath, null);


            Cursor cursor = db.rawQuery("select school_name,school_id,class_id,student_id,gcm_id from " + DB_NAME, null);
            Log.e("schol name", DatabaseUtils.dumpCursorToString(cursor));
            // Only the first row is read, so a table with several rows yields the first student's
            // ids.
            cursor.moveToFirst();
            // The ids sent to the server come from school_id, class_id and student_id.
            schoolName = cursor.getString(cursor.getColumnIndex("school_name"));


            dsid = cursor.getString(cursor.getColumnIndex("school_id"));
            stid = cursor.getString(cursor.getColumnIndex("student_id"));
            clsid = cursor.getString(cursor.getColumnIndex("class_id"));
            cursor.close();
            // The database is closed before any network work, so later methods never touch it.
            db.close();


        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a connection no request is sent, the calendar gets no markers and the adapter is
        // never created, so day taps and month scrolls find nothing to show.
        final ConnectionDetector detector = new ConnectionDetector(this);
        boolean connectionStatus = detector.isConnectingToInternet();
        if (connectionStatus) {
            try {
                JSONObject params = new JSONObject();

                params.put("school_id", dsid);
                params.put("class_id", clsid);
                params.put("student_id", stid);
                // The endpoint is the base address from the Link string resource with the script
                // name appended.
                get_Events(params, getResources().getString(R.string.Link) + "get-calendar-notifications.php");


            } catch (Exception e) {
                Log.e("Exception", e.toString());

            }
        } else {
            Toast.makeText(this, "Please Check your internet connectivity", Toast.LENGTH_SHORT).show();
        }


        compactCalendarView = (CompactCalendarView) findViewById(R.id.compactcalendar_view);

        compactCalendarView.setFirstDayOfWeek(Calendar.MONDAY);
        compactCalendarView.setDayColumnNames(days);

        String todayDate = "";
        // Formats today as a three-letter month, a dash and a four-digit year for the header above
        // the calendar.
        SimpleDateFormat month_y = new SimpleDateFormat("MMM-yyyy");

        todayDate = month_y.format(new Date());
        c_title.setText(todayDate);

        // The listener reads the markers added by get_Events, so it only has data after the server
        // reply has been processed.
        compactCalendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onDayClick(Date dateClicked) {
                setDate(dateClicked);

                // This pattern matches Date.toString() output, so parsing dateClicked + ""
                // round-trips the clicked Date before it is re-formatted as a "dd-MM-yyyy" key.
                DateFormat fmt = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
                DateFormat fmtOut = new SimpleDateFormat("dd-MM-yyyy");

                String strTime;
                try {
                    Date fulDate = fmt.parse(dateClicked + "");
                    strTime = fmtOut.format(fulDate);

                    /*Take all the events of the clicked day's month and pass them to the adapter*/
                    events = compactCalendarView.getEventsForMonth(dateClicked);
                    // The adapter exists only after a successful server reply, so taps before that
                    // do nothing beyond updating the date label.
                    if (calender_events_adapter != null) {
                        if (!events.isEmpty()) {
                            Log.e("smoothScrollTo", strTime + "Day was clicked: " + headerDates.toString() + " with events " + headerDates.indexOf(strTime));
                            calender_events_adapter.update(Callendar_updated.this, events);
                            // The tapped day's key is looked up in headerDates; a day without
                            // events gives -1, which is passed on unchanged to the adapter, the
                            // scroll and updateView.
                            calender_events_adapter.updatecolor(headerDates.indexOf(strTime), strTime);
                            comments.smoothScrollToPosition(headerDates.indexOf(strTime));

                            events_list.setOnScrollListener(new AbsListView.OnScrollListener() {

                                public void onScrollStateChanged(AbsListView view, int scrollState) {
                                }

                                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                }

                            });

                            // Tints the row at the tapped day's index directly on the attached
                            // view in addition to the adapter's own colour update.
                            updateView(headerDates.indexOf(strTime));
                        } else {
                            calender_events_adapter.update(Callendar_updated.this, events);
                            Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onMonthScroll(Date firstDayOfNewMonth) {
                // Cleared before refilling so each index stays aligned with the adapter position
                // of the new month's events. get_Events fills it the same way for the first month.
                headerDates.clear();
                // setDate updates the date label to the first day of the month that is now shown.
                setDate(firstDayOfNewMonth);
                Log.d("TAG2", "Month was scrolled to: " + firstDayOfNewMonth);

                DateFormat fmt = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
                DateFormat fmtOut = new SimpleDateFormat("MMM-yyyy");

                String strTime = "";
                try {
                    Date fulDate = fmt.parse(firstDayOfNewMonth + "");

                    strTime = fmtOut.format(fulDate);
                    c_title.setText(strTime);

                    // Markers for the whole newly shown month, in the order the adapter will
                    // display them and headerDates will index them.
                    events = compactCalendarView.getEventsForMonth(firstDayOfNewMonth);
                    Log.e("TAG1", "onMonthScroll : " + firstDayOfNewMonth + " with events " + events);

                    if (compactCalendarView != null) {

                        list_data.clear();

                        if (events.isEmpty()) {
                            calender_events_adapter.update(Callendar_updated.this, events);
                            Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                        } else {

                            /*Go through all the events and get date and store the list*/
                            Calendar cal = Calendar.getInstance();
                            SimpleDateFormat sdf = new SimpleDateFormat("dd-mm-yyyy");

                            for (int i = 0; i < events.size(); i++) {
                                // Each event's timestamp is broken into day, month and year.
                                // Calendar.MONTH is zero-based, so 1 is added; day 7 of month
                                // index 2 becomes "07-03-" followed by the year, the same
                                // "dd-MM-yyyy" form used for tapped days.
                                cal.setTimeInMillis(events.get(i).getTimeInMillis());

                                String da = (cal.get(Calendar.DAY_OF_MONTH) < 10 ? ("0" + cal.get(Calendar.DAY_OF_MONTH)) : (cal.get(Calendar.DAY_OF_MONTH) + ""));
                                String mo = (cal.get(Calendar.MONTH) + 1 < 10 ? ("0" + (cal.get(Calendar.MONTH) + 1)) : ((cal.get(Calendar.MONTH) + 1) + ""));
                                String ye = cal.get(Calendar.YEAR) + "";
                                String current_date = da + "-" + mo + "-" + ye;

                                // and store the list
                                headerDates.add(current_date);
                            }


                            // The adapter is refreshed only after headerDates is fully rebuilt, so
                            // indexes match positions when the highlight is applied.
                            calender_events_adapter.update(Callendar_updated.this, events);

                            fmt = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
                            fmtOut = new SimpleDateFormat("dd-MM-yyyy");

                            String firstDay;
                            try {
                                Date firstDayDate = fmt.parse(firstDayOfNewMonth + "");
                                firstDay = fmtOut.format(firstDayDate);

                                events_list.invalidateViews();

                                // firstDay is the first day of the new month, so only an event on day
                                // 1 gets highlighted. Otherwise the index is -1.
                                calender_events_adapter.updatecolor(headerDates.indexOf(firstDay), firstDay);
                            } catch (
                                    Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("ParseException", "Events: " + e);

                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.fee_history:
                Intent intent = new Intent(Callendar_updated.this, Collections.class);
                startActivity(intent);

                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * RecyclerView.getChildAt counts attached child views, and returns null for an index with no
     * attached child such as -1, in which case nothing is tinted.
     */
    private void updateView(int index) {
        View v = comments.getChildAt(index);
        if (v == null)
            return;
        LinearLayout linearLayout = (LinearLayout) v.findViewById(R.id.linear);
        linearLayout.setBackgroundColor(Color.RED);
        // notifyItemChanged asks the adapter to rebind that position after the direct background
        // change.
        calender_events_adapter.notifyItemChanged(index);

    }

    /**
     * Computes a fixed height for an ExpandableListView so it can sit inside a scrolling parent:
     * every group header is measured at the list's exact width, and children are measured only for
     * groups that will be open.
     */
    private void setExpandableListViewHeight(ExpandableListView listView,
                                             int group) {
        ExpandableListAdapter listAdapter = listView.getExpandableListAdapter();
        int totalHeight = 0;
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY);

        for (int i = 0; i < listAdapter.getGroupCount(); i++) {
            View groupItem = listAdapter.getGroupView(i, false, null, listView);
            groupItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

            totalHeight += groupItem.getMeasuredHeight();

            // Counts children as the list will look after group is toggled: a group other than
            // group keeps its current state, while group itself counts only if it is currently
            // collapsed and is about to open.
            if (((listView.isGroupExpanded(i)) && (i != group))
                    || ((!listView.isGroupExpanded(i)) && (i == group))) {
                for (int j = 0; j < listAdapter.getChildrenCount(i); j++) {
                    View listItem = listAdapter.getChildView(i, j, false, null,
                            listView);
                    listItem.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

                    totalHeight += listItem.getMeasuredHeight();

                }
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between groups only, hence one fewer than the group count; three 40 px
        // headers with a 2 px divider give 120 + 2 × 2 = 124.
        int height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getGroupCount() - 1));
        // A measured height under 10 px, for example with no groups, is replaced by 200 so the
        // list stays visible.
        if (height < 10)
            height = 200;
        params.height = height;
        listView.setLayoutParams(params);
        listView.requestLayout();

    }

    /**
     * Re-parses the Date's toString() text and shows it as day, three-letter month and year; on a
     * parse failure the label is left as it was and an empty string is returned.
     */
    public String setDate(Date date) {
        DateFormat fmt = new SimpleDateFormat("EEE MMM dd kk:mm:ss zzz yyyy", Locale.ENGLISH);
        DateFormat fmtOut = new SimpleDateFormat("dd-MMM-yyyy");

        String strTime = "";
        try {
            Date fulDate = fmt.parse(date + "");
            strTime = fmtOut.format(fulDate);

            dateLabel.setText(strTime);

        } catch (ParseException e) {
            e.printStackTrace();
            Log.d("ParseException", "Events: " + e);
        }
        return strTime;
    }

    /**
     * Runs the request through ToggleAsync and handles the reply string in asyncResponse. It adds
     * one marker per event to the calendar, then builds the adapter from today's events and fills
     * it with the current month's list.
     */
    private void get_Events(JSONObject params, String url) {

        new ToggleAsync(this, params, url, new OnAsyncCompleteRequest() {
            @Override
            public void asyncResponse(String output) {
                Log.e("calender_response", output);

                // A null or empty reply ends processing with a retry toast, before any JSON
                // parsing is attempted.
                if (output == null || output.equals("")) {
                    Toast.makeText(Callendar_updated.this, "Please Retry", Toast.LENGTH_SHORT).show();
                    return;
                }

                try {
                    JSONObject js = new JSONObject(output);

                    // The rest of the reply is processed only when status equals "success"; any
                    // other status leaves the calendar unchanged without a message.
                    if (js.getString("status").equals("success")) {

                        JSONArray calendarEvents = js.getJSONArray("calendarEvents");

                        // Server dates arrive as "yyyy-MM-dd". fulldate produces the "dd-MM-yyyy"
                        // keys used for headerDates, and outfulldate produces the label shown at
                        // the top of each event's text.
                        java.text.DateFormat date = new SimpleDateFormat("yyyy-MM-dd");
                        java.text.DateFormat fulldate = new SimpleDateFormat("dd-MM-yyyy");

                        java.text.DateFormat outfulldate = new SimpleDateFormat("dd-MMM-yyyy");

                        for (int i = 0; i < calendarEvents.length(); i++) {
                            JSONObject obj = calendarEvents.getJSONObject(i);


                            Event ev = null;
                            Child child = new Child();
                            // The type field picks the event's label and marker colour: "1"
                            // Holiday in yellow, "2" Attendance in red, "3" Event in green, "4"
                            // Exam in blue.
                            if (obj.getString("type").equals("1")) {
                                // The displayed text is the formatted date, a blank line, then the
                                // label, " - ", the title, a comma and the raw type code.
                                child.setEventName(outfulldate.format(date.parse(obj.getString("start"))) + "\n" + "\n" + "Holiday" + " - " + obj.getString("title") + "," + obj.getString("type"));
                                child.setBg_color("1");
                                child.setDate(fulldate.format(date.parse(obj.getString("start"))));
                                // The Child object is stored as the event's data; the code below
                                // casts getData() back to Child to read its day key.
                                ev = new Event(getResources().getColor(R.color.yello), milliseconds(obj.getString("start")), child);
                            } else if (obj.getString("type").equals("2")) {
                                child.setEventName(outfulldate.format(date.parse(obj.getString("start"))) + "\n" + "\n" + "Attendance" + " - " + obj.getString("title") + "," + obj.getString("type"));
                                child.setBg_color("1");
                                child.setDate(fulldate.format(date.parse(obj.getString("start"))));
                                ev = new Event(getResources().getColor(R.color.red), milliseconds(obj.getString("start")), child);
                            } else if (obj.getString("type").equals("3")) {
                                child.setEventName(outfulldate.format(date.parse(obj.getString("start"))) + "\n" + "\n" + "Event" + " - " + obj.getString("title") + "," + obj.getString("type"));
                                child.setBg_color("1");
                                child.setDate(fulldate.format(date.parse(obj.getString("start"))));
                                ev = new Event(getResources().getColor(R.color.green2), milliseconds(obj.getString("start")), child);
                            } else if (obj.getString("type").equals("4")) {
                                child.setEventName(outfulldate.format(date.parse(obj.getString("start"))) + "\n" + "\n" + "Exam" + " - " + obj.getString("title") + "," + obj.getString("type"));
                                child.setBg_color("1");
                                child.setDate(fulldate.format(date.parse(obj.getString("start"))));
                                ev = new Event(getResources().getColor(R.color.blue), milliseconds(obj.getString("start")), child);
                            }


                            compactCalendarView.addEvent(ev);
                        }

                        // Marks the calendar view as selected.
                        compactCalendarView.setSelected(true);

                        // Today's events are used only to build the adapter; the month list below
                        // immediately replaces its contents.
                        events = compactCalendarView.getEvents(Calendar.getInstance().getTimeInMillis());
                        calender_events_adapter = new CalendarAdapter(Callendar_updated.this, events);

                        // A vertical, non-reversed list with default add and remove animations for
                        // the event rows.
                        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
                        comments.setLayoutManager(llm);
                        comments.setItemAnimator(new DefaultItemAnimator());
                        comments.setAdapter(calender_events_adapter);

                        events_list.setFocusableInTouchMode(false);

                        try {
                            // Loads the current month's markers, the same set onMonthScroll would
                            // load for this month.
                            events = compactCalendarView.getEventsForMonth(new Date());

                            if (calender_events_adapter != null) {
                                if (!events.isEmpty()) {
                                    // Both branches hand the month's events to the adapter; an
                                    // empty list also shows a toast. headerDates gets each event's
                                    // "dd-MM-yyyy" key, as in onMonthScroll, for the day taps.
                                    headerDates.clear();
                                    for (int i = 0; i < events.size(); i++)
                                        headerDates.add(((Child) events.get(i).getData()).getDate());
                                    calender_events_adapter.update(Callendar_updated.this, events);


                                } else {
                                    calender_events_adapter.update(Callendar_updated.this, events);
                                    Toast.makeText(Callendar_updated.this, "No Events Found !", Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d("ParseException", "Events: " + e);

                        }


                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Converts a "yyyy-MM-dd" string to epoch milliseconds at midnight in the device's default
     * time zone, which places the marker on that local day. A string that fails to parse is logged
     * and yields 0.
     */
    public long milliseconds(String date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        Date d = null;
        try {
            d = f.parse(date);
            long milliseconds = d.getTime();
            System.out.println("Date in milli :: " + milliseconds);
            return milliseconds;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }


}
