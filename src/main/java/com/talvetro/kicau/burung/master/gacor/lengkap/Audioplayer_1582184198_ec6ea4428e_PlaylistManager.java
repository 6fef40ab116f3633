/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the job by intent action in onHandleIntent and reporting each outcome as a local
 * broadcast whose action is built from ACTION_PREFIX. A load reads a file through a PlaylistLoader
 * and keeps the result in the static currentPlaylist. An expand rebuilds that playlist with tracks
 * from four resource string arrays and may then save it. A save writes currentPlaylist to a named
 * file. Every status change goes through setStatus, which keeps it in a volatile field and in
 * SharedPreferences, so other components can poll it with readStatus and the isXxx helpers. A
 * cancel intent is handled in onStartCommand on the main thread, so it can flag a load or expand
 * that is already running.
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

//
// Layanan untuk menangani playlist
//
// onHandleIntent() merupakan inti dari Kelas, digunakan untuk menjalankan load, expand & save playlist.
//
// Baca Juga:
// com.talvetro.kicau.burung.master.gacor.lengkap.Playlist
//
public class Audioplayer_1582184198_ec6ea4428e_PlaylistManager extends IntentService {

    /**
     * Shared root for all request and broadcast action names; getActionPrefix exposes it so
     * receivers can build matching filters.
     */
    private static final String ACTION_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_ec6ea4428e.PlaylistManager.";

    /**
     * Broadcast actions use the "broadcast." segment and requests use "action.", so a receiver
     * filtering on one family never matches the other.
     */
    private static final String BROADCAST_ACTION_PREFIX = String.format("%sbroadcast.", ACTION_PREFIX);
    private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_ACTION_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_ACTION_PREFIX + "PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_ACTION_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_ERROR = BROADCAST_ACTION_PREFIX + "ERROR";

    /**
     * Requests are dispatched in onHandleIntent; CANCEL is acted on earlier, in onStartCommand.
     */
    private static final String ACTION_LOAD = String.format("%saction.LOAD", ACTION_PREFIX);
    private static final String ACTION_EXPAND = String.format("%saction.EXPAND", ACTION_PREFIX);
    private static final String ACTION_SAVE = String.format("%saction.SAVE", ACTION_PREFIX);
    private static final String ACTION_CANCEL = String.format("%saction.CANCEL", ACTION_PREFIX);

    /**
     * Extra keys use a root different from ACTION_PREFIX, so receivers must read them by these
     * exact strings.
     */
    private static final String EXTRA_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";
    private static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MSEC = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_FILES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";

    /**
     * Preferences file that holds only the last status, under PREFS_KEY_STATUS; readStatus reads
     * the same file and key.
     */
    private static final String PREFS_FILE = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_ec6ea4428e.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * Static, so the playlist outlives one service instance: an IntentService stops once its queue
     * is empty, and a later expand or save on a new instance still finds the playlist loaded
     * earlier.
     */
    private static Playlist currentPlaylist;
    /**
     * The job objects in progress are volatile because onStartCommand and onDestroy read and
     * cancel them on the main thread while onHandleIntent runs on the worker thread; savePlaylist
     * also reuses the loader field.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Set by a cancel intent and never cleared on this instance, so every later load or expand
     * queued on the same instance ends as cancelled.
     */
    private volatile boolean cancelled;

    private LocalBroadcastManager broadcastManager;
    /**
     * Mirrors the last value given to setStatus; broadcasts copy its name into EXTRA_STATUS.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audioplayer_1582184198_ec6ea4428e_PlaylistManager() {
        super("Audioplayer_1582184198_ec6ea4428e_PlaylistManager");
    }

    // -----------------------------------------------------------------------------------------------------------
    // Static methods

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Mengembalikan objek playlist yang saat ini dimuat/telah diperluas
     *
     * @return setiap objek playlist yang telah dimuat/yang diperbanyak sebelumnya, atau null bila tidak ada
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    public static String getActionPrefix() {
        return ACTION_PREFIX;
    }

    // -----------------------------------------------------------------------------------------------------------
    // IntentService methods

    @Override
    public void onCreate() {
        super.onCreate();
        // Broadcasts stay inside the app process; the manager is obtained here, before any intent
        // reaches onHandleIntent.
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Membatalkan permintaan apapun untuk load/expand file playlist saat ini
     */
    @Override
    public void onDestroy() {
        // While saving, the loader field holds the save writer, so it is left running; the
        // expander is cancelled in every status.
        if (status != PlaylistStatus.SAVING) {
            if (loader != null && (loader.isPending() || loader.isRunning())) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) expander.cancel();

        super.onDestroy();
    }

