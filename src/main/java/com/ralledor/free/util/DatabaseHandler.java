/*
 * A SQLite table of package names; the VPN service reads it through getAllItems and keeps those
 * apps out of the tunnel. The package name is the primary key and addItem ignores conflicts, so
 * adding the same name twice still leaves one row.
 */
package com.ralledor.free.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/** The package names of the apps excluded from the VPN. */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "excluded_apps";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_ITEMS = "items";
    private static final String KEY_PACKAGE = "package_name";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_ITEMS + " (" + KEY_PACKAGE + " TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and creates it again, which loses every excluded app. Raising
        // DATABASE_VERSION triggers this.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_ITEMS);
        onCreate(db);
    }

    public void addItem(String packageName) {
        ContentValues values = new ContentValues();
        values.put(KEY_PACKAGE, packageName);
        getWritableDatabase().insertWithOnConflict(TABLE_ITEMS, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteItem(String packageName) {
        // Deleting a name that is not stored changes nothing.
        getWritableDatabase().delete(TABLE_ITEMS, KEY_PACKAGE + " = ?", new String[]{packageName});
    }

    public List<String> getAllItems() {
        List<String> items = new ArrayList<>();
        // try-with-resources closes the cursor. An empty table gives an empty list, which is
        // mutable; the VPN service appends its own package name to it.
        try (Cursor cursor = getReadableDatabase().query(TABLE_ITEMS, new String[]{KEY_PACKAGE}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                items.add(cursor.getString(0));
            }
        }
        return items;
    }
}
