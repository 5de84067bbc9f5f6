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
 */
public class Parent_Notifications extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_tabs);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("NOTIFICATIONS");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        final ViewPager pager = (ViewPager) findViewById(R.id.tabs_pager);
        final Button inbox = (Button) findViewById(R.id.tab_first), sent = (Button) findViewById(R.id.tab_second);
        inbox.setText("Inbox");
        sent.setText("Sent");
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new InboxNotf() : new SentNotf();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        inbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(0);
            }
        });
        sent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(1);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                inbox.setEnabled(position != 0);
                sent.setEnabled(position != 1);
            }
        });
        inbox.setEnabled(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Goes home, clearing the screens above it: Parent_NotificationView's back opens a new
     * Parent_Notifications rather than finishing, so going back from here would cycle.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, GridActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }
}
