/*
 * Wraps one private SharedPreferences file with typed get, set and remove helpers and an optional
 * expiry per key. Every getter first runs handleExpiration, which looks for a companion long
 * stored under the key plus _EXPIRATION_DATE and deletes both entries once the current time is
 * past it. Absent keys then read as 0, 0.0, an empty string or null rather than failing.
 * registerAllDefaultValues seeds starting values through the registerDefaultPreference overloads,
 * and Keys names the stored entries.
 */
package com.elviza.view.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Preferences
{
    /**
     * Runs before reads; each default is written only where the stored value is missing, or for
     * floats and strings reads as zero or empty.
     */
    static public void registerAllDefaultValues(Context app_context)
    {
        registerDefaultPreference(app_context, Keys.CACHE_CODE, "GC");
        // Integer flags use 1 for on, which SearchFilter reads as true; the traditional, puzzle
        // and earth filter keys get no default here and so read as 0.
        registerDefaultPreference(app_context, Keys.MEASUREMENT_UNITS, 0);
        registerDefaultPreference(app_context, Keys.LAST_LATITUDE, 52.0f);
        registerDefaultPreference(app_context, Keys.LAST_LONGITUDE, 6.0f);
        registerDefaultPreference(app_context, Keys.ADDCACHE_SOURCE, "geocaching.com");
        // An empty default still creates the key, so contains() reports it afterwards.
        registerDefaultPreference(app_context, Keys.ADDCACHE_CENTER, "");
        registerDefaultPreference(app_context, Keys.ADDCACHE_CODE, "");
        registerDefaultPreference(app_context, Keys.INCLUDE_MY_FINDS, 1);
        registerDefaultPreference(app_context, Keys.INCLUDE_ALL_CACHETYPES, 1);
        registerDefaultPreference(app_context, Keys.INCLUDE_MULTI_CACHES, 1);
    }


    private Preferences() { /* static container, hide constructor */ }

    private static SharedPreferences getSharedPreferences(Context ctx)
    {
        // Every helper uses this one named file, so each key shares it with its _EXPIRATION_DATE
        // companion.
        return (ctx.getSharedPreferences("elviza", Context.MODE_PRIVATE));
    }

    ////////

    public static String getPreference(Context ctx, String key)
    {
        // Expiry is checked before contains(), so an expired key already reads as absent.
        handleExpiration(ctx, key);

        String sret="";
        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        if (sharedPreferences.contains(key))
        {
            sret = sharedPreferences.getString(key, "");
        }

        return (sret);
    }

    public static int getPreferenceInt(Context ctx, String key)
    {
        handleExpiration(ctx, key);

        int iret = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        // Absent and stored 0 both return 0; a caller needing to tell them apart must check
        // contains() itself, as the int registerDefaultPreference does.
        if (sharedPreferences.contains(key))
        {
            iret = sharedPreferences.getInt(key, 0);
        }

        return (iret);
    }

    public static long getPreferenceLong(Context ctx, String key)
    {
        handleExpiration(ctx, key);

        long lret = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        if (sharedPreferences.contains(key))
        {
            // Same absent-means-zero rule as the int getter; handleExpiration reads expiry times
            // through here.
            lret = sharedPreferences.getLong(key, 0);
        }

        return (lret);
    }

    public static float getPreferenceFloat(Context ctx, String key)
    {
        handleExpiration(ctx, key);

        float fret = 0;
        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        if (sharedPreferences.contains(key))
        {
            fret = sharedPreferences.getFloat(key, 0);
        }

        return (fret);
    }

    public static List<String> getPreferenceStringArray(Context ctx, String key)
    {
        handleExpiration(ctx, key);

        SharedPreferences sharedPreferences = getSharedPreferences(ctx);
        if (sharedPreferences.contains(key))
        {
            List<String> list = new ArrayList<String>();
            // The list is kept as the text of a JSON array: an absent key or text that does not
            // parse gives null, while [] gives an empty list.
            String strResult = sharedPreferences.getString(key, null);

            if (strResult != null) {
                try {
                    JSONArray serv = new JSONArray(strResult);

                    for (int i = 0 ; i < serv.length() ; i++) {
                        list.add(serv.getString(i));
                    }

                    return (list);
                }
                catch (JSONException e) {
                    /* unreadable stored value */
                    return(null);
                }
            }
        }

        return (null);
    }

    ////////

    public static void setPreference(Context ctx, String key, String value)
    {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // read right after sees the new value.
        getSharedPreferences(ctx).edit().putString(key, value).apply();
    }

    public static void setPreference(Context ctx, String key, int value)
    {
        getSharedPreferences(ctx).edit().putInt(key, value).apply();
    }

    public static void setPreference(Context ctx, String key, long value)
    {
        getSharedPreferences(ctx).edit().putLong(key, value).apply();
    }

    public static void setPreference(Context ctx, String key, float value)
    {
        getSharedPreferences(ctx).edit().putFloat(key, value).apply();
    }

    ////////

    public static void removePreference(Context ctx, String key)
    {
        // Removes only the value; an expiry stored under the companion key stays until
        // handleExpiration clears it.
        getSharedPreferences(ctx).edit().remove(key).apply();
    }

    ////////

    public static void registerDefaultPreference(Context ctx, String key, int defaultValue)
    {
        // Only a missing key is set, so a value deliberately saved as 0 is kept.
        int result = getPreferenceInt(ctx, key);
        if(result==0 && !getSharedPreferences(ctx).contains(key))
            setPreference(ctx, key, defaultValue);
    }
    public static void registerDefaultPreference(Context ctx, String key, float defaultValue)
    {
        // Unlike the int version, a stored 0.0 counts as unset and is overwritten.
        if(getPreferenceFloat(ctx, key)==0)
            setPreference(ctx, key, defaultValue);
    }
    public static void registerDefaultPreference(Context ctx, String key, String defaultValue)
    {
        String result = getPreference(ctx, key);
        // A stored empty string counts as unset and is replaced by the default.
        if(result==null || result.equals(""))
            setPreference(ctx, key, defaultValue);
    }

    ////////

    public static void setExpirationDate(Context ctx, String key, Date datetime) // in milliseconds from Date.getTime()
    {
        // The expiry is saved as epoch milliseconds under a derived key, e.g.
        // timems_sourcelist_EXPIRATION_DATE; the value itself is left unchanged.
        String expirationKey = key + "_EXPIRATION_DATE";
        setPreference(ctx, expirationKey, datetime.getTime());
    }

    private static void handleExpiration(Context ctx, String key)
    {
        String expirationKey = key + "_EXPIRATION_DATE";

        if(getSharedPreferences(ctx).contains(expirationKey))
        {
            // This read goes through getPreferenceLong, which first checks the companion key for
            // an expiry of its own.
            long expirationDateInMillis = getPreferenceLong(ctx, expirationKey);
            Date expirationDate = new Date(expirationDateInMillis);
            Date currentDate = new Date(System.currentTimeMillis());

            // after() is strict, so a value still reads at its exact expiry millisecond; value and
            // expiry are removed together so the check ends there.
            if(currentDate.after(expirationDate)) // values have expired
            {
                removePreference(ctx, key);
                removePreference(ctx, expirationKey);
            }
        }
    }


    //////////////////// Keys ////////////////////////////////////////////////////////////////


    public class Keys
    {
        // App keys
        public static final String CACHE_CODE = "cache_code";
        /**
         * These strings are the stored names; renaming one leaves values saved under the old name
         * unreachable.
         */
        public static final String CURRENT_CACHE = "current_cache_id";
        public static final String HIDE_INTRO_SCREEN = "hide_intro_screen";

        // values for parsing data
        public static final String MEASUREMENT_UNITS = "measurement_unit";
        public static final String LAST_LATITUDE = "last_latitude";
        public static final String LAST_LONGITUDE = "last_longitude";

        // User values
        public static final String MAIL_ADDRESS = "mail_address";

        // Source list and live cache bookkeeping
        public static final String JSON_SOURCELIST = "json_sourcelist";
        public static final String TIMEMS_SOURCELIST = "timems_sourcelist";
        public static final String FULL_CACHES_REMAINING = "fcrunlr";
        public static final String TIMEMS_NEXT_LIVE_RESET = "timemsnlr";

        // Values for adding new caches
        public static final String ADDCACHE_SOURCE = "addcache_source";
        public static final String ADDCACHE_CENTER = "addcache_center";
        public static final String ADDCACHE_CODE = "addcache_code";

        // Search filters
        public static final String INCLUDE_MY_FINDS = "filter_imf";
        public static final String INCLUDE_ALL_CACHETYPES = "filter_act";
        public static final String INCLUDE_MULTI_CACHES = "filter_mc";
        public static final String INCLUDE_TRADITIONAL_CACHES = "filter_tr";
        public static final String INCLUDE_PUZZLE_CACHES = "filter_pc";
        public static final String INCLUDE_EARTH_CACHES = "filter_ec";

        // Clue calculator
        public static final String CLUE_CALC_WORD = "clue_calc_word";
        public static final String CLUE_CALC_ROMAN = "clue_calc_roman";
        public static final String CLUE_CALC_NUMBER = "clue_calc_number";

        /**
         * Holds constants only, so no instances are made.
         */
        private Keys() {}
    }
}
