package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.Environment;

/**
 * The app's cache settings.
 */
public final class CacheSettings {

    private CacheSettings() {
    }

    /** Downloaded tracks are kept in the cache. */
    public static boolean isCachingEnabled() {
        return true;
    }

    /** Tracks left QUEUED are downloaded when their list is next checked. */
    public static boolean isAutoDownload() {
        return true;
    }

    /** The cache lies on external storage, which must be mounted. */
    public static boolean isCacheAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
