/*
 * Pairs a date key with its Child list. There are no setters, and the list is kept as passed, so
 * later edits by the caller show through getChild_data.
 */
package com.zenrobex.genesis.home_work;

import java.util.ArrayList;

/**
 * One date's group of assignments.
 */
public class Parent {

    private String date;
    private ArrayList<Child> child_data;

    public Parent(String date, ArrayList<Child> child_data) {
        this.date = date;
        this.child_data = child_data;
    }

    public String getDate() {
        return date;
    }

    public ArrayList<Child> getChild_data() {
        return child_data;
    }
}
