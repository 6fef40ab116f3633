/*
 * Runs playlist work on the IntentService worker thread. A LOAD intent reads a stored playlist and
 * checks its age. An EXPAND intent builds a full playlist from the current one plus four resource
 * string arrays. A SAVE intent writes the current playlist to a file. Each step records its
 * PlaylistStatus both in a field and in shared preferences, so other components can poll it with
 * getStatus, and reports its result as a local broadcast. The static currentPlaylist links the
 * steps: a successful load or expand sets it and later EXPAND or SAVE intents read it, while
 * CANCEL is acted on in onStartCommand on the main thread so it can interrupt work already
 * running.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background service that performs the loading, expanding, saving, etc. of playlists on a different thread
 */
public class Audioplayer_1582184197_eb7321678c_PlaylistManager extends IntentService {

    /**
     * Loader for the current load or save; volatile because onStartCommand and onDestroy, on the
     * main thread, set its state to CANCELLED while the worker thread is using it.
     */
    private volatile Playlist.PlaylistLoader playlistFile;

    /**
     * Builder for the current expand, cancelled from the main thread in the same way as the
     * loader.
     */
    private volatile Playlist.PlaylistBuilder playlistBuilder;

    /**
     * Set by a CANCEL intent and never cleared in this class, so every later LOAD or EXPAND
     * handled by this instance reports a cancelled status.
     */
    private volatile boolean cancelled;

    /**
     * Last status set by setStatus; onDestroy reads it to leave a running save alone, and error
     * broadcasts copy its name.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    private android.support.v4.content.LocalBroadcastManager broadcaster;

    /**
     * Shared by every instance and by other classes: written by setCurrentPlaylist and by the
     * loaded and expanded broadcasts, read as the source for EXPAND and the data for SAVE.
     */
    private static Playlist currentPlaylist;

    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Creates an Audioplayer_1582184197_eb7321678c_PlaylistManager instance.
     */
    public Audioplayer_1582184197_eb7321678c_PlaylistManager() {
        super("Audioplayer_1582184197_eb7321678c_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Every result of onHandleIntent is reported through this in-process broadcaster.
        this.broadcaster = android.support.v4.content.LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // if you are saving a playlist, you should let it finish
        if ((this.status != PlaylistStatus.SAVING) && (this.playlistFile != null)) {
            // cancel loading
            if (this.playlistFile.isPending() || this.playlistFile.isRunning()) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }

        // The builder is cancelled even during a save, since savePlaylist only uses the loader.
        if (this.playlistBuilder != null) {
            // cancel expanding
            if (this.playlistBuilder.isPending() || this.playlistBuilder.isRunning()) {
                this.playlistBuilder.cancel();
            }
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread as soon as the intent arrives, while onHandleIntent waits for
        // the intents queued before it; that is why cancelling is done here.
        String action = (intent != null ? intent.getAction() : null);

        if (Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_CANCEL.equals(action)) {
            this.cancelled = true;

            if (this.playlistFile != null) {
                this.playlistFile.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }

            if (this.playlistBuilder != null) {
                this.playlistBuilder.cancel();
            }

            // The CANCEL intent is still passed to super below and queued, and onHandleIntent then
            // does nothing with it.
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        final String action = intent.getAction();

        if (Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_LOAD.equals(action)) {
            this.setStatus(PlaylistStatus.LOADING);

            final String filename = intent.getStringExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME);
            // defaults to one day
            final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);

            // A missing or empty filename fails at once with ERROR_LOADING; the error broadcast
            // includes the filename extra only when the name was empty rather than null.
            if ((filename == null) || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
            }
            else {
                final Playlist playlist = this.loadPlaylist(filename, maxAgeMillis);

                // Cancellation wins over any result: a CANCEL may land while loadPlaylist runs, so
                // the flag, the loader and any builder left from an earlier expand are checked
                // after it returns, even if a playlist came back.
                if (this.cancelled || ((this.playlistFile != null) && this.playlistFile.isCancelled())
                    || ((this.playlistBuilder != null) && this.playlistBuilder.isCancelled())) {
                    this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                    this.broadcastError(filename, null);
                }
                else if (playlist == null) {
                    // The status extra carries whatever loadPlaylist left, such as STALE,
                    // NOT_FOUND or ERROR_LOADING, so receivers can tell why nothing was loaded.
                    Intent broadcastIntent = new Intent();
                    broadcastIntent.setAction(Audioplayer_1582184197_eb7321678c_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
                    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcastIntent.putExtra(EXTRA_STATUS, this.status.name());
                    broadcastIntent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME, filename);
                    this.broadcaster.sendBroadcast(broadcastIntent);
                }
                else {
                    this.broadcastPlaylistLoaded(playlist, filename);
                }
            }
        }
        else if (Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_EXPAND.equals(action)) {
            this.setStatus(PlaylistStatus.EXPANDING);

            // EXPAND works on the playlist left by an earlier load or setCurrentPlaylist; with
            // none it reports ERROR_EXPANDING with neither filename nor playlist id.
            final Playlist loaded = Audioplayer_1582184197_eb7321678c_PlaylistManager.currentPlaylist;

            if (loaded == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, null);
                return;
            }

            Playlist expanded = null;
            final String sourceId = loaded.id;
            // All four resource IDs must be supplied; the default 0 is not a valid resource ID,
            // and getStringArray throws Resources.NotFoundException for it.
            final int filesRes = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
            final int titlesRes = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
            final int descriptionsRes = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
            final int trackTypesRes = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
            final String filename = intent.getStringExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME);
            // Saving after expansion needs the flag and a filename that is not empty; a null
            // filename passes this test, and savePlaylist then reports ERROR_SAVING.
            final boolean save = (!"".equals(filename) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));

