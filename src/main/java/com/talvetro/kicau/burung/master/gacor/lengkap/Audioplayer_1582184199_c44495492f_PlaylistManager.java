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

/**
 * Manages loading, saving and expanding of a Playlist.
 *
 */
public class Audioplayer_1582184199_c44495492f_PlaylistManager extends IntentService {

    /**
     * The prefs file name is this prefix minus its trailing dot, so changing the prefix also moves
     * where the status is stored.
     */
    static final String ACTION_PREFIX =
        "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.";

    // Input Actions
    static final String ACTION_LOAD   = ACTION_PREFIX + "action.LOAD";
    static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
    static final String ACTION_SAVE   = ACTION_PREFIX + "action.SAVE";
    static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

    // Extras use a prefix of their own
    static final String EXTRA_PREFIX =
        "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.";

    // Input Extras
    static final String EXTRA_FILENAME      = EXTRA_PREFIX + "extra.FILENAME";
    /**
     * A value of zero or less turns off the age check. When the extra is absent, onHandleIntent
     * uses 86400000 ms, which is 24 hours.
     */
    static final String EXTRA_MAX_AGE_MILLI = EXTRA_PREFIX + "extra.MAX_AGE_MILLISECS";

    static final String EXTRA_FILES_RES_ID        = EXTRA_PREFIX + "extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID       = EXTRA_PREFIX + "extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID  = EXTRA_PREFIX + "extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPAND   = EXTRA_PREFIX + "extra.SAVE_AFTER_EXPANDING";

    // Output Broadcasts
    static final String BROADCAST_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.";
    static final String BROADCAST_PLAYLIST_LOADED     = BROADCAST_PREFIX + "PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED   = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED      = BROADCAST_PREFIX + "PLAYLIST_SAVED";
    static final String BROADCAST_ERROR               = BROADCAST_PREFIX + "ERROR";

    // Broadcast Extras
    static final String EXTRA_STATUS      = EXTRA_PREFIX + "extra.STATUS";
    static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "extra.PLAYLIST_ID";
    
 // Name of shared prefs for saving the status
    static final String PREFS_NAME  = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
    static final String PREF_STATUS = "STATUS";

    /**
     * This is static, so it outlives each service instance. Only the loaded and expanded
     * broadcasts and setCurrentPlaylist replace it.
     */
    private static Playlist currentPlaylist = null;
    
    /**
     * Set the current Playlist
     *
     * @param newPlaylist the new current Playlist, may be null
     */
    static void setCurrentPlaylist(Playlist newPlaylist)
    {
        currentPlaylist = newPlaylist;
    }
    
    /**
     * Get the active Playlist
     *
     * @return active Playlist
     */
    static Playlist getCurrentPlaylist()
    {
        return currentPlaylist;
    }

    /**
     * These fields are volatile because onStartCommand sets cancel state on the main thread while
     * onHandleIntent reads it on the IntentService worker thread.
     */
    volatile private Playlist.PlaylistLoader loader;

    volatile private Playlist.PlaylistBuilder builder;

    // Flag if loading or expanding was cancelled
    volatile private boolean cancelled;

    // Current status of this manager
    volatile private PlaylistStatus status = PlaylistStatus.UNKNOWN;
    
    // Sends local broadcasts
    private LocalBroadcastManager localBroadcastManager;
    
    public Audioplayer_1582184199_c44495492f_PlaylistManager()
    {
        // The name passed to IntentService becomes the name of its worker thread.
        super(Audioplayer_1582184199_c44495492f_PlaylistManager.class.getSimpleName());
    }    
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        // This must be set before any intent is handled, because every broadcast method uses it
        // without a null check.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Kills the downloader and writer threads if they are alive.
     */
    @Override
    public void onDestroy()
    {
        // A save in progress is left to finish; only a loader that is not saving is cancelled
        // here.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
        {
            loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
        }

        if (builder != null && (builder.isPending() || builder.isRunning()))
        {
            builder.cancel();
        }

        super.onDestroy();
    }

