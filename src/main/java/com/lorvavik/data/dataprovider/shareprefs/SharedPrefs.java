package com.lorvavik.data.dataprovider.shareprefs;

import com.lorvavik.data.dataprovider.database.data.DataResolver;

/**
 * Holds the data resolver that the provider's preferences are kept through.
 */
public class SharedPrefs {

    private static final SharedPrefs sharedPrefs = new SharedPrefs();

    private DataResolver dataResolver;

    public static SharedPrefs getSharedPrefs() {
        return sharedPrefs;
    }

    public void init(DataResolver dataResolver) {
        this.dataResolver = dataResolver;
    }
}
