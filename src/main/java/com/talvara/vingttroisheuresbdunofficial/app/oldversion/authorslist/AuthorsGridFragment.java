/*
 * Shows authors in a grid instead of a list, reusing the parent fragment's selection, action mode,
 * refresh and empty-view handling. Its setupUI picks a column count from the screen size, sizes
 * each column to fill the width minus spacing, then wires the grid adapter and listeners the same
 * way the list does, and getAuthorsList narrows the source to authors that have a first page URL.
 */
package com.talvara.vingttroisheuresbdunofficial.app.oldversion.authorslist;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.oldversion.entity.Author;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import java.util.ArrayList;

public class AuthorsGridFragment extends AuthorsListFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		return inflater.inflate(R.layout.fragment_authors_grid, container, false);
	}

	protected void setupUI(){
		DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();

		float screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
		float screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();

		float minimumWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, displayMetrics);

		Log.v("ugo", "screenWidth: " + screenWidth);
		Log.v("ugo", "screenHeight: " + screenHeight);
		Log.v("ugo", "minimumWidth: " + minimumWidth);

		// Largest column count keeping columns wider than the minimum and cells big enough relative to the screen
		float result = 1;
		int i = 1;
		// Example: a 1080x1920 pixel screen at density 3 gives a minimum of 330 px; i=1 (1080),
		// i=2 (540) and i=3 (360) pass both tests, and i=4 gives 270, under 330, so result ends at
		// 3. If even i=1 fails, result stays 1.
		while(screenWidth/i > minimumWidth && Math.pow(screenWidth/i, 2)*20 > screenWidth*screenHeight){
			result = i;
			i++;
		}

		int lastTryNumber = (int) result + 1;
		Log.v("ugo", "lastTryNumber: " + lastTryNumber);
		Log.v("ugo", "screenWidth / lastTryNumber: " + (screenWidth/lastTryNumber));
		Log.v("ugo", "Math.pow(screenWidth / lastTryNumber, 2) * 20: " + (Math.pow(screenWidth/lastTryNumber, 2)*20));
		Log.v("ugo", "screenWidth * screenHeight: " + (screenWidth*screenHeight));
		
		GridView gridView = (GridView) getView().findViewById(android.R.id.list);

		float horizontalSpacing = getActivity().getResources().getDimension(R.dimen.grid_horizontal_spacing);
		Log.v("ugo", "horizontalSpacing: " + horizontalSpacing);
		// Splits the width left after the gaps between result columns; with 3 columns and a 24 px
		// spacing, (1080 - 2*24)/3 = 344 px.
		int columnWidth = Math.round((screenWidth - (result-1)*horizontalSpacing)/result);
		gridView.setColumnWidth(columnWidth);

		ArrayList<Author> allAuthors = getAuthorsList();
    	setAdapter(new AuthorGridAdapter(getActivity(), allAuthors));
        gridView.setAdapter(getAdapter());
    	gridView.setOnItemClickListener(this);
    	gridView.setOnItemLongClickListener(this);
		// Runs after the adapter is set because it reads the adapter's count.
		checkIfEmptyList();
	}
	
	protected ArrayList<Author> getAuthorsList(){
		return Author.getAllAuthorsWithFirstPageUrl(getActivity());
	}
}
