/*
 * IntentService that loads, expands and saves playlists on its worker thread and reports each
 * outcome as a LocalBroadcastManager broadcast whose action starts with ACTION_PREFIX.
 * ACTION_LOAD, ACTION_EXPAND and ACTION_SAVE are handled one at a time in onHandleIntent, while
 * ACTION_CANCEL is caught first in onStartCommand, on the main thread, so it can reach work
 * already running. Every state change goes through setStatus, which keeps it in a volatile field
 * and also commits it to SharedPreferences, so other components can poll it with readStatus and
 * the is* helpers. The loaded or expanded playlist lives in a static field shared across the
 * process; expand and save both read from it, so a successful load or a setCurrentPlaylist call
 * must come first, or expand reports ERROR_EXPANDING and save reports ERROR_SAVING.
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

public class Audioplayer_1582184191_a180e1ce6f_PlaylistManager extends IntentService {

    /**
     * Preferences file that holds only the latest status, under KEY_STATUS.
     */
    private static final String PREFS_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    private static final String ACTION_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.";
    /**
     * Extra names use their own prefix, not ACTION_PREFIX, so senders and receivers must use these
     * constants rather than building keys from the action prefix.
     */
    private static final String EXTRA_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.";

    // one day
    private static final long DEFAULT_MAX_AGE_MILLIS = 86400000L;

    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_LOADED = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = ACTION_PREFIX + "broadcast.ERROR";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String BROADCAST_PLAYLIST_SAVED = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    private static final String PARAM_EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String PARAM_EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";
    private static final String PARAM_EXTRA_MAX_AGE = EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String PARAM_EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    private static final String PARAM_EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String PARAM_EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String PARAM_EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String PARAM_EXTRA_TRACKTYPES_RES_ID = EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    private static final String PARAM_EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";

    /**
     * Static so the playlist outlives this service instance; it is replaced whenever a load or
     * expand broadcast is sent and read by expand and save.
     */
    private static Playlist currentPlaylist = null;

    /**
     * Volatile because onHandleIntent writes it on the worker thread while onDestroy reads it on
     * the main thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The one loader is used both for loading and for saving, which is why onDestroy looks at
     * status before cancelling it.
     */
    private volatile Playlist.PlaylistLoader playlistLoader = null;
    private volatile Playlist.PlaylistBuilder playlistExpander = null;
    private LocalBroadcastManager broadcastManager;
    /**
     * Set only by ACTION_CANCEL and never reset, so every later request queued to this instance
     * also sees it.
     */
    private volatile boolean cancelled = false;

    public Audioplayer_1582184191_a180e1ce6f_PlaylistManager() {
        super("Audioplayer_1582184191_a180e1ce6f_PlaylistManager");
    }

    static void setCurrentPlaylist(Playlist currentPlaylist) {
        Audioplayer_1582184191_a180e1ce6f_PlaylistManager.currentPlaylist = currentPlaylist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A loader in use for a save is left alone, so destroying the service does not flag a save
        // that is in progress as cancelled.
        if (this.status != PlaylistStatus.SAVING
                && this.playlistLoader != null
                && (this.playlistLoader.isPending() || this.playlistLoader.isRunning())) {
            playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (this.playlistExpander != null && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
            playlistExpander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // Runs before the intent reaches the worker queue, so the loader and builder can be
            // cancelled while onHandleIntent is still busy with an earlier request.
            if (ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.playlistLoader != null) {
                    playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.playlistExpander != null) {
                    playlistExpander.cancel();
                }
                stopSelf();
            }
        }
        // The cancel intent is still passed on and queued, so onHandleIntent later receives
        // ACTION_CANCEL and takes its empty branch.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // LOADING is stored before any file access so isLoading reports true for the whole
                // read.
                this.setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(PARAM_EXTRA_FILENAME);
                // The one-day default applies only when the extra is absent; createLoadIntent
                // always sends 0, which turns the freshness check off.
                final long max_age = intent.getLongExtra(PARAM_EXTRA_MAX_AGE, DEFAULT_MAX_AGE_MILLIS);
                if (filename == null || "".equals(filename)) {
                    this.setStatus(PlaylistStatus.ERROR_LOADING);
                    this.broadcastError(filename, null);
                } else {
                    final Playlist playlist = loadPlaylist(filename, max_age);
                    // Cancellation is checked after loading and takes priority, so even a playlist
                    // that loaded fine is dropped and CANCELLED_LOADING is broadcast instead.
                    if (this.cancelled
                            || (this.playlistLoader != null && this.playlistLoader.isCancelled())
                            || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
                        this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                        this.broadcastError(filename, null);
                    } else {
                        if (playlist != null) {
                            this.broadcastPlaylistLoaded(filename, playlist);
                        } else {
                            // The status carried here gives the reason: NOT_FOUND, STALE or
                            // ERROR_LOADING from loadPlaylist, or still LOADING when the loader
                            // reported hasFailed.
                            Intent notLoadedIntent = new Intent();
                            notLoadedIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                            notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            notLoadedIntent.putExtra(PARAM_EXTRA_STATUS, this.status.name());
                            notLoadedIntent.putExtra(PARAM_EXTRA_FILENAME, filename);
                            this.broadcastManager.sendBroadcast(notLoadedIntent);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // Expansion works on the shared static playlist; the intent names no playlist.
                final Playlist playlist = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.getCurrentPlaylist();
                // No current playlist: the error broadcast carries neither filename nor playlist
                // id.
                if (playlist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                } else {
                    final String old_playlist_id = playlist.id;
                    // Each of the four ids goes straight to getStringArray below, so callers must
                    // supply all of them; an absent extra leaves 0.
                    final int files_res_id = intent.getIntExtra(PARAM_EXTRA_FILES_RES_ID, 0);
                    final int titles_res_id = intent.getIntExtra(PARAM_EXTRA_TITLES_RES_ID, 0);
                    final int descriptions_res_id = intent.getIntExtra(PARAM_EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int tracktypes_res_id = intent.getIntExtra(PARAM_EXTRA_TRACKTYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(PARAM_EXTRA_FILENAME);
                    // A null filename passes this test because only the empty string is compared;
                    // savePlaylist then rejects it with ERROR_SAVING after the expanded broadcast.
                    final boolean save_after_expanding = (!"".equals(filename) && intent.getBooleanExtra(PARAM_EXTRA_SAVE_AFTER_EXPANDING, false));
                    final Playlist newPlaylist;
                    // Cancellation before building returns at once, reporting the old playlist's
                    // id.
                    if (this.cancelled) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, playlist.id);
                        return;
                    } else if (playlist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The builder takes the old playlist's id and title and copies its
                            // author, image, description, URL and folder below, then adds tracks
                            // from the four arrays, so the result keeps the same id.
                            this.playlistExpander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
                            if (playlistExpander != null) {
                                String[] files = res.getStringArray(files_res_id);
                                String[] titles = res.getStringArray(titles_res_id);
                                String[] descriptions = res.getStringArray(descriptions_res_id);
                                String[] tracktypes = res.getStringArray(tracktypes_res_id);
                                playlistExpander.author = playlist.author;
                                playlistExpander.imageFile = playlist.imageFile;
                                playlistExpander.description = playlist.description;
                                playlistExpander.url = playlist.url;
                                playlistExpander.folder = playlist.folder;
                                newPlaylist = playlistExpander.addTracks(files, titles, descriptions, tracktypes)
                                        .build();
                            } else {
                                newPlaylist = null;
                            }
                        } else {
                            newPlaylist = null;
                        }
                    } else {
                        newPlaylist = null;
                    }
                    // A builder cancelled from the main thread during addTracks or build is
                    // detected here, and its result is dropped even though newPlaylist may be
                    // non-null.
                    if (this.playlistExpander != null && this.playlistExpander.isCancelled()) {
                        this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        this.broadcastError(null, old_playlist_id);
                    } else if (newPlaylist == null) {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, old_playlist_id);
                    } else {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService receives the old playlist object, while the broadcast below
                        // publishes the new one and replaces currentPlaylist.
                        AudioService.onPlaylistExpanded(playlist);
                        this.broadcastPlaylistExpanded(newPlaylist);
                        // The save comes after the expanded broadcast and writes the new playlist
                        // under the filename from the intent.
                        if (save_after_expanding) {
                            this.savePlaylist(newPlaylist, filename);
                        }
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save writes whatever playlist is current at that moment; the intent supplies
                // only the filename.
                this.setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.getCurrentPlaylist();
                final String filename = intent.getStringExtra(PARAM_EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                //do nothing
            }
        }
    }

    /**
     * Returns the stored playlist only when the loader neither failed nor was cancelled and the
     * file's timestamp is within max_age; every null return leaves a status that records the
     * reason. Example with max_age 86400000: now 100000000 and timestamp 10000000 give an age of
     * 90000000, which is greater than max_age, so the result is STALE and null. A timestamp later
     * than now gives a negative age, which is also STALE.
     */
    private Playlist loadPlaylist(final String filename, final long max_age) {
        this.playlistLoader = new Playlist.PlaylistLoader();
        Playlist playlist;
        if (this.playlistLoader != null) {
            try {
                // Taken before load, so the age is measured from the time of the request and the
                // time spent reading does not count.
                final long now = System.currentTimeMillis();
                this.playlistLoader.load(this, filename);
                if (this.playlistLoader.isCancelled() || this.playlistLoader.hasFailed()) {
                    playlist = null;
                } else {
                    //check for freshness
                    final long age = now - this.playlistLoader.timestamp;
                    // A max_age of zero or less accepts any timestamp, even one in the future.
                    if (max_age <= 0 || (!(age < 0 || age > max_age))) {
                        playlist = this.playlistLoader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        // AudioService is notified only for a fresh playlist, before the caller
                        // broadcasts it.
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        playlist = null;
                        this.setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                playlist = null;
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                playlist = null;
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        } else {
            playlist = null;
        }
        return playlist;
    }

    /**
     * Rejects a null playlist and a null or empty filename with ERROR_SAVING; otherwise it wraps
     * the playlist in a new loader, saves it, and broadcasts either SAVED or ERROR_SAVING with the
     * filename.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            //return error
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        } else {
            this.setStatus(PlaylistStatus.SAVING);
            // Replaces the loader from any earlier load; the SAVING status set just above keeps
            // onDestroy from marking this one cancelled.
            this.playlistLoader = new Playlist.PlaylistLoader(playlist);
            if (this.playlistLoader != null) {
                try {
                    this.playlistLoader.save(this, filename);
                    this.setStatus(PlaylistStatus.SAVED);
                    this.broadcastSaved(filename);
                } catch (IOException e) {
                    e.printStackTrace();
                    this.setStatus(PlaylistStatus.ERROR_SAVING);
                    this.broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Keeps the field and the stored copy in step; readers in other components see only the stored
     * copy.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        this.storeStatus(KEY_STATUS, status);
    }

    private void storeStatus(final String key, final PlaylistStatus status) {
        final SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, status.name());
                // commit writes synchronously, so a readStatus call made right after setStatus
                // returns already sees the new value.
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing has been stored yet; a stored name that matches no
     * PlaylistStatus constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus result = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                result = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }
        return result;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * EXPANDING counts as loading here and as busy saving below, as expansion can end in a save.
     */
    static boolean isLoading(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isBusySaving(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    /**
     * Max age 0 means any stored playlist is accepted as fresh whatever its timestamp.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context
                , Audioplayer_1582184191_a180e1ce6f_PlaylistManager.class);
        intent.putExtra(PARAM_EXTRA_FILENAME, filename);
        intent.putExtra(PARAM_EXTRA_MAX_AGE, 0L);
        return intent;
    }

    private void broadcastPlaylistLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            Intent loadedIntent = new Intent();
            loadedIntent.setAction(BROADCAST_PLAYLIST_LOADED);
            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // Published before the broadcast, so a receiver that calls getCurrentPlaylist gets
            // this playlist.
            currentPlaylist = playlist;
            loadedIntent.putExtra(PARAM_EXTRA_FILENAME, filename);
            loadedIntent.putExtra(PARAM_EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(loadedIntent);
        }
    }

    private void broadcastPlaylistExpanded(final Playlist playlist) {
        if (playlist != null) {
            Intent expandedIntent = new Intent();
            expandedIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces the shared one before receivers hear of it, so later
            // expand or save requests use it.
            currentPlaylist = playlist;
            expandedIntent.putExtra(PARAM_EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(expandedIntent);
        }
    }

    private void broadcastSaved(final String filename) {
        Intent loadedIntent = new Intent();
        loadedIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
        loadedIntent.putExtra(PARAM_EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(loadedIntent);
    }

    /**
     * The status name tells receivers which failure happened; filename and playlist id are added
     * only when known.
     */
    private void broadcastError(final String filename, final String playlist_id) {
        Intent errorIntent = new Intent();
        errorIntent.setAction(BROADCAST_ERROR);
        errorIntent.addCategory(Intent.CATEGORY_DEFAULT);
        errorIntent.putExtra(PARAM_EXTRA_STATUS, this.status.name());
        if (filename != null)
            errorIntent.putExtra(PARAM_EXTRA_FILENAME, filename);
        if (playlist_id != null)
            errorIntent.putExtra(PARAM_EXTRA_PLAYLIST_ID, playlist_id);
        this.broadcastManager.sendBroadcast(errorIntent);
    }

    /**
     * Every action and broadcast name this service uses starts with this prefix.
     */
    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
