/*
 * Runs playlist loading, expansion and saving one request at a time on the IntentService worker
 * thread, and reports each outcome as a local broadcast. onHandleIntent picks the branch from the
 * intent action. Load and expand results are placed in the static current playlist. Save writes
 * that playlist out to a file. Each step also writes a status to a private preferences file, so
 * other components can ask whether work is in progress. Cancel requests skip the queue:
 * onStartCommand sees them on the main thread, flags the running loader or builder, and stops the
 * service.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Loads / saves and expands playlists in a worker thread
 */
public class Audioplayer_1582184199_4411c8a048_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds the last status as the enum constant's name, under the key on
     * the next line.
     */
    static final String PLAYLIST_PREFS_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager";
    static final String PLAYLIST_STATUS_KEY = "STATUS";


    // * * * * * PlaylistManager actions * * * *

    public static final String ACTION_LOAD_PLAYLIST = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND_PLAYLIST = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE_PLAYLIST = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.CANCEL";

    // * * * * * PlaylistManager broadcasts * * * * *

    static final String ACTION_PLAYLIST_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.";

    static final String ACTION_PLAYLIST_LOADED = ACTION_PLAYLIST_STATUS + "PLAYLIST_LOADED";
    static final String ACTION_PLAYLIST_NOT_LOADED = ACTION_PLAYLIST_STATUS + "PLAYLIST_NOT_LOADED";
    static final String ACTION_PLAYLIST_EXPANDED = ACTION_PLAYLIST_STATUS + "PLAYLIST_EXPANDED";
    static final String ACTION_PLAYLIST_SAVED = ACTION_PLAYLIST_STATUS + "PLAYLIST_SAVED";
    static final String ACTION_ERROR = ACTION_PLAYLIST_STATUS + "ERROR";

    // * * * * * Extras * * * * *

    // for actions
    public static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_FILES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";

    // for broadcasts
    public static final String EXTRA_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";

    //* * * * * Default values

    public static final long DEFAULT_MAX_AGE = 24 * 60 * 60 * 1000;

    // * * * * * Private members * * * * *

    private static Playlist currentPlaylist;
    /**
     * Mirrors the value last written by setStatus; volatile because onDestroy reads it on the main
     * thread while the worker writes it.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Created in onCreate, so broadcasts only work after the service has been created; they reach
     * receivers in this app only.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * The worker thread replaces these, while onStartCommand and onDestroy read and cancel them on
     * the main thread; volatile makes each replacement visible there.
     */
    private volatile Playlist.PlaylistLoader playlistLoader;
    private volatile Playlist.PlaylistBuilder playlistBuilder;
    /**
     * Set only by a cancel request and never cleared here, so load and expand requests handled
     * later by this same instance report cancellation.
     */
    private volatile boolean cancelled;

    /**
     * IntentService uses this name for its worker thread.
     */
    public Audioplayer_1582184199_4411c8a048_PlaylistManager() {
        super(Audioplayer_1582184199_4411c8a048_PlaylistManager.class.getSimpleName());
    }

    /**
     * Static, so the playlist outlives this service instance and is shared with any code in the
     * package that reads it.
     */
    static void setCurrentPlaylist(Playlist activePlaylist) {
        Audioplayer_1582184199_4411c8a048_PlaylistManager.currentPlaylist = activePlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // While the status is SAVING the loader holds the playlist being written, so only a loader
        // that is loading gets marked cancelled.
        if (status != PlaylistStatus.SAVING) {
            if (playlistLoader != null && (playlistLoader.isPending() || playlistLoader.isRunning())) {
                playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
            playlistBuilder.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here, before queuing, because onHandleIntent runs requests in order
        // and would not reach a cancel until the current job finished.
        if (intent != null) {
            String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still queued, and onHandleIntent does nothing with it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Each branch sets an in-progress status first, so status queries answer correctly while
        // the work runs.
        if (intent == null) return;
        final String action = intent.getAction();
        if (ACTION_LOAD_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.LOADING);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // Without the extra, a load may be up to one day old (86,400,000 ms); an extra of 0
            // turns off the age check.
            long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DEFAULT_MAX_AGE);
            if (filename == null || "".equals(filename)) {
                setStatus(PlaylistStatus.ERROR_LOADING);
                broadcastError(filename, null);
                return;
            }
            Playlist playlist = loadPlaylist(filename, maxAge);
            // The cancel check comes after the load, since a cancel may arrive while loadPlaylist
            // blocks; the filename is reported even though the load was cancelled.
            if (cancelled || (playlistLoader != null && playlistLoader.isCancelled()) || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                setStatus(PlaylistStatus.CANCELLED_LOADING);
                broadcastError(filename, null);
                return;
            }
            if (playlist != null) {
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    // The current playlist is replaced before the broadcast goes out, so receivers
                    // that read it see the new one.
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
            } else {
                // The status extra tells receivers why nothing was loaded: STALE, NOT_FOUND or
                // ERROR_LOADING, or LOADING if the loader was cancelled or failed without
                // throwing.
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                localBroadcastManager.sendBroadcast(broadcastIntent);
            }
        } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.EXPANDING);
            // Expansion rebuilds the current playlist, so a load must have succeeded first;
            // otherwise the error broadcast carries neither a filename nor an id.
            Playlist sourcePlaylist = currentPlaylist;
            if (sourcePlaylist == null) {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, null);
                return;
            }
            final String sourceId = sourcePlaylist.id;
            // These extras name string-array resources, and the four arrays are passed together as
            // the track data.
            int filesId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            int titlesId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            int descriptionsId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            int trackTypesId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            String filename = intent.getStringExtra(EXTRA_FILENAME);
            // An empty filename blocks saving; a null filename gets past this check, but
            // savePlaylist then rejects it and broadcasts ERROR_SAVING.
            boolean save = !"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
            Playlist playlist = null;
            if (cancelled) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourcePlaylist.id);
                return;
            } else if (sourcePlaylist != null) {
                Resources r = getResources();
                if (r != null) {
                    // The new builder keeps the source's id and title and copies its image, owner,
                    // description, version and folder, so only the track list changes.
                    playlistBuilder = new Playlist.PlaylistBuilder(sourcePlaylist.id, sourcePlaylist.title);
                    if (playlistBuilder != null) {
                        String[] filesArr = r.getStringArray(filesId);
                        String[] titlesArr = r.getStringArray(titlesId);
                        String[] descriptionsArr = r.getStringArray(descriptionsId);
                        String[] trackTypesArr = r.getStringArray(trackTypesId);
                        playlistBuilder.imageUrl = sourcePlaylist.imageUrl;
                        playlistBuilder.owner = sourcePlaylist.owner;
                        playlistBuilder.description = sourcePlaylist.description;
                        playlistBuilder.version = sourcePlaylist.version;
                        playlistBuilder.folder = sourcePlaylist.folder;
                        playlist = playlistBuilder.addTracks(filesArr, titlesArr, descriptionsArr, trackTypesArr).build();
                    }
                }
            }
            // The builder may be cancelled from the main thread during addTracks or build; the id
            // captured earlier is reported in that case.
            if (playlistBuilder != null && playlistBuilder.isCancelled()) {
                setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                broadcastError(null, sourceId);
                return;
            }
            if (playlist != null) {
                setStatus(PlaylistStatus.EXPANDED);
                // AudioService is given the source playlist here, not the expanded one.
                AudioService.onPlaylistExpanded(sourcePlaylist);
                if (playlist != null) {
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    setCurrentPlaylist(playlist);
                    broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    localBroadcastManager.sendBroadcast(broadcastIntent);
                }
                // Saving happens on this same worker thread after the expanded broadcast, so the
                // status goes EXPANDED, then SAVING, then SAVED or ERROR_SAVING.
                if (save) {
                    savePlaylist(playlist, filename);
                }
            } else {
                setStatus(PlaylistStatus.ERROR_EXPANDING);
                broadcastError(null, sourceId);
            }
        } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
            setStatus(PlaylistStatus.SAVING);
            // A null current playlist or a missing filename ends in ERROR_SAVING and an error
            // broadcast.
            savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
        } else if (ACTION_CANCEL.equals(action)) {
            // currently ignored, handled in onStartCommand
        }
    }

    /**
     * Returns the playlist only when the load is fresh enough; a null return leaves the reason in
     * the status. A cancelled or failed load returns null and leaves the status unchanged.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        playlistLoader = new Playlist.PlaylistLoader();
        if (playlistLoader != null) {
            try {
                // Taken before the load starts, so time spent reading the file does not count
                // toward the playlist's age.
                long now = System.currentTimeMillis();
                playlistLoader.load(this, filename);
                if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
                    long millis = now - playlistLoader.timestamp;
                    // With maxAge 86,400,000, a timestamp 90,000,000 ms before now gives STALE. A
                    // timestamp later than now gives a negative age and is also STALE. A maxAge of
                    // 0 or below skips the check.
                    if (maxAge > 0 && (millis < 0 || millis > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        Playlist playlist = playlistLoader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                        return playlist;
                    }
                }
            } catch (FileNotFoundException fnf) {
                // This catch must stay ahead of the IOException one, because FileNotFoundException
                // is a subclass and would otherwise be caught there.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException io) {
                io.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return null;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        // Needs a playlist and a non-empty filename; without either it skips straight to the
        // ERROR_SAVING broadcast below.
        if (playlist != null && filename != null && ! "".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            // Replaces the loading loader with one that wraps the playlist, so a later cancel or
            // onDestroy acts on this saver.
            playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (playlistLoader == null) {
                return;
            }
            try {
                playlistLoader.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached when the input is rejected or the write throws; a successful save returns early
        // above.
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // ***** Shared preferences *****

    private void setStatus(PlaylistStatus status) {
        // Updates both the in-memory copy and the preference, so getStatus reflects this change.
        this.status = status;
        putStatus(PLAYLIST_STATUS_KEY, status);
    }

    private void putStatus(String key, PlaylistStatus value) {
        SharedPreferences sp = getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp == null) return;
        SharedPreferences.Editor editor = sp.edit();
        if (editor == null) return;
        editor.putString(key, value.name());
        // commit writes at once rather than in the background, so a status query made right after
        // this returns the new value.
        editor.commit();
    }

    /**
     * Returns UNKNOWN if no status was ever stored. Enum.valueOf throws if the stored name is not
     * a PlaylistStatus constant.
     */
    static PlaylistStatus getStatus(ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = cw.getSharedPreferences(PLAYLIST_PREFS_NAME, Context.MODE_PRIVATE);
        if (sp != null && sp.contains(PLAYLIST_STATUS_KEY)) {
            status = PlaylistStatus.valueOf(sp.getString(PLAYLIST_STATUS_KEY, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    // ***** status request methods *****

    static boolean isExpanding(ContextWrapper cw) {
        return getStatus(cw) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper cw) {
        PlaylistStatus status = getStatus(cw);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    // ***** Intents *****

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD_PLAYLIST, null, context, Audioplayer_1582184199_4411c8a048_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check in loadPlaylist, so any playlist the loader
        // reads is accepted regardless of age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    // ***** Broadcasts *****

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * The status extra holds the status at the time of sending, so callers set the final status
     * before calling this; filename and id are added only when not null.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        localBroadcastManager.sendBroadcast(broadcastIntent);
    }

    /**
     * Both the action and broadcast constants begin with this prefix, followed by "action." or
     * "broadcast.".
     */
    public static String getActionPrefix() {
        return "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.";
    }
}
