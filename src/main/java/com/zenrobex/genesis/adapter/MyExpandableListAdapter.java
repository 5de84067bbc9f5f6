/*
 * Backs an ExpandableListView with one group per Parent, whose header shows the Parent's date.
 * Each group has exactly one child, a grid that Homework_asign_child_list_adatpter fills with all
 * of that Parent's Child entries. Both group and child views are inflated fresh on every call and
 * ignore convertView. Ids equal positions, and hasStableIds reports them as stable.
 */
package com.zenrobex.genesis.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.zenrobex.genesis.ExpandableHeightGridView;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.home_work.Child;
import com.zenrobex.genesis.home_work.Homework_asign_child_list_adatpter;
import com.zenrobex.genesis.home_work.Parent;

import java.util.ArrayList;

public class MyExpandableListAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    Context context;
    ArrayList<Parent> data;


    public MyExpandableListAdapter(Context context, ArrayList<Parent> data) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.data = data;

    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole Child list of the group for any childPosition, matching the single
        // grid child.
        return data.get(groupPosition).getChild_data();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Always one child per group, because that one child view shows all of the group's entries
        // in a grid.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        Log.i("Parent", groupPosition + "=  getGroup ");
        return data.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public void notifyDataSetChanged() {
        // Refresh List rows
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isEmpty() {
        // A null data list counts as empty here, although getGroupCount would throw on it.
        return ((data == null) || data.isEmpty());
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Parent group = data.get(groupPosition);
        // A new header is inflated on each call instead of reusing convertView.
        View view = inflater.inflate(R.layout.p_homewrk_listitem, parent,
                false);

        // If the layout has no textViewName, the resulting exception is printed and the header
        // appears without a date.
        try {
            TextView textView = view
                    .findViewById(R.id.textViewName);
            textView.setText(group.getDate());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ArrayList<Child> child_data = data.get(groupPosition).getChild_data();

        // A fresh layout and a new grid adapter are built on every call, so the grid always shows
        // the current Child list of groupPosition.
        convertView = inflater.inflate(R.layout.child_main_layout_hw_assgn, parent, false);

        ExpandableHeightGridView gridview = convertView.findViewById(R.id.list);
        Homework_asign_child_list_adatpter adapter = new Homework_asign_child_list_adatpter(context,child_data);
        gridview.setAdapter(adapter);



        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public boolean areAllItemsEnabled() {
        return true;
    }
}
