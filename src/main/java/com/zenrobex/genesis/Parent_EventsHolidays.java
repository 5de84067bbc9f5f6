package com.zenrobex.genesis;

import androidx.fragment.app.Fragment;

/**
 * Events and Holidays tabs: the Events and Holidays fragments in Parent_Notifications' tab host.
 */
public class Parent_EventsHolidays extends Parent_Notifications {

    public Parent_EventsHolidays() {
        title = "EVENTS & HOLIDAYS";
        firstTab = "Events";
        secondTab = "Holidays";
    }

    @Override
    Fragment tab(int position) {
        return position == 0 ? new Events() : new Holidays();
    }

    /** Back simply closes this screen. */
    @Override
    public void onBackPressed() {
        finish();
    }
}
