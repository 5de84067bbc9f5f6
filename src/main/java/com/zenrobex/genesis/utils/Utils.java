/*
 * Declares an empty type with no fields or methods.
 */
package com.zenrobex.genesis.utils;

public class Utils {
}
