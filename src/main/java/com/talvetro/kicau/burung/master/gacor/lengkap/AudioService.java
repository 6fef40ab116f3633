package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;

/**
 * The playback service of the players: plays the tracks of the playlist a player hands it,
 * moves through that list, and tells the players of its state by local broadcasts.
 */
public class AudioService extends Service {

    public enum PlaybackState { Stopped, Preparing, Playing, Paused }

    private static final String CHANNEL_ID = "audio_player";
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
    public static final String EXTRA_PLAYLIST_LOAD_INTENT = P + "extra.PLAYLIST_LOAD_INTENT";
    public static final String EXTRA_STATE = P + "extra.STATE";
    public static final String EXTRA_SEEK_POSITION = P + "extra.SEEK_POSITION";
    public static final String EXTRA_NOW_PLAYING_TEXT = P + "extra.NOW_PLAYING_TEXT";
    public static final String EXTRA_ERROR_MESSAGE = P + "extra.ERROR_MESSAGE";

    /**
     * The track to play when the list of {@code pendingPlaylistId} arrives through
     * onPlaylistLoaded, while playOnLoad is set. The players set it to 0 when they hand over a list.
     */
    public int startIndex;

    /** The running service, for the playlist managers' static notices. */
    private static volatile AudioService instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer player;
    private volatile Playlist playlist;
    private volatile AudioItem currentItem;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private volatile String nowPlayingText = "";
    private volatile boolean streaming;
    private volatile boolean playOnLoad;
    private volatile String pendingPlaylistId;

    /**
     * A playlist manager has loaded a fresh playlist. Runs on the manager's worker thread; the
     * playlist may be null, and no service may be running. The service takes the list over on the
     * main thread when it waits for it to play a track.
     */
    static void onPlaylistLoaded(final Playlist playlist) {
        final AudioService service = instance;
        if (service != null && playlist != null) {
            service.handler.post(new Runnable() {
                @Override
                public void run() {
                    service.playlistLoaded(playlist);
                }
            });
        }
    }

    /**
     * A playlist manager has expanded the list that {@code base} stands for (the list before
     * expansion, with no tracks). The player hands the expanded list over itself.
     */
    static void onPlaylistExpanded(Playlist base) {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.audio_player_notification_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new ServiceBinder<>(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_PLAY.equals(action)) {
            play(intent);
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_STOP.equals(action)) {
            stop();
        } else if (ACTION_NEXT.equals(action) || ACTION_PREVIOUS.equals(action)) {
            Playlist list = playlist;
            if (list != null) {
                if (ACTION_NEXT.equals(action)) {
                    list.advance(Playlist.AdvanceReason.MANUAL);
                } else {
                    list.previous();
                }
                playTrack(list.getCurrentIndex());
            }
        }
        return START_NOT_STICKY;
    }

    /**
     * Plays TRACK_INDEX of the held list. A list of another id is asked for with the intent's
     * PLAYLIST_LOAD_INTENT, and the track plays when it arrives.
     */
    private void play(Intent intent) {
        int index = intent.getIntExtra(EXTRA_TRACK_INDEX, -1);
        String playlistId = intent.getStringExtra(EXTRA_PLAYLIST_ID);
        PendingIntent loadIntent = intent.getParcelableExtra(EXTRA_PLAYLIST_LOAD_INTENT);
        Playlist list = playlist;
        if (playlistId != null && loadIntent != null && (list == null || !playlistId.equals(list.id))) {
            pendingPlaylistId = playlistId;
            startIndex = index;
            playOnLoad = true;
            try {
                loadIntent.send();
            } catch (PendingIntent.CanceledException e) {
                fail(e.toString());
            }
        } else if (list != null && state == PlaybackState.Paused && list.getItem(index) != null
                && list.getItem(index).isSameAs(currentItem)) {
            player.start();
            setState(PlaybackState.Playing);
        } else {
            playTrack(index);
        }
    }

    private void playlistLoaded(Playlist loaded) {
        if (playOnLoad && loaded.id != null && loaded.id.equals(pendingPlaylistId)) {
            playOnLoad = false;
            pendingPlaylistId = null;
            playlist = loaded;
            playTrack(startIndex);
        }
    }

