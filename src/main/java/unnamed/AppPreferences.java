/*
 * Static accessors over one private SharedPreferences file. It stores the app-active and rated
 * flags, the theme's two gradient colours, the favourite radio ids as strings and the sleep
 * timer's end time. Writes use apply, so they take effect in memory at once and reach disk
 * asynchronously.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** What the app keeps across restarts. */
public final class AppPreferences {
    private AppPreferences() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void setAppActive(Context context, boolean active) {
        prefs(context).edit().putBoolean("app_active", active).apply();
    }

    public static void setRated(Context context, boolean rated) {
        prefs(context).edit().putBoolean("rated", rated).apply();
    }

    public static String getStartColor(Context context) {
        // Null until a theme has been saved.
        return prefs(context).getString("start_color", null);
    }

    public static String getEndColor(Context context) {
        return prefs(context).getString("end_color", null);
    }

    public static void setThemeColors(Context context, String start, String end) {
        prefs(context).edit().putString("start_color", start).putString("end_color", end).apply();
    }

    public static Set<String> getFavorites(Context context) {
        // Returns a copy because the set from getStringSet must not be modified; callers may
        // change the copy and store it again with setFavorites.
        return new HashSet<>(prefs(context).getStringSet("favorites", new HashSet<>()));
    }

    public static void setFavorites(Context context, Set<String> ids) {
        // Replaces the whole stored set rather than merging with it.
        prefs(context).edit().putStringSet("favorites", ids).apply();
    }

    /** The elapsed-realtime clock time at which the sleep timer stops the player, or 0 when it is off. */
    public static long getSleepTime(Context context) {
        // 0 is the off value, and it is also the result when nothing has been stored.
        return prefs(context).getLong("sleep_time", 0);
    }

    public static void setSleepTime(Context context, long endTime) {
        prefs(context).edit().putLong("sleep_time", endTime).apply();
    }
}
