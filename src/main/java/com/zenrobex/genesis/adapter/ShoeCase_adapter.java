/*
 * Binds a list of showcase entries to adapter-view rows, each showing a title and an image loaded
 * with Glide. Rows are recycled through a ViewHolder kept in the row's tag. Entries with category
 * "2" open Showcase_image_gallery with the matching string from images, after a write-storage
 * permission check. Entries with category "3" show a play button and open Video_player with the
 * entry's video id. The two lists are read at the same position, and the context also serves as
 * the Activity that receives the permission request.
 */
package com.zenrobex.genesis.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.Showcase_image_gallery;
import com.zenrobex.genesis.models.ShowCase_model;
import com.zenrobex.genesis.utils.Video_player;

import java.util.ArrayList;

public class ShoeCase_adapter extends BaseAdapter {
    Context con;
    ArrayList<ShowCase_model> ShowCase_data;
     ArrayList<String> images;
   static {
       // Runs once, when the class loads, so AppCompat can inflate vector drawables from resources
       // on older platform versions.
       AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
   }
    public ShoeCase_adapter(Context con, ArrayList<ShowCase_model> ShowCase_data, ArrayList<String> images) {

        this.con = con;
        this.ShowCase_data =ShowCase_data;
        this.images =images;

    }

    @Override
    public int getCount() {
        // The row count comes from ShowCase_data alone, so images needs at least as many entries;
        // a category "2" click reads images at the same position.
        return ShowCase_data.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView;
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // views are looked up once and stored in the tag; a recycled row reuses that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            rowView = LayoutInflater.from(con).inflate(R.layout.showcase_item, parent, false);
            holder.showcase_title = (TextView) rowView.findViewById(R.id.showcase_title);
            holder.showcase_image = (ImageView) rowView.findViewById(R.id.showcase_image);
            holder.video_button = (ImageView) rowView.findViewById(R.id.video_button);

            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (ViewHolder) rowView.getTag();
        }

        holder.showcase_title.setText(ShowCase_data.get(position).getShowCase_title());
        if (ShowCase_data.get(position).getCategory().equals("2")){
            // Visibility and the click listener are set on every bind because a recycled row may
            // last have shown the other category.
            holder.video_button.setVisibility(View.GONE);
            Glide.with(con).load(ShowCase_data.get(position).getShowCase_image()).fitCenter().into(holder.showcase_image);
            holder.showcase_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without the permission, the tap only sends the request; the gallery opens on
                    // a later tap once the permission is granted.
                    if (iswriteStorageAllowed()) {
                        con.startActivity(new Intent(con, Showcase_image_gallery.class).putExtra("images", images.get(position)).putExtra("title_head", "SHOWCASE").putExtra("title", ShowCase_data.get(position).getShowCase_title()));
                    } else {
                        requestStoragePermission();
                    }
                }
            });
        } else if (ShowCase_data.get(position).getCategory().equals("3")){
            holder.video_button.setVisibility(View.VISIBLE);

            Glide.with(con).load(ShowCase_data.get(position).getShowCase_image()).fitCenter().into(holder.showcase_image);
            holder.showcase_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The video id travels under the extra key "code".
                    con.startActivity(new Intent(con, Video_player.class).putExtra("code", ShowCase_data.get(position).getVideo_id()));
                }
            });
        }

        return rowView;
    }

    private boolean iswriteStorageAllowed() {
        int result = ContextCompat.checkSelfPermission(con, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //If permission is granted returning true
        return result == PackageManager.PERMISSION_GRANTED;

    }

    //Requesting permission
    private void requestStoragePermission() {

        // con is cast to Activity here, so the adapter must be built with an Activity context;
        // request code 0 identifies the result in that Activity's onRequestPermissionsResult.
        ActivityCompat.shouldShowRequestPermissionRationale((Activity) con, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        //And finally ask for the permission
        ActivityCompat.requestPermissions((Activity) con, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);

    }



    /**
     * Holds the views found once per inflated row, so rebinding a recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView showcase_title;
        TextView term;
        TextView status;
        ImageView showcase_image,video_button;
    }
}
