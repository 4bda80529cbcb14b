/*
 * Stores the app's small pieces of saved state in one Android SharedPreferences file. That state
 * is a most-recent-first list of up to three searched locations held in numbered slots 1 to 3,
 * text content blocks keyed by title, a location flag, a token, two ask-once flags and a growing
 * string of dismissed notification ids. Each method opens the file itself and each writer commits
 * before it returns, so the class keeps no state between calls. Recent-search keys and content
 * keys start with "matprefs." while the other keys start with "metprefs.", so a reader and a
 * writer of the same value must use the same spelling.
 */
package net.belrilor.meteireann.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes app state in the "metprefs" preferences file in private mode. Every value
 * is stored as a String. Flags hold the text "true" or "false", and a missing value comes back as
 * "" or as the literal text "null", depending on the getter.
 */
public class SharedPreferencesHelper {
    /**
     * Builds the list from the three numbered slots that addRecentSearch maintains, newest first,
     * so the result holds between one and three maps.
     */
    public static ArrayList<HashMap<String, String>> getRecentSearches(Context context) {
        // Reading from SharedPreferences
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);

        ArrayList<HashMap<String, String>> plotList = new ArrayList<HashMap<String, String>>();

        HashMap<String, String> map;

        map = new HashMap<String, String>();
        map.put("id", settings.getString("matprefs.recentSearchId1", ""));
        map.put("LocationName", settings.getString("matprefs.recentSearchLocationName1", ""));
        map.put("province", settings.getString("matprefs.recentSearchProvince1", ""));
        map.put("name", settings.getString("matprefs.recentSearchName1", ""));
        map.put("County", settings.getString("matprefs.recentSearchCounty1", ""));
        map.put("lat", settings.getString("matprefs.recentSearchLat1", ""));
        map.put("lon", settings.getString("matprefs.recentSearchLon1", ""));
        // Slot 1 is added without any check, so on a fresh install the list still holds one map
        // whose seven values are all "".
        plotList.add(map);

        // A slot counts as filled when its id is not "". Slot 3 is checked on its own rather than
        // only after slot 2.
        if (!settings.getString("matprefs.recentSearchId2", "").equals("")) {

            map = new HashMap<String, String>();
            map.put("id", settings.getString("matprefs.recentSearchId2", ""));
            map.put("LocationName", settings.getString("matprefs.recentSearchLocationName2", ""));
            map.put("province", settings.getString("matprefs.recentSearchProvince2", ""));
            map.put("name", settings.getString("matprefs.recentSearchName2", ""));
            map.put("County", settings.getString("matprefs.recentSearchCounty2", ""));
            map.put("lat", settings.getString("matprefs.recentSearchLat2", ""));
            map.put("lon", settings.getString("matprefs.recentSearchLon2", ""));
            plotList.add(map);
        }

        if (!settings.getString("matprefs.recentSearchId3", "").equals("")) {

            map = new HashMap<String, String>();
            map.put("id", settings.getString("matprefs.recentSearchId3", ""));
            map.put("LocationName", settings.getString("matprefs.recentSearchLocationName3", ""));
            map.put("province", settings.getString("matprefs.recentSearchProvince3", ""));
            map.put("name", settings.getString("matprefs.recentSearchName3", ""));
            map.put("County", settings.getString("matprefs.recentSearchCounty3", ""));
            map.put("lat", settings.getString("matprefs.recentSearchLat3", ""));
            map.put("lon", settings.getString("matprefs.recentSearchLon3", ""));
            plotList.add(map);
        }

