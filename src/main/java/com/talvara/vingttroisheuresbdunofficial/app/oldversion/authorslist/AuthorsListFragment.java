/*
 * Lists all authors and turns the list into a multi-select contextual action mode on long press,
 * so the checked authors can be queued for offline caching or removed from the cache. setupUI, run
 * once the host activity exists, builds the adapter from getAuthorsList and shows either the list
 * or an empty view; subclasses swap the layout, adapter, data source, read intent and empty view
 * through these protected hooks. Each cache change, and each return from ComicActivity, is
 * reported to the host activity, which calls onAuthorsListChanged on the page fragments so they
 * reload their authors.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.InitActivity;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.OnAuthorsListChangedListener;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import java.util.ArrayList;

public class AuthorsListFragment extends Fragment implements AdapterView.OnItemLongClickListener, ActionMode.Callback, OnAuthorsListChangedListener, AdapterView.OnItemClickListener, AuthorAdapter.OnFiltersChangedListener {
	//  ATTRIBUTES
	private AuthorAdapter listAdapter;
	/**
	 * Non-null only while the contextual mode is active; isInActionMode tests this to decide what
	 * a tap does.
	 */
	private ActionMode actionMode;

	//  CONSTANTS
	public static final int REQUEST_CODE_READ_COMIC = 1;

	//  LIFECYCLE
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_authors_list, container, false);
	}

	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because setupUI needs both getView() and
		// getActivity() to be set.
		setupUI();
	}

	//  UI
	protected void setupUI(){
		ListView authorsListView = (ListView) getView().findViewById(android.R.id.list);
		Log.d("ugo", "onActivityCreated() called, authorsListView == null: " + (authorsListView == null));

		ArrayList<Author> allAuthors = getAuthorsList();
		
		setAdapter(new AuthorAdapter(getActivity(), allAuthors));
		authorsListView.setAdapter(getAdapter());
		authorsListView.setOnItemClickListener(this);
		authorsListView.setOnItemLongClickListener(this);
		checkIfEmptyList();
	}
	
	protected void checkIfEmptyList(){
		ViewGroup emptyViewContainer = (ViewGroup) getView().findViewById(android.R.id.empty);
		if(getAdapter().getCount() == 0){
			// The no-authors view is added only once, so repeated refreshes don't stack copies
			// inside the container.
			if(emptyViewContainer.getChildCount() == 0){
				emptyViewContainer.addView(getNoAuthorsView());
			}
			emptyViewContainer.setVisibility(View.VISIBLE);
			getView().findViewById(android.R.id.list).setVisibility(View.INVISIBLE);
		}
		else{
			getView().findViewById(android.R.id.list).setVisibility(View.VISIBLE);
			emptyViewContainer.setVisibility(View.INVISIBLE);
		}		
	}
	
	protected View getNoAuthorsView(){
		// Tapping this view opens InitActivity and finishes the host activity.
		View noAuthorsView = LayoutInflater.from(getActivity()).inflate(R.layout.block_no_authors, (ViewGroup)getView(), false);
		noAuthorsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InitActivity.class));
				getActivity().finish();
			}
		});
		return noAuthorsView;
	}
	
	//  NAVIGATION
	/**
	 * Returns the Intent used to start ComicActivity when a item (in list or grid view) is tapped.
	 * @param authorClickedOn Author
	 * @return Intent
	 */
	protected Intent getReadComicIntent(Author authorClickedOn){
		Intent intent = new Intent(getActivity(), ComicActivity.class);
		intent.putExtra("authorId", authorClickedOn.getId());
		return intent;
	}

	//  EVENT - BECOME CONTEXTUAL
	public boolean onItemLongClick(AdapterView<?> parent, View item, int position, long id) {
		// Starting the mode calls onCreateActionMode, which stores the mode before toggleCheckItem
		// uses it; a long press during the mode, or in a host that is not an ActionBarActivity,
		// does nothing but is still consumed.
		if(!isInActionMode() && getActivity() instanceof ActionBarActivity){
			((ActionBarActivity) getActivity()).startSupportActionMode(this);
			toggleCheckItem(position, item);
		}
		return true;
	}

	protected void toggleCheckItem(int position, View item){
		// The adapter reports whether no item is left checked; the mode then ends, otherwise
		// invalidate reruns onPrepareActionMode to update the menu.
		boolean zeroCheckedItemLeft = getAdapter().toggleCheckItem(position);
		getAdapter().setViewFromAuthor(item, position);
		if(zeroCheckedItemLeft){
			getActionMode().finish();
		} else{
			getActionMode().invalidate();
		}
	}

	//  EVENT - RESULT READ COMIC ACTIVITY
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ugo", "onActivityResult()");
		if(requestCode == REQUEST_CODE_READ_COMIC){
			Log.d("ugo", "onActivityResult() REQUEST_CODE_READ_COMIC");
			notifyActivityAuthorsListChanged();
		}
	}

	//  DATA
	protected ArrayList<Author> getAuthorsList(){
		return Author.getAllAuthors(getActivity());
	}
	
	//  CONTEXTUAL MENU
	public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
		setActionMode(actionMode);
		actionMode.getMenuInflater().inflate(R.menu.home_contextual, menu);
		return true;
	}

	public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
		// Cache shows only when no checked author is cached or caching, uncache only when all are;
		// a mixed selection, say one cached and one not, sets both flags and hides both items.
		boolean foundCachedAuthor = false;
		boolean foundNonCachedAuthor = false;
		
		for(Author author : getAdapter().getCheckedAuthors()){
			if(author.isCachedOrCaching()){
				foundCachedAuthor = true;
			} else{
				foundNonCachedAuthor = true;
			}
		}
		
		menu.findItem(R.id.action_cache).setVisible(!foundCachedAuthor);
		menu.findItem(R.id.action_uncache).setVisible(!foundNonCachedAuthor);
		
		return true;
	}

	public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {

		switch(item.getItemId()){
		case R.id.action_cache:
			// The loops run before finish(), because ending the mode clears the checked items in
			// onDestroyActionMode.
			for(Author author : getAdapter().getCheckedAuthors()){
				author.addToOfflineCachingQueue(getActivity(), Author.CACHE_TYPE_MANUAL);
			}
			actionMode.finish();
			notifyActivityAuthorsListChanged();
			return true;
		case R.id.action_uncache:
			for(Author author : getAdapter().getCheckedAuthors()){
				author.deleteFromCache(getActivity());
			}
			actionMode.finish();
			notifyActivityAuthorsListChanged();
			return true;
		default: 
			return false;
		}
	}

	public void onDestroyActionMode(ActionMode actionMode) {
		setActionMode(null);
		// Clearing and notifying redraws every item unchecked, whether the mode ended through an
		// action, the back button or unchecking the last item.
		getAdapter().clearCheckedItems();
		getAdapter().notifyDataSetChanged();
	}

	//  EVENT - GESTURE LIST/GRID
	protected boolean isInActionMode() {
		return getActionMode() != null;
	}
	
	//  UI ACTION
	protected void notifyActivityAuthorsListChanged(){
		// Goes through the host so every page of the pager refreshes, not only this fragment; in a
		// host without this listener nothing refreshes.
		if(getActivity() instanceof OnAuthorsListChangedListener){
			((OnAuthorsListChangedListener) getActivity()).onAuthorsListChanged();
		}
	}

	public void onAuthorsListChanged(){
		// Reloads through getAuthorsList, so each subclass refetches its own source, then rechecks
		// whether the empty view is needed.
		getAdapter().updateAuthorsList(getAuthorsList());
		getAdapter().notifyDataSetChanged();
		checkIfEmptyList();
	}

	public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
		if(isInActionMode()){
			toggleCheckItem(position, item);
		} else{
			// The request code lets onActivityResult refresh the lists when ComicActivity returns.
			startActivityForResult(getReadComicIntent(getAdapter().getItem(position)), REQUEST_CODE_READ_COMIC);
		}
	}

	public void onFiltersChanged() {
		getAdapter().refreshFilters();
		getAdapter().notifyDataSetChanged();
	}
	
	//  GETTERS
	public ActionMode getActionMode() {
		return actionMode;
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public AuthorAdapter getAdapter() {
		return listAdapter;
	}

	public void setAdapter(AuthorAdapter listAdapter) {
		this.listAdapter = listAdapter;
	}
}
