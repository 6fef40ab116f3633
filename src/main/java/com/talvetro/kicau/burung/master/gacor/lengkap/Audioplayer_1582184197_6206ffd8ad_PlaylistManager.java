/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread
 * and reports each outcome as a local broadcast. A load reads a playlist file through
 * Playlist.PlaylistLoader, drops it if it is older than a maximum age, and otherwise stores it in
 * the static currentPlaylist. An expand builds a larger playlist from that current one plus
 * string-array resources and can then save it; a save writes currentPlaylist to a file. Every
 * status change is kept both in a field and in private SharedPreferences, so the static helpers
 * can report progress to other components. A cancel request is handled on the main thread in
 * onStartCommand and flags the loader, the builder and the service while a request is still
 * running.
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

public class Audioplayer_1582184197_6206ffd8ad_PlaylistManager extends IntentService {
    /**
     * All request and broadcast action names share the prefix from getActionPrefix, which is
     * called during static initialisation; changing that prefix changes every action string at
     * once.
     */
    private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";
    private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
    private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";
    private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
    private static final String EXTRA_FILENAME =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID =
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    /**
     * Outcome broadcasts sent through LocalBroadcastManager, so only receivers registered in this
     * process see them.
     */
    private static final String ACTION_PLAYLIST_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_LOADED";
    private static final String ACTION_PLAYLIST_NOT_LOADED =
            getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
    private static final String ACTION_PLAYLIST_SAVED =
            getActionPrefix() + "broadcast.PLAYLIST_SAVED";
    private static final String ACTION_PLAYLIST_EXPANDED =
            getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
    private static final String ACTION_ERROR = getActionPrefix() + "broadcast.ERROR";
    /**
     * Name of the SharedPreferences file that holds the last status under the key "STATUS";
     * getStatus reads the same file.
     */
    private static final String PREFS_NAME =
            "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager";
    /**
     * Static, so the playlist built by one request stays available to later requests and to
     * setPlaylist/getPlaylist callers after this service instance is destroyed.
     */
    private static Playlist currentPlaylist = null;
    /**
     * The volatile fields are written on the worker thread and read or changed on the main thread
     * by onStartCommand and onDestroy.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    private volatile boolean cancelled;
    private LocalBroadcastManager broadcaster;

    public Audioplayer_1582184197_6206ffd8ad_PlaylistManager() {
        super("Audioplayer_1582184197_6206ffd8ad_PlaylistManager");
    }

    /**
     * Lets other components install a playlist that a later EXPAND or SAVE request will then work
     * on.
     */
    static void setPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getPlaylist() {
        return currentPlaylist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any intent is handled, because every broadcast helper uses it.
        this.broadcaster = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Cancel unfinished loader work unless the playlist is being saved
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning())) {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        // The builder is cancelled whatever the status, unlike the loader above, which is left
        // alone while saving so that a pending write can finish.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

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
        // The super call queues the intent for onHandleIntent, including CANCEL, which is then
        // ignored there.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // A missing extra falls back to one day; createLoadIntent always sends 0, which
                // turns the age check off.
                final long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                // A null or empty filename is reported as ERROR_LOADING without touching the
                // loader.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist basePlaylist = loadPlaylist(filename, maxAgeMilliSecs);
                    // Cancellation is checked first, so a playlist that was read successfully is
                    // still discarded if a cancel arrived during the load.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (basePlaylist != null) {
                        if (basePlaylist != null) {
                            Intent loadedIntent = new Intent();
                            loadedIntent.setAction(ACTION_PLAYLIST_LOADED);
                            loadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The loaded playlist replaces the shared current playlist before
                            // listeners are told about it.
                            currentPlaylist = basePlaylist;
                            loadedIntent.putExtra(EXTRA_FILENAME, filename);
                            loadedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    basePlaylist.id);
                            broadcaster.sendBroadcast(loadedIntent);
                        }
                    } else {
                        // The status extra tells receivers why nothing was loaded: STALE,
                        // NOT_FOUND or ERROR_LOADING, as set by loadPlaylist.
                        Intent notLoadedIntent = new Intent();
                        notLoadedIntent.setAction(ACTION_PLAYLIST_NOT_LOADED);
                        notLoadedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        notLoadedIntent.putExtra(EXTRA_STATUS, status.name());
                        notLoadedIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcaster.sendBroadcast(notLoadedIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Expansion needs a playlist from an earlier LOAD or from setPlaylist; without one
                // it reports ERROR_EXPANDING with no filename or playlist id.
                Playlist basePlaylist = currentPlaylist;
                if (basePlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    Playlist expandedList = null;
                    String playlistId = basePlaylist.id;
                    // Each resource id defaults to 0 when its extra is absent and is passed on to
                    // getStringArray unchanged.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // An empty filename disables saving, while a null filename still reads the
                    // flag and later ends in ERROR_SAVING inside savePlaylist.
                    boolean saveAfterExpanding = ("".equals(filename) ? false
                            : intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, basePlaylist.id);
                        return;
                    } else if (basePlaylist != null) {
                        Resources res = this.getResources();
                        if (res != null) {
                            // The builder is stored in a field so that onStartCommand and
                            // onDestroy can cancel it during addTracks or build.
                            expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                            if (expander != null) {
                                String[] fileNames = res.getStringArray(filesResId),
                                        titles = res.getStringArray(titlesResId),
                                        descriptions = res.getStringArray(descriptionsResId),
                                        trackTypes = res.getStringArray(trackTypesResId);
                                // The builder starts from the base playlist's files, descriptions,
                                // titles, track types and folder, and then receives the four
                                // resource arrays through addTracks.
                                expander.files = basePlaylist.files;
                                expander.descriptions = basePlaylist.descriptions;
                                expander.titles = basePlaylist.titles;
                                expander.trackTypes = basePlaylist.trackTypes;
                                expander.folder = basePlaylist.folder;
                                expandedList = expander.addTracks(fileNames, titles, descriptions, trackTypes).build();
                            }
                        }
                    }
                    // A builder cancelled mid-build wins over a result, and the error broadcast
                    // carries the id captured before expansion began.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedList != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is told before the broadcast and is given the base
                        // playlist, not the expanded one.
                        AudioService.onPlaylistExpanded(basePlaylist);
                        if (expandedList != null) {
                            Intent expandedIntent = new Intent();
                            expandedIntent.setAction(ACTION_PLAYLIST_EXPANDED);
                            expandedIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = expandedList;
                            expandedIntent.putExtra(EXTRA_PLAYLIST_ID,
                                    expandedList.id);
                            broadcaster.sendBroadcast(expandedIntent);
                        }
                        // Saving runs on the same worker thread after the EXPANDED broadcast, so
                        // the status moves on to SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedList, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                setStatus(PlaylistStatus.SAVING);
                // Saves whatever the shared current playlist is at this moment; a null playlist or
                // filename becomes ERROR_SAVING.
                savePlaylist(currentPlaylist, intent.getStringExtra(EXTRA_FILENAME));
            } else if (ACTION_CANCEL.equals(action)) {
                // handled in onStartCommand
            }
        }
    }

    /**
     * Returns the playlist only when the load neither failed nor was cancelled and the file is
     * fresh enough; otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {
        Playlist output = null;
        loader = new Playlist.PlaylistLoader();
        if (loader != null) {
            try {
                // The time is taken before loading, so a slow read does not add to the computed
                // age.
                long now = System.currentTimeMillis();
                loader.load(this, filename);
                if (!loader.isCancelled() && !loader.hasFailed()) {
                    long lastModifiedMilliSecs = loader.timestamp;
                    long ageMilliSecs = now - lastModifiedMilliSecs;
                    // A maxAge of 0 or less skips the check. With the one-day default, a file
                    // stamped 25 hours before now gives an age of 90,000,000 ms, which exceeds
                    // 86,400,000 ms and yields STALE. A timestamp in the future gives a negative
                    // age and is also STALE.
                    if (maxAgeMilliSecs > 0 && (ageMilliSecs < 0 || ageMilliSecs > maxAgeMilliSecs)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        output = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(output);
                    }
                }
            } catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return output;
    }

    /**
     * The loader field is replaced by a saving loader, so onDestroy's status check keeps a save
     * from being cancelled.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            loader = new Playlist.PlaylistLoader(playlist);
            if (loader == null) {
                return;
            } else {
                try {
                    loader.save(this, filename);
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException ie) {
                    ie.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }
        }
    }

    /**
     * Each change is written through to SharedPreferences so that getStatus sees it from other
     * components.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        saveStatus("STATUS", status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        final SharedPreferences prefs = getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString(key, status.name());
                // commit writes synchronously, so a getStatus call made right after setStatus
                // returns already reads the new value.
                ed.commit();
            }
        }
    }

    /**
     * Reads the persisted status rather than the instance field, so it works without a running
     * service and returns UNKNOWN if no status has ever been stored.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains("STATUS")) {
                status = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    static boolean isExpanding(ContextWrapper context) {
        return getStatus(context) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = getStatus(context);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

    /**
     * The max age of 0 means a load started through this intent accepts a playlist file of any
     * age.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent loadIntent = new Intent(Audioplayer_1582184197_6206ffd8ad_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1582184197_6206ffd8ad_PlaylistManager.class);
        loadIntent.putExtra(Audioplayer_1582184197_6206ffd8ad_PlaylistManager.EXTRA_FILENAME, filename);
        loadIntent.putExtra(Audioplayer_1582184197_6206ffd8ad_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return loadIntent;
    }

    private void broadcastSaved(String filename) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_PLAYLIST_SAVED);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    /**
     * The current status name is always attached; the filename and playlist id are added only when
     * the caller has them.
     */
    private void broadcastError(String filename, String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(ACTION_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        if (playlistId != null) broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        broadcaster.sendBroadcast(broadcastIntent);
    }

    public static String getActionPrefix() {
        return "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.";
    }
}
