/*
 * Keeps a process-wide singleton over a private SharedPreferences file that holds an ad view count
 * and the time of the last view in seconds. initialize must run before the first getInstance,
 * because the constructor opens the preferences from the static context; later initialize calls do
 * not change an existing instance. incrementViewCount writes the count and the time together, and
 * clear resets both to zero. The getters return 0 for a value that was never written.
 */
package com.bradero.ghsdkads;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Date;

/**
 * Stores the ad view count and last view time in the private "com.bradero.ghsdk.ads"
 * preferences.
 */
public class DataStore
{
    private final static String GHAdsKey = "com.bradero.ghsdk.ads";
    private final static String ViewCountKey = "viewCount";
    private final static String LastViewTimeKey = "lastViewTime";
    private final SharedPreferences _preferences;

    private static Context _context;
    private static DataStore _instance;

    public static void initialize(Context context)
    {
        // Only stores the context; the preferences file is opened lazily on the first getInstance.
        _context = context;
    }

    public static DataStore getInstance()
    {
        if(_instance == null)
        {
            _instance = new DataStore();
        }

        return _instance;
    }

    //////////////////////////////////////////////////////////////////////////
    /// Public Methods
    //////////////////////////////////////////////////////////////////////////

    public Long getViewCount()
    {
        Log.d("GHSDK", "[DataStore] getViewCount: " + _preferences.getLong(ViewCountKey, 0));

        return _preferences.getLong(ViewCountKey, 0);
    }

    public void incrementViewCount()
    {
        // A missing count reads as 0, so the first increment stores 1.
        long newViewCount = _preferences.getLong(ViewCountKey, 0) + 1;

        SharedPreferences.Editor editor = _preferences.edit();
        editor.putLong(ViewCountKey, newViewCount);
        // Milliseconds divided by 1000 give whole seconds, e.g. 5500 ms becomes 5.
        editor.putLong(LastViewTimeKey, new Date().getTime() / 1000);
        // commit writes synchronously, so the log below reads the value just stored.
        editor.commit();

        Log.d("GHSDK", "[DataStore] incrementViewCount: " + _preferences.getLong(ViewCountKey, 0));
    }

    public Long getLastViewTime()
    {
        Log.d("GHSDK", "[DataStore] getLastViewTime: " + _preferences.getLong(LastViewTimeKey, 0));

        return _preferences.getLong(LastViewTimeKey, 0);
    }

    public Long getCurrentTime()
    {
        // Uses the same seconds unit as the stored last view time, so callers can subtract the
        // two.
        Long value = new Date().getTime() / 1000;

        Log.d("GHSDK", "[DataStore] getCurrentTime: " + value);

        return value;
    }

    public void clear()
    {
        SharedPreferences.Editor editor = _preferences.edit();
        editor.putLong(ViewCountKey, 0);
        editor.putLong(LastViewTimeKey, 0);
        editor.commit();
    }

    //////////////////////////////////////////////////////////////////////////
    /// Private Methods
    //////////////////////////////////////////////////////////////////////////

    private DataStore()
    {
        // Throws NullPointerException if initialize has not supplied a context first.
        _preferences = _context.getSharedPreferences(GHAdsKey, Context.MODE_PRIVATE);
    }
}
