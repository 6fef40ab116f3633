/*
 * Runs on the IntentService worker thread, one intent at a time. It reads the audio item, the
 * asset folder and the sound type from the intent, and copy writes the audio into the public
 * folder for that type through the MediaStore. It then makes the copy the system default for that
 * type. The result goes out only as a local broadcast with the default category: RINGTONE_SET on
 * success, or ERROR otherwise. Receivers must therefore register through LocalBroadcastManager.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Makes a track the default ringtone, notification sound or alarm: copies its audio to the public
 * folder of that kind of sound, adds the copy to the MediaStore and sets it as the default.
 */
public class SetRingtoneService extends IntentService {

    /**
     * Each extra key and broadcast action is this class-qualified prefix plus a short suffix.
     */
    private static final String P = "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.";
    public static final String EXTRA_AUDIO_ITEM = P + "AUDIO_ITEM";
    public static final String EXTRA_AUDIO_FOLDER = P + "AUDIO_FOLDER";
    public static final String EXTRA_RINGTONE_TYPE = P + "RINGTONE_TYPE";
    public static final String BROADCAST_RINGTONE_SET = P + "RINGTONE_SET";
    public static final String BROADCAST_ERROR = P + "ERROR";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(EXTRA_AUDIO_ITEM);
        String folder = intent.getStringExtra(EXTRA_AUDIO_FOLDER);
        // When the extra is absent, the sound type falls back to TYPE_RINGTONE.
        int type = intent.getIntExtra(EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        // Starts as ERROR, so a null item, a null uri or any IOException or RuntimeException from
        // copy all send the error broadcast. Only a copy that returns normally switches it to
        // RINGTONE_SET.
        String action = BROADCAST_ERROR;
        if (item != null && item.uri != null) {
            try {
                copy(item, folder, type);
                action = BROADCAST_RINGTONE_SET;
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
            }
        }
        Intent result = new Intent(action);
        result.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }

    /**
     * Copies the item's audio (the asset in the folder, the cached file, or the remote file) into
     * Ringtones, Notifications or Alarms by the type, as a MediaStore sound of that kind, and makes
     * it the default. From Android 10 the MediaStore writes the file in that folder.
     */
    private void copy(AudioItem item, String folder, int type) throws IOException {
        // The cached file is used only when the map is not null, has the uri and its file still
        // exists on disk. Otherwise a non-asset item is opened as a URL.
        AudioCacheMap map = AudioCacheService.getMap("audio_cache.dat");
        InputStream in;
        if (item.isAsset()) {
            in = getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
        } else if (map != null && map.isCached(item.uri) && new File(map.getFilePath(item.uri)).exists()) {
            in = new FileInputStream(map.getFilePath(item.uri));
        } else {
            in = new URL(item.uri).openStream();
        }
        // TYPE_NOTIFICATION picks Notifications and TYPE_ALARM picks Alarms; every other type
        // value picks Ringtones.
        String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
        // The name is the last path segment, so "birds/kenari.mp3" gives "kenari.mp3". A uri with
        // no slash stays whole, since lastIndexOf gives -1 and substring(0) returns it unchanged.
        String name = item.uri.substring(item.uri.lastIndexOf('/') + 1);
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.TITLE, item.title != null ? item.title : name);
        // The MIME type is guessed from the file extension alone, and the guess is null when the
        // extension is unknown.
        values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(name));
        values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
        values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
        values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
        ContentResolver resolver = getContentResolver();
        Uri uri;
        OutputStream out;
        // Try-with-resources closes the input even when the insert or the opening of the output
        // throws.
        try (InputStream input = in) {
            // From Android 10, the row is inserted first with its display name and relative
            // folder, and the provider creates the file. The bytes then go through the output
            // stream it returns.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
                out = resolver.openOutputStream(uri);
            } else {
                // Below Android 10, the file is written straight into the public folder, created
                // if needed. The MediaStore row points at it through the DATA path.
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                file.getParentFile().mkdirs();
                out = new FileOutputStream(file);
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                uri = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }
            // Copies in 8 KB chunks until read returns -1, and the output is closed before the
            // default is set.
            try (OutputStream output = out) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
        }
        // This is reached only when both streams closed without throwing, so the default never
        // points at a copy that failed part way.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
    }
}
