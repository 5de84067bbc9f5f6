/*
 * Shows a list of calendar events in a RecyclerView, where each Event carries a Child whose event
 * name holds a description and a colour code and whose bg_color marks highlighted rows.
 * onCreateViewHolder inflates a row and onBindViewHolder reads the row's Child to set the text,
 * the marker drawable and the row colours. update and updateColor swap in a new context and event
 * list and redraw everything. updatecolor instead rewrites the current list in place, setting
 * bg_color from a date match, so a later bind picks up the highlight.
 */
package com.zenrobex.genesis.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.domain.Event;
import com.zenrobex.genesis.R;
import com.zenrobex.genesis.home_work.Child;

import java.util.List;

public class CalendarAdapter extends RecyclerView.Adapter<CalendarAdapter.MyViewHolder> {

    /**
     * Replaced wholesale by update and updateColor; its entries are replaced one by one by
     * updatecolor.
     */
    public List<Event> events;

    /**
     * Used in onBindViewHolder to load the marker drawables, so it is swapped along with the list
     * in update and updateColor.
     */
    Context context;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView desc;
        View eventColor;
        LinearLayout root;

        public MyViewHolder(View view) {
            super(view);
            desc = view.findViewById(R.id.event_description);
            eventColor = view.findViewById(R.id.event_color);
            root = view.findViewById(R.id.linear1);
        }
    }


    public CalendarAdapter(Context context, List<Event> events) {
        this.events = events;
        this.context = context;
    }

    @Override
    public void registerAdapterDataObserver(@NonNull RecyclerView.AdapterDataObserver observer) {
        super.registerAdapterDataObserver(observer);
        Log.e("data", "sdsdadsd");
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.calendar_event_list_item, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onViewRecycled(@NonNull MyViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // Event name is stored as "<description>,<color code>"
        Event event = events.get(position);
        // Every Event's data must be a Child; any other payload throws ClassCastException here.
        Child child = (Child) events.get(position).getData();
        // Text before the first comma, so "Exam,2" shows "Exam". A name with no comma leaves index
        // 1 out of range in the colour checks below, which throws ArrayIndexOutOfBoundsException.
        holder.desc.setText(child.getEventName().split(",")[0]);

        // Codes 1 to 4 pick the marker drawable. Any other code leaves eventColor's background as
        // it already was.
        if (child.getEventName().split(",")[1].equals("1")) {
            holder.eventColor.setBackground(context.getResources().getDrawable(R.drawable.event_shape_yellow));
        } else if (child.getEventName().split(",")[1].equals("2")) {
            holder.eventColor.setBackground(context.getResources().getDrawable(R.drawable.event_shape_red));

        } else if (child.getEventName().split(",")[1].equals("3")) {
            holder.eventColor.setBackground(context.getResources().getDrawable(R.drawable.event_shape_green));

        } else if (child.getEventName().split(",")[1].equals("4")) {
            holder.eventColor.setBackground(context.getResources().getDrawable(R.drawable.event_shape_blue));

        }

        // bg_color "2" marks an event on the date chosen through updatecolor. Such a row takes the
        // event's colour with white text; every other value gets a transparent row with dark text.
        if (child.getBg_color().equals("2")) {
            // The colour the Event was built with, which updatecolor keeps when it rebuilds the
            // Event.
            holder.root.setBackgroundColor(event.getColor());
            holder.desc.setTextColor(Color.WHITE);

        } else {
            holder.root.setBackgroundColor(Color.TRANSPARENT);
            holder.desc.setTextColor(Color.parseColor("#0f243f"));
        }

    }

    public void update(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
        notifyDataSetChanged();
    }

    public void updatecolor(int position, String date) {
        // For example, with date D, a Child dated D gets "2" and every other Child gets "1", so at
        // most the rows for D stay highlighted after the refresh.
        for (int i = 0; i < events.size(); i++) {

            Child child = (Child) events.get(i).getData();
            Log.e("getDate", child.getDate() + "sdsdadsd" + date);

            if (child.getDate().equals(date)) {
                child.setBg_color("2");

            } else {
                child.setBg_color("1");
            }
            // Entry i is replaced by a new Event with the same colour and time and the Child just
            // changed.
            Event event = new Event(events.get(i).getColor(), events.get(i).getTimeInMillis(), child);

            events.set(i, event);
        }
        // A single full refresh after the loop redraws every row with its new bg_color.
        notifyDataSetChanged();
    }

    public void updateColor(Context context, List<Event> events) {
        this.context = context;
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return events.size();
    }


}
