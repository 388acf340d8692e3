/*
 * Opens the SQLite database quotesdb.db, which SQLiteAssetHelper supplies from the app's assets,
 * at version 1 with the default cursor factory.
 */
package com.galnolix.offlinebestquotes;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class DatabaseOpenHelper extends SQLiteAssetHelper {
    private static final String DATABASE_NAME = "quotesdb.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
