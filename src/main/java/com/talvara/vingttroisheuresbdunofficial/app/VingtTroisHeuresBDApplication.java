/*
 * On creation, hands off to Routes.onAppLaunch, which calls setupDatabase and then sets
 * currentEventSession. setupDatabase opens the "23hBD-DAO" database through UpgradeHelper and
 * stores a DaoSession built from it.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talvara.vingttroisheuresbdunofficial.app.database.UpgradeHelper;

import greendao.entity.DaoMaster;
import greendao.entity.DaoSession;
import greendao.entity.Session;

public class VingtTroisHeuresBDApplication extends Application {
	public DaoSession daoSession;
	public Session currentEventSession;

	@Override
	public void onCreate() {
		super.onCreate();

		Routes.onAppLaunch(this);
	}

	public void setupDatabase() {
		UpgradeHelper helper = new UpgradeHelper(this, "23hBD-DAO", null);
		SQLiteDatabase db = helper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		daoSession = daoMaster.newSession();
	}

	public static Session getCurrentEventSession(Context context) {
		// The cast works only when this class is the app's declared Application. The result is
		// null until onAppLaunch has set it.
		return ((VingtTroisHeuresBDApplication) context.getApplicationContext()).getCurrentEventSession();
	}

	public Session getCurrentEventSession() {
		return currentEventSession;
	}

	public void setCurrentEventSession(Session currentEventSession) {
		this.currentEventSession = currentEventSession;
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}
}
