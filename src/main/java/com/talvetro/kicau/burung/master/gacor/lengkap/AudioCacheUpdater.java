/*
 * Requests run one at a time on the IntentService worker thread, so this service never interleaves
 * two updates. A registered map is changed in place, so AudioService and other readers of
 * AudioCacheService see the new entry at once. A map loaded from the file is used only for this
 * write and then dropped. Either way the whole map is written back over the index file.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.talvetro.kicau.burung.master.gacor.lengkap.CacheItem.CacheState;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a finished download (KEY, at PATH) in another index file (AUDIO_CACHE_FILENAME): its
 * registered map, else the file's own entries. It broadcasts SAVED with the extras it was given,
 * or ERROR with KEY. It is started in the foreground.
 */
public class AudioCacheUpdater extends IntentService {
    public static final String BROADCAST_SAVED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.ERROR";
    public static final String EXTRA_AUDIO_CACHE_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUDIO_CACHE_FILENAME";
    public static final String EXTRA_KEY = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.KEY";
    public static final String EXTRA_PATH = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PATH";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_updater_notification, AudioCacheSaver.notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA_AUDIO_CACHE_FILENAME);
        String key = intent.getStringExtra(EXTRA_KEY);
        // The success broadcast copies every extra of the request, so receivers get KEY, PATH and
        // AUDIO_CACHE_FILENAME back.
        Intent result = new Intent(BROADCAST_SAVED).putExtras(intent);
        try {
            AudioCacheMap map = AudioCacheService.getMap(fileName);
            if (map == null) {
                try {
                    map = AudioCacheLoader.load(this, fileName);
                } catch (FileNotFoundException e) {
                    // A missing index file is not an error: the entry starts a fresh map of
                    // default capacity, and save then creates the file.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
                }
            }
            // Only the file's name is stored, and getFilePath later prefixes it with the cache
            // directory. setStatus also tells the map's statusListener, if one is set.
            map.setFileName(key, new File(intent.getStringExtra(EXTRA_PATH)).getName());
            map.setCached(key, true);
            map.setStatus(key, CacheState.DOWNLOADED);
            AudioCacheSaver.save(this, fileName, map);
        } catch (IOException e) {
            result = new Intent(BROADCAST_ERROR).putExtra(EXTRA_KEY, key);
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(result.addCategory(Intent.CATEGORY_DEFAULT));
    }
}
