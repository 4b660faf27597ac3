/*
 * Reads and writes app settings in the default SharedPreferences, each setting under its own
 * string key with a paired default. Every setter goes through PrefHelper, which wraps the single
 * put in an EditorSetter callback and passes it to SharedPreferenceHelper.commit. That method
 * opens an editor, lets the callback apply the put, and commits synchronously. Getters read the
 * same default preferences directly and fall back to the paired default constant, so a value
 * written by a setter is what the matching getter returns. getAuthorsFilters gathers both author
 * filters into one map.
 */
package com.talvara.vingttroisheuresbdunofficial.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;

 /**
  * A class containing preferences labels and methods to access them.
  */
public class PreferencesUtils {

    /**
     * Key for the saved debug time offset; the default of 0 means no shift.
     */
    public static final String PREFS_DEBUG_ADVANCE_TIME_LABEL = "debug_advance_time";
    public static final long PREFS_DEBUG_ADVANCE_TIME_DEFAULT = 0l;

    public static final String PREFS_HAS_SEEN_THEME_LABEL = "has_seen_theme";
    public static final boolean PREFS_HAS_SEEN_THEME_DEFAULT = false;

    public static final String PREFS_HAS_SEEN_TUTORIAL_LABEL = "has_seen_tutorial";
    public static final boolean PREFS_HAS_SEEN_TUTORIAL_DEFAULT = false;

    public static final String PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_LABEL = "has_been_told_about_following";
    public static final boolean PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_DEFAULT = false;

    public static final String PREFS_HAS_BEEN_TOLD_ABOUT_GRID_LABEL = "has_been_told_about_grid";
    public static final boolean PREFS_HAS_BEEN_TOLD_ABOUT_GRID_DEFAULT = false;

    public static final String PREFS_HAS_CHOSEN_IF_PARTICIPANT_LABEL = "has_chosen_if_participant";
    public static final boolean PREFS_HAS_CHOSEN_IF_PARTICIPANT_DEFAULT = false;

    public static final String PREFS_IS_PARTICIPANT_LABEL = "is_participant";
    public static final boolean PREFS_IS_PARTICIPANT_DEFAULT = false;

    /**
     * The key constant has no LABEL suffix. The default is a boxed null, so the getter can report
     * that no poll has been recorded.
     */
    public static final String PREFS_LAST_POLLING_DATE = "last_polling_date";
    public static final Long PREFS_LAST_POLLING_DATE_DEFAULT = null;

    /**
     * The constant is named for empty authors, but the stored key is "author_filter". Both author
     * filters default to true when nothing is stored.
     */
    public static final String PREFS_AUTHOR_FILTER_EMPTY_LABEL = "author_filter";
    public static final boolean PREFS_AUTHOR_FILTER_EMPTY_DEFAULT = true;

    public static final String PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL = "turbomedia_filter";
    public static final boolean PREFS_AUTHOR_FILTER_TURBOMEDIA_DEFAULT = true;

    public static final String PREFS_DISPLAY_AS_GRID = "display_as_grid";
    public static final boolean PREFS_DISPLAY_AS_GRID_DEFAULT = false;

    /**
     * Auto-cache is off unless it has been set.
     */
    public static final String PREFS_AUTO_CACHE = "auto_cache";
    public static final boolean PREFS_AUTO_CACHE_DEFAULT = false;

    /**
     * When nothing is stored, the count falls back to 10.
     */
    public static final String PREFS_AUTO_CACHE_NUMBER = "auto_cache_number";
    public static final int PREFS_AUTO_CACHE_NUMBER_DEFAULT = 10;

    /**
     * Each setter builds a new PrefHelper and commits synchronously, so the value is on disk when
     * the call returns.
     */
    public static void setDebugAdvanceTime(Context context, long advanceTimeMs) {
        PrefHelper.with(context).putLong(PREFS_DEBUG_ADVANCE_TIME_LABEL, advanceTimeMs);
    }

    public static long getDebugAdvanceTime(Context context) {
        // When the key is absent, the stored default of 0 is returned.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_DEBUG_ADVANCE_TIME_LABEL, PREFS_DEBUG_ADVANCE_TIME_DEFAULT);
    }

    public static void setHasSeenTheme(Context context, boolean hasSeenTheme) {
        PrefHelper.with(context).putBoolean(PREFS_HAS_SEEN_THEME_LABEL, hasSeenTheme);
    }

