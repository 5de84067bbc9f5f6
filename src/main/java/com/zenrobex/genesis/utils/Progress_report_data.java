/*
 * Plain holder for one subject's row in a progress report: the subject name plus average, topper
 * and scored marks. All values are kept as strings, with paired getters and setters and no
 * validation or conversion.
 */
package com.zenrobex.genesis.utils;

public class Progress_report_data {

    /**
     * Each field stays null until its setter is called.
     */
    private String sub_name;
    private String avg_marks;
    private String topper_marks;
    private String scored_marks;

    public String getSub_name() {

        return sub_name;
    }

    public void setSub_name(String sub_name) {

        this.sub_name = sub_name;
    }

    public String getAvg_marks() {

        return avg_marks;
    }

    public void setAvg_marks(String avg_marks) {

        this.avg_marks = avg_marks;
    }

    public String getTopper_marks() {

        return topper_marks;
    }

    public void setTopper_marks(String topper_marks) {

        this.topper_marks = topper_marks;
    }

    public String getScored_marks() {

        return scored_marks;
    }

    public void setScored_marks(String scored_marks) {

        this.scored_marks = scored_marks;
    }
}
