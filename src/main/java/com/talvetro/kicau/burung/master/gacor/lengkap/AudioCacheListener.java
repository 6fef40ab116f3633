package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * A client of the audio cache.
 */
public interface AudioCacheListener {

    interface StatusListener {
        /** @param file the uri of the entry whose state changed */
        void onStatusChanged(String file, CacheItem.CacheState state);
    }
}
