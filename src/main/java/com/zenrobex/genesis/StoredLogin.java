package com.zenrobex.genesis;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.Arrays;

/**
 * The login row that ParentLogin stores in the SchoolParent table, for the code written since.
 */
public class StoredLogin {

    /** The first row's values of these columns, each "" when nobody is stored. */
    public static String[] read(Context context, String... columns) {
        String[] values = new String[columns.length];
        Arrays.fill(values, "");
        try {
            SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getApplicationInfo().dataDir + "/databases/SchoolParent", null);
            Cursor c = db.rawQuery("select " + TextUtils.join(",", columns) + " from SchoolParent", null);
            if (c.moveToFirst())
                for (int i = 0; i < columns.length; i++)
                    values[i] = c.getString(i);
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return values;
    }
}