    /** Prepares the track at the index (the first one for an invalid index) and plays it. */
    private void playTrack(int index) {
        Playlist list = playlist;
        if (list == null || list.size() == 0) {
            return;
        }
        if (!list.isValidIndex(index)) {
            index = 0;
        }
        release();
        list.setCurrentIndex(index);
        AudioItem item = list.getItem(index);
        currentItem = item;
        nowPlayingText = item.title != null && item.title.length() > 0 ? item.title : item.uri;
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
                setState(PlaybackState.Playing);
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playNext();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                fail(getString(R.string.error_playing_track, nowPlayingText));
                return true;
            }
        });
        try {
            String cached = cachedFile(item);
            streaming = !item.isAsset() && cached == null;
            if (item.isAsset()) {
                String folder = list.folder;
                AssetFileDescriptor file = getAssets().openFd(
                        folder != null && folder.length() > 0 ? folder + "/" + item.uri : item.uri);
                player.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
            } else {
                player.setDataSource(cached != null ? cached : item.uri);
            }
            player.prepareAsync();
        } catch (Exception e) {
            fail(getString(R.string.error_playing_track, nowPlayingText));
            return;
        }
        setState(PlaybackState.Preparing);
        broadcast(new Intent(BROADCAST_TRACK_CHANGED));
        broadcast(new Intent(BROADCAST_NOW_PLAYING_TEXT_CHANGED).putExtra(EXTRA_NOW_PLAYING_TEXT, nowPlayingText));
    }

    /** The cached file of a url item that AudioCacheService holds, or null. */
    private static String cachedFile(AudioItem item) {
        AudioCacheMap map = AudioCacheService.getMap("audio_cache.dat");
        if (item.isDownloadable() && map != null && map.isCached(item.uri)) {
            String path = map.getFilePath(item.uri);
            if (new File(path).exists()) {
                return path;
            }
        }
        return null;
    }

    /** At a track's end: the same track again, the next one, or a stop after the last one. */
    private void playNext() {
        Playlist list = playlist;
        int index = list.getCurrentIndex();
        if (list.repeatMode != Playlist.RepeatMode.ONE_TRACK) {
            list.advance(Playlist.AdvanceReason.MANUAL);
            if (list.repeatMode == Playlist.RepeatMode.OFF && list.getCurrentIndex() == index) {
                stop();
                return;
            }
        }
        playTrack(list.getCurrentIndex());
    }

    private void pause() {
        if (state == PlaybackState.Playing) {
            player.pause();
            setState(PlaybackState.Paused);
        }
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
    }

    /** An error ends playback: Stopped is broadcast first, then the message. */
    private void fail(String message) {
        stop();
        broadcast(new Intent(BROADCAST_ERROR).putExtra(EXTRA_ERROR_MESSAGE, message));
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void setState(PlaybackState newState) {
        state = newState;
        Playlist list = playlist;
        if (list != null) {
            list.playbackState = newState;
        }
        if (newState == PlaybackState.Playing) {
            startForeground(R.id.audio_player_notification, notification(list));
        } else {
            stopForeground(true);
        }
        broadcast(new Intent(BROADCAST_STATE_CHANGED).putExtra(EXTRA_STATE, newState.name())
                .putExtra(EXTRA_PLAYER_TYPE, PlayerType.STREAM.ordinal()));
    }

    /** The notification of the playing track; its tap opens the player that owns the list. */
    private Notification notification(Playlist list) {
        Intent open = new Intent().setClassName(this, list.id).putExtra("fromNotification", true);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_media_play)
                .setContentTitle(nowPlayingText)
                .setContentIntent(PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT))
                .setOngoing(true)
                .build();
    }

    private void broadcast(Intent intent) {
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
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

    /** The track the service plays or last played, or null. */
    public AudioItem getCurrentItem() {
        return currentItem;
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

    /** True while a remote track plays from its address rather than a local copy. */
    public boolean isStreaming() {
        return streaming && hasTrack();
    }

    /** True while a prepared track plays or is paused. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    /** The track's length in ms, -1 when unknown. */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /** The play position in ms, -1 when unknown. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            broadcast(new Intent(BROADCAST_POSITION_CHANGED).putExtra(EXTRA_SEEK_POSITION, position));
        }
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
