package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * One entry of an AudioCacheMap: the cached file of a remote track and its download and playback
 * state.
 */
public class CacheItem {

    public enum CacheState {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    /** The key: the remote uri of the track. */
    public String uri = "";
    /** Name of the cached file in the cache directory. */
    public String fileName = "";
    public boolean cached;
    public CacheState state = CacheState.NONE;
    public int size;

    /** A new entry with no uri, no file and state NONE. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
