/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * reports each outcome as a local broadcast, and records progress as a status kept both in memory
 * and in shared preferences. A load reads a saved playlist through Playlist.PlaylistLoader, checks
 * its save time against a maximum age and puts it in the static playlist field. An expand builds a
 * new playlist from that field plus four string-array resources through Playlist.PlaylistBuilder,
 * replaces the field with the result and may then save it. A save writes whatever the field holds.
 * Cancel intents are caught in onStartCommand on the main thread, so they can flag a loader or
 * expander that the worker thread is still running.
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
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Audioplayer_1582184199_f170e18a81_PlaylistManager extends IntentService {
    // Actions handled
    private static final String ACTION_PREFIX =
        "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.";
    private static final String ACTION_LOAD =
        ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_SAVE =
        ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_EXPAND =
        ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_CANCEL =
        ACTION_PREFIX + "action.CANCEL";
    // Broadcasts sent
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED =
        BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_SAVED =
        BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_EXPANDED =
        BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR =
        BROADCAST_PREFIX + "ERROR";
    // Preferences
    private static final String PREFERENCES_NAME = ACTION_PREFIX.substring(0,
        ACTION_PREFIX.length() - 1);
    private static final String PREFERENCES_PLAYLIST_STATUS = "STATUS";
    // Intent extras
    private static final String EXTRA_PREFIX =
        "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.";
    /**
     * Extras share their own prefix, which differs from ACTION_PREFIX; senders and receivers must
     * use these same constants.
     */
    private static final String EXTRA_FILENAME = EXTRA_PREFIX + "FILENAME";
    private static final String EXTRA_STATUS = EXTRA_PREFIX + "STATUS";
    /**
     * Sent by callers in milliseconds; a value of zero or less turns the age check in maxAgeOk
     * off.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS =
        EXTRA_PREFIX + "MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
        EXTRA_PREFIX + "DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
        EXTRA_PREFIX + "TRACK_TYPES_RES_ID";
    /**
     * Only honoured when the FILENAME extra is not the empty string; see the expand branch.
     */
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
        EXTRA_PREFIX + "SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PLAYLIST_ID";

    // The loader and expander currently in use; may receive requests to interrupt reading/writing
    // thread, so must be volatile.
    private volatile Playlist.PlaylistLoader loader;
    /**
     * Set by the worker thread and read or cancelled from the main thread in onStartCommand and
     * onDestroy, hence volatile like loader.
     */
    private volatile Playlist.PlaylistBuilder expander;
    // Status set by thread; should be volatile
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    // Broadcast manager for communicating back to the main component
    private LocalBroadcastManager broadcastManager;
    // Playlist loaded by the manager and broadcast to the main component
    private static Playlist playlist;
    // Whether this has been cancelled -- initially no
    private volatile boolean cancelled;

    /**
     * The name given to super names the IntentService worker thread.
     */
    public Audioplayer_1582184199_f170e18a81_PlaylistManager() {
        super("Audioplayer_1582184199_f170e18a81_PlaylistManager");
    }

    /**
     * The field is static, so a playlist set here is what the next ACTION_EXPAND or ACTION_SAVE
     * works on, in any instance of the service, until a load or expand replaces it.
     */
    static void setPlaylist(Playlist p) {
        playlist = p;
    }

    static Playlist getPlaylist() {
        return playlist;
    }

    /**
     * Every broadcast goes through broadcastManager, so it must exist before onHandleIntent
     * handles any intent.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * While saving, the loader field holds the writer created by savePlaylist, so it is left
     * alone. Otherwise a pending or running load is marked cancelled. A pending or running
     * expansion is cancelled in either case.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) {
                loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        if (expander != null && (expander.isRunning() || expander.isPending())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the current loader
     * or expander at once instead of waiting behind it. The cancel intent is still passed to
     * super, so it is queued too and later ignored by onHandleIntent. The cancelled flag is never
     * reset, so later intents in this instance take the cancelled branches.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (loader != null) {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Called on the single worker thread with queued intents in arrival order, so load, expand and
     * save never overlap within one instance.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // The default is 24 * 60 * 1000 * 60 = 86,400,000 ms, one day. createLoadIntent
                // always sends 0 instead, which disables the age check.
                final long max_age_millisecs =
                        intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 1000 * 60);
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, (String) null);
                } else {
                    final Playlist loadedPlaylist = loadPlaylist(filename, max_age_millisecs);
                    // Checked after loadPlaylist returns, because a cancel can arrive from the
                    // main thread while the file is being read.
                    if (cancelled || (loader != null && loader.isCancelled())
                            || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, (String) null);
                    } else {
                        // A null result covers not found, read error, too old, and a failed or
                        // cancelled load; the NOT_LOADED broadcast carries status.name() so
                        // receivers can tell which.
                        if (loadedPlaylist != null) {
                            if (loadedPlaylist != null) {
                                final Intent bcast = new Intent();
                                bcast.setAction(
                                        BROADCAST_PLAYLIST_LOADED);
                                bcast.addCategory(Intent.CATEGORY_DEFAULT);
                                // The static field is updated before sending, so a receiver
                                // calling getPlaylist sees the new playlist.
                                playlist = loadedPlaylist;
                                bcast.putExtra(EXTRA_FILENAME, filename);
                                bcast.putExtra(EXTRA_PLAYLIST_ID,
                                        loadedPlaylist.id);
                                broadcastManager.sendBroadcast(bcast);
                            }
                        } else {
                            final Intent bcast = new Intent();
                            bcast.setAction(
                                    BROADCAST_PLAYLIST_NOT_LOADED);
                            bcast.addCategory(Intent.CATEGORY_DEFAULT);
                            bcast.putExtra(EXTRA_STATUS, status.name());
                            bcast.putExtra(EXTRA_FILENAME, filename);
                            broadcastManager.sendBroadcast(bcast);
                        }
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist expandedPlaylist = null;
                // Taking a local copy keeps the playlist being expanded fixed even if setPlaylist
                // is called meanwhile.
                final Playlist toExpand = playlist;
                if (toExpand == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, (String) null);
                    return;
                }
                String playlistId = null;
                if (toExpand != null) {
                    playlistId = toExpand.id;
                }
                final int files_res_id =
                        intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                final int titles_res_id =
                        intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                final int descriptions_res_id =
                        intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int track_types_res_id =
                        intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                final String destinationFilename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // True only when the flag is set and the filename is not "". A null filename
                // passes this test, but savePlaylist then rejects it and broadcasts an error.
                final boolean saveAfterExpanding =
                        !(("").equals(destinationFilename)) &&
                                intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                // A cancel received before building skips reading resources altogether.
                if (cancelled) {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, toExpand.id);
                    return;
                } else if (toExpand != null) {
                    final Resources resources = getResources();
                    if (resources != null) {
                        // The builder starts from the current playlist's id, title and other
                        // metadata; only the tracks come from resources.
                        expander = new Playlist.PlaylistBuilder(
                            toExpand.id, toExpand.title);
                        if (expander != null) {
                            expander.description = toExpand.description;
                            expander.author = toExpand.author;
                            expander.category = toExpand.category;
                            expander.artwork = toExpand.artwork;
                            expander.folder = toExpand.folder;

                            final String[] filesArray =
                                    resources.getStringArray(files_res_id);
                            final String[] titlesArray =
                                    resources.getStringArray(titles_res_id);
                            final String[] descriptionsArray =
                                    resources.getStringArray(descriptions_res_id);
                            final String[] trackTypesArray =
                                    resources.getStringArray(track_types_res_id);

                            // The four arrays are passed as parallel lists, one entry per track in
                            // each.
                            expandedPlaylist = expander
                                    .addTracks(filesArray, titlesArray, descriptionsArray, trackTypesArray)
                                    .build();
                        }
                    }
                }
                // A cancellation seen by the builder wins even if build() returned a playlist, so
                // the static field is not replaced.
                if (expander != null
                        && expander.isCancelled()) {
                    // A cancellation request arrived while expanding
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError((String) null, playlistId);
                } else if (expandedPlaylist != null) {
                    setStatus(PlaylistStatus.EXPANDED);
                    // AudioService is given the playlist as it was before expansion, toExpand, not
                    // the built result.
                    AudioService.onPlaylistExpanded(toExpand);
                    // Notify the Activity that a new expanded playlist is available,
                    // so it can retrieve it
                    if (expandedPlaylist != null) {
                        final Intent bcast = new Intent();
                        bcast.setAction(
                                BROADCAST_PLAYLIST_EXPANDED);
                        bcast.addCategory(Intent.CATEGORY_DEFAULT);
                        // The expanded playlist replaces the static one, so a later ACTION_SAVE
                        // writes the expanded version.
                        playlist = expandedPlaylist;
                        bcast.putExtra(EXTRA_PLAYLIST_ID,
                                expandedPlaylist.id);
                        broadcastManager.sendBroadcast(bcast);
                    }
                    if (saveAfterExpanding) {
                        savePlaylist(expandedPlaylist, destinationFilename);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError((String) null, playlistId);
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                final String filename =
                        intent.getStringExtra(EXTRA_FILENAME);
                // Saves the current static playlist; a null playlist or empty filename ends in
                // ERROR_SAVING and an error broadcast.
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Nothing to do here
            }
        }
    }

    /**
     * Returns null unless the file loads and passes the age check. Not found and read errors set
     * NOT_FOUND or ERROR_LOADING, and a too-old playlist sets STALE. A cancelled or failed load
     * leaves the status at LOADING. The new loader is stored in the field first so that
     * onStartCommand and onDestroy can cancel it during load().
     */
    private Playlist loadPlaylist(final String filename, final long max_age_millisecs) {
        Playlist loadedPlaylist = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before reading, so the time spent loading does not count
                // towards the playlist's age.
                final long currentTime = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    // A positive max age rejects playlists saved too long ago
                    // or with a save time in the future
                    if (maxAgeOk(loader.timestamp, currentTime, max_age_millisecs)) {
                        loadedPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loadedPlaylist);
                    } else {
                        // Saved longer ago than the max age: that is too old
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                // Saved playlist not found
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loadedPlaylist;
    }

    /**
     * Example with a max age of 1000 and a save time of 5000: at 5800 the age is 800, accepted; at
     * 6200 it is 1200, rejected; at 4000 it is -1000, a future save time, rejected. With a max age
     * of 0 every save time is accepted.
     */
    private boolean maxAgeOk(final long time, final long currentTime, final long max_age_millisecs) {
        final long sub = currentTime - time;
        final boolean ok = max_age_millisecs <= 0
                || (sub >= 0 && sub <= max_age_millisecs);
        return ok;
    }

    /**
     * Replaces the loader field with a writer for playlistToSave, which is why onDestroy checks
     * for SAVING before cancelling the loader. Reports SAVED only if save() returned without an
     * IOException. A null playlist, a null or empty filename, or an I/O failure reports
     * ERROR_SAVING.
     */
    private void savePlaylist(final Playlist playlistToSave, final String filename) {
        boolean saved = false;
        if (playlistToSave != null
                && filename != null
                && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlistToSave);
            if (loader != null) {
                try {
                    loader.save(this, filename);
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (saved) {
            setStatus(PlaylistStatus.SAVED);
            broadcastSaved(filename);
        } else {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, (String) null);
        }
    }

    /**
     * Every change is also written to disk, so other components can read it through readStatus
     * without binding to the service.
     */
    private void setStatus(final PlaylistStatus newStatus) {
        status = newStatus;
        persistStatus(PREFERENCES_PLAYLIST_STATUS, newStatus);
    }

    private void persistStatus(String key, final PlaylistStatus status) {
        // Serialize the status to shared preferences so it is available even after
        // the manager is terminated
        SharedPreferences preferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
        if (preferences != null) {
            SharedPreferences.Editor prefsEditor = preferences.edit();
            if (prefsEditor != null) {
                prefsEditor.putString(key, status.name());
                // commit() writes synchronously. Since setStatus is mostly called from
                // onHandleIntent, this usually runs on the worker thread.
                prefsEditor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when no status has ever been stored; otherwise returns the last persisted
     * value, which stays as written even after the service stops.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus readStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences preferences = contextWrapper.getSharedPreferences(PREFERENCES_NAME,
            MODE_PRIVATE);
        if (preferences != null) {
           if (preferences.contains(PREFERENCES_PLAYLIST_STATUS)) {
               final String statusString =
                    preferences.getString(PREFERENCES_PLAYLIST_STATUS,
                        PlaylistStatus.UNKNOWN.name());
               readStatus = PlaylistStatus.valueOf(statusString);
           }
        }
        return readStatus;
    }

    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.LOADING
            || readStatus == PlaylistStatus.EXPANDING;
    }
    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus readStatus = readStatus(contextWrapper);
        return readStatus == PlaylistStatus.SAVING
                || readStatus == PlaylistStatus.EXPANDING;
    }

    /**
     * A max age of 0 makes the load accept a saved playlist however old it is.
     */
    static Intent createLoadIntent(Context context, String filename) {
        final Intent loadIntent = new Intent(
                ACTION_LOAD,
                null,
                context,
                Audioplayer_1582184199_f170e18a81_PlaylistManager.class);
        loadIntent.putExtra(EXTRA_FILENAME, filename);
        loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    private void broadcastSaved(String filename) {
        final Intent bcast = new Intent();
        bcast.setAction(
                BROADCAST_PLAYLIST_SAVED);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(bcast);
    }

    /**
     * The current status name tells receivers which operation failed and why; the filename and
     * playlist id extras are only added when known.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent bcast = new Intent();
        bcast.setAction(
                BROADCAST_ERROR);
        bcast.addCategory(Intent.CATEGORY_DEFAULT);
        bcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            bcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            bcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(bcast);
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }
}
