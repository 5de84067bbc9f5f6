/*
 * Shows one showcase picture at full size, with a button that opens its comments. The picture URL
 * is taken from Parent_Showcase's static coverimagesarray at the "position" extra, so that list
 * must already hold an entry at that index when this screen opens. The "showcase" extra is passed
 * on unchanged to Comments.
 */
package com.zenrobex.genesis;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

/**
 * One Parent_Showcase post's picture (the "position" extra indexes its image list) and a button
 * to that post's comments (the "showcase" extra is the post's showcase id).
 */
public class FullScreenViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("SHOWCASE");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        // Without the extra, position 0 is used.
        int position = getIntent().getIntExtra("position", 0);
        Glide.with(this).load(Parent_Showcase.coverimagesarray.get(position)).fitCenter()
                .into((ImageView) findViewById(R.id.fullscreen_image));
        findViewById(R.id.fullscreen_comments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra is read from the launching intent at click time and forwarded under
                // the same key.
                startActivity(new Intent(FullScreenViewActivity.this, Comments.class)
                        .putExtra("showcase", getIntent().getStringExtra("showcase")));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
