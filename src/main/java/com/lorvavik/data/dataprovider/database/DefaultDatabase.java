package com.lorvavik.data.dataprovider.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The tables are made by DatabaseProvider on first use of each model class, so creating and
 * upgrading the file itself has nothing to do.
 */
public class DefaultDatabase extends SQLiteOpenHelper {

    public DefaultDatabase(Context context, String name, int version) {
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
