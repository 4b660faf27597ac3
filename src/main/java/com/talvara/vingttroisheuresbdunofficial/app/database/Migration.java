package com.talvara.vingttroisheuresbdunofficial.app.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * Each update reports the version it targets and links to the update before it through
 * getPreviousMigration.
 */
public interface Migration
{
    /**
     * Apply this database update to a database.
     * @return the local version of the database once the update has been applied
     */
    int applyMigration(SQLiteDatabase db, int localVersion);
    
    int getTargetVersion();
    int getMigratedVersion();
    Migration getPreviousMigration();
}
