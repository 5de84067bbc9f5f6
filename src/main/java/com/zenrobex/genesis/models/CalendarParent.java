package com.zenrobex.genesis.models;

/**
 * Element type of Callendar_updated's list_data, which is only ever cleared.
 */
public class CalendarParent {
}
