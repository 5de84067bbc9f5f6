/*
 * Home screen: a picture banner built from Parent_Showcase.fbImages and one click listener per
 * feature tile that opens its screen. TILES and SCREENS are parallel arrays matched by index. The
 * graph tile instead runs openGraph, which posts the stored school and student ids to the
 * exam-results endpoint, saves the reply in shared preferences and only then opens Graph_updated.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.GsonBuilder;
import com.zenrobex.genesis.NewProgressReport.ProgressnewActivity;
import com.zenrobex.genesis.OnlineClasses.OnlineActivity;
import com.zenrobex.genesis.common.ApiEndpoints;
import com.zenrobex.genesis.home_work.HomeWorkTabsActivity;
import com.zenrobex.genesis.intrfc.CustomAsync;
import com.zenrobex.genesis.intrfc.OnAsyncCompleteRequest;
import com.zenrobex.genesis.standardFee.Fees_Act_standard;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The home: a banner of school pictures and one tile per feature.
 */
public class GridActivity extends AppCompatActivity {

    /** Tiles and the screens they open, in the same order. */
    static final int[] TILES = {R.id.tile_profile, R.id.tile_absences, R.id.tile_calendar, R.id.tile_school_calendar,
            R.id.tile_events, R.id.tile_homework, R.id.tile_exams, R.id.tile_timetable, R.id.tile_notifications,
            R.id.tile_showcase, R.id.tile_posts, R.id.tile_school, R.id.tile_fees, R.id.tile_progress,
            R.id.tile_online, R.id.tile_settings};
    /**
     * Must keep the same length and order as TILES: entry i is opened by tile i, and the loop in
     * onCreate runs over TILES' length, so a shorter SCREENS throws while the screen is built.
     */
    static final Class<?>[] SCREENS = {Myprofile.class, Attendance.class, Callendar_updated.class, Parent_Calendar.class,
            Parent_EventsHolidays.class, HomeWorkTabsActivity.class, Examtimetable.class, Timetable.class, Parent_Notifications.class,
            ShowCase_updated.class, Parent_Showcase.class, Showcase.class, Fees_Act_standard.class, ProgressnewActivity.class,
            OnlineActivity.class, Parent_Settings.class};

    /**
     * Filled in onCreate and sent by openGraph.
     */
    String sid = "", stid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid);

        // Columns come back in the order asked: index 0 is the school id and index 1 the student
        // id.
        String[] login = StoredLogin.read(this, "school_id", "student_id");
        sid = login[0];
        stid = login[1];

        ArrayList<Integer> banners = new ArrayList<Integer>();
        // Each int of fbImages is boxed into the Integer list that the banner adapter takes.
        for (int img : Parent_Showcase.fbImages)
            banners.add(img);
        ((ViewPager) findViewById(R.id.grid_banner)).setAdapter(new SlidingImage_Adapter(this, banners));

        // Each listener captures its own screen through the final local, since the anonymous class
        // cannot capture the changing loop index.
        for (int i = 0; i < TILES.length; i++) {
            final Class<?> screen = SCREENS[i];
            findViewById(TILES[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(GridActivity.this, screen));
                }
            });
        }
        // Kept out of TILES because this tile fetches data first rather than opening a screen
        // directly.
        findViewById(R.id.tile_graph).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGraph();
            }
        });
    }

    /**
     * Fetches the exam results and saves the reply where Graph_updated reads it (the Gson form of
     * the reply text under "graph_data"), then opens the graph.
     */
    void openGraph() {
        try {
            JSONObject params = new JSONObject();
            params.put("school_id", sid);
            params.put("student_id", stid);
            // The URL is the base link resource followed by the exam-results path.
            new CustomAsync(this, params, getString(R.string.Link) + ApiEndpoints.get_examresults, new OnAsyncCompleteRequest() {
                @Override
                public void asyncResponse(String output) {
                    // A null or empty reply shows a toast and the graph is not opened.
                    if (output == null || output.equals("")) {
                        Toast.makeText(GridActivity.this, "Please Retry", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    getSharedPreferences("Progreaa_report_data", MODE_PRIVATE).edit().putString("graph_data", new GsonBuilder().disableHtmlEscaping().create().toJson(output)).apply();
                    startActivity(new Intent(GridActivity.this, Graph_updated.class));
                }
            }).execute();
        } catch (Exception e) {
            // Only a failure while building the params reaches this, and nothing is sent.
            e.printStackTrace();
        }
    }
}
