package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes the map that AudioCacheService registered under FILENAME to that index file in the app's
 * files directory, and broadcasts SAVED or ERROR with FILENAME. It is started in the foreground.
 */
public class AudioCacheSaver extends IntentService {
    public static final String BROADCAST_SAVED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.SAVED";
    public static final String BROADCAST_ERROR = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.ERROR";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The foreground notification of the cache's workers, on AudioCacheService's channel. */
    static Notification notification(Context context) {
        return new NotificationCompat.Builder(context, "audio_cache")
                .setSmallIcon(android.R.drawable.stat_notify_sync).build();
    }

    /** Writes the map to the index file. */
    static void save(Context context, String fileName, AudioCacheMap map) throws IOException {
        try (OutputStream out = new FileOutputStream(context.getFileStreamPath(fileName))) {
            map.write(out);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_saver_notification, notification(this));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
        AudioCacheMap map = AudioCacheService.getMap(fileName);
        String result = BROADCAST_SAVED;
        try {
            if (map == null) {
                throw new IOException("No cache map for " + fileName);
            }
            save(this, fileName, map);
        } catch (IOException e) {
            result = BROADCAST_ERROR;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(result)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(AudioCacheService.EXTRA_FILENAME, fileName));
    }
}
