/*
 * Holds server PHP script names as static strings. Only some are final, so the others can be
 * reassigned at runtime.
 */
package com.zenrobex.genesis.utils;

public class Constants {

    public final static String _new_progress_Latest = "get-updated-exam-results.php";

    public final static String get_school_menu = "get-school-menu.php";
    // web service to GET Online Classes
    public static String _online_class_ = "parent_online_classes.php";
    // web service to GET Class Attendance
    public static String _online_classAttendance_ = "student_online_class_attendance.php";

    /**
     * Same script name as get_fee_details below, so both constants resolve to get-fee-details.php.
     */
    public static String standardFeeService = "get-fee-details.php";

    public final static String get_academic_years = "get-academic-years.php";

    public final static String get_showcase = "get-showcase.php";

    public final static String get_calendar_notifications = "get-calendar-notifications.php";

    public final static String get_fee_details = "get-fee-details.php";

    public final static String get_fee_detailsUpdated = "getFeeDetailsNew.php";





}
