/*
 * Shows the YouTube embed page for the video id in the "code" extra inside a web view, under a
 * grey action bar whose up arrow acts like back. JavaScript is enabled for the embedded player.
 * The plain WebViewClient keeps page and link loads inside this view instead of handing them to a
 * browser app.
 */
package com.zenrobex.genesis.utils;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zenrobex.genesis.R;

/**
 * Plays a showcase video: the "code" extra is a YouTube video id, shown on its embed page.
 */
public class Video_player extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        ActionBar ab = getSupportActionBar();
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#C0C0C0")));
        ab.setTitle("SHOWCASE");
        ab.setHomeAsUpIndicator(R.drawable.ic_left_arrow);
        ab.setDisplayHomeAsUpEnabled(true);

        WebView wv = (WebView) findViewById(R.id.video_webview);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient());
        wv.setWebChromeClient(new WebChromeClient());
        // A missing extra is concatenated as the text "null", so the page requested ends in
        // /embed/null.
        wv.loadUrl("https://www.youtube.com/embed/" + getIntent().getStringExtra("code"));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
