/*
 * List counterpart of the cached grid: it shows only cached or caching authors, marks the
 * ComicActivity intent with wasInCachedAuthorsList, and replaces the empty view with one that has
 * no click listener.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;

import java.util.ArrayList;

public class CachedAuthorsListFragment extends AuthorsListFragment{
    
	protected ArrayList<Author> getAuthorsList(){
		return Author.getCachedOrCachingAuthors(getActivity());
	}
	
	protected Intent getReadComicIntent(Author authorClickedOn){
		Intent intent = super.getReadComicIntent(authorClickedOn);
		intent.putExtra("wasInCachedAuthorsList", true);
		return intent;
	}
	
	protected View getNoAuthorsView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.block_no_cached_authors, (ViewGroup)getView(), false);
	}
}
