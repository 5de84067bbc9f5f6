/*
 * BaseAdapter over the Child list it is given, one inflated hw_assignment_item cell per entry with
 * three text views filled from that item. The list is held by reference, not copied, and getCount
 * reads its current size.
 */
package com.zenrobex.genesis.home_work;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenrobex.genesis.R;

import java.util.ArrayList;

/**
 * Grid cells of one date's assignments: subject, title and description.
 */
public class Homework_asign_child_list_adatpter extends BaseAdapter {

    Context context;
    ArrayList<Child> child_data;

    public Homework_asign_child_list_adatpter(Context context, ArrayList<Child> child_data) {
        this.context = context;
        this.child_data = child_data;
    }

    @Override
    public int getCount() {
        return child_data.size();
    }

    @Override
    public Object getItem(int position) {
        return child_data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids don't stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused when offered. All three texts are set again below, so a reused
        // cell never keeps an earlier item's text.
        View v = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.hw_assignment_item, parent, false);
        Child child = child_data.get(position);
        ((TextView) v.findViewById(R.id.assign_subject)).setText(child.getSubject());
        ((TextView) v.findViewById(R.id.assign_title)).setText(child.getTitle());
        ((TextView) v.findViewById(R.id.assign_desc)).setText(child.getDescription());
        return v;
    }
}
