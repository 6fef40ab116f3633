package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service of the players. So far it holds only what the playlist managers call:
 * the playback state type and the two notices of a loaded or expanded playlist. Playback itself
 * is not written yet.
 */
public class AudioService extends Service {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    /**
     * A playlist manager has loaded a fresh playlist. Runs on the manager's worker thread; the
     * playlist may be null, and no service may be running. Nothing takes the playlist over yet.
     */
    static void onPlaylistLoaded(Playlist playlist) {
    }

    /**
     * A playlist manager has expanded the list that {@code base} stands for (the list before
     * expansion, with no tracks). The player hands the expanded list over itself.
     */
    static void onPlaylistExpanded(Playlist base) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
