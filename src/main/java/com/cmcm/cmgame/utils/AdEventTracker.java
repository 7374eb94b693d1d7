/*
 * Reads typed settings from the ad config held by GameDataStore. It tries a key prefixed with the
 * game id before the plain key and falls back to the caller's default. It also checks whether a
 * timestamp falls on today. The event methods all feed one debug log line and differ only in the
 * label they write.
 */
package com.cmcm.cmgame.utils;

import com.cmcm.cmgame.ad.GameDataStore;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.log.Logger;

import java.util.Calendar;
import java.util.Map;

/**
 * The ad settings of the fetched ad config (per game, or app-wide under gameId ""), and the ad
 * event reports (written to the log: no ads are shown, so nothing is sent).
 */
public class AdEventTracker {

    private static final String TAG = "gamesdk_adEvent";

    /**
     * The setting's value from the ad config, the game's own before the app-wide one; the
     * default when neither has it or it has another type.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getConfig(String gameId, String key, T defValue, Class<T> type) {
        // The config is looked up on every call and is not cached here.
        CmGameAdConfig config = GameDataStore.getAdConfig();
        if (config == null || config.getSettings() == null) {
            return defValue;
        }
        Map<String, Object> settings = config.getSettings();
        Object value = null;
        // A null or empty game id skips the per-game lookup and goes straight to the app-wide key.
        if (gameId != null && !gameId.isEmpty()) {
            // Example: game g1 and key interval look up g1_interval first, then interval.
            value = settings.get(gameId + "_" + key);
        }
        if (value == null) {
            value = settings.get(key);
        }
        if (value == null) {
            return defValue;
        }
        // A number of any kind is narrowed to int, so a value held as 3.0 yields 3 and 3.7 also
        // yields 3, since intValue truncates.
        if ((type == int.class || type == Integer.class) && value instanceof Number) {
            return (T) Integer.valueOf(((Number) value).intValue());
        }
        // A boolean passes through only when stored as a Boolean; a string "true" does not convert
        // and ends with the default.
        if ((type == boolean.class || type == Boolean.class) && value instanceof Boolean) {
            return (T) value;
        }
        // Other types return the value only if it is already an instance; a primitive class such
        // as long.class never matches, so int and boolean are the only primitives served.
        if (type.isInstance(value)) {
            return (T) value;
        }
        return defValue;
    }

    /**
     * Same lookup as getConfig.
     */
    public static <T> T getConfigValue(String gameId, String key, T defValue, Class<T> type) {
        return getConfig(gameId, key, defValue, type);
    }

    /**
     * True when the time (milliseconds) falls on today's date.
     */
    public static boolean isToday(long timeMillis) {
        // Both calendars use the device's default time zone, so "today" follows the device clock
        // and zone.
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timeMillis);
        Calendar now = Calendar.getInstance();
        // Year and day of year are compared, so 23:59 and 00:01 of the next day count as different
        // days although only two minutes apart.
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static void report(String id, int type, int action) {
        log("report", id, type, action);
    }

    public static void reportAdAction(String id, int type, int action) {
        log("adAction", id, type, action);
    }

    public static void reportEvent(String id, int type, int action) {
        log("event", id, type, action);
    }

    public static void track(String id, int type, int action) {
        log("track", id, type, action);
    }

    public static void trackAdEvent(String id, int type, int action) {
        log("adEvent", id, type, action);
    }

    public static void trackEvent(String id, int type, int action) {
        log("trackEvent", id, type, action);
    }

    /**
     * Every public event method ends here; kind is the only thing that tells them apart in the
     * log.
     */
    private static void log(String kind, String id, int type, int action) {
        Logger.debug(TAG, kind + " id: " + id + " type: " + type + " action: " + action);
    }
}
