package com.zenrobex.genesis;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The mer_txn ids of payments still pending, which the fee screens keep under "mer_txns" as the
 * list's toString(), for example "[id1, id2]".
 */
public class PendingTxns {

    /** The stored ids, none when nothing is stored. */
    public static List<String> read(SharedPreferences prefs) {
        String saved = prefs.getString("mer_txns", "");
        List<String> ids = new ArrayList<>();
        if (saved.length() > 2) ids.addAll(Arrays.asList(saved.substring(1, saved.length() - 1).split(", ")));
        return ids;
    }
}
