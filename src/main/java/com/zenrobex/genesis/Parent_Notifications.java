/*
 * Hosts two fragments in a ViewPager, with two buttons acting as tabs. Subclasses override the
 * title, the tab labels and tab(position) to reuse the host. Tapping a button moves the pager, and
 * each page change disables the button of the shown page, so the disabled button marks the current
 * tab. Back, from the key or the home arrow, goes to GridActivity instead of the previous screen.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Inbox and Sent tabs: the InboxNotf and SentNotf fragments in a pager, one button per tab.
 * Parent_EventsHolidays is the same host with other tabs.
 */
public class Parent_Notifications extends AppCompatActivity {

    /**
     * Read in onCreate, so a subclass sets them in its constructor, which runs after these
     * initializers and before onCreate.
     */
    String title = "NOTIFICATIONS", firstTab = "Inbox", secondTab = "Sent";

    /** The fragment of each tab. */
    Fragment tab(int position) {
        // Called by the pager adapter for positions 0 and 1 only; any position other than 0 gives
        // the second tab.
        return position == 0 ? new InboxNotf() : new SentNotf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_tabs);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle(title);
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        final ViewPager pager = (ViewPager) findViewById(R.id.tabs_pager);
        final Button first = (Button) findViewById(R.id.tab_first), second = (Button) findViewById(R.id.tab_second);
        first.setText(firstTab);
        second.setText(secondTab);
        // FragmentPagerAdapter keeps created fragments in the FragmentManager, so tab() is not
        // called again for a page that already exists there.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return tab(position);
            }

            @Override
            public int getCount() {
                // Fixed at two, matching the two buttons.
                return 2;
            }
        });
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: swiping to page 1 enables the first button and disables the second.
                first.setEnabled(position != 0);
                second.setEnabled(position != 1);
            }
        });
        // The listener fires only on a change, so the first page's button is disabled here by hand
        // at start.
        first.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through onBackPressed, so a subclass overriding it changes both
        // paths.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes home, clearing the screens above it.
     */
    @Override
    public void onBackPressed() {
        // With CLEAR_TOP, if GridActivity is already in the task, the screens above it are
        // finished instead of a second home being stacked.
        startActivity(new Intent(this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
