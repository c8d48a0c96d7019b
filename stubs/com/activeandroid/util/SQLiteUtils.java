// Stand-in for ActiveAndroid's SQLiteUtils (no registry serves ActiveAndroid).
package com.activeandroid.util;

import com.activeandroid.ActiveAndroid;

public final class SQLiteUtils {
    private SQLiteUtils() {}

    public static void execSql(String sql) {
        ActiveAndroid.getDatabase().execSQL(sql);
    }
}
