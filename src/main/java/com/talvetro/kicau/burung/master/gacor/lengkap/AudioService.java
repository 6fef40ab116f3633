package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The playback service of the players: plays the tracks of the playlist a player hands it,
 * moves through that list, and tells the players of its state by local broadcasts.
 */
public class AudioService extends Service {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String P = "com.talvetro.kicau.burung.master.gacor.lengkap.";
    public static final String ACTION_START = P + "audio.action.START";
    public static final String ACTION_PLAY = P + "audio.action.PLAY";
    public static final String ACTION_PAUSE = P + "audio.action.PAUSE";
    public static final String ACTION_STOP = P + "audio.action.STOP";
    public static final String ACTION_NEXT = P + "audio.action.NEXT";
    public static final String ACTION_PREVIOUS = P + "audio.action.PREVIOUS";
    public static final String BROADCAST_STATE_CHANGED = P + "broadcast.STATE_CHANGED";
    public static final String BROADCAST_POSITION_CHANGED = P + "broadcast.POSITION_CHANGED";
    public static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = P + "broadcast.NOW_PLAYING_TEXT_CHANGED";
    public static final String BROADCAST_TRACK_CHANGED = P + "broadcast.TRACK_CHANGED";
    public static final String BROADCAST_ERROR = P + "broadcast.ERROR";
    public static final String EXTRA_TRACK_INDEX = P + "extra.TRACK_INDEX";
    public static final String EXTRA_PLAYER_TYPE = P + "extra.PLAYER_TYPE";
    public static final String EXTRA_PLAYLIST_ID = P + "extra.PLAYLIST_ID";
    public static final String EXTRA_PLAYLIST_MANAGER_PREFIX = P + "extra.PLAYLIST_MANAGER_PREFIX";
    public static final String EXTRA_TITLE = P + "extra.TITLE";
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = P + "extra.PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_STATE = P + "extra.STATE";
    public static final String EXTRA_SEEK_POSITION = P + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = P + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = P + "extra.ERROR_MESSAGE";

    /** Set to 0 by the players when they hand over a list; 0 is the neutral value. */
    public int startIndex;

    private volatile Playlist playlist;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private volatile String nowPlayingText = "";
    private volatile boolean playOnLoad;

    /**
     * A playlist manager has loaded a fresh playlist. Runs on the manager's worker thread; the
     * playlist may be null, and no service may be running.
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
        return new ServiceBinder<>(this);
    }

    public Playlist getPlaylist() {
        return playlist;
    }

    /** Takes the player's own list object; does not start playback. */
    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    public void setPlayOnLoad(boolean playOnLoad) {
        this.playOnLoad = playOnLoad;
    }

    public AudioItem getCurrentItem() {
        Playlist list = playlist;
        return list == null ? null : list.getCurrentItem();
    }

    public PlaybackState getPlaybackState() {
        return state;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    public boolean isStreaming() {
        return false;
    }

    public boolean hasTrack() {
        return false;
    }

    /** The track's length in ms, -1 when unknown. */
    public int getDuration() {
        return -1;
    }

    /** The play position in ms, -1 when unknown. */
    public int getPosition() {
        return -1;
    }

    public void seekTo(int position) {
    }

    public String getNowPlayingText() {
        return nowPlayingText;
    }

    public Playlist.ShuffleMode getShuffleMode() {
        Playlist list = playlist;
        return list == null ? Playlist.ShuffleMode.SEQUENTIAL : list.shuffleMode;
    }

    public Playlist.RepeatMode getRepeatMode() {
        Playlist list = playlist;
        return list == null ? Playlist.RepeatMode.OFF : list.repeatMode;
    }

    public void setRepeatMode(Playlist.RepeatMode repeatMode) {
        Playlist list = playlist;
        if (list != null) {
            list.repeatMode = repeatMode;
        }
    }

    public String getPlayAction() {
        return ACTION_PLAY;
    }

    public String getPauseAction() {
        return ACTION_PAUSE;
    }

    public String getStopAction() {
        return ACTION_STOP;
    }

    public String getNextAction() {
        return ACTION_NEXT;
    }

    public String getPreviousAction() {
        return ACTION_PREVIOUS;
    }
}
