/*
 * Hosts two author pages, all authors and those on the device, in a ViewPager tied to two action
 * bar tabs, shown as grids or lists according to a stored preference. Cache progress broadcasts,
 * filter toggles and list changes reported by the fragments all fan out to whichever page
 * fragments currently exist. Switching between grid and list replaces the pager adapter, and with
 * it both page fragments, while keeping the selected page. Creation also starts CacheService.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.CacheService;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.InitActivity;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.OnAuthorsListChangedListener;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;
import com.talvara.vingttroisheuresbdunofficial.app.util.PreferencesUtils;

public class HomeActivity extends ActionBarActivity implements ActionBar.TabListener, ViewPager.OnPageChangeListener, OnAuthorsListChangedListener, AuthorAdapter.OnFiltersChangedListener {
	//  ATTRIBUTES
	private ViewPager viewPager;
	/**
	 * Registered in onStart and unregistered in onStop, so caching progress refreshes the pages
	 * only while the activity is visible.
	 */
	private BroadcastReceiver cachingProgressReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			HomeActivity.this.onAuthorsListChanged();
		}
	};

	//  LIFECYCLE
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no authors stored, control passes to InitActivity and returns before
		// setContentView, so viewPager and the tabs are never set up.
		if(Author.isAuthorsListEmpty(this)){
			Log.d("ugo", "no author found, redirecting");
			startActivity(new Intent(this, InitActivity.class));
			finish();
			return;
		}
		setContentView(R.layout.activity_home);

		viewPager = (ViewPager) findViewById(R.id.pager);
		resetAdapter();
		viewPager.setOnPageChangeListener(this);
		
		getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Tabs are added in pager order, so tab positions 0 and 1 match the adapter positions;
		// onTabSelected and onPageSelected keep the two in step.
		ActionBar.Tab tabAll = getSupportActionBar().newTab();
		tabAll.setText("Toutes BD");
		tabAll.setTabListener(this);
		getSupportActionBar().addTab(tabAll);
		ActionBar.Tab tabCached = getSupportActionBar().newTab();
		tabCached.setText("Sur l'appareil");
		tabCached.setTabListener(this);
		getSupportActionBar().addTab(tabCached);

		startService(new Intent(this, CacheService.class));
	}
	
	private void resetAdapter(){
		// Each call builds a new adapter, so the existing page fragments are replaced by ones in
		// the chosen style.
		viewPager.setAdapter(PreferencesUtils.isDisplayAsGrid(this)? new AuthorsGridPagerAdapter(getSupportFragmentManager()) : new AuthorsListPagerAdapter(getSupportFragmentManager()));
	}
	
	//  EVENTS
	public void onAuthorsListChanged(){
		AuthorsPagerAdapter adapter = (AuthorsPagerAdapter) viewPager.getAdapter();
		if(adapter != null){
			for(int i=0; i < adapter.getCount(); i++){
				// getFragment returns null for a page not currently instantiated, and instanceof
				// is false for null, so such pages are skipped; they fetch fresh data in setupUI
				// when created.
				if(adapter.getFragment(i) instanceof OnAuthorsListChangedListener){
					((OnAuthorsListChangedListener) adapter.getFragment(i)).onAuthorsListChanged();
				}
			}
		}
	}

	public void onFiltersChanged() {
		AuthorsPagerAdapter adapter = (AuthorsPagerAdapter) viewPager.getAdapter();
		if(adapter != null){
			for(int i=0; i < adapter.getCount(); i++){
				if(adapter.getFragment(i) instanceof AuthorAdapter.OnFiltersChangedListener){
					((AuthorAdapter.OnFiltersChangedListener) adapter.getFragment(i)).onFiltersChanged();
				}
			}
		}
	}
	
	//  UI - OPTION MENU
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.home, menu);
		return true;
	}

	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Menu state is rebuilt from the preferences; exactly one of the grid and list items is
		// visible, offering the style not in use.
		menu.findItem(R.id.action_filter_empty).setChecked(PreferencesUtils.isEmptyAuthorsFiltered(this));
		menu.findItem(R.id.action_filter_turbomedia).setChecked(PreferencesUtils.isTurbomediaAuthorsFiltered(this));
		menu.findItem(R.id.action_view_as_grid).setVisible(!PreferencesUtils.isDisplayAsGrid(this));
		menu.findItem(R.id.action_view_as_list).setVisible(PreferencesUtils.isDisplayAsGrid(this));
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		int id = item.getItemId();
		switch(id){
			case R.id.action_filter_empty:
			case R.id.action_filter_turbomedia:
				// The item's check mark is not flipped automatically, so it is toggled here and
				// the new state is saved to the matching filter preference before the pages
				// refilter.
				item.setChecked(!item.isChecked());
				boolean isFilterActive = item.isChecked();
				if(id == R.id.action_filter_empty) PreferencesUtils.setEmptyAuthorsFiltered(this, isFilterActive);
				if(id == R.id.action_filter_turbomedia) PreferencesUtils.setTurbomediaAuthorsFiltered(this, isFilterActive);
				onFiltersChanged();
				break;
			case R.id.action_view_as_grid:
			case R.id.action_view_as_list:
				PreferencesUtils.setDisplayAsGrid(this, id == R.id.action_view_as_grid);
				// Invalidating makes onPrepareOptionsMenu swap which view-style item is visible.
				supportInvalidateOptionsMenu();
				
				// Replacing the adapter can move the pager, so the page index is saved and
				// restored; switching style while on the on-device tab reopens that tab.
				int currentItem = viewPager.getCurrentItem();
				resetAdapter();
				viewPager.setCurrentItem(currentItem);
				
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}
	
	//  SERVICE - CACHING
	protected void onStart() {
		super.onStart();
		registerReceiver(cachingProgressReceiver, new IntentFilter(Author.INTENT_ACTION_CACHING_PROGRESS));
	}

	protected void onStop() {
		super.onStop();
		unregisterReceiver(cachingProgressReceiver);
	}
	
	//  VIEW PAGER
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	public void onPageSelected(int position) {
		// Keeps the selected tab in step when the user swipes between pages.
		getSupportActionBar().setSelectedNavigationItem(position);
	}

	public void onPageScrollStateChanged(int state) {}
	
	//  ACTION BAR TAB	
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction transaction) {
		viewPager.setCurrentItem(tab.getPosition());
	}

	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {}
	
	//  ADAPTER
	private abstract class AuthorsPagerAdapter extends FragmentStatePagerAdapter{
		/**
		 * FragmentStatePagerAdapter does not expose its fragments, so live ones are tracked here
		 * by position, added in instantiateItem and removed in destroyItem.
		 */
		private SparseArray<Fragment> fragments = new SparseArray<Fragment>();

		public AuthorsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// The superclass may return a fragment restored from saved state instead of a new one
			// from getItem, so recording here covers both cases.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.put(position, fragment);
			return fragment;
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		public Fragment getFragment(final int position) {
			return fragments.get(position);
		}
	}
	
	private class AuthorsGridPagerAdapter extends AuthorsPagerAdapter {
		public AuthorsGridPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Position 0 is all authors and 1 the cached ones; any other position yields null, which a
		 * getCount of 2 keeps from being requested.
		 */
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position){
				case 0:
					fragment = new AuthorsGridFragment();
					break;
				case 1:
					fragment = new CachedAuthorsGridFragment();
					break;
			}
			return fragment;
		}

		public int getCount() {
			return 2;
		}
	}
	
	private class AuthorsListPagerAdapter extends AuthorsPagerAdapter{
		public AuthorsListPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position){
				case 0:
					fragment = new AuthorsListFragment();
					break;
				case 1:
					fragment = new CachedAuthorsListFragment();
					break;
			}
			return fragment;
		}

		public int getCount() {
			return 2;
		}
	}

}
