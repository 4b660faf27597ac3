/*
 * greenDAO open helper that treats every schema version change the same way, whatever oldVersion
 * and newVersion are.
 */
package com.talvara.vingttroisheuresbdunofficial.app.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import greendao.entity.DaoMaster;

/**
 * The first run creates every table (DaoMaster.OpenHelper.onCreate). An upgrade drops every table
 * and creates them again, so the stored data is lost.
 */
public class UpgradeHelper extends DaoMaster.OpenHelper
{
    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory)
    {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // The if-exists flag keeps a table missing from the old schema from stopping the upgrade.
        DaoMaster.dropAllTables(db, true);
        onCreate(db);
    }
}
