package com.galnolix.offlinebestquotes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the quotes table of quotesdb.db through DatabaseOpenHelper. One instance serves the
 * application that it was made for.
 */
public class DatabaseAccess {
    private static DatabaseAccess instance;
    private final Context context;
    private final SQLiteOpenHelper openHelper;
    private SQLiteDatabase database;

    private DatabaseAccess(Context context) {
        this.context = context;
        this.openHelper = new DatabaseOpenHelper(context);
    }

    public static DatabaseAccess getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new DatabaseAccess(application);
        }
        return instance;
    }

    public void open() {
        this.database = openHelper.getWritableDatabase();
    }

    public void close() {
        this.database.close();
    }

    /**
     * Returns the quote texts in the table's order; condition follows "SELECT quote FROM quotes"
     * and args are the values of its ? placeholders.
     */
    public List<String> getQuotes(String condition, String... args) {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT quote FROM quotes" + condition, args);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }
}
