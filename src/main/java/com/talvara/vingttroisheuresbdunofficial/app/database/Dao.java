/*
 * Gives static access to the greenDAO session held by the application object, reached through the
 * context's application context.
 */
package com.talvara.vingttroisheuresbdunofficial.app.database;

import android.content.Context;

import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;

import greendao.entity.DaoSession;

public class Dao
{
    public static DaoSession getSession(Context context)
    {
        return ((VingtTroisHeuresBDApplication) context.getApplicationContext()).getDaoSession();
    }
}
