/*
 * Shows a countdown to the event start on the pre-event home page, together with rotating quotes.
 * A CountDownTimer created in onStart ticks once per second. Each tick rewrites the countdown
 * text, and every fourth second it swaps a new QuoteFragment into the quotes container; onStop
 * cancels the timer. When the timer finishes, Routes.whatDoIDoNow picks the next screen, waiting
 * briefly first if the clock still shows time left. Two buttons move the parent
 * BeforeEventFragment's pager, and debug builds add tap and long-press shortcuts on the countdown.
 */
package com.talvara.vingttroisheuresbdunofficial.app;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.talvara.vingttroisheuresbdunofficial.app.util.DebugUtils;
import com.talvara.vingttroisheuresbdunofficial.app.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BeforeEventHomeFragment extends Fragment {

    @InjectView(R.id.countdown)
    TextView countdownTextView;
    @InjectView(R.id.quotes_pager)
    FrameLayout quotesContainer;
    /**
     * Only one timer runs at a time, because setupCountDownTimer cancels this one before replacing
     * it.
     */
    private CountDownTimer mCountDownTimer;
    @InjectView(R.id.see_participants_list) View seeParticipantsList;
    @InjectView(R.id.countdown_header) TextView countdownHeader;

    /**
     * Millisecond units used to split the remaining time. DAY_IN_MS is 86,400,000, which still
     * fits in an int.
     */
    public static final int SECOND_IN_MS = 1000;
    public static final int MINUTE_IN_MS = 60 * SECOND_IN_MS;
    public static final int HOUR_IN_MS = 60 * MINUTE_IN_MS;
    public static final int DAY_IN_MS = 24 * HOUR_IN_MS;
    /**
     * Rotation counter, pre-incremented and then reduced modulo the quote count. With two or more
     * quotes, the first quote shown is at index 1, not 0.
     */
    private int currentQuote = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_before_home, container, false);
        ButterKnife.inject(this, view);

        countdownTextView.setTypeface(null, Typeface.BOLD);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        setupCountDownTimer();
    }

    protected long getRemainingTimeMs() {
        // The event start minus the current time from the French calendar, in ms. It goes negative
        // once the start has passed.
        return Routes.getEventStartCalendar().getTimeInMillis() - Routes.getFrenchCalendar().getTimeInMillis();
    }

    private void setupCountDownTimer() {
        // Cancel the previous count down timer
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        // Start a new one
        mCountDownTimer = new CountDownTimer(getRemainingTimeMs(), SECOND_IN_MS) {

            @Override
            public void onTick(long millisUntilFinished) {
                countdownTextView.setText(getFormattedCountdownText(millisUntilFinished));
                // Every 4 seconds, display another quote
                if (millisUntilFinished/SECOND_IN_MS % 4 == 0) {
                    // The check above truncates to whole seconds: 12,400 ms left gives 12 % 4 == 0
                    // and a swap, while 13,000 ms gives 1 and no swap. The counter wraps by the
                    // quote count, so with 5 quotes the indexes run 1, 2, 3, 4, 0.
                    final int position = ++currentQuote % getQuotes().size();
                    Fragment quote = QuoteFragment.newInstance(getQuotes().get(position));
                    // replace removes the previous quote fragment, so only one quote is attached
                    // to the container at a time.
                    getChildFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right_alpha, R.anim.slide_out_left_alpha)
                            .replace(R.id.quotes_pager, quote)
                            .commit();
                }

            }

            public void onFinish() {
                // The clock is read again at finish. If 200 ms or more remain, routing waits 300
                // ms; otherwise it runs at once.
                long remainingTimeMs = getRemainingTimeMs();
                Log.d("dax", "remainingTimeMs " + remainingTimeMs);
                if (remainingTimeMs >= 200) {
                    // Do not update the MainActivity fragment right away, keep the final counter a little bit more showing
                    countdownTextView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity() is cast to ActionBarActivity, so the hosting activity
                            // must be one. The result is also null if the fragment has been
                            // detached.
                            Routes.whatDoIDoNow((ActionBarActivity) getActivity());
                        }
                    }, 300);
                } else {
                    Routes.whatDoIDoNow((ActionBarActivity) getActivity());
                }
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Smooth-scrolls the parent pager to page 2. The parent fragment must be a
     * BeforeEventFragment, or the cast throws.
     */
    @OnClick(R.id.see_participants_list)
    public void onSeeParticipantsClick() {
        ((BeforeEventFragment)getParentFragment()).pager.setCurrentItem(2, true);
    }

    /**
     * Works like the handler above, but targets page 0.
     */
    @OnClick(R.id.about)
    public void onAboutClick() {
        ((BeforeEventFragment)getParentFragment()).pager.setCurrentItem(0, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the ticks while the fragment is not visible; onStart builds a fresh timer.
        mCountDownTimer.cancel();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fills the countdown from the clock right away, so the text is set before the first tick.
        countdownTextView.setText(getFormattedCountdownText());
        if (DebugUtils.isDebugBuild()) {
            // Simulate event start now
            countdownTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugUtils.debugJumpToEventStart(getContext());
                    // Restart count down now it is time to display the event
                    setupCountDownTimer();
                }
            });
            // Reset routes to their initial state on long click
            countdownTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    DebugUtils.debugResetRoutesToInitialState(getContext());
                    Routes.whatDoIDoNow((ActionBarActivity) getActivity());
                    return true;
                }
            });
        }

        // Initialize quotes pager with one fragment
        final int position = ++currentQuote % getQuotes().size();
        // Shares the counter with onTick, so later ticks continue the rotation from this quote.
        Fragment quote = QuoteFragment.newInstance(getQuotes().get(position));
        getChildFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right_alpha, R.anim.slide_out_left_alpha)
                .replace(R.id.quotes_pager, quote)
                .commit();
    }

    private CharSequence getFormattedCountdownText() {
        return getFormattedCountdownText(getRemainingTimeMs());
    }

    /**
     * Returns text such as "01j 01h01m01s" with only the digit groups enlarged.
     */
    private CharSequence getFormattedCountdownText(long millisUntilFinished) {
        long calendarRemaining = getRemainingTimeMs();
        Log.d("dax", "millisUntilFinished " + millisUntilFinished);
        Log.d("dax", "calendarRemaining " + calendarRemaining);
        // Each value is the whole count of its unit in the total; hours, minutes and seconds are
        // reduced modulo 24 or 60 when printed. For example, 90,061,000 ms gives 1 day, 25 hours,
        // 1501 minutes and 90061 seconds, which prints as "01j 01h01m01s".
        int secondsLeft = (int) (millisUntilFinished / SECOND_IN_MS);
        int minutesLeft = (int) (millisUntilFinished / MINUTE_IN_MS);
        int hoursLeft = (int) (millisUntilFinished / HOUR_IN_MS);
        int daysLeft = (int) (millisUntilFinished / DAY_IN_MS);
        String rawString = "";
        String numberString;
        List<Pair<Integer, Integer>> toResize = new ArrayList<Pair<Integer, Integer>>();

        // Concatenate string pieces, keep track of chars to resize
        if (daysLeft > 0) {
            // A unit appears only while at least one whole unit of it remains, so under an hour
            // the text starts at minutes. %02d pads to two digits, and days above 99 print in
            // full.
            numberString = String.format("%02d", daysLeft);
            // The range covers the digits only and is recorded before appending, so the suffix
            // letters keep the normal size.
            toResize.add(new Pair<Integer, Integer>(rawString.length(), rawString.length() + numberString.length()));
            rawString += numberString + "j ";
        }
        if (hoursLeft > 0) {
            numberString = String.format("%02d", hoursLeft % 24);
            toResize.add(new Pair<Integer, Integer>(rawString.length(), rawString.length() + numberString.length()));
            rawString += numberString + "h";
        }
        if (minutesLeft > 0) {
            numberString = String.format("%02d", minutesLeft % 60);
            toResize.add(new Pair<Integer, Integer>(rawString.length(), rawString.length() + numberString.length()));
            rawString += numberString + "m";
        }
        // Seconds are always added, so at 0 ms the text is "00s".
        numberString = String.format("%02d", secondsLeft % 60);
        toResize.add(new Pair<Integer, Integer>(rawString.length(), rawString.length() + numberString.length()));

        rawString += numberString + "s";
        Spannable countdownSpan = new SpannableString(rawString);

        // Apply different sizes
        for (Pair<Integer, Integer> spanChars : toResize) {
            // Every recorded digit range is drawn at 1.6 times the base text size.
            countdownSpan.setSpan(new RelativeSizeSpan(1.6f),
                            spanChars.first,
                            spanChars.second,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            );
        }

        return countdownSpan;
    }

    private List<String> getQuotes() {
        // This reloads the string array on every call, and getResources needs the fragment
        // attached to an activity.
        return Arrays.asList(getResources().getStringArray(R.array.quotes));
    }

    private static int getRandomInt(int min, int max) {
        return (int) (Math.random() * max) + min;
    }

    private String getRandomQuote() {
        return getQuotes().get(getRandomInt(0, getQuotes().size() - 1));
    }

    /**
     * Returns null while the fragment is not attached to an activity.
     */
    public Context getContext() {
        return getActivity();
    }

    /**
     * One quote. The support library refuses anonymous fragments, so the text comes in the arguments.
     */
    public static class QuoteFragment extends Fragment {
        /**
         * The text travels in the arguments Bundle, so it is still there when the fragment is
         * recreated.
         */
        static QuoteFragment newInstance(String text) {
            QuoteFragment fragment = new QuoteFragment();
            Bundle args = new Bundle();
            args.putString("quote", text);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_quote, container, false);
            TextView quote = (TextView) view.findViewById(R.id.quote);
            // The quote is substituted into the quote_format string resource.
            quote.setText(String.format(getResources().getString(R.string.quote_format), getArguments().getString("quote")));
            return view;
        }
    }

    private class QuotesPagerAdapter extends FragmentPagerAdapter {
        public QuotesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return new Fragment() {
                @Override
                public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                    View view = inflater.inflate(R.layout.fragment_quote, container, false);
                    TextView quote = (TextView) view.findViewById(R.id.quote);
                    quote.setText(String.format(getResources().getString(R.string.quote_format), getQuotes().get(position)));
                    return view;
                }
            };
        }

        @Override
        public int getCount() {
            return getQuotes().size();
        }
    }
}
