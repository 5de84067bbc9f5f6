/*
 * Mutable string holder with a getter and a setter per field and no checks. HomeWorkTabsActivity
 * fills date, subject, title and description from each fetched assignment and groups instances by
 * getDate(). Homework_asign_child_list_adatpter reads subject, title and description back for
 * display.
 */
package com.zenrobex.genesis.home_work;

/**
 * One entry under a date: a calendar event (event name, date, bg_color) or an assignment (date,
 * subject, title, description).
 */
public class Child {

    /**
     * All six fields start null, and setters store whatever they get. An assignment built from the
     * reply leaves eventName and bg_color unset.
     */
    private String eventName, date, bg_color, subject, title, description;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
