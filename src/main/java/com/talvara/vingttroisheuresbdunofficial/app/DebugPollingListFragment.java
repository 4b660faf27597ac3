/*
 * Debug screen that lists the current event session's polling logs as timestamped entries. refresh
 * reloads the session's log list and rebuilds the list adapter. It runs once the activity is
 * created, and again on EventBus events received between onStart and onStop. Tapping the log area
 * writes the same entries to the debug log.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import de.greenrobot.event.EventBus;

import greendao.entity.PollingLog;
import greendao.entity.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class DebugPollingListFragment extends ListFragment {

    @InjectView(R.id.log_area) View logArea;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_debug_polling_list, container, false);
        ButterKnife.inject(this, view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        refresh();

        logArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Session currentSession = VingtTroisHeuresBDApplication.getCurrentEventSession(getContext());
                Log.d("dax", "LOGS\n");
                for (PollingLog pollingLog : currentSession.getPollingLogList()) {
                    Log.d("dax", new SimpleDateFormat("k:m:s").format(pollingLog.getDate()) + "\n" + pollingLog.getLog());
                }
            }
        });
    }

    /**
     * resetPollingLogList runs before reading, so the getPollingLogList calls that follow load the
     * entries again.
     */
    public void refresh() {
        Session currentSession = VingtTroisHeuresBDApplication.getCurrentEventSession(getContext());
        currentSession.resetPollingLogList();
        List<String> logsList = new ArrayList<String>();
        Log.d("dax", "currentSession.getPollingLogList().size() : " + currentSession.getPollingLogList().size());
        for (PollingLog pollingLog : currentSession.getPollingLogList()) {
            // The pattern k:m:s gives the hour as 1 to 24, with minutes and seconds unpadded, for
            // example 14:5:9.
            logsList.add(new SimpleDateFormat("k:m:s").format(pollingLog.getDate()) + "\n" + pollingLog.getLog());
        }

        // A new adapter is built on each refresh. Rows use item_debug_polling_log, with the text
        // placed in R.id.log.
        setListAdapter(new ArrayAdapter<String>(getContext(), R.layout.item_debug_polling_log, R.id.log, logsList));
    }

    /**
     * EventBus picks handlers by the onEvent name and parameter type; this one runs when an
     * UpdatedPollingLogsEvent is posted.
     */
    public void onEvent(DebugPollingListFragment.UpdatedPollingLogsEvent event) {
        refresh();
    }
    public void onEvent(GetDiffService.DiffTaskStatus event) {
        // Only TASK_END triggers a refresh. Other codes are ignored.
        if (event.eventCode == GetDiffService.DiffTaskStatus.TASK_END) {
            refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This pairs with onStop, so events are received only while the fragment is started.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public Context getContext() {
        return getActivity();
    }

    /**
     * Carries no data; posting it only triggers a refresh.
     */
    public static class UpdatedPollingLogsEvent {
    }
}
