// Stand-in for ActiveAndroid (no registry serves it): opens the SQLite database that the
// manifest's meta-data names (AA_DB_NAME, AA_DB_VERSION) and creates a table for each model class
// that AA_MODELS lists, over Android's own SQLite.
package com.activeandroid;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

public final class ActiveAndroid {
    private static Application sApplication;
    private static SQLiteDatabase sDatabase;

    private ActiveAndroid() {}

    public static synchronized void initialize(final Application application) {
        if (application == sApplication) {
            return;
        }
        final Bundle meta;
        try {
            meta = application.getPackageManager().getApplicationInfo(application.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        int version = Integer.parseInt(String.valueOf(meta.get("AA_DB_VERSION")));
        SQLiteOpenHelper helper = new SQLiteOpenHelper(application, String.valueOf(meta.get("AA_DB_NAME")), null, version) {
            @Override
            public void onConfigure(SQLiteDatabase db) {
                db.setForeignKeyConstraintsEnabled(true);
            }

            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String model : String.valueOf(meta.get("AA_MODELS")).split(",")) {
                    try {
                        db.execSQL(Model.createTableSql(Class.forName(model.trim())));
                    } catch (ClassNotFoundException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        if (sDatabase != null) {
            sDatabase.close();
        }
        sDatabase = helper.getWritableDatabase();
        sApplication = application;
        clearCache();
    }

    /**
     * Drops the objects held for stored rows, so the next loads make new ones.
     */
    public static void clearCache() {
        Model.sCache.clear();
    }

    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }
}
