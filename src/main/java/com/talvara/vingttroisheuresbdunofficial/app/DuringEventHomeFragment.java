/*
 * Shows the home screen while the event runs: a bold countdown to the event end, updated every
 * second by a CountDownTimer, and a list of the newest uploaded pages read from the database. Each
 * onStart subscribes to the EventBus, rebuilds the countdown and asks for a diff check, and onStop
 * undoes the first two. A diff task reports back through the progress listener methods. These swap
 * the refresh label for a loader and, on completion, reload the list, choose between list and
 * empty view and post DiffFinishedEvent. When the countdown ends, Routes decides the next screen.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDataTask;
import com.talvara.vingttroisheuresbdunofficial.app.application.fetchcomics.GetAuthorsDiffDataFromDevServer;
import com.talvara.vingttroisheuresbdunofficial.app.database.Dao;
import com.talvara.vingttroisheuresbdunofficial.app.reader.ComicActivity;
import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.Utils;

import de.greenrobot.event.EventBus;

import greendao.entity.Page;
import greendao.entity.PageDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DuringEventHomeFragment extends Fragment implements GetAuthorsDataTask.GetAuthorsProgressListener {
	/**
	 * Millisecond lengths of a day, hour, minute and second, used to split the remaining time into
	 * countdown fields.
	 */
	public static final int DAY_IN_MS = 86400000;
	public static final int HOUR_IN_MS = 3600000;
	public static final int MINUTE_IN_MS = 60000;
	public static final int SECOND_IN_MS = 1000;

	@InjectView(R.id.block_refresh) View refreshButton;
	@InjectView(R.id.refresh_doing) View refreshLoader;
	@InjectView(R.id.refresh_text) View refreshText;
	@InjectView(R.id.countdown) TextView countdownTextView;
	@InjectView(R.id.uploads_list) ListView recentUploadsList;
	@InjectView(R.id.no_recent_uploads) View noRecentUpload;
	/**
	 * Only one timer is kept: setupCountDownTimer cancels the previous one before replacing it,
	 * and onStop cancels the current one.
	 */
	private CountDownTimer mCountDownTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_during_home, container, false);
		ButterKnife.inject(this, v);

		countdownTextView.setTypeface(null, Typeface.BOLD);
		// Starts on the empty-state view; refreshUI switches to the list once the adapter has
		// rows.
		recentUploadsList.setVisibility(View.GONE);
		noRecentUpload.setVisibility(View.VISIBLE);
		refreshLoader.setVisibility(View.GONE);

		return v;
	}

	@Override
	public void onStart() {
		super.onStart();
		EventBus.getDefault().register(this);

		// Rebuilt from the current remaining time, so the countdown is right again after the
		// fragment was stopped for a while.
		setupCountDownTimer();

		GetAuthorsDiffDataFromDevServer.checkDiffIfNeeded(getContext(), this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
		// Always set here, because onStart created it.
		mCountDownTimer.cancel();
	}

	@OnClick(R.id.block_refresh)
	public void onRefreshBlockClicked(){
		// The label is hidden from onPreExecute until onPostExecute, so its visibility shows
		// whether a refresh is already running, and repeated taps start no second check.
		if(refreshText.getVisibility()==View.VISIBLE) {
			GetAuthorsDiffDataFromDevServer.checkDiff(getContext(), this);
		}
	}

	public void onEvent(InitialDataSetupService.SetupStatus event) {
		if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_START){

		}
		if(event.eventCode == InitialDataSetupService.SetupStatus.TASK_END){

		}
	}

	@Override
	public void onPreExecute() {
		refreshText.setVisibility(View.GONE);
		refreshLoader.setVisibility(View.VISIBLE);
	}

	@Override
	public void onProgressUpdate(GetAuthorsDataTask.ProgressStatus progressStatus) {

	}

	@Override
	public void onPostExecute(boolean result) {
		// A task can finish after the fragment has left its activity; getContext is then null and
		// the views are left alone.
		if(getActivity() == null) return;
		refreshText.setVisibility(View.VISIBLE);
		refreshLoader.setVisibility(View.GONE);

		if(DebugUtils.isDebugBuild()) {
			Toast.makeText(getContext(),"Refreshed", Toast.LENGTH_SHORT).show();
		}
		// The adapter is reloaded first because refreshUI decides visibility from the adapter's
		// row count.
		getRecentUploadAdapter().refresh();
		refreshUI();
		EventBus.getDefault().post(new DiffFinishedEvent());
	}

	protected long getRemainingTimeMs(){
		// Event end minus the current French time; negative once the end has passed.
		return Routes.getEventEndCalendar().getTimeInMillis() - Routes.getFrenchCalendar().getTimeInMillis();
	}

	private void setupCountDownTimer() {
		// Cancelling first stops a replaced timer from ticking alongside the new one, for example
		// after the debug tap below.
		if(mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}

		mCountDownTimer = new CountDownTimer(getRemainingTimeMs(), SECOND_IN_MS) {
			@Override
			public void onTick(long millisUntilFinished) {
				countdownTextView.setText(getFormattedCountdownText(millisUntilFinished));
			}

			@Override
			public void onFinish() {
				// end only just reached: wait a little before routing
				if(getRemainingTimeMs()>=-200) {
					countdownTextView.postDelayed(new Runnable() {
						@Override
						public void run() {
							Routes.whatDoIDoNow((ActionBarActivity) getActivity());
						}
					}, 300);
				} else {
					// Here the end is more than 200 ms in the past, so routing happens at once.
					Routes.whatDoIDoNow((ActionBarActivity) getActivity());
				}

			}
		};
		mCountDownTimer.start();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Sets the text immediately so the countdown is not blank until the timer's first tick.
		countdownTextView.setText(getFormattedCountdownText());
		// Debug builds only: a tap calls debugJumpToEventEnd and rebuilds the timer so it uses the
		// new remaining time; a long press calls debugJumpToEventStart and routes at once.
		if(DebugUtils.isDebugBuild()) {
			countdownTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DebugUtils.debugJumpToEventEnd(getContext());
					setupCountDownTimer();
				}
			});
			countdownTextView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					DebugUtils.debugJumpToEventStart(getContext());
					Routes.whatDoIDoNow((ActionBarActivity) getActivity());
					return true;
				}
			});
		}

		recentUploadsList.setAdapter(new RecentUploadAdapter(getContext()));
		recentUploadsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// id is the page's database id, supplied by RecentUploadAdapter.getItemId.
				Page p = Dao.getSession(getContext()).getPageDao().load(id);
				if(!p.getComic().isCompatible()){
					Toast.makeText(getContext(), getString(R.string.toast_turbomedia_not_supported), Toast.LENGTH_SHORT).show();
				}
				Intent readComicIntent = new Intent(getContext(), ComicActivity.class);
				// ComicActivity gets the comic id and the page number to open at.
				readComicIntent.putExtra("comicId", p.getComicId());
				readComicIntent.putExtra("goToPage", p.getNumber());
				getContext().startActivity(readComicIntent);
			}
		});

		// Must run after the adapter is set, since refreshUI reads its count.
		refreshUI();
	}

	private void refreshUI(){
		boolean hasRecentUploads = recentUploadsList.getAdapter().getCount() != 0;
		noRecentUpload.setVisibility((hasRecentUploads)?View.GONE:View.VISIBLE);
		recentUploadsList.setVisibility((hasRecentUploads)?View.VISIBLE:View.GONE);
	}

	private CharSequence getFormattedCountdownText() {
		return getFormattedCountdownText(getRemainingTimeMs());
	}

	/**
	 * Each unit is the whole remaining time divided by its length, and the modulo keeps only the
	 * part below the next unit. A unit appears only when its total is positive, but seconds always
	 * appear. For 90061000 ms the totals are days 1, hours 25, minutes 1501 and seconds 90061,
	 * giving "01j  01h01m01s". For 125000 ms only minutes 2 and seconds 125 are used, giving
	 * "02m05s".
	 */
	private CharSequence getFormattedCountdownText(long millisUntilFinished) {
		int seconds = (int) (millisUntilFinished / SECOND_IN_MS);
		int minutes = (int) (millisUntilFinished / MINUTE_IN_MS);
		int hours   = (int) (millisUntilFinished / HOUR_IN_MS);
		int days    = (int) (millisUntilFinished / DAY_IN_MS);

		String cdText = "";
		// Start and end index of each number in cdText, taken before the number is appended, so
		// only the digits and not the unit letters are enlarged.
		List<Pair<Integer,Integer>>toResize = new ArrayList<>();
		if(days > 0){
			String formattedDays = String.format("%02d",days);
			toResize.add (new Pair<>(cdText.length(), cdText.length()+formattedDays.length()));
			cdText +=  formattedDays + "j  ";
		}
		if(hours > 0){
			String formattedHours = String.format("%02d",hours%24);
			toResize.add (new Pair<>(cdText.length(), cdText.length()+formattedHours.length()));
			cdText +=  formattedHours + "h";
		}
		if(minutes > 0){
			String formattedMinutes = String.format("%02d",minutes % 60);
			toResize.add (new Pair<>(cdText.length(), cdText.length()+formattedMinutes.length()));
			cdText +=  formattedMinutes + "m";
		}
		String formattedSeconds = String.format("%02d", seconds % 60);
		toResize.add(new Pair<>(cdText.length(), cdText.length()+formattedSeconds.length()));
		cdText +=  formattedSeconds + "s";

		Spannable s = new SpannableString(cdText);
		for(Pair<Integer,Integer> range : toResize){
			// Each number is drawn at 2.6 times the base text size.
			s.setSpan(new RelativeSizeSpan(2.6f), range.first, range.second, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return s;
	}

	protected RecentUploadAdapter getRecentUploadAdapter(){
		return (RecentUploadAdapter)recentUploadsList.getAdapter();
	}

	/**
	 * Returns the hosting activity, which is null while the fragment is not attached.
	 */
	public Context getContext() {
		return getActivity();
	}

	/**
	 * Holds at most 15 pages that have an upload date, newest first, loaded in the constructor and
	 * again by refresh.
	 */
	public static class RecentUploadAdapter extends BaseAdapter {
		private List<Page> uploadsList;
		private Context context;

		public RecentUploadAdapter(Context context) {
			this.context = context;
			refreshData();
		}

		public void refreshData(){
			uploadsList = Dao.getSession(context).getPageDao().queryBuilder()
					.where(PageDao.Properties.UploadDate.isNotNull())
					.orderDesc(PageDao.Properties.UploadDate)
					.limit(15)
					.list();
		}

		public void refresh(){
			refreshData();
			// Makes the ListView redraw its rows from the list just reloaded.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Page p = uploadsList.get(position);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_recent_upload, parent, false);

			TextView upload_author  = (TextView)convertView.findViewById(R.id.upload_author);
			TextView upload_page    = (TextView)convertView.findViewById(R.id.upload_page_number);
			TextView upload_date    = (TextView)convertView.findViewById(R.id.upload_date);


			Utils.setFont(context, upload_author, upload_page, upload_date);

			upload_author.setText(p.getComic().getUser().getName());
			// Shown as page number over pages goal, for example (5/24).
			upload_page.setText("("+p.getNumber()+"/"+ p.getComic().getPagesGoal()+")");
			upload_date.setText(getUserFriendlyRecentDate(p.getUploadDate()));
			return convertView;
		}

		private String getUserFriendlyRecentDate(Date upload) {
			// Age of the upload against the current French time. Under an hour it is given in
			// minutes rounded to the nearest, so 90000 ms becomes 2; otherwise the upload's clock
			// time is shown.
			long diff = Routes.getFrenchCalendar().getTimeInMillis() -upload.getTime();
			if(diff < HOUR_IN_MS){//Il y a moins d'une heure
				return String.format(context.getString(R.string.x_minutes_ago), Math.round(diff/60000.0f));
			} else{
				//Affichage de la date tel que 13h04
				return new SimpleDateFormat("HH'h'mm").format(upload);
			}
		}

		@Override
		public int getCount() {
			return uploadsList.size();
		}

		@Override
		public Page getItem(int position) {
			return uploadsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The page's database id, which the list's click listener uses to load the page.
			return getItem(position).getId();
		}
	}

	/**
	 * Posted with no data after each finished diff refresh, so other subscribers can reload.
	 */
	public static class DiffFinishedEvent {}
}
