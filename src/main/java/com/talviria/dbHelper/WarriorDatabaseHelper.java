package com.talviria.dbHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one sqlite database for WarriorSQLiteTools. Tables are created by WarriorSQLiteTools
 * with "create table IF NOT EXISTS", so there is nothing to create or migrate here.
 */
public class WarriorDatabaseHelper extends SQLiteOpenHelper {

    public WarriorDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
