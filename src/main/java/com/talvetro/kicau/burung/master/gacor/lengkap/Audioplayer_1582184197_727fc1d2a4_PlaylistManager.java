/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome as a local broadcast. The current playlist is held in a static field:
 * LOAD stores it, EXPAND replaces it with a copy built from four parallel string-array resources,
 * and SAVE writes it out, so EXPAND and SAVE need an earlier LOAD in the same process. Every
 * status change goes to both a volatile field and shared preferences, and the static readers below
 * see the last status written. A cancel request is handled on the main thread in onStartCommand;
 * it sets flags that the worker checks between steps.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1582184197_727fc1d2a4_PlaylistManager extends IntentService {

    /**
     * Every action and broadcast name starts with this prefix, and getActionPrefix hands it to
     * outside code.
     */
    private static final String ACTION_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.";
    private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
    /**
     * Extra keys use a shorter prefix than the actions; the same keys are read from requests and
     * written onto broadcasts.
     */
    private static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    /**
     * When this extra is absent, LOAD uses a one-day maximum age.
     */
    private static final String EXTRA_MAX_AGE_MILLISECS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";
    private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    /**
     * This preferences file holds only the PREF_STATUS key.
     */
    private static final String PREFS_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager";
    private static final String PREF_STATUS = "STATUS";

    /**
     * It is static so it outlives the service instance, which IntentService stops once its queue
     * is empty; only LOAD and EXPAND write it.
     */
    private static Playlist loadedPlaylist = null;

    /**
     * These fields are volatile because onStartCommand and onDestroy read them on the main thread
     * while onHandleIntent writes them on the worker thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * The loader for the current load or save; each load or save replaces it, so the cancel code
     * reaches the one now running.
     */
    private volatile Playlist.PlaylistLoader playlistFile;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel request; LOAD and EXPAND check it after their work.
     */
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1582184197_727fc1d2a4_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Audioplayer_1582184197_727fc1d2a4_PlaylistManager");
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    static void setLoadedPlaylist(Playlist playlist) {
        loadedPlaylist = playlist;
    }

    static Playlist getLoadedPlaylist() {
        return loadedPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created here, before any intent is handled, because every result path sends through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A running save is left to finish; loading and expanding are stopped.
        if (status != PlaylistStatus.SAVING) {
            if (playlistFile != null && (playlistFile.isPending() || playlistFile.isRunning())) {
                // The loader is cancelled by setting its state field directly; the builder is
                // cancelled through a method call.
                playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // The builder is cancelled whatever the status is, including during a save that follows an
        // expand.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel is handled here so it takes effect while another intent is still being handled.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistFile != null) {
                    playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // stopSelf ends the service, and onDestroy then runs the same cancellation again.
                stopSelf();
            }
        }
        // The super call queues every intent for onHandleIntent, cancel intents included.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                Playlist playlist;

                // A null or empty filename fails at once; with null, the error broadcast carries
                // no filename extra, and with "" it carries an empty one.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // A cancellation seen through the flag, the loader or the builder wins over a
                // loaded playlist, which is then discarded and not stored.
                if (cancelled || (playlistFile != null && playlistFile.isCancelled()) || (expander != null && expander.isCancelled())) {
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                } else if (playlist == null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra(EXTRA_STATUS, status.name());
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcastManager.sendBroadcast(broadcast);
                } else if (playlist != null) {
                    final Intent broadcast = new Intent();
                    broadcast.setAction(BROADCAST_PLAYLIST_LOADED);
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    // The playlist is stored before the broadcast goes out, so a receiver calling
                    // getLoadedPlaylist gets the new one.
                    setLoadedPlaylist(playlist);
                    broadcast.putExtra(EXTRA_FILENAME, filename);
                    broadcast.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                    broadcastManager.sendBroadcast(broadcast);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);

                // Uses the playlist left by an earlier LOAD or EXPAND; with none, the request ends
                // in ERROR_EXPANDING and an error broadcast without a filename or id.
                final Playlist unexpandedPlaylist = getLoadedPlaylist();
                Playlist expandedPlaylist = null;
                String unexpandedPlaylistId = null;
                String filename = null;
                boolean saveAfterExpanding = false;

                if (unexpandedPlaylist != null) {
                    unexpandedPlaylistId = unexpandedPlaylist.id;
                    // An absent extra gives 0, so the caller must supply all four array resource
                    // ids.
                    final int filesArrayResourceId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesArrayResourceId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsArrayResourceId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesArrayResourceId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename still passes this test, so the save is attempted and then
                    // ends in ERROR_SAVING inside savePlaylist.
                    if (!"".equals(filename)) {
                        saveAfterExpanding = intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    }

                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylist.id);
                        return;
                    } else if (unexpandedPlaylist != null) {
                        final Resources resources = getResources();
                        if (resources != null) {
                            // The builder goes in the field so a cancel on the main thread can
                            // stop it while tracks are being added.
                            expander = new Playlist.PlaylistBuilder(unexpandedPlaylist.id, unexpandedPlaylist.title);
                            if (expander != null) {
                                final Playlist.PlaylistBuilder _expander = expander;
                                final String[] files = resources.getStringArray(filesArrayResourceId);
                                final String[] titles = resources.getStringArray(titlesArrayResourceId);
                                final String[] descriptions = resources.getStringArray(descriptionsArrayResourceId);
                                final String[] trackTypes = resources.getStringArray(trackTypesArrayResourceId);
                                // Artwork, sort order, category, flags and folder are copied from
                                // the loaded playlist; the tracks come only from the four resource
                                // arrays.
                                _expander.artwork = unexpandedPlaylist.artwork;
                                _expander.sortOrder = unexpandedPlaylist.sortOrder;
                                _expander.category = unexpandedPlaylist.category;
                                _expander.flags = unexpandedPlaylist.flags;
                                _expander.folder = unexpandedPlaylist.folder;
                                expandedPlaylist = _expander.addTracks(files, titles, descriptions, trackTypes).build();
                            }
                        }
                    }

                    // A builder cancelled part way is reported as cancelled even if build returned
                    // a playlist.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    } else if (expandedPlaylist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the unexpanded playlist, after the status is set
                        // to EXPANDED and before the expanded one is stored.
                        AudioService.onPlaylistExpanded(unexpandedPlaylist);
                        if (expandedPlaylist != null) {
                            final Intent broadcast = new Intent();
                            broadcast.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            setLoadedPlaylist(expandedPlaylist);
                            broadcast.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                            broadcastManager.sendBroadcast(broadcast);
                        }
                        if (saveAfterExpanding) {
                            // The save runs after the expanded broadcast, so status then moves on
                            // through SAVING to SAVED or ERROR_SAVING.
                            savePlaylist(expandedPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, unexpandedPlaylistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // SAVING is set before the save starts, so onDestroy leaves the loader alone; a
                // null stored playlist ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final Playlist playlist = getLoadedPlaylist();
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Already handled in onStartCommand.
            }
        }
    }

    /**
     * Returns the playlist only when it loads and is fresh enough; otherwise it returns null and
     * leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMillisecs) {
        Playlist playlist = null;
        playlistFile = new Playlist.PlaylistLoader();
        if (playlistFile != null) {
            try {
                // The time is taken before loading, so the load's own duration does not add to the
                // file's age.
                final long currentTime = System.currentTimeMillis();
                playlistFile.load(this, filename);
                if (!(playlistFile.isCancelled() || playlistFile.hasFailed())) {
                    // Example: currentTime 10,000 and a file timestamp of 4,000 give an age of
                    // 6,000, which a one-day limit of 86,400,000 accepts; a timestamp later than
                    // currentTime gives a negative age, which is STALE unless the maximum is
                    // non-positive.
                    final long diffTime = currentTime - playlistFile.timestamp;
                    // A non-positive maximum age accepts a file of any age.
                    if (maxAgeMillisecs <= 0 || (diffTime >= 0 && diffTime <= maxAgeMillisecs)) {
                        playlist = playlistFile.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Writes the playlist through a new loader; success sets SAVED, broadcasts the filename and
     * returns, while bad input or an IOException falls through to ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(PlaylistStatus.SAVING);
            playlistFile = new Playlist.PlaylistLoader(playlist);
            if (playlistFile == null) {
                return;
            }
            try {
                playlistFile.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }

    // The status is also kept in the preferences so other components can read it.
    private void setStatus(PlaylistStatus playlistStatus) {
        // The field is set first because broadcastError reads it for the status extra.
        this.status = playlistStatus;
        putStatePref(PREF_STATUS, playlistStatus);
    }

    private void putStatePref(String key, PlaylistStatus playlistStatus) {
        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (settings != null) {
            final SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putString(key, playlistStatus.name());
                // commit writes synchronously on the worker thread, so the stored status is up to
                // date before the broadcast that follows.
                editor.commit();
            }
        }
    }

    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        // If the key has never been written, this returns UNKNOWN.
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        final SharedPreferences playlistPrefs = contextWrapper.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (playlistPrefs != null && playlistPrefs.contains(PREF_STATUS)) {
            return PlaylistStatus.valueOf(playlistPrefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return playlistStatus;
    }

    /**
     * These helpers read the stored status, so they reflect the last status written even after the
     * service has stopped.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        final PlaylistStatus playlistStatus = readStatus(contextWrapper);
        return playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING;
    }

    static Intent createLoadIntent(Context context, String filename) {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1582184197_727fc1d2a4_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A maximum age of 0 overrides the one-day default, and loadPlaylist then accepts a file
        // of any age.
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0l);
        return intent;
    }

    /**
     * Carries only the filename, with no status extra.
     */
    private void broadcastSaved(String filename) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_PLAYLIST_SAVED);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(broadcast);
    }

    /**
     * The status extra comes from the field, so each caller sets the status first; filename and
     * playlist id are added only when they are not null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent broadcast = new Intent();
        broadcast.setAction(BROADCAST_ERROR);
        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
        broadcast.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcast.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcast.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        broadcastManager.sendBroadcast(broadcast);
    }

}
