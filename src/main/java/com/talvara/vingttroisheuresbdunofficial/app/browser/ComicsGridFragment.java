/*
 * Fragment showing the current event session's comics in a grid, with both the empty and the
 * incompatible filters always applied. onActivityCreated sizes the columns from the screen size
 * and spacing, then attaches a ComicGridAdapter and itself as click listener. While started it is
 * registered on EventBus and refreshes the adapter when initial data setup ends successfully. A
 * tap opens ComicActivity with the row id.
 */
package com.talvara.vingttroisheuresbdunofficial.app.browser;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talvara.vingttroisheuresbdunofficial.app.InitialDataSetupService;
import com.talvara.vingttroisheuresbdunofficial.app.R;
import com.talvara.vingttroisheuresbdunofficial.app.VingtTroisHeuresBDApplication;
import com.talvara.vingttroisheuresbdunofficial.app.adapter.ComicGridAdapter;
import com.talvara.vingttroisheuresbdunofficial.app.reader.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ComicsGridFragment extends Fragment implements AdapterView.OnItemClickListener {

    @InjectView(R.id.grid)
    GridView gridView;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_authors_grid, container, false);
        // Injection must follow inflation so gridView is set before onActivityCreated uses it.
        ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics metrics = getActivity().getResources().getDisplayMetrics();
        // Both sizes are the display's pixel dimensions, and minimumWidth is 110 dp converted to
        // pixels.
        float screenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        float screenHeight = getActivity().getWindow().getWindowManager().getDefaultDisplay().getHeight();
        float minimumWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, metrics);

        Log.v("ugo", "screenWidth: " + screenWidth);
        Log.v("ugo", "screenHeight: " + screenHeight);
        Log.v("ugo", "minimumWidth: " + minimumWidth);

        float columnsNumber = 1;

        // Largest column count keeping columns wide enough and big enough relative to the screen area.
        for(int i=1; screenWidth / i > minimumWidth && Math.pow(screenWidth / i, 2) * 20 > screenWidth * screenHeight; i++) {
            columnsNumber = i;
        }

        int lastTryNumber = (int) columnsNumber + 1;



        Log.v("ugo", "lastTryNumber: " + lastTryNumber);
        Log.v("ugo", "screenWidth / lastTryNumber: "+ (screenWidth / lastTryNumber)); 
        Log.v("ugo", "Math.pow(screenWidth / lastTryNumber, 2) * 20: " + Math.pow(screenWidth / lastTryNumber, 2) * 20);
        Log.v("ugo", "screenWidth * screenHeight: " + (screenWidth * screenHeight));


        float horizontalSpacing = getActivity().getResources().getDimension(R.dimen.grid_horizontal_spacing);
        Log.v("ugo", "horizontalSpacing: " + horizontalSpacing);

        // The gaps between columns are subtracted before dividing: with 3 columns and 24 px
        // spacing, (1080 − 48) / 3 = 344 px.
        int columnWidth = Math.round((screenWidth- (columnsNumber-1)*horizontalSpacing)/columnsNumber);

        gridView.setColumnWidth(columnWidth);
        gridView.setAdapter(new ComicGridAdapter(getContext(), VingtTroisHeuresBDApplication.getCurrentEventSession(getContext()), getFilters()));
        gridView.setOnItemClickListener(this);
	}

    /**
     * Called by EventBus only while registered, between onStart and onStop.
     */
    public void onEvent(InitialDataSetupService.SetupStatus event) {
        if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_START) {
        }
        
        // Database is ready to be used.
        if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_END
                && event.success) {
            ((ComicGridAdapter) gridView.getAdapter()).refresh();
        } 
    }
	

    @Override
    public void onStart() {
        super.onStart();
        // Register this class to wait for initial data setup event.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onStop() {
        // Unregister registration.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent readComicIntent = new Intent(getContext(), ComicActivity.class);
        // The id passed on is the adapter's row id for the tapped item.
        readComicIntent.putExtra("comicId", id);
        getContext().startActivity(readComicIntent);
	}


    /**
     * Unlike the list fragment, these filters ignore the preferences.
     */
    protected List<Short> getFilters() {
        List<Short> filters = new ArrayList<Short>();

        filters.add(ComicsListFilter.TYPE_EMPTY_COMICS);
        filters.add(ComicsListFilter.TYPE_INCOMPATIBLE_COMICS);

        return filters;
    }

    /**
     * Returns the hosting activity, so it is null while the fragment is detached.
     */
    public Context getContext(){
        return getActivity();
    }
}
