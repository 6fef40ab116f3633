/*
 * Each request runs on the IntentService's one worker thread, so index files are read one at a
 * time. The map it registers is the one that AudioCacheSaver, AudioCacheUpdater and AudioService
 * later look up by the same file name. Callers learn the outcome only from the local broadcast,
 * which returns their MERGE_AND_DELETE flag unchanged (false when it was absent).
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an index file of the audio cache (FILENAME, in the app's files directory), registers its
 * map with AudioCacheService, and broadcasts LOADED, FILE_NOT_FOUND or ERROR with the FILENAME and
 * MERGE_AND_DELETE extras it was given.
 */
public class AudioCacheLoader extends IntentService {
    public static final String BROADCAST_LOADED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.LOADED";
    public static final String BROADCAST_FILE_NOT_FOUND = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND";
    public static final String BROADCAST_ERROR = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.ERROR";
    public static final String EXTRA_MERGE_AND_DELETE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.MERGE_AND_DELETE";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    /** The map that the index file holds. */
    static AudioCacheMap load(Context context, String fileName) throws IOException {
        // The map has the default capacity and no delete listener. If the file holds more entries
        // than that capacity, read drops the oldest ones as it adds them, and their cached files
        // are deleted from disk.
        AudioCacheMap map = new AudioCacheMap(AudioCacheService.getDefaultCapacity(), null);
        try (InputStream in = context.openFileInput(fileName)) {
            map.read(in);
        }
        return map;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        String result = BROADCAST_LOADED;
        try {
            AudioCacheService.registerMap(fileName, load(this, fileName));
        } catch (FileNotFoundException e) {
            result = BROADCAST_FILE_NOT_FOUND;
        } catch (IOException e) {
            result = BROADCAST_ERROR;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FILENAME, fileName)
                .putExtra(EXTRA_MERGE_AND_DELETE, intent.getBooleanExtra(EXTRA_MERGE_AND_DELETE, false)));
    }
}
