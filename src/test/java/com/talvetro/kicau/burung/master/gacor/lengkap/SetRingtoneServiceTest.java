/*
 * Checks that the ringtone service turns a track into the device's default ringtone, notification
 * sound or alarm. set starts the service with the three extras the players send, polls for its
 * broadcast and returns that broadcast's action. defaultSound follows the system setting to its
 * media store row and then to the file on external storage, so the tests can compare that file's
 * bytes with the source. External storage is mounted before each test so the service has somewhere
 * to write.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
    /**
     * Asset items are read from this folder as FOLDER/uri.
     */
    private static final String FOLDER = "Audioplayer_1582184197_eb7321678c/playlist_3";

    private final Application context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Starts the service with the extras the players send; the action of its answer. */
    private String set(AudioItem item, int type) throws InterruptedException {
        // The receiver exists before the service starts, so an answer sent during startCommand is
        // not missed.
        Broadcasts broadcasts = new Broadcasts(context, SetRingtoneService.BROADCAST_RINGTONE_SET, SetRingtoneService.BROADCAST_ERROR);
        Intent intent = new Intent(context, SetRingtoneService.class)
                .putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", item)
                .putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", FOLDER)
                .putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
        Robolectric.buildService(SetRingtoneService.class, intent).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 10000;
        // Polls for up to 10 s, idling the main looper every 10 ms so that a broadcast posted from
        // the service's work is delivered. If none comes, get(0) fails the test.
        while (broadcasts.received.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return broadcasts.received.get(0).getAction();
    }

    /** The file that the default sound of the setting stands for, in the folder of its kind. */
    private File defaultSound(String setting, String kindColumn, String directory) {
        // The setting holds a content URI, which is queried for the file path and for the column
        // marking its kind.
        Uri uri = Uri.parse(Settings.System.getString(resolver, setting));
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA, kindColumn}, null, null, null)) {
            row.moveToFirst();
            // The kind flag must be 1, and the file must sit in the public directory of that kind,
            // such as Ringtones for the ringtone setting.
            assertEquals(1, row.getInt(1));
            File file = new File(row.getString(0));
            assertEquals(new File(Environment.getExternalStorageDirectory(), directory), file.getParentFile());
            return file;
        }
    }

    @Test
    public void anAssetBecomesTheDefaultRingtoneNotificationSoundAndAlarm() throws Exception {
        AudioItem item = new AudioItem("chirp_1.wav", "Morning Chirp", "", AudioItem.Type.ASSET);
        byte[] audio;
        // The asset is read whole so the copied files can be compared with it. available() is
        // taken as the full length, and the single read must fill the buffer.
        try (InputStream in = context.getAssets().open(FOLDER + "/chirp_1.wav")) {
            audio = new byte[in.available()];
            assertEquals(audio.length, in.read(audio));
        }
        // The same item is set three times, once per kind, and each default setting must lead to
        // its own copy.
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, set(item, RingtoneManager.TYPE_RINGTONE));
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, set(item, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET, set(item, RingtoneManager.TYPE_ALARM));
        assertArrayEquals(audio, Files.readAllBytes(defaultSound(Settings.System.RINGTONE,
                MediaStore.Audio.AudioColumns.IS_RINGTONE, Environment.DIRECTORY_RINGTONES).toPath()));
        assertArrayEquals(audio, Files.readAllBytes(defaultSound(Settings.System.NOTIFICATION_SOUND,
                MediaStore.Audio.AudioColumns.IS_NOTIFICATION, Environment.DIRECTORY_NOTIFICATIONS).toPath()));
        assertArrayEquals(audio, Files.readAllBytes(defaultSound(Settings.System.ALARM_ALERT,
                MediaStore.Audio.AudioColumns.IS_ALARM, Environment.DIRECTORY_ALARMS).toPath()));
    }

    @Test
    public void aRemoteFileIsDownloadedAndAnUnreadableItemIsAnError() throws Exception {
        byte[] song = {1, 2, 3, 4};
        try (LocalServer server = new LocalServer().serve("song.wav", "audio/x-wav", song)) {
            // A URL the server does not serve and an asset that does not exist both end in
            // BROADCAST_ERROR.
            assertEquals(SetRingtoneService.BROADCAST_ERROR,
                    set(new AudioItem(LocalServer.BASE + "gone.wav", "Gone", "", AudioItem.Type.URL), RingtoneManager.TYPE_ALARM));
            assertEquals(SetRingtoneService.BROADCAST_ERROR,
                    set(new AudioItem("gone.wav", "Gone", "", AudioItem.Type.ASSET), RingtoneManager.TYPE_ALARM));
            // Neither failure changed the alarm setting, which is still unset.
            assertNull(Settings.System.getString(resolver, Settings.System.ALARM_ALERT));
            assertEquals(SetRingtoneService.BROADCAST_RINGTONE_SET,
                    set(new AudioItem(LocalServer.BASE + "song.wav", "Song", "", AudioItem.Type.URL), RingtoneManager.TYPE_ALARM));
        }
        // This is checked after the server has closed, so the alarm file holds its own copy of the
        // four downloaded bytes.
        assertArrayEquals(song, Files.readAllBytes(defaultSound(Settings.System.ALARM_ALERT,
                MediaStore.Audio.AudioColumns.IS_ALARM, Environment.DIRECTORY_ALARMS).toPath()));
    }
}
