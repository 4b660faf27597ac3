/*
 * Helpers shared by the app tests: comic writes an author, a comic in the current session and its
 * pages straight into the database; shows looks for a visible text in a view tree; select drives
 * the options menu the way the action bar does; settle drains the main looper. The screen helpers
 * call settle so that posted work is done before assertions.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;

import greendao.entity.Comic;
import greendao.entity.DaoSession;
import greendao.entity.Page;
import greendao.entity.User;
import stubs.BackendStub;

/** Auteurs, BD et planches de la session courante, posés comme GetAuthorsDataFromDevServer les écrit. */
class Seed {

	/**
	 * pagesDone and the page files are independent: comic("Margaux Roux", 2, 5) records 5 pages
	 * done but creates no Page. The goal is always 24, and the files become Pages numbered from 1
	 * in the order given, with URLs under the stub backend's base URL plus "/pages/".
	 */
	static Comic comic(String name, int type, int pagesDone, String... pageFiles) throws IOException {
		Context context = RuntimeEnvironment.getApplication();
		DaoSession dao = Dao.getSession(context);
		User author = new User();
		// Every seeded author gets type 1, and starts neither followed nor marked as self.
		author.setType((short) 1);
		author.setName(name);
		author.setFollowing(false);
		author.setIsMe(false);
		dao.getUserDao().insert(author);

		Comic comic = new Comic();
		comic.setUser(author);
		comic.setSession(VingtTroisHeuresBDApplication.getCurrentEventSession(context));
		comic.setType((short) type);
		comic.setPagesDone(pagesDone);
		comic.setPagesGoal(24);
		comic.setReadCount(0);
		dao.getComicDao().insert(comic);

		for (int i = 0; i < pageFiles.length; i++) {
			Page page = new Page();
			page.setComic(comic);
			page.setUrl(BackendStub.shared().getBaseUrl() + "/pages/" + pageFiles[i]);
			page.setNumber(i + 1);
			page.setIsRead(false);
			dao.getPageDao().insert(page);
		}
		return comic;
	}

	/** Un texte affiché et visible à l'écran de l'activité. */
	static boolean shows(Activity activity, int text) {
		return shows(activity.getWindow().getDecorView(), activity.getString(text));
	}

	/**
	 * A depth-first search, stopped at the first match; a TextView counts only if its whole text
	 * equals the string and it is shown, so a hidden or partial match returns false.
	 */
	static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Comme la barre d'action : le menu est créé et préparé, puis l'entrée choisie ; renvoie l'entrée. */
	static MenuItem select(Activity activity, int itemId) {
		// A new MenuBuilder is made for each call, and onPrepareOptionsMenu runs on it, so the
		// returned item reflects the activity's current state; ReaderTest reads isVisible from it.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		MenuItem item = menu.findItem(itemId);
		activity.onOptionsItemSelected(item);
		settle();
		return item;
	}

	/** Exécute ce qui attend sur le fil principal (transactions de fragments, résultats de filtres). */
	static void settle() {
		// Twenty idle passes with 10 ms sleeps give background work time to post its results; the
		// last idle runs whatever was posted during the final sleep.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