    public static boolean hasSeenTheme(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_HAS_SEEN_THEME_LABEL, PREFS_HAS_SEEN_THEME_DEFAULT);
    }

    public static void setHasSeenTutorial(Context context, boolean hasSeenTutorial) {
        PrefHelper.with(context).putBoolean(PREFS_HAS_SEEN_TUTORIAL_LABEL, hasSeenTutorial);
    }

    public static boolean hasSeenTutorial(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_HAS_SEEN_TUTORIAL_LABEL, PREFS_HAS_SEEN_TUTORIAL_DEFAULT);
    }

    public static void setHasBeenToldAboutFollowing(Context context, boolean hasBeenToldAboutFollowing) {
        PrefHelper.with(context).putBoolean(PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_LABEL, hasBeenToldAboutFollowing);
    }

    public static boolean hasBeenToldAboutFollowing(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_LABEL, PREFS_HAS_BEEN_TOLD_ABOUT_FOLLOWING_DEFAULT);
    }

    public static void setHasBeenToldAboutGrid(Context context, boolean hasBeenToldAboutGrid) {
        PrefHelper.with(context).putBoolean(PREFS_HAS_BEEN_TOLD_ABOUT_GRID_LABEL, hasBeenToldAboutGrid);
    }

    public static boolean hasBeenToldAboutGrid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_HAS_BEEN_TOLD_ABOUT_GRID_LABEL, PREFS_HAS_BEEN_TOLD_ABOUT_GRID_DEFAULT);
    }

    public static void setHasChosenIfParticipant(Context context, boolean hasChosenIfParticipant) {
        PrefHelper.with(context).putBoolean(PREFS_HAS_CHOSEN_IF_PARTICIPANT_LABEL, hasChosenIfParticipant);
    }

    public static boolean hasChosenIfParticipant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_HAS_CHOSEN_IF_PARTICIPANT_LABEL, PREFS_HAS_CHOSEN_IF_PARTICIPANT_DEFAULT);
    }

    public static void setIsParticipant(Context context, boolean isParticipant) {
        PrefHelper.with(context).putBoolean(PREFS_IS_PARTICIPANT_LABEL, isParticipant);
    }

    public static boolean isParticipant(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_IS_PARTICIPANT_LABEL, PREFS_IS_PARTICIPANT_DEFAULT);
    }

    public static void setLastPollingDate(Context context, long lastPollingDate) {
        PrefHelper.with(context).putLong(PREFS_LAST_POLLING_DATE, lastPollingDate);
    }

    /**
     * @return the java milliseconds date, or {@code null} if the data isn't filled.
     */
    public static Long getLastPollingDate(Context context) {
        // Reads with -1 as a marker for "absent". A date actually stored as -1 therefore cannot be
        // told apart from no date.
        long lastPollingDate = PreferenceManager.getDefaultSharedPreferences(context).getLong(PREFS_LAST_POLLING_DATE, -1);
        if (lastPollingDate == -1) {
            // Returns null, the default declared above.
            return PREFS_LAST_POLLING_DATE_DEFAULT;
        } else {
            // The primitive long is autoboxed into the Long return type.
            return lastPollingDate;
        }
    }

    public static void setEmptyAuthorsFiltered(Context context, boolean filter) {
        PrefHelper.with(context).putBoolean(PREFS_AUTHOR_FILTER_EMPTY_LABEL, filter);
    }

    public static boolean isEmptyAuthorsFiltered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_AUTHOR_FILTER_EMPTY_LABEL, PREFS_AUTHOR_FILTER_EMPTY_DEFAULT);
    }

    public static void setTurbomediaAuthorsFiltered(Context context, boolean filter) {
        PrefHelper.with(context).putBoolean(PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL, filter);
    }

    public static boolean isTurbomediaAuthorsFiltered(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL, PREFS_AUTHOR_FILTER_TURBOMEDIA_DEFAULT);
    }

    public static void setDisplayAsGrid(Context context, boolean displayAsGrid) {
        PrefHelper.with(context).putBoolean(PREFS_DISPLAY_AS_GRID, displayAsGrid);
    }

    public static boolean isDisplayAsGrid(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_DISPLAY_AS_GRID, PREFS_DISPLAY_AS_GRID_DEFAULT);
    }

    public static void setAutoCacheEnabled(Context context, boolean autoCacheEnabled) {
        PrefHelper.with(context).putBoolean(PREFS_AUTO_CACHE, autoCacheEnabled);
    }

    public static boolean isAutoCacheEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(PREFS_AUTO_CACHE, PREFS_AUTO_CACHE_DEFAULT);
    }

    public static void setAutoCacheNumber(Context context, int autoCacheNumber) {
        PrefHelper.with(context).putInt(PREFS_AUTO_CACHE_NUMBER, autoCacheNumber);
    }

    public static int getAutoCacheNumber(Context context) {
        // Uses getInt, so the key must have been stored as an int, which setAutoCacheNumber does.
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREFS_AUTO_CACHE_NUMBER, PREFS_AUTO_CACHE_NUMBER_DEFAULT);
    }

    /**
     * Builds a new map on each call, keyed by the two preference key strings. For example, with
     * nothing stored the result is {"author_filter": true, "turbomedia_filter": true}.
     */
    public static HashMap<String, Boolean> getAuthorsFilters(Context context) {
        HashMap<String, Boolean> authorsFilters = new HashMap<>();
        // Fetches the preferences once and uses them for both reads.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        authorsFilters.put(PREFS_AUTHOR_FILTER_EMPTY_LABEL, sharedPrefs.getBoolean(PREFS_AUTHOR_FILTER_EMPTY_LABEL, PREFS_AUTHOR_FILTER_EMPTY_DEFAULT));
        authorsFilters.put(PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL, sharedPrefs.getBoolean(PREFS_AUTHOR_FILTER_TURBOMEDIA_LABEL, PREFS_AUTHOR_FILTER_TURBOMEDIA_DEFAULT));
        return authorsFilters;
    }

    /**
     * Lets callers group edits into one editor and one commit.
     */
    public static class SharedPreferenceHelper {
        /**
         * Callback that receives the open editor and applies the puts to it before the commit.
         */
        public interface EditorSetter {
            public void setValue(SharedPreferences.Editor editor);
        }

        /**
         * Each call opens a fresh editor from the default preferences.
         */
        public static void commit(Context context, EditorSetter editorSetter) {
            SharedPreferences.Editor editor =  PreferenceManager.getDefaultSharedPreferences(context).edit();
            editorSetter.setValue(editor);
            // commit writes synchronously on the calling thread, unlike apply.
            editor.commit();
        }
    }

    /**
     * Keeps the context so a chain of with(...).putX(...) calls can commit without passing it
     * again.
     */
    public static class PrefHelper {
        private Context ctx;

        public PrefHelper(Context ctx) {
            this.ctx = ctx;
        }

        /**
         * Returns a new instance on every call; nothing is cached.
         */
        public static PrefHelper with(Context ctx) {
            return new PrefHelper(ctx);
        }

        /**
         * The parameters are final so the anonymous EditorSetter can capture them.
         */
        public void putBoolean(final String prefName, final boolean value) {
            SharedPreferenceHelper.commit(ctx, new SharedPreferenceHelper.EditorSetter() {
                @Override
                public void setValue(SharedPreferences.Editor editor) {
                    editor.putBoolean(prefName, value);
                }
            });
        }

        /**
         * Same commit-through-callback pattern as putBoolean, for int values.
         */
        public void putInt(final String prefName, final int value) {
            SharedPreferenceHelper.commit(ctx, new SharedPreferenceHelper.EditorSetter() {
                @Override
                public void setValue(SharedPreferences.Editor editor) {
                    editor.putInt(prefName, value);
                }
            });
        }

        /**
         * Same pattern, for float values.
         */
        public void putFloat(final String prefName, final float value) {
            SharedPreferenceHelper.commit(ctx, new SharedPreferenceHelper.EditorSetter() {
                @Override
                public void setValue(SharedPreferences.Editor editor) {
                    editor.putFloat(prefName, value);
                }
            });
        }

        /**
         * Same pattern, for long values; used for the debug offset and the last polling date.
         */
        public void putLong(final String prefName, final long value) {
            SharedPreferenceHelper.commit(ctx, new SharedPreferenceHelper.EditorSetter() {
                @Override
                public void setValue(SharedPreferences.Editor editor) {
                    editor.putLong(prefName, value);
                }
            });
        }

        /**
         * Same pattern, for String values. Under the Android API, putting a null string removes
         * the key.
         */
        public void putString(final String prefName, final String value) {
            SharedPreferenceHelper.commit(ctx, new SharedPreferenceHelper.EditorSetter() {
                @Override
                public void setValue(SharedPreferences.Editor editor) {
                    editor.putString(prefName, value);
                }
            });
        }

    }
}
