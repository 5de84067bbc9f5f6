/*
 * Holds one online class as plain strings, each with a getter and a setter. Nothing is parsed or
 * checked, so dates, times, availability and the link keep whatever form they were set in.
 */
package com.zenrobex.genesis.OnlineClasses;

/**
 * One online class as parent_online_classes.php lists it; link is the URL the join button opens.
 */
public class Online_classes_model {

    /**
     * All nine start null until set; the start_time and end_time accessors keep the field names as
     * they are, as in getstart_time and setend_time.
     */
    private String subject, date, start_time, end_time, details_id, online_class_id, availability, link, teacher_name;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    /**
     * Returns the start time text exactly as it was set.
     */
    public String getstart_time() {
        return start_time;
    }

    public void setstart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getend_time() {
        return end_time;
    }

    public void setend_time(String end_time) {
        this.end_time = end_time;
    }

    public String getDetails_id() {
        return details_id;
    }

    public void setDetails_id(String details_id) {
        this.details_id = details_id;
    }

    public String getOnline_class_id() {
        return online_class_id;
    }

    public void setOnline_class_id(String online_class_id) {
        this.online_class_id = online_class_id;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    /**
     * Returns the link exactly as set, or null if setLink was never called.
     */
    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }
}