    /**
     * Handles kill commands
     */
    @Override
    public int onStartCommand (Intent intent, int flags, int startId)
    {
        // This runs on the main thread before the intent is queued, so a cancel reaches a load or
        // expand that is already running. The cancelled flag is not reset for the rest of this
        // instance.
        if (intent != null)
        {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action))
            {
                cancelled = true;

                // Kill if alive downloading
                if (loader != null)
                {
                    loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
                }

                // Kill if alive writing
                if (builder != null)
                {
                    builder.cancel();
                }

                stopSelf();                
            }
        }

        // The cancel intent is still queued by super, and onHandleIntent ignores it.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Does the actual work.
     *
     * Extras and Actions for each command type...
     *
     * <p/>ACTION_LOAD
     * <p/>* EXTRA_FILENAME String
     * <p/>* EXTRA_MAX_AGE_MILLI long
     *
     * <p/>ACTION_EXPAND
     * <p/>* EXTRA_FILES_RES_ID           integer resource id
     * <p/>* EXTRA_TITLES_RES_ID          integer resource id
     * <p/>* EXTRA_DESCRIPTIONS_RES_ID    integer resource id
     * <p/>* EXTRA_TRACK_TYPES_RES_ID     integer resource id
     * <p/>* EXTRA_FILENAME               String (filename for saving the expanded playlist)
     * <p/>* EXTRA_SAVE_AFTER_EXPAND      boolean
     *
     * <p/>ACTION_SAVE
     * <p/>* EXTRA_FILENAME String
     */
    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (intent != null)
        {
            final String action = intent.getAction();

            // Loading
            if (ACTION_LOAD.equals(action))
            {
                setStatus(PlaylistStatus.LOADING);
                Playlist playlist = null;

                // Get filename and max age extras
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                long maxAgeMilliSecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLI, DateUtils.DAY_IN_MILLIS);

                // Reject bad filenames
                if (filename == null || "".equals(filename))
                {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Load the playlist file
                playlist = loadPlaylist(filename, maxAgeMilliSecs);

                // If cancelled, clean up
                if (cancelled || (loader != null && loader.isCancelled()) || (builder != null && builder.isCancelled()))
                {
                    // A cancel from the flag, from the loader or from a builder left by an earlier
                    // expand all end here, and any decoded playlist is dropped.
                    setStatus(PlaylistStatus.CANCELLED_LOADING);
                    broadcastError(filename, null);
                    return;
                }

                // Success
                if (playlist != null)
                {
                    // This also makes the loaded playlist the current one. A stale, missing or
                    // unreadable file goes to the not-loaded branch, with the reason in
                    // EXTRA_STATUS.
                    broadcastPlaylistLoaded(filename, playlist);
                }

                // Failure
                else
                {
                    broadcastPlaylistNotLoaded(filename);
                }
            }

            // Expanding
            else if (ACTION_EXPAND.equals(action))
            {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = null;
                // The source is taken once, so a later setCurrentPlaylist cannot change it
                // mid-expand.
                Playlist originalPlaylist = currentPlaylist;

                // No playlist to expand
                if (originalPlaylist == null)
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                    return;
                }

                String originalPlaylistId = originalPlaylist.id;
                String saveFilename = null;

                // Get playlist source extras
                int filesResId        = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                // A missing resource id defaults to 0, and getStringArray(0) throws
                // Resources.NotFoundException, so all four extras are required.
                int titlesResId       = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                int trackTypesResId   = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);

                // Get save extras
                saveFilename = intent.getStringExtra(EXTRA_FILENAME);
                // An empty filename disables saving. A null filename with the flag set gets
                // through here, and savePlaylist then reports ERROR_SAVING.
                boolean saveAfterExpanding = !("".equals(saveFilename)) && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPAND, false);

                // If cancelled while loading playlist, report it and leave the playlist null
                if (cancelled)
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                }

                // Expand the original playlist
                else
                {
                    Resources resources = getResources();

                    if (resources != null)
                    {
                        // Expand the playlist
                        builder = new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
                        if (builder != null)
                        {
                            // Get string-array resources
                            String[] files        = resources.getStringArray(filesResId);
                            String[] titles       = resources.getStringArray(titlesResId);
                            String[] descriptions = resources.getStringArray(descriptionsResId);
                            String[] trackTypes   = resources.getStringArray(trackTypesResId);

                            // Get build info from original playlist
                            builder.version = originalPlaylist.version;
                            builder.author = originalPlaylist.author;
                            builder.description = originalPlaylist.description;
                            builder.homePage = originalPlaylist.homePage;
                            builder.folder = originalPlaylist.folder;
                            playlist = builder.addTracks(files, titles, descriptions, trackTypes)
                            .build();
                        }                        
                    }
                }

                // Expanding was cancelled
                if (builder != null && builder.isCancelled())
                {
                    setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                    return;
                }

                // Expanding was successful
                else if (playlist != null)
                {
                    setStatus(PlaylistStatus.EXPANDED);
                    // This is called before broadcastPlaylistExpanded, so the current playlist is
                    // still the original at this point.
                    AudioService.onPlaylistExpanded(originalPlaylist);
                    broadcastPlaylistExpanded(playlist);

                    if (saveAfterExpanding)
                    {
                        // Status then moves from EXPANDED through SAVING to SAVED or ERROR_SAVING.
                        savePlaylist(playlist, saveFilename);
                    }
                }

                // Expanding failed
                else
                {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, originalPlaylistId);
                }
            }

            // Saving
            else if (ACTION_SAVE.equals(action))
            {
                setStatus(PlaylistStatus.SAVING);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                // This saves whichever playlist is current when the intent is processed, not when
                // it was sent.
                savePlaylist(currentPlaylist, filename);
            }           

            else if (ACTION_CANCEL.equals(action))
            {
                // Does nothing. Should be sent in onStartCommand() instead
                // to actually stop the service.
            }
        }
    }

    // Loads the playlist file and decodes it into a Playlist unless it is
    // older than the given maximum age.
    private Playlist loadPlaylist(String filename, long maxAgeMilliSecs)
    {
        Playlist playlist = null;

        // Create a new loader
        loader = new Playlist.PlaylistLoader();

        if (loader != null)
        {
            try
            {
                // Record time started loading
                long timeNow = System.currentTimeMillis();

                // timeNow was taken before load, so the time spent loading does not count toward
                // the file's age.
                loader.load(this, filename);

                // Continue unless loading was cancelled or failed
                if (!loader.isCancelled() && !loader.hasFailed())
                {
                    // Calculate time since the playlist was last modified
                    long millisecondsSinceLastModified = timeNow - loader.timestamp;

                    // Reject playlist older than maximum age
                    if (maxAgeMilliSecs > 0 && (millisecondsSinceLastModified < 0 || millisecondsSinceLastModified > maxAgeMilliSecs))
                    {
                        // Example: with a maximum of 86400000 ms, a file modified 90000000 ms ago
                        // is stale. A negative age, meaning a modification time in the future, is
                        // also stale.
                        setStatus(PlaylistStatus.STALE);
                    }

                    // Playlist is new enough
                    else
                    {
                        // Attempt to decode
                        playlist = loader.getPlaylist(this);

                        // FRESH is set whatever decode returns; a null result still leads to the
                        // not-loaded broadcast.
                        setStatus(PlaylistStatus.FRESH);
                        AudioService.onPlaylistLoaded(playlist);
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                // FileNotFoundException is a subclass of IOException, so it must be caught first.
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e)
            {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        // If the loader was cancelled or failed without throwing, status stays LOADING and null is
        // returned.
        return playlist;
    }

    // Saves the playlist to the given file
    private void savePlaylist(Playlist playlist, String filename)
    {
        // Reject requests with null playlists or filenames
        if (playlist == null || filename == null || "".equals(filename))
        {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        // Update status
        setStatus(PlaylistStatus.SAVING);

        // Create a loader for the playlist
        loader = new Playlist.PlaylistLoader(playlist);

        if (loader == null)
        {
            return;
        }

        // Save the playlist
        try
        {
            // The loader now wraps the playlist being saved, and onDestroy relies on the SAVING
            // status to leave it running.
            loader.save(this, filename);

            setStatus(PlaylistStatus.SAVED);
            broadcastPlaylistSaved(filename);
            return;
        }

        // Saving failed
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // Saving failed
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    // ======== Status Handling ========

    /**
     * Saves the current playlist manager status
     *
     * @param newStatus
     */
    private void setStatus(PlaylistStatus newStatus)
    {
        // Status is kept both in memory and in prefs, so the static helpers can read it from other
        // components.
        status = newStatus;
        saveStatus(PREF_STATUS, newStatus);
    }

    /**
     * Saves the playlist manager status
     *
     * @param pref name
     * @param status value
     */
    private void saveStatus(String pref, PlaylistStatus status)
    {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor edit = prefs.edit();
            if (edit != null)
            {
                edit.putString(pref, status.name());
                // commit writes before returning, so getStatus sees the new value at once. This
                // runs on the worker thread.
                edit.commit();
            }
        }
    }

    /**
     * Loads the playlist manager status
     *
     * @param context
     */
    static PlaylistStatus getStatus(ContextWrapper context)
    {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;

        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null)
        {
            if (prefs.contains(PREF_STATUS))
            {
                // valueOf throws IllegalArgumentException if the stored name no longer matches a
                // PlaylistStatus constant.
                status = PlaylistStatus.valueOf(prefs.getString(PREF_STATUS, PlaylistStatus.UNKNOWN.name()));
            }
        }

        return status;
    }

    /**
     * Returns true if this PlaylistManager is currently expanding a playlist.
     *
     * @param context
     * @return true if this PlaylistManager is currently expanding a playlist.
     */
    static boolean isExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        if (status == PlaylistStatus.EXPANDING)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if this PlaylistManager is currently loading or expanding.
     *
     * @param context
     * @return true if this PlaylistManager is busy.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        if (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns true if this PlaylistManager is currently saving or expanding.
     *
     * @param context
     * @return true if this PlaylistManager is busy.
     */
    static boolean isSavingOrExpanding(ContextWrapper context)
    {
        PlaylistStatus status = getStatus(context);

        if (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING)
        {
            return true;
        }

        return false;
    }

    // ======== Creating Intents ========

    /**
     * Returns an intent for loading a playlist given filename
     *
     * @param context
     * @param filename
     * @return Intent
     */
    static Intent createLoadIntent(Context context, String filename)
    {
        final Intent intent = new Intent(ACTION_LOAD, null, context, Audioplayer_1582184199_c44495492f_PlaylistManager.class);
        intent.putExtra(EXTRA_FILENAME, filename);
        // A zero maximum age means a load started by this intent is never rejected as stale.
        intent.putExtra(EXTRA_MAX_AGE_MILLI, 0l);
        return intent;
    }

    // ======== Broadcasting Results ========

    // Broadcasts that the playlist was saved
    private void broadcastPlaylistSaved(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Broadcasts an error after failed loading, expanding, or saving.
    // Sends the filename and playlist id if they are given.
    private void broadcastError(String filename, String expandingPlaylistId)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The status sent is the one set just before the call, so callers must call setStatus
        // first.
        intent.putExtra(EXTRA_STATUS, status.name());

        if (filename != null)
        {
            intent.putExtra(EXTRA_FILENAME, filename);
        }

        if (expandingPlaylistId != null)
        {
            intent.putExtra(EXTRA_PLAYLIST_ID, expandingPlaylistId);            
        }

        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistLoaded(String filename, Playlist playlist)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        // The current playlist is replaced before the broadcast goes out, so receivers that call
        // getCurrentPlaylist see the new one.
        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_FILENAME, filename);
        // The playlist must not be null here; only the non-null branch calls this.
        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastPlaylistNotLoaded(String filename)
    {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, status.name());

        intent.putExtra(EXTRA_FILENAME, filename);
        localBroadcastManager.sendBroadcast(intent);
    }

    // Broadcasts the expanded playlist and makes it the current one
    private void broadcastPlaylistExpanded(Playlist playlist)
    {
        // Do not broadcast null playlists
        if (playlist == null)
        {
            return;
        }

        Intent intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        setCurrentPlaylist(playlist);

        intent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Returns the prefix of this manager's actions
     *
     * @return action prefix
     */
    public static String getPrefix()
    {
        // The returned prefix ends with a dot.
        return ACTION_PREFIX;
    }
}
