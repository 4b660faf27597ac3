/*
 * Tests HomeActivity's two tabs, the "all" list and the on-device list, through the fragments the
 * activity attaches. Options menu items are selected through a freshly prepared RoboMenu, and the
 * looper is idled after every action so that lists, filters and cache changes reach the views. The
 * helpers find a tab's fragment by class, its AbsListView by android.R.id.list, and the names its
 * adapter holds. The second test runs with an empty database.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataFromAssetsTask;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.AuthorsListFragment;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.CachedAuthorsGridFragment;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.CachedAuthorsListFragment;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist.HomeActivity;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.host.ClockTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.util.concurrent.TimeUnit;

/** J14 : écran d'accueil de l'ancienne version (onglets, filtres, liste ou grille, sélection multiple). */
@RunWith(ClockTestRunner.class)
public class HomeActivityTest {

	@Test
	public void listsFiltersSwitchesViewAndCachesCheckedAuthors() throws Exception {
		// No synchronous executor is set here, so get() blocks up to 5 seconds for the background
		// load. A timeout fails the test with an exception.
		new GetAuthorsDataFromAssetsTask(RuntimeEnvironment.getApplication(), null).execute().get(5, TimeUnit.SECONDS);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		// Filtres par défaut : ni l'auteur vide ni le turbomedia
		assertEquals("Bastien Morel, Camille Petit, Zoe Leroy", names(fragment(home, false)));
		// Nothing is cached yet, so the on-device tab shows its empty view.
		assertEquals(View.VISIBLE, fragment(home, true).getView().findViewById(android.R.id.empty).getVisibility());
		// Toggling the turbomedia filter adds a fourth author to the "all" list.
		menu(home, R.id.action_filter_turbomedia);
		assertEquals("Bastien Morel, Camille Petit, Margaux Roux, Zoe Leroy", names(fragment(home, false)));

		menu(home, R.id.action_view_as_grid);
		AbsListView grid = list(fragment(home, false));
		assertTrue(grid instanceof GridView);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// The grid must have created views for all 4 authors, so all four fit in the
		// 400-pixel-wide layout.
		assertEquals(4, grid.getChildCount());
		menu(home, R.id.action_view_as_list);
		// The fragment is looked up again instead of reusing an earlier reference, so the checks
		// apply to whichever fragment is attached after the switch.
		AuthorsListFragment all = fragment(home, false);
		assertTrue(list(all) instanceof ListView);

		// Appui long sur Bastien, puis Zoe cochée, puis « mettre en cache »
		AbsListView list = list(all);
		// A long click on row 0 starts the selection mode. A normal click on row 3 then adds a
		// second author to the selection.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		list.getOnItemClickListener().onItemClick(list, list.getChildAt(3), 3, 0);
		// The cache action is invoked through the fragment's own action-mode callback, with the
		// item taken from that mode's menu.
		all.onActionItemClicked(all.getActionMode(), all.getActionMode().getMenu().findItem(R.id.action_cache));
		shadowOf(Looper.getMainLooper()).idle();

		// The checked rows 0 and 3 now appear in the on-device tab, and author 1 is in the queuing
		// state.
		assertEquals("Bastien Morel, Zoe Leroy", names(fragment(home, true)));
		assertEquals(Author.CACHE_STATUS_QUEUING, Author.findById(home, 1).getCacheStatus());
	}

	@Test
	public void withoutAuthorsOpensInit() {
		// With no authors loaded, HomeActivity starts InitActivity and finishes itself.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals(InitActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	/**
	 * The menu is rebuilt and prepared for each call, so the selected item reflects the current
	 * view mode and filters.
	 */
	private static void menu(HomeActivity home, int itemId) {
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		home.onPrepareOptionsMenu(menu);
		home.onOptionsItemSelected(menu.findItem(itemId));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** La page de l'onglet « toutes » (false) ou « sur l'appareil » (true). */
	private static AuthorsListFragment fragment(HomeActivity home, boolean cached) {
		for (Fragment f : home.getSupportFragmentManager().getFragments()) {
			// Fragments that are null or have no view are skipped, because only a displayed tab is
			// wanted. The list and grid variants both count as the on-device tab.
			if (f != null && f.getView() != null
					&& cached == (f instanceof CachedAuthorsListFragment || f instanceof CachedAuthorsGridFragment)) {
				return (AuthorsListFragment) f;
			}
		}
		// Throwing AssertionError makes a missing tab fail the test as an assertion failure.
		throw new AssertionError("onglet absent");
	}

	private static AbsListView list(AuthorsListFragment fragment) {
		return (AbsListView) fragment.getView().findViewById(android.R.id.list);
	}

	private static String names(AuthorsListFragment fragment) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < fragment.getAdapter().getCount(); i++) {
			// Names are read from the adapter, not from row views, so rows that are not laid out
			// are counted too. The result is comma separated.
			names.append(i == 0 ? "" : ", ").append(fragment.getAdapter().getItem(i).getName());
		}
		return names.toString();
	}
}
