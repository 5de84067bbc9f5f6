package com.zenrobex.genesis;

/**
 * One holiday in full: the "holiday_id" extra, looked up through getholidays.php, the script the
 * holidays list used.
 */
public class Full_desc_holidays extends FulldescofEventsHolidays {

    public Full_desc_holidays() {
        heading = "HOLIDAY";
        script = "getholidays.php";
        listKey = "holidays";
        idKey = "holiday_id";
    }
}
