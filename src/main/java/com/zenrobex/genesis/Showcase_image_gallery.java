/*
 * Shows a heading and a pager of one post's pictures. The "title_head" extra becomes the action
 * bar title and "title" the heading. The "images" extra is split at commas and handed, with the
 * stored school id, to ShowcaePagerAdapter. Example: "a.jpg,b.jpg" gives two names; split drops
 * trailing empty strings, so "a.jpg," gives one.
 */
package com.zenrobex.genesis;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.zenrobex.genesis.adapter.ShowcaePagerAdapter;

/**
 * Pages through one showcase post's pictures: the "images" extra holds their file names joined by
 * ",", loaded from the stored school's image folder.
 */
public class Showcase_image_gallery extends AppCompatActivity {

    /**
     * The stored school id, "" when no login row is stored; it is passed to the pager adapter.
     */
    String sid = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showcase_gallery);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle(getIntent().getStringExtra("title_head"));
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Only one column is asked for, so its value is at index 0.
        sid = StoredLogin.read(this, "school_id")[0];

        ((TextView) findViewById(R.id.gallery_title)).setText(getIntent().getStringExtra("title"));
        ((ViewPager) findViewById(R.id.gallery_pager)).setAdapter(
                new ShowcaePagerAdapter(this, getIntent().getStringExtra("images").split(","), sid));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