            if (this.cancelled) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, loaded.id);
                return;
            }
            else {
                Resources res = this.getResources();

                if (res != null) {
                    // The expanded playlist keeps the source's id and title, and the lines below
                    // copy its description, artwork, author, link and folder before the resource
                    // tracks are added.
                    this.playlistBuilder = new Playlist.PlaylistBuilder(loaded.id, loaded.title);

                    if (this.playlistBuilder != null) {
                        // the track arrays are matched up by index
                        String[] uris = res.getStringArray(filesRes);
                        String[] titles = res.getStringArray(titlesRes);
                        String[] descriptions = res.getStringArray(descriptionsRes);
                        String[] trackTypes = res.getStringArray(trackTypesRes);
                        this.playlistBuilder.description = (loaded.description);
                        this.playlistBuilder.artwork = (loaded.artwork);
                        this.playlistBuilder.author = (loaded.author);
                        this.playlistBuilder.link = loaded.link;
                        this.playlistBuilder.folder = loaded.folder;
                        Playlist.PlaylistBuilder builder = this.playlistBuilder.addTracks(uris, titles, descriptions, trackTypes);
                        expanded = builder.build();
                    }
                }
            }

            // Cancellation is tested before the null check, so a cancelled build reports
            // CANCELLED_EXPANDING even when build returned nothing.
            if ((this.playlistBuilder != null) && this.playlistBuilder.isCancelled()) {
                this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                this.broadcastError(null, sourceId);
            }
            else if (expanded == null) {
                this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                this.broadcastError(null, sourceId);
            }
            else {
                this.setStatus(PlaylistStatus.EXPANDED);
                // AudioService receives the source playlist here, while the broadcast below makes
                // the expanded one the currentPlaylist that later EXPAND and SAVE intents read.
                AudioService.onPlaylistExpanded(loaded);
                this.broadcastPlaylistExpanded(expanded);

                if (save) {
                    this.savePlaylist(expanded, filename);
                }
            }
        }
        else if (Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_SAVE.equals(action)) {
            this.setStatus(PlaylistStatus.SAVING);

            final String filename = intent.getStringExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME);
            // SAVE writes whatever currentPlaylist holds at this moment; if it is null,
            // savePlaylist reports ERROR_SAVING.
            this.savePlaylist(Audioplayer_1582184197_eb7321678c_PlaylistManager.currentPlaylist, filename);
        }
        else if (Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_CANCEL.equals(action)) {
            // handled in onStartCommand
        }
    }

    /**
     * Returns the stored playlist only when it loaded, was not cancelled and is recent enough;
     * otherwise it returns null and leaves the reason in status.
     */
    private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {
        Playlist loaded = null;

        this.playlistFile = new Playlist.PlaylistLoader();
        if (this.playlistFile != null) {
            try {
                // The time is taken before load, so the time spent reading does not count toward
                // the playlist's age.
                final long timestamp = System.currentTimeMillis();
                this.playlistFile.load(this, filename);

                if (this.playlistFile.isCancelled() || this.playlistFile.hasFailed()) {
                    // nothing to return
                }
                else {
                    long age = timestamp - this.playlistFile.timestamp;
                    // A maxAgeMillis of 0 or less turns the check off. With the one-day default of
                    // 86,400,000 ms, a playlist stamped 25 hours earlier has age 90,000,000 and is
                    // STALE. A negative age, from a stamp ahead of the clock, is also STALE.
                    if ((maxAgeMillis > 0L) && ((age < 0) || (age > maxAgeMillis))) {
                        this.setStatus(PlaylistStatus.STALE);
                    }
                    else {
                        loaded = this.playlistFile.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loaded);
                    }
                }
            }
            catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before its parent IOException, so a missing file
                // gets NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loaded;
    }

    /**
     * Writes through a new loader that replaces playlistFile, so onDestroy, seeing status SAVING,
     * lets it finish. A null playlist, a null or empty filename, or an IOException ends at
     * ERROR_SAVING with an error broadcast.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        boolean saved = false;

        if ((playlist != null) && (filename != null) && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            this.playlistFile = new Playlist.PlaylistLoader(playlist);

            if (this.playlistFile == null) {
                return;
            }

            try {
                this.playlistFile.save(this, filename);
                saved = true;
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }

            if (saved) {
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
            }
        }

        if (!saved) {
            this.setStatus(PlaylistStatus.ERROR_SAVING);
            this.broadcastError(filename, null);
        }
    }

    /**
     * Keeps the field and the stored copy in step; the stored copy is what getStatus and the
     * helpers below read.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        this.persistStatus("STATUS", status);
    }

    private void persistStatus(String key, PlaylistStatus val) {
        SharedPreferences prefs = this.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(key, val.name());
                // commit writes synchronously, so the status is stored before any broadcast sent
                // after setStatus returns.
                editor.commit();
            }
        }
    }

    /**
     * Reads the stored status name, giving UNKNOWN when none has been stored; the result is the
     * last status any instance stored, not a live check of running work.
     */
    static PlaylistStatus getStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

        if ((prefs != null) && prefs.contains("STATUS")) {
            String name = prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name());
            status = PlaylistStatus.valueOf(name);
        }

        return status;
    }

    /**
     * These helpers go through getStatus rather than the instance field, so any context can call
     * them without a service instance.
     */
    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1582184197_eb7321678c_PlaylistManager.getStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1582184197_eb7321678c_PlaylistManager.getStatus(context);
        return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = Audioplayer_1582184197_eb7321678c_PlaylistManager.getStatus(context);
        return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
    }

    /**
     * The max age of 0 turns off the staleness check in loadPlaylist, so any file that loads is
     * used.
     */
    static Intent createLoadIntent(Context context, String filename) {
        Intent intent = new Intent(Audioplayer_1582184197_eb7321678c_PlaylistManager.ACTION_LOAD, null, context, Audioplayer_1582184197_eb7321678c_PlaylistManager.class);
        intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);

        return intent;
    }

    private void broadcastPlaylistLoaded(Playlist playlist, String filename) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Audioplayer_1582184197_eb7321678c_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // currentPlaylist is set before sending, so receivers fetch the playlist through
            // getCurrentPlaylist; the intent carries only its id and the filename.
            Audioplayer_1582184197_eb7321678c_PlaylistManager.currentPlaylist = playlist;
            intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME, filename);
            intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastPlaylistExpanded(Playlist playlist) {
        if (playlist != null) {
            Intent intent = new Intent();
            intent.setAction(Audioplayer_1582184197_eb7321678c_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The expanded playlist replaces currentPlaylist in the same way, and only its id goes
            // in the intent.
            Audioplayer_1582184197_eb7321678c_PlaylistManager.currentPlaylist = playlist;
            intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcaster.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(String filename) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1582184197_eb7321678c_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcaster.sendBroadcast(intent);
    }

    private void broadcastError(String filename, String playlistId) {
        Intent intent = new Intent();
        intent.setAction(Audioplayer_1582184197_eb7321678c_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status name tells receivers which failure or cancellation happened; filename and
        // playlist id are added only when not null.
        intent.putExtra(EXTRA_STATUS, this.status.name());

        if (filename != null) {
            intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_FILENAME, filename);
        }

        if (playlistId != null) {
            intent.putExtra(Audioplayer_1582184197_eb7321678c_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }

        this.broadcaster.sendBroadcast(intent);
    }

    /**
     * Prefix shared by the action and broadcast names below; the extra keys use a separate fixed
     * prefix.
     */
    public static String getActionPrefix() {
        return "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.";
    }

    /**
     * Opened with Context.MODE_PRIVATE.
     */
    static final String PREFS_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager";

    static final String ACTION_LOAD = getActionPrefix() + "action"
        + ".LOAD";

    static final String ACTION_EXPAND = getActionPrefix() + "action"
        + ".EXPAND";

    static final String ACTION_SAVE = getActionPrefix() + "action"
        + ".SAVE";

    static final String ACTION_CANCEL = getActionPrefix() + "action"
        + ".CANCEL";

    static final String BROADCAST_PLAYLIST_LOADED = getActionPrefix()
        + "broadcast.PLAYLIST_LOADED";

    static final String BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix()
        + "broadcast.PLAYLIST_NOT_LOADED";

    static final String BROADCAST_PLAYLIST_EXPANDED = getActionPrefix()
        + "broadcast.PLAYLIST_EXPANDED";

    static final String BROADCAST_PLAYLIST_SAVED = getActionPrefix()
        + "broadcast.PLAYLIST_SAVED";

    static final String BROADCAST_ERROR = getActionPrefix() + "broadcast.ERROR";

    static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.FILENAME";

    static final String EXTRA_FILES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.FILES_RES_ID";

    static final String EXTRA_TITLES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.TITLES_RES_ID";

    static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.DESCRIPTIONS_RES_ID";

    static final String EXTRA_TRACK_TYPES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.TRACK_TYPES_RES_ID";

    static final String EXTRA_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.PLAYLIST_ID";

    static final String EXTRA_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.STATUS";

    /**
     * Zero or negative turns the age check off; when the extra is absent, onHandleIntent uses one
     * day.
     */
    static final String EXTRA_MAX_AGE_MILLISECS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.MAX_AGE_MILLISECS";

    /**
     * Honoured only together with a filename extra that is not empty.
     */
    static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager"
        + ".extra.SAVE_AFTER_EXPANDING";
}
