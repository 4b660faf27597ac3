/*
 * Grid variant restricted to authors that are cached or being cached; its read intent adds the
 * wasInCachedAuthorsList flag, and its empty view is a separate layout with no tap handler, so an
 * empty tab does not send the user to InitActivity.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;

import java.util.ArrayList;

public class CachedAuthorsGridFragment extends AuthorsGridFragment{

    protected ArrayList<Author> getAuthorsList(){
		return Author.getCachedOrCachingAuthors(getActivity());
	}

    @Override
    protected Intent getReadComicIntent(Author authorClickedOn){
		Intent intent = super.getReadComicIntent(authorClickedOn);
		intent.putExtra("wasInCachedAuthorsList", true);
		return intent;
	}

    @Override
    protected View getNoAuthorsView(){
		return LayoutInflater.from(getActivity()).inflate(R.layout.block_no_cached_authors, (ViewGroup)getView(), false);
	}
	
}