        return plotList;

    }

    /**
     * Puts the given location at slot 1 and shifts the older entries down, keeping at most three.
     * The id must not be null, because id.equals is called on it.
     */
    public static void addRecentSearch(Context context, String id, String LocationName, String province, String name, String county, String lat, String lon) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);

        String lastId = mPrefs.getString("matprefs.recentSearchId1", "");

        // Re-adding the newest entry changes nothing, so repeated searches for one place do not
        // fill the list with copies.
        if (id.equals(lastId)) return;

        SharedPreferences.Editor editor = mPrefs.edit();

        // Every getString below reads the stored values as they were before this call, because the
        // editor's puts are not visible until commit. That is what lets the code copy slot 1 into
        // slot 2 and, just after, read the old slot 2.
        String lastId2 = mPrefs.getString("matprefs.recentSearchId2", "");

        // When the id is already in slot 2, the old slot 1 moves to slot 2 and slot 3 stays as it
        // is. For example, slots A, B, C with B added become B, A, C.
        if (id.equals(lastId2)) {
            editor.putString("matprefs.recentSearchId2", mPrefs.getString("matprefs.recentSearchId1", ""));
            editor.putString("matprefs.recentSearchLocationName2", mPrefs.getString("matprefs.recentSearchLocationName1", ""));
            editor.putString("matprefs.recentSearchProvince2", mPrefs.getString("matprefs.recentSearchProvince1", ""));
            editor.putString("matprefs.recentSearchName2", mPrefs.getString("matprefs.recentSearchName1", ""));
            editor.putString("matprefs.recentSearchCounty2", mPrefs.getString("matprefs.recentSearchCounty1", ""));
            editor.putString("matprefs.recentSearchLat2", mPrefs.getString("matprefs.recentSearchLat1", ""));
            editor.putString("matprefs.recentSearchLon2", mPrefs.getString("matprefs.recentSearchLon1", ""));

        } else {

            // Otherwise every entry moves down one place and the old slot 3 is dropped. For
            // example, slots A, B, C with D added become D, A, B.
            editor.putString("matprefs.recentSearchId2", mPrefs.getString("matprefs.recentSearchId1", ""));
            editor.putString("matprefs.recentSearchId3", mPrefs.getString("matprefs.recentSearchId2", ""));

            editor.putString("matprefs.recentSearchLocationName2", mPrefs.getString("matprefs.recentSearchLocationName1", ""));
            editor.putString("matprefs.recentSearchLocationName3", mPrefs.getString("matprefs.recentSearchLocationName2", ""));

            editor.putString("matprefs.recentSearchProvince2", mPrefs.getString("matprefs.recentSearchProvince1", ""));
            editor.putString("matprefs.recentSearchProvince3", mPrefs.getString("matprefs.recentSearchProvince2", ""));

            editor.putString("matprefs.recentSearchName2", mPrefs.getString("matprefs.recentSearchName1", ""));
            editor.putString("matprefs.recentSearchName3", mPrefs.getString("matprefs.recentSearchName2", ""));

            editor.putString("matprefs.recentSearchCounty2", mPrefs.getString("matprefs.recentSearchCounty1", ""));
            editor.putString("matprefs.recentSearchCounty3", mPrefs.getString("matprefs.recentSearchCounty2", ""));

            editor.putString("matprefs.recentSearchLat2", mPrefs.getString("matprefs.recentSearchLat1", ""));
            editor.putString("matprefs.recentSearchLat3", mPrefs.getString("matprefs.recentSearchLat2", ""));

            editor.putString("matprefs.recentSearchLon2", mPrefs.getString("matprefs.recentSearchLon1", ""));
            editor.putString("matprefs.recentSearchLon3", mPrefs.getString("matprefs.recentSearchLon2", ""));

        }

        // The new entry is written into slot 1 last. Because the id was compared with slots 1 and
        // 2 only, an id that sits in slot 3 ends up in both slot 1 and slot 2.
        editor.putString("matprefs.recentSearchId1", id);

        editor.putString("matprefs.recentSearchLocationName1", LocationName);
        editor.putString("matprefs.recentSearchProvince1", province);
        editor.putString("matprefs.recentSearchName1", name);
        editor.putString("matprefs.recentSearchCounty1", county);
        editor.putString("matprefs.recentSearchLat1", lat);
        editor.putString("matprefs.recentSearchLon1", lon);
        editor.commit();
    }

    /**
     * Stores the content text of each JSON object under its title, so that getContent(title)
     * returns it later. All elements go through one editor and one commit, so if two elements
     * share a title, the later one wins.
     */
    public static void saveUpdatedContent(Context context, JSONArray jsonArray) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String id = DataSingleton.safeGetJsonString(jsonArray.getJSONObject(i), "id");
                String title = DataSingleton.safeGetJsonString(jsonArray.getJSONObject(i), "title");
                String content = DataSingleton.safeGetJsonString(jsonArray.getJSONObject(i), "content");
                String slug = DataSingleton.safeGetJsonString(jsonArray.getJSONObject(i), "slug");

                // Only title and content are written; id and slug are read but not stored. An
                // element that cannot be read as an object is skipped, and the loop goes on with
                // the next one.
                editor.putString("matprefs.content." + title, content);

            } catch (JSONException e) {
            }
        }
        editor.commit();
    }

    public static void saveUseMyLocationFlag(Context context, boolean useMyLocation) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.useMyLocation", String.valueOf(useMyLocation));
        editor.commit();
    }

    /**
     * The flag defaults to on: only the exact stored text "false" turns it off. A missing value
     * reads as "null", which gives true.
     */
    public static boolean getUseMyLocationFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        return !settings.getString("metprefs.useMyLocation", "null").equals("false");
    }

    public static String getContent(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        return settings.getString("matprefs.content." + key, "");
    }

    public static void saveToken(Context context, String token) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.token", token);
        editor.commit();
    }

    public static String getToken(Context context) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        // The text "null", not a null reference, is what callers get before any token has been
        // saved.
        return settings.getString("metprefs.token", "null");
    }

    /**
     * Nothing shown here ever clears this flag, so once it is set, getAskOnceFlag returns "true"
     * from then on.
     */
    public static void saveAskOnceFlag(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.askNotificationsOnce", "true");
        editor.commit();
    }

    /**
     * The result is "true" after saveAskOnceFlag has run, and the text "null" before.
     */
    public static String getAskOnceFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        return settings.getString("metprefs.askNotificationsOnce", "null");
    }

    /**
     * The result is "null" when the key has never been written, and "" after
     * clearDismissedNotifications.
     */
    public static String getDismissedNotifications(Context context) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        return settings.getString("metprefs.dismissedNotifications", "null");
    }

    public static void saveDismissedNotifications(Context context, String dismissedNotifications) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.dismissedNotifications", dismissedNotifications);
        editor.commit();
    }

    /**
     * Appends one id to the stored string of dismissed ids. Ids are joined with no separator, so
     * any delimiter a reader relies on has to be part of notificationId itself.
     */
    public static void addToDismissedNotifications(Context context, String notificationId) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        // When nothing is stored yet, the default text "null" becomes the start of the string that
        // the id is appended to.
        String curDimissed = mPrefs.getString("metprefs.dismissedNotifications", "null");
        // Caps the stored size: once the string grows past one million characters, it is emptied
        // and holds only the new id.
        if(curDimissed.length() > 1000000)
        {
            curDimissed ="";
        }
        curDimissed += notificationId;
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.dismissedNotifications", curDimissed);
        editor.commit();
    }

    public static void clearDismissedNotifications(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        // Stores "" instead of removing the key, so the reader then gets "" rather than its "null"
        // default.
        editor.putString("metprefs.dismissedNotifications", "");
        editor.commit();
    }

    /**
     * Sets the show-once interstitial flag to "true". Nothing shown here resets it.
     */
    public static void saveNotificationsInterstitial(Context context) {
        SharedPreferences mPrefs = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();
        editor.putString("metprefs.showNotificationsInterstitialOnce", "true");
        editor.commit();
    }

    /**
     * The result is "true" once saveNotificationsInterstitial has run, and "null" before.
     */
    public static String getShowNotificationsInterstitialOnceFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences("metprefs", Context.MODE_PRIVATE);
        return settings.getString("metprefs.showNotificationsInterstitialOnce", "null");
    }
}
