/*
 * Static helpers that read, write, remove and clear typed values in named private
 * SharedPreferences files. saveValue sends a non-null value to setValue and a null one to
 * removeValue. The writers commit synchronously and turn any exception into false, while getValue
 * picks its getter from the type of its default.
 */
package com.lorvavik.phone.commons.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SharedPrefHelper {
    private final static String TAG = SharedPrefHelper.class.getName();

    public static <V> boolean saveValue(Context _ctx, String fileName, String key, V value) {

        // Returns false at once for a null context, before any file is opened.
        if (_ctx == null)
            return false;

        try {
            boolean saved;
            // Null means delete: saveValue(ctx, "f", "k", null) removes k instead of storing
            // anything.
            if (value != null) {
                saved = setValue(_ctx, fileName, key, value);
            } else {
                saved = removeValue(_ctx, fileName, key);
            }
            // Reports what setValue or removeValue returned, since they catch their own errors.
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "account data helper, do save err, from: " + _ctx.getPackageName() + ", err: " + e);
        }

        return false;
    }

    public static <V> boolean setValue(Context _ctx, String fileName, String key, V value) {
        try {
            SharedPreferences sp = getContext(_ctx).getSharedPreferences(fileName, getMode());
            SharedPreferences.Editor editor = sp.edit();

            // Only String, Integer, Long, Boolean and Float are written; any other type falls
            // through, so nothing is stored but the commit still runs.
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (int) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (long) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (boolean) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (float) value);
            }

            // commit writes to disk before returning and reports whether that write succeeded.
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The default decides the getter, and a null or String default reads a string; getValue(ctx,
     * "f", "k", 0) calls getInt and returns 0 if k is absent. Nothing is caught here, so a stored
     * value of another type makes the getter throw.
     */
    @SuppressWarnings({"unchecked"})
    public static <V> V getValue(Context _ctx, String fileName, String key, V defValue) {
        SharedPreferences shareds = getContext(_ctx).getSharedPreferences(fileName, getMode());
        V result = defValue;
        if (result == null || result instanceof String) {
            result = (V) shareds.getString(key, (String) defValue);
        } else if (result instanceof Integer) {
            result = (V) (Integer) shareds.getInt(key, (int) defValue);
        } else if (result instanceof Long) {
            result = (V) (Long) shareds.getLong(key, (long) defValue);
        } else if (result instanceof Boolean) {
            result = (V) (Boolean) shareds.getBoolean(key, (boolean) defValue);
        } else if (result instanceof Float) {
            result = (V) (Float) shareds.getFloat(key, (float) defValue);
        }

        return result;
    }

    public static boolean removeValue(Context _ctx, String fileName, String key) {
        try {
            SharedPreferences sp = getContext(_ctx).getSharedPreferences(fileName, getMode());
            SharedPreferences.Editor editor = sp.edit();

            editor.remove(key);

            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Removes every key in the named file in one committed edit.
     */
    public static boolean clearAll(Context _ctx, String fileName) {
        try {
            SharedPreferences sp = getContext(_ctx).getSharedPreferences(fileName, getMode());
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            return editor.commit();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns the given context unchanged.
     */
    private static Context getContext(Context context) {
        return context;
    }

    /**
     * MODE_PRIVATE limits the files to the calling app or apps sharing its user ID.
     */
    private static int getMode() {
        return Context.MODE_PRIVATE;
    }
}
