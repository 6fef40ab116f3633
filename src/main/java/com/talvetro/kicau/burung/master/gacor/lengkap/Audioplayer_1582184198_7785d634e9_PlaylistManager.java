/*
 * Runs playlist loading, expanding and saving on the service's single worker thread, and reports
 * each outcome through local broadcasts. The current playlist sits in a static field shared by all
 * instances. A successful load or expand replaces it just before its broadcast, a save action
 * writes it out, and an expand needs it to be set already. Cancel requests are caught in
 * onStartCommand on the main thread and set volatile flags that the worker checks after each long
 * step. Each phase change is also written to private SharedPreferences, so other components can
 * read the last status through the static getters without binding to the service.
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

public class Audioplayer_1582184198_7785d634e9_PlaylistManager extends IntentService {

    private static final String PACKAGE_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.";
    private static final String ACTION_PREFIX = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "Audioplayer_1582184198_7785d634e9.PlaylistManager.";
    private static final String ACTION_LOAD = Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX + "action.LOAD";
    private static final String ACTION_EXPAND = Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX + "action.EXPAND";
    private static final String ACTION_SAVE = Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX + "action.SAVE";
    private static final String ACTION_CANCEL = Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX + "action.CANCEL";
    private static final String EXTRA_FILENAME = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.FILENAME";
    private static final String EXTRA_MAX_AGE_MILLISECS = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_FILES_RES_ID = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_SAVE_AFTER_EXPANDING = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_STATUS = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.STATUS";
    private static final String EXTRA_PLAYLIST_ID = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "PlaylistManager.extra.PLAYLIST_ID";
    private static final String PERSISTED_STATE_KEY = Audioplayer_1582184198_7785d634e9_PlaylistManager.PACKAGE_NAME + "Audioplayer_1582184198_7785d634e9.PlaylistManager";
    private static final String BROADCAST_PREFIX = Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX + "broadcast.";
    private static final String BROADCAST_PLAYLIST_LOADED = Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    private static final String BROADCAST_ERROR = Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PREFIX + "ERROR";
    private static final String BROADCAST_PLAYLIST_SAVED = Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PREFIX + "PLAYLIST_SAVED";
    /**
     * Shared across service instances, so a playlist loaded by one started service is still the
     * base for an expand handled later; getPlaylist reads it directly.
     */
    private static Playlist playlist;
    /**
     * Written on the main thread in onStartCommand and read on the worker thread in
     * onHandleIntent, hence volatile; once set, it is never cleared for this instance.
     */
    private volatile boolean cancelled;
    /**
     * Kept in memory for broadcasts and onDestroy; the static getters read only the persisted copy
     * written by setStatus.
     */
    private volatile PlaylistStatus status;
    /**
     * Holds the save loader as well as the load loader, because savePlaylist replaces it with a
     * loader wrapping the playlist to write.
     */
    private volatile Playlist.PlaylistLoader loader;
    private volatile Playlist.PlaylistBuilder expander;
    /**
     * Assigned in onCreate, which the service lifecycle runs before any intent reaches
     * onHandleIntent, so every broadcast helper can use it.
     */
    private LocalBroadcastManager broadcastManager;

    public Audioplayer_1582184198_7785d634e9_PlaylistManager() {
        // The name is given to the worker thread; status starts as UNKNOWN in memory only, and
        // nothing is persisted until the first setStatus.
        super("Audioplayer_1582184198_7785d634e9_PlaylistManager");
        this.status = PlaylistStatus.UNKNOWN;
    }

    public static String getActionPrefix() {
        return Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_PREFIX;
    }

    static void setPlaylist(final Playlist playlist) {
        Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist = playlist;
    }

    static Playlist getPlaylist() {
        return Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // A save also runs through this.loader, so while the status is SAVING the loader is left
        // alone and the write is not marked cancelled.
        if (this.status != PlaylistStatus.SAVING) {
            if (this.loader != null && (this.loader.isPending() || this.loader.isRunning())) {
                this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
            }
        }
        // Unlike the loader, the expander is cancelled whatever the current status is.
        if (this.expander != null) {
            if (this.expander.isPending() || this.expander.isRunning()) {
                this.expander.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // This runs on the main thread before the intent is queued, so a cancel takes effect at
        // once instead of waiting behind the work it is meant to stop.
        if (intent != null) {
            final String action = intent.getAction();
            if (Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_CANCEL.equals(action)) {
                this.cancelled = true;
                if (this.loader != null) {
                    this.loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }
                if (this.expander != null) {
                    this.expander.cancel();
                }
                // The intent is still passed to super and queued, but the CANCEL branch in
                // onHandleIntent does nothing with it.
                this.stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        if (intent == null) {
            return;
        }
        final String action = intent.getAction();
        if (Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_LOAD.equals(action)) {
            // LOADING is persisted first, so isLoadingOrExpanding reports true for the whole load.
            this.setStatus(PlaylistStatus.LOADING);
            final String filename = intent.getStringExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME);
            // A null or empty filename ends with ERROR_LOADING; with null, broadcastError adds no
            // filename extra.
            if (filename == null || "".equals(filename)) {
                this.setStatus(PlaylistStatus.ERROR_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            // When the intent has no max-age extra, the limit is one day (86,400,000 ms);
            // createLoadIntent always sends 0, which turns the staleness check off.
            final Playlist playlist = this.loadPlaylist(filename, intent.getLongExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS));
            // Checked after the load returns, so a playlist loaded despite a cancel is dropped; a
            // cancelled expander left from earlier in this instance also makes the load report
            // CANCELLED_LOADING.
            if (this.cancelled || (this.loader != null && this.loader.isCancelled()) || (this.expander != null && this.expander.isCancelled())) {
                this.setStatus(PlaylistStatus.CANCELLED_LOADING);
                this.broadcastError(filename, null);
                return;
            }
            // On success, broadcastLoaded stores the playlist in the static field; otherwise the
            // not-loaded broadcast carries whatever status loadPlaylist left, such as STALE or
            // NOT_FOUND.
            if (playlist != null) {
                this.broadcastLoaded(filename, playlist);
                return;
            }
            this.broadcastNotLoaded(filename);
        } else {
            if (Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_EXPAND.equals(action)) {
                this.setStatus(PlaylistStatus.EXPANDING);
                // The base is the static playlist, set by setPlaylist or by an earlier load or
                // expand.
                final Playlist basePlaylist = Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist;
                if (basePlaylist == null) {
                    this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                    this.broadcastError(null, null);
                    return;
                }
                final String playlistId = basePlaylist.id;
                // Each id defaults to 0, which is not a valid resource id, so callers must supply
                // all four or getStringArray throws.
                final int filesResId = intent.getIntExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILES_RES_ID, 0);
                final int titlesResId = intent.getIntExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_TITLES_RES_ID, 0);
                final int descriptionsResId = intent.getIntExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_DESCRIPTIONS_RES_ID, 0);
                final int trackTypesResId = intent.getIntExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_TRACK_TYPES_RES_ID, 0);
                final String filename = intent.getStringExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME);
                // Only an empty filename turns saving off; a null filename with the save flag set
                // still reaches savePlaylist, which then reports ERROR_SAVING.
                final boolean noFilename = "".equals(filename);
                final int saveAfterExpanding = (!noFilename && intent.getBooleanExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_SAVE_AFTER_EXPANDING, false)) ? 1 : 0;

                Playlist expanded = null;
                if (!this.cancelled) {
                    if (basePlaylist != null) {
                        final Resources resources = this.getResources();
                        if (resources != null) {
                            // The builder starts from the base playlist's id and title and copies
                            // the rest of its metadata before the four resource arrays are added
                            // as tracks.
                            this.expander = new Playlist.PlaylistBuilder(basePlaylist.id, basePlaylist.title);
                            if (this.expander != null) {
                                final String[] files = resources.getStringArray(filesResId);
                                final String[] titles = resources.getStringArray(titlesResId);
                                final String[] descriptions = resources.getStringArray(descriptionsResId);
                                final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                this.expander.description = basePlaylist.description;
                                this.expander.artwork = basePlaylist.artwork;
                                this.expander.author = basePlaylist.author;
                                this.expander.category = basePlaylist.category;
                                this.expander.folder = basePlaylist.folder;
                                expanded = this.expander.addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, basePlaylist.id);
                    return;
                }
                // If the builder was cancelled during the build, from onStartCommand or onDestroy,
                // even a finished result becomes CANCELLED_EXPANDING.
                if (this.expander == null || !this.expander.isCancelled()) {
                    if (expanded != null) {
                        this.setStatus(PlaylistStatus.EXPANDED);
                        // AudioService is given the base playlist; broadcastExpanded then replaces
                        // the static field with the expanded one.
                        AudioService.onPlaylistExpanded(basePlaylist);
                        this.broadcastExpanded(expanded);
                        // Saving goes through savePlaylist, so a successful expand-and-save ends
                        // with status SAVED rather than EXPANDED.
                        if (saveAfterExpanding != 0) {
                            this.savePlaylist(expanded, filename);
                        }
                    } else {
                        this.setStatus(PlaylistStatus.ERROR_EXPANDING);
                        this.broadcastError(null, playlistId);
                    }
                } else {
                    this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    this.broadcastError(null, playlistId);
                }
            } else {
                if (Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_SAVE.equals(action)) {
                    this.setStatus(PlaylistStatus.SAVING);
                    // Saves whatever the static playlist holds; a null playlist or a missing
                    // filename ends in ERROR_SAVING.
                    this.savePlaylist(Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist, intent.getStringExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME));
                } else if (Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_CANCEL.equals(action)) {
                    // cancelling is handled in onStartCommand
                }
            }
        }
    }

    /**
     * Returns the playlist only when the file loaded, was neither cancelled nor failed, and is
     * fresh enough; every other path returns null and leaves the reason in the status.
     */
    private Playlist loadPlaylist(String filename, final long maxAgeMillis) {
        Playlist loaded = null;
        this.loader = new Playlist.PlaylistLoader();

        if (this.loader != null) {
            try {
                // The time is taken before loading, so age is measured from when the request
                // started.
                final long currentTimeMillis = System.currentTimeMillis();
                this.loader.load(this, filename);

                // A cancelled or failed load returns null without changing the status, so it stays
                // LOADING.
                if (!this.loader.isCancelled() && !this.loader.hasFailed()) {
                    // For example, a one-day maximum (86,400,000 ms) and a timestamp 25 hours old
                    // give an age of 90,000,000, which exceeds the maximum, so the status becomes
                    // STALE and null is returned; a timestamp in the future gives a negative age
                    // and is also treated as stale.
                    final long age = currentTimeMillis - this.loader.timestamp;
                    // a non-positive maximum age disables the staleness check
                    if (maxAgeMillis > 0L && (age < 0L || age > maxAgeMillis)) {
                        this.setStatus(PlaylistStatus.STALE);
                    } else {
                        loaded = this.loader.getPlaylist(this);
                        this.setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(loaded);
                    }
                }
            } catch (FileNotFoundException ex) {
                // FileNotFoundException is caught before IOException because it is a subclass, so
                // a missing file yields NOT_FOUND rather than ERROR_LOADING.
                this.setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException ex) {
                ex.printStackTrace();
                this.setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return loaded;
    }

    private void savePlaylist(final Playlist playlist, final String filename) {
        // A null playlist or a null or empty filename skips the save and falls through to the
        // ERROR_SAVING broadcast below.
        if (playlist != null && filename != null && !"".equals(filename)) {
            this.setStatus(PlaylistStatus.SAVING);
            // Replacing this.loader makes the save loader the one that onStartCommand marks
            // cancelled and that onDestroy skips during SAVING.
            this.loader = new Playlist.PlaylistLoader(playlist);
            if (this.loader == null) {
                return;
            }
            try {
                this.loader.save(this, filename);
                this.setStatus(PlaylistStatus.SAVED);
                this.broadcastSaved(filename);
                // The return skips the error path below, which is reached only through invalid
                // input or a failed write.
                return;
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
        this.setStatus(PlaylistStatus.ERROR_SAVING);
        this.broadcastError(filename, null);
    }

    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        // Each change is persisted with commit, which writes synchronously; setStatus is called
        // only from the worker-thread paths of onHandleIntent, so the main thread never waits on
        // it.
        this.persistStatus("STATUS", status);
    }

    private void persistStatus(final String key, final PlaylistStatus playlistStatus) {
        final SharedPreferences sharedPreferences = this.getSharedPreferences(Audioplayer_1582184198_7785d634e9_PlaylistManager.PERSISTED_STATE_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null) {
            final SharedPreferences.Editor edit = sharedPreferences.edit();
            if (edit != null) {
                edit.putString(key, playlistStatus.name());
                edit.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing is stored; otherwise it returns the last name written by
     * persistStatus, which outlives the process, so a service killed mid-load keeps reporting
     * LOADING until the next setStatus. valueOf throws if the stored string is not a constant
     * name.
     */
    static PlaylistStatus getStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences sharedPreferences = contextWrapper.getSharedPreferences(Audioplayer_1582184198_7785d634e9_PlaylistManager.PERSISTED_STATE_KEY, Context.MODE_PRIVATE);
        if (sharedPreferences != null && sharedPreferences.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sharedPreferences.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return PlaylistStatus.EXPANDING == getStatus(contextWrapper);
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.LOADING == status || PlaylistStatus.EXPANDING == status;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        final PlaylistStatus status = getStatus(contextWrapper);
        return PlaylistStatus.SAVING == status || PlaylistStatus.EXPANDING == status;
    }

    /**
     * A max age of 0 turns off the staleness check in loadPlaylist, so a load started from this
     * intent accepts a file of any age.
     */
    static Intent createLoadIntent(final Context context, final String filename) {
        final Intent intent = new Intent(Audioplayer_1582184198_7785d634e9_PlaylistManager.ACTION_LOAD, null, context,
                Audioplayer_1582184198_7785d634e9_PlaylistManager.class);
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME, filename);
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_MAX_AGE_MILLISECS, 0L);
        return intent;
    }

    private void broadcastLoaded(final String filename, final Playlist playlist) {
        if (playlist != null) {
            final Intent intent = new Intent();
            intent.setAction(Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PLAYLIST_LOADED);
            intent.addCategory("android.intent.category.DEFAULT");
            // The static field is set before sending, so receivers that call getPlaylist see the
            // new playlist.
            Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist = playlist;
            intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME, filename);
            intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_PLAYLIST_ID, playlist.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory("android.intent.category.DEFAULT");
        // The status name lets receivers tell a stale file from a missing or unreadable one.
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_STATUS, this.status.name());
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    private void broadcastExpanded(final Playlist expanded) {
        if (expanded != null) {
            final Intent intent = new Intent();
            intent.setAction(Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory("android.intent.category.DEFAULT");
            // As in broadcastLoaded, the expanded playlist becomes the current one before
            // receivers hear about it.
            Audioplayer_1582184198_7785d634e9_PlaylistManager.playlist = expanded;
            intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_PLAYLIST_ID, expanded.id);
            this.broadcastManager.sendBroadcast(intent);
        }
    }

    private void broadcastSaved(final String filename) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_PLAYLIST_SAVED);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME, filename);
        this.broadcastManager.sendBroadcast(intent);
    }

    /**
     * The status is always included; the filename and playlist id are added only when non-null, so
     * receivers must treat them as optional.
     */
    private void broadcastError(final String filename, final String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(Audioplayer_1582184198_7785d634e9_PlaylistManager.BROADCAST_ERROR);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_STATUS, this.status.name());
        if (filename != null) {
            intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(Audioplayer_1582184198_7785d634e9_PlaylistManager.EXTRA_PLAYLIST_ID, playlistId);
        }
        this.broadcastManager.sendBroadcast(intent);
    }
}
