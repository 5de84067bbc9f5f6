/*
 * Pages through an array of image file names and shows each one in a zoomable PhotoView loaded by
 * Glide. A page's URL is the Image_url string resource, then sid, a slash and the file name. For
 * example, sid "12" with images {"a.jpg","b.jpg"} gives page 1 the URL Image_url + "12/b.jpg".
 * Pages are added to the container when created and removed when the pager destroys them.
 */
package com.zenrobex.genesis.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.zenrobex.genesis.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowcaePagerAdapter extends PagerAdapter {
    Context  mContext;
    LayoutInflater mLayoutInflater;
    String sid;
    HashMap<Integer, String> res;
    String[] images;
    ArrayList<String> mResources;

    public ShowcaePagerAdapter(Context context, String[] images, String sid){
        mContext=context;
        mLayoutInflater=(LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.images =images;
        this.sid=sid;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // The page object is the inflated view itself, so an identity check matches it. This cast
        // and the one in destroyItem require pager_item's root to be a RelativeLayout.
        return view == ((RelativeLayout) o);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int i) {
        View itemView = mLayoutInflater.inflate(R.layout.pager_item,container,false);
        PhotoView imageView = (PhotoView) itemView.findViewById(R.id.imageView);

        Glide.with(mContext).load(mContext.getResources().getString(R.string.Image_url)+sid+"/"+images[i]).fitCenter().into(imageView);
        // Inflate was called with attachToRoot false, so the view has to be attached to the pager
        // here.
        container.addView(itemView);
        
        return itemView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((RelativeLayout) object);
    }
}