    /**
     * Menangani permintaan pembatalan segera, sebelum antrean intent diproses.
     *
     * @param intent intent yang dikirim, bisa null
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent joins the queue, so a cancel reaches a
        // job that is already running instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            cancelled = true;

            if (loader != null) loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            if (expander != null) expander.cancel();

            stopSelf();
        }

        // The cancel intent is still passed on and queued; onHandleIntent treats CANCEL as a
        // no-op.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Menjalankan perintah load, expand atau save.
     *
     * @param intent intent yang dikirimkan
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();

            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // The default age is 24*60*60*1000 = 86,400,000 ms, one day; createLoadIntent
                // sends 0, which turns the age check off in loadPlaylist.
                long maxAgeMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MSEC, 24 * 60 * 60 * 1000);

                // A missing or empty name fails at once with ERROR_LOADING; a null name means the
                // error broadcast carries no filename extra.
                if (filename == null || "".equals(filename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                } else {
                    Playlist playlist = loadPlaylist(filename, maxAgeMillisecs);

                    // Cancellation is checked after loading returns, so a cancelled run reports
                    // CANCELLED_LOADING and drops any playlist that was read.
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist == null) {
                        Intent statusIntent = new Intent();
                        statusIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        statusIntent.putExtra(EXTRA_STATUS, status.name());
                        statusIntent.putExtra(EXTRA_FILENAME, filename);
                        broadcastManager.sendBroadcast(statusIntent);
                    } else {
                        // Only a load that was neither cancelled nor empty replaces
                        // currentPlaylist.
                        currentPlaylist = playlist;

                        Intent statusIntent = new Intent();
                        statusIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        statusIntent.putExtra(EXTRA_FILENAME, filename);
                        statusIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
                        broadcastManager.sendBroadcast(statusIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // Expand playlist seed from resource arrays defining file names, titles, descriptions and track types
                setStatus(PlaylistStatus.EXPANDING);

                // Expanding works on whatever a load or setCurrentPlaylist left; with none there
                // is nothing to expand.
                Playlist playlist = currentPlaylist;

                if (playlist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                } else {
                    String playlistId = playlist.id;

                    // All four ids must be supplied; 0 is only the missing-value default, not a
                    // usable array resource.
                    int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    int descResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    int trackTypeResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test, and savePlaylist then rejects it with
                    // ERROR_SAVING; an empty name skips saving even when the flag is true.
                    boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this point skips building entirely.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlist.id);
                    } else {
                        if (playlist != null) {
                            Resources resources = getResources();

                            if (resources != null) {
                                // The builder is stored in the field before building, so a cancel
                                // from the main thread can reach it mid-build.
                                expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);

                                if (expander != null) {

                                    String[] files = resources.getStringArray(filesResId);
                                    String[] titles = resources.getStringArray(titlesResId);
                                    String[] desc = resources.getStringArray(descResId);
                                    String[] trackTypeStr = resources.getStringArray(trackTypeResId);

                                    // Copying these fields keeps the seed's metadata; only the
                                    // tracks come from the resource arrays.
                                    expander.created = playlist.created;
                                    expander.modified = playlist.modified;
                                    expander.name = playlist.name;
                                    expander.url = playlist.url;
                                    expander.folder = playlist.folder;

                                    // The four arrays are handed over together, and addTracks
                                    // decides how their entries are paired.
                                    expandedPlaylist = expander.addTracks(files, titles, desc, trackTypeStr).build();
                                }
                            }
                        }
                    }

                    // The early cancel is tested first, so it is not reported a second time below.
                    if (status == PlaylistStatus.CANCELLED_EXPANDING) {
                        // Already reported as cancelled above.
                    } else if (expander != null && expander.isCancelled()) {
                        // Covers a cancel that reached the builder while tracks were being added.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        // Status and the service callback come before currentPlaylist is swapped
                        // and the broadcast is sent.
                        setStatus(PlaylistStatus.EXPANDED);
                        AudioService.onPlaylistExpanded(playlist);

                        currentPlaylist = expandedPlaylist;

                        Intent statusIntent = new Intent();
                        statusIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        statusIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
                        broadcastManager.sendBroadcast(statusIntent);

                        // The save runs after the expanded broadcast on the same thread, so SAVED
                        // or ERROR_SAVING always follows EXPANDED.
                        if (saveAfterExpanding) savePlaylist(expandedPlaylist, filename);
                    }
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Save playlist to file
                setStatus(PlaylistStatus.SAVING);

                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // Saves whatever currentPlaylist holds; a null playlist or missing name ends in
                // ERROR_SAVING.
                savePlaylist(currentPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancelled
                // Deal with the cancellation when onStartCommand() is called
            }
        }
    }

    // -----------------------------------------------------------------------------------------------------------
    // Instance methods

    private Playlist loadPlaylist(String filename, long maxAgeMilliseconds) {
        Playlist playlist = null;

        // Assigned to the field before loading, so onStartCommand or onDestroy can cancel it
        // during load.
        loader = new Playlist.PlaylistLoader();

        if (loader != null) {
            try {
                // Time is taken before the file is read and compared with the loader's timestamp
                // afterwards.
                long timeNow = System.currentTimeMillis();
                loader.load(this, filename);

                if (loader.isCancelled() || loader.hasFailed()) {
                    // Loading failed or cancelled, just return the null
                } else {
                    long playlistAge = timeNow - loader.timestamp;

                    // If the file is older than maxAge milliseconds
                    if (maxAgeMilliseconds > 0 && (playlistAge < 0 || playlistAge > maxAgeMilliseconds)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);

                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            } catch (FileNotFoundException noFile) {
                // FileNotFoundException is a subclass of IOException and must be caught first; the
                // reverse order would not compile.
                setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException failedFile) {
                failedFile.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return playlist;
    }

    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);

            // The writer goes into the loader field, which onDestroy leaves alone while the status
            // is SAVING.
            loader = new Playlist.PlaylistLoader(playlist);

            if (loader != null) {
                try {
                    loader.save(this, filename);
                    // SAVED is set only when save returns without an IOException.
                    setStatus(PlaylistStatus.SAVED);
                    broadcastSaved(filename);
                } catch (IOException error) {
                    error.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(filename, null);
                }
            }

        }
    }

    private void setStatus(PlaylistStatus status) {
        this.status = status;
        // Each change is written with commit, a synchronous write on the worker thread, so
        // readStatus elsewhere sees it once setStatus returns.
        saveStatus(PREFS_KEY_STATUS, status);
    }

    private void saveStatus(String key, PlaylistStatus status) {
        SharedPreferences preferences = getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor;

        if (preferences != null) {
            editor = preferences.edit();

            if (editor != null) {
                editor.putString(key, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Membaca status playlist terakhir yang disimpan
     *
     * @param context aplikasi context
     * @return status saat ini
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus playlistStatus = PlaylistStatus.UNKNOWN;
        SharedPreferences settings = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

        if (settings != null) {
            if (settings.contains(PREFS_KEY_STATUS)) {
                // The value was stored as status.name() by saveStatus, so valueOf maps it back; an
                // absent key leaves UNKNOWN.
                playlistStatus = PlaylistStatus.valueOf(settings.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return playlistStatus;
    }

    static boolean isExpanding(ContextWrapper context) {
        // These helpers read the persisted status, not the live field, so they work without a
        // running service instance.
        return (readStatus(context) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    // -----------------------------------------------------------------------------------------------------------
    // Static methods to create intents for convenience

    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1582184198_ec6ea4428e_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A max age of 0 disables the staleness check, so loads started this way accept a file of
        // any age.
        intent.putExtra(EXTRA_MAX_AGE_MSEC, 0L);
        return intent;
    }

    /**
     * Unlike the error broadcast, this one carries no status extra.
     */
    private void broadcastSaved(String filename) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(BROADCAST_PLAYLIST_SAVED);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra(EXTRA_FILENAME, filename);
        broadcastManager.sendBroadcast(statusIntent);
    }

    /**
     * The status name is read from the field, so callers call setStatus first; filename and id are
     * added only when non-null.
     */
    private void broadcastError(String filename, String id) {
        Intent statusIntent = new Intent();
        statusIntent.setAction(BROADCAST_ERROR);
        statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
        statusIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) statusIntent.putExtra(EXTRA_FILENAME, filename);
        if (id != null) statusIntent.putExtra(EXTRA_PLAYLIST_ID, id);
        broadcastManager.sendBroadcast(statusIntent);
    }

}
