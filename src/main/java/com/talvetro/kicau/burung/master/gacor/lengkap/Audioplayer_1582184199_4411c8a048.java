/*
 * Shows a list of audio tracks and drives their playback through a bound AudioService, while a
 * bound AudioCacheService records which tracks have downloaded copies. The list is built straight
 * from resource arrays, or, when it is expandable, is loaded, expanded and saved by the playlist
 * manager service, which reports back by local broadcast. onStart binds both services and
 * registers three local receivers, and onStop saves, cancels the background cache sync, unbinds
 * and unregisters, so the two methods must stay paired. Service broadcasts update the seek bar,
 * time labels, title and play/pause buttons, but only while the service holds this activity's
 * playlist. A long press on a row opens a context menu for track details, sharing, setting a
 * ringtone, notification or alarm sound after a permission chain, and cache actions.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.Manifest;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class Audioplayer_1582184199_4411c8a048 extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {
    /**
     * Given to the playlist builder as the folder of lists built in this class. For asset tracks,
     * the track-info lookup joins the folder and the item URI with "/", and setRingtone passes the
     * folder to SetRingtoneService.
     */
    private static final String PLAYLIST_KEY = "Audioplayer_1582184199_4411c8a048/playlist_11";

    /**
     * The one file name sent to the playlist manager for load, save and expand, and for the load
     * intent built by download-and-play, so all of them work on the same stored list.
     */
    private static final String PLAYLIST_FILENAME = "Audioplayer_1582184199_4411c8a048_playlist.json";

    /**
     * Request code for the system write-settings screen, checked in onActivityResult. It differs
     * from the storage permission request codes, which are the context-menu groups 1 to 3.
     */
    private static final int REQUEST_SET_WRITE_PERMISSION = 50;

    /**
     * Static, so every instance of this activity uses one checker.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    // The current theme color selected
    int themeColor = -1;

    /**
     * Set in onCreate before onStart runs. All three receivers register and unregister through it,
     * so they only get broadcasts sent inside this process.
     */
    private LocalBroadcastManager localBroadcastManager;

    private AudioCacheListener cacheSession;
    /**
     * Holds the context-menu group (1 ringtone, 2 notification sound, 3 alarm) while a permission
     * step is still open; -1 means nothing is pending. Every outcome of the permission chain sets
     * it back to -1.
     */
    private int pendingPermissionCode = -1;
    /**
     * The playlist position that goes with pendingPermissionCode. Both are kept because the
     * write-settings screen and the permission dialog return through separate callbacks.
     */
    private int pendingPermissionArg = -1;

    private PlayerType playerType = PlayerType.STREAM;

    /**
     * One Toast is created and then reused by showToast, so a new message replaces the text shown
     * rather than stacking a second toast.
     */
    private Toast toast = null;

    /**
     * applyThemeColors replaces both starting values in onCreate, before any control is tinted.
     */
    private int activeColor = 0xDFFFFFFF;
    /**
     * Tint for the shuffle and repeat indicators in their off state. It is derived from
     * activeColor.
     */
    private int inactiveColor = 0xDFFFFFFF;
    /**
     * Set only when the toolbar swatch arrives with a color other than -1.
     */
    private int controlsBackgroundColor;

    /**
     * True from onServiceConnected until onStop or a disconnect. playTrack checks it to decide
     * whether it must bind again.
     */
    private boolean serviceBound = false;
    /**
     * Set just before bindService and cleared only in onStop. Together with serviceBound it keeps
     * onStart from binding twice, and it lets onStop unbind a connection that has not been
     * delivered yet.
     */
    private boolean serviceBinding = false;

    /**
     * Set true as soon as bindService is called for the cache service, not when it connects, so
     * onStop also unbinds a connection that is still pending.
     */
    private boolean cacheBound;

    /**
     * Each receiver field is non-null exactly while that receiver is registered. onStart creates
     * and registers it only when the field is null, and onStop unregisters it and nulls it again.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * These private switches start true and are never reassigned in this class. They decide which
     * context-menu entries appear and whether the share actions run.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When true, onCreateOptionsMenu pins the share item to the toolbar. When false, it removes
     * the item.
     */
    private boolean shareMenuEnabled = true;

    /**
     * Flipped by the blinkTimer runnable on each run, so the current-time label alternates between
     * visible and invisible.
     */
    private boolean blinkVisible = false;
    /**
     * Created while the activity is built, so it posts to the main thread. showTrackInfo and
     * onPrepareDialog use it to run dialog work there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * The last text passed to setTrackTitle. It is saved and restored with the instance state.
     * Several places compare it with the no_track string so they leave that placeholder alone
     * rather than blanking it.
     */
    private String statusText;

    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    /**
     * May be replaced by the service's own instance in onServiceConnected, or by the playlist
     * manager's current list when a load or expand finishes. Any code holding the old reference
     * then works on a different object.
     */
    private Playlist playlist;
    /**
     * Non-null only when the options menu was built with needRefreshAction true. The refresh
     * spinner is attached to this item.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records that a refresh spinner was requested before the menu item existed.
     * onCreateOptionsMenu starts the spinner once the item is found.
     */
    private boolean startProgressWhenReady;

    /**
     * The cached views are looked up lazily. onStop nulls seekBar and trackTitleView, which also
     * stops position broadcasts and progressUpdater from writing to the bar until refreshPlayerUi
     * finds it again.
     */
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    private AudioService audioService;
    private AudioCacheService audioCacheService;
    /**
     * Whether the refresh menu item is kept. It is true for expandable playlists and survives
     * recreation through the saved state.
     */
    private boolean needRefreshAction;

    private boolean playlistExpandable;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1 for none. It is read only
     * on a fresh creation and cleared once it has been acted on, so a recreated activity does not
     * start that track again.
     */
    private int autoPlayTrack = -1;
    /**
     * When true, refreshPlaylistAdapter or onServiceConnected plays track 0 once both the playlist
     * and the service are present.
     */
    private boolean resumePlaybackPending;

    /**
     * The item whose details are being fetched for the progress dialog. It is saved as a
     * Parcelable, so a recreated activity knows a fetch was open.
     */
    AudioItem pendingTrackItem;
    /**
     * The metadata fetch that is running, if any. onDestroy cancels it, and so does cancelling the
     * progress dialog.
     */
    ActiveTask currentTask;
    /**
     * True while the track-info dialog is open. The OK button and cancelling set it false. The
     * strings below are the contents of that dialog, saved and restored so it can be filled in
     * again after recreation.
     */
    boolean showingTrackInfo;
    View trackInfoView;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * Scroll offset of the track-info dialog. It is saved from the live view and applied by a
     * posted scrollTo when the dialog is prepared.
     */
    int trackInfoScrollY;
    /**
     * URI of the last live stream whose details were shown without metadata. isTrackInfoChanged
     * compares against it to skip a second fetch for the same stream. Volatile makes a write
     * visible to every thread that reads it.
     */
    volatile String lastHtml;
    private boolean retainingInstance;

    // ------------------------------------------------------------------------
    // NESTED CLASSES
    // ------------------------------------------------------------------------

    // Receives broadcasts from the audio service
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        /**
         * Ignores every broadcast unless the service holds this activity's playlist, so playback
         * started from another list never drives these controls. State changes set the buttons,
         * blinking and title. Position changes move the seek bar and time label. Now-playing text
         * sets the title, and errors replace the title with the message.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // isServicePlaylist is also false when the service is not bound or no playlist exists
            // yet, so broadcasts that arrive before onServiceConnected are dropped.
            if (!isServicePlaylist()) {
                return;
            }

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {

                // The extra must hold the exact name of a PlaybackState constant, because valueOf
                // throws for any other value.
                String stateValue = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");

                boolean playing = true;

                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(stateValue);

                switch (state) {
                    // A new track is loading, so the title takes the service's now-playing text
                    // and both the bar and the label go back to zero before any position broadcast
                    // arrives.
                    case Preparing:
                        playing = true;

                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }

                        updatePlayPauseButtons(playing);
                        // Makes sure the current-time label is steady and visible, in case a
                        // previous pause left it blinking.
                        startBlink();

                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }

                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        playing = true;
                        refreshPlayerUi();
                        updatePlayPauseButtons(playing);
                        startBlink();
                        break;
                    // While paused, the blink timer starts, so the current-time label flashes
                    // until another state calls startBlink.
                    case Paused:
                        playing = false;
                        updatePlayPauseButtons(playing);

                        if (blinkTimer != null) {
                            blinkTimer.start();
                        }

                        break;
                    case Stopped:
                        playing = false;

                        resetProgress();
                        updatePlayPauseButtons(playing);
                        startBlink();

                        // The title is blanked only when it is not already the no_track
                        // placeholder. If the placeholder is showing, it stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    default:
                        // Nothing
                        break;
                }

                // Redraws every row so the per-row playback state follows the new service state.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {

                // After onStop the seek bar is null and position updates are dropped. The same
                // value sets both the bar and the label, so the bar's maximum must use the same
                // unit; refreshPlayerUi sets it from getDuration.
                if (seekBar != null) {
                    int currentSecs = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(currentSecs);
                    setCurrentTime(TimeFormatter.format(currentSecs));
                }

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                String npText = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");

                // A null or empty text shows the no_track placeholder. While the service is
                // stopped, a real text is replaced by an empty title, unless the placeholder is
                // what is showing now.
                if (npText == null || npText.length() == 0) {
                    npText = getString(R.string.no_track);

                } else if (audioService != null
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) {

                    if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                        npText = "";
                    }
                }

                setTrackTitle(npText);

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                // Only a non-null message replaces the title. An error broadcast without one
                // leaves the title as it was.
                String errorMessage = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");

                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }

    // Receives broadcasts from the audio cache service
    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    // Synchronizes cache data with playlist data in the background.
    // If it finds that data has changed, it refreshes the playlist.
    final class CacheSyncTask extends AsyncTask<Object, Boolean, Boolean> {
        /**
         * Must be set before execute, which startCacheSync does. The background thread reads the
         * activity's fields through it with no locking.
         */
        Audioplayer_1582184199_4411c8a048 activity;

        @Override
        protected final void onCancelled() {
            // Nothing to do
        }

        /**
         * Runs on the main thread. It redraws the rows only when the sync changed an entry and the
         * task was not cancelled.
         */
        @Override
        protected final void onPostExecute(Boolean changed) {
            if (!isCancelled() && changed) {
                if (activity.recyclerView != null) {
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        /**
         * For each playlist item that has a cache entry, this checks the cache flag against the
         * real file. A DOWNLOADED entry becomes cached or is reset to NONE. A queued entry is
         * downloaded when auto-download is on. A PLAYING or STREAMING entry that is not the
         * service's current track becomes STOPPED. When the service is bound, the current track
         * also gets its live playback state. It returns whether any call could have changed an
         * entry.
         */
        @Override
        protected final Boolean doInBackground(Object... params) {
            boolean changed = false;
            // Both references are read once. If the fields are replaced while the loop runs, this
            // pass keeps working on the old playlist and service.
            Playlist currentPlaylist = activity.playlist;
            AudioService service = activity.audioService;

            // With no playlist or no bound cache service, nothing is checked and false is
            // returned.
            if (currentPlaylist != null && activity.audioCacheService != null) {
                // ------------------------------------------------------------------------
                // File caching is supported
                // ------------------------------------------------------------------------

                AudioItem audioItem;

                String uri;
                boolean current;

                // If file caching is enabled
                boolean enabled = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownload();

                if (service != null) {
                    // ------------------------------------------------------------------------
                    // Audio service is running
                    // ------------------------------------------------------------------------

                    boolean playlistMatches = currentPlaylist.matches(service.getPlaylist());

                    AudioItem playingTrackItem = null;

                    // When the service holds another list, an empty placeholder stands in as the
                    // playing item, so isSameAs gets an argument and current is only used together
                    // with playlistMatches.
                    if (playlistMatches) {
                        playingTrackItem = service.getCurrentItem();

                    } else {
                        playingTrackItem = AudioItem.empty();
                    }

                    int iMax = currentPlaylist.size();

                    // isCancelled is checked before each item, so cancel(true) from startCacheSync
                    // or onStop stops the loop between items.
                    for (int i = 0; i < iMax && !isCancelled(); i++) {
                        audioItem = currentPlaylist.getItem(i);

                        if (audioItem != null) {
                            uri = audioItem.uri;

                            current = audioItem.isSameAs(playingTrackItem);

                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem item = activity.audioCacheService.getItem(uri);

                                // A cached entry is kept only if caching is enabled and its named
                                // file exists. Otherwise its flag is cleared. For example, an
                                // empty fileName clears the flag without touching the disk.
                                if (item.cached) {
                                    File file = null;
                                    String fileName;
                                    boolean fileExists = false;

                                    if (enabled && activity.audioCacheService != null) {
                                        fileName = item.fileName;

                                        if (fileName != null && fileName.length() > 0) {
                                            file = new File(activity.audioCacheService.getFilePath(fileName));
                                            fileExists = file.exists();
                                        }
                                    }

                                    if (!fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        changed = true;
                                    }

                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    File file = null;
                                    String fileName;
                                    boolean fileExists = false;

                                    if (enabled && activity.audioCacheService != null) {
                                        fileName = item.fileName;

                                        if (fileName != null && fileName.length() > 0) {
                                            file = new File(activity.audioCacheService.getFilePath(fileName));
                                            fileExists = file.exists();
                                        }
                                    }

                                    if (fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }

                                    changed = true;
                                }

                                CacheItem.CacheState state = item.state;

                                // Auto-download acts only on QUEUED entries whose item can be
                                // downloaded and is not a live stream.
                                if (autoDownload && state == CacheItem.CacheState.QUEUED) {
                                    // ------------------------------------------------------------------------
                                    // Auto-download is enabled for this item
                                    // ------------------------------------------------------------------------

                                    if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                        activity.audioCacheService.download(audioItem.uri);
                                    }

                                } else if (state == CacheItem.CacheState.PLAYING || state == CacheItem.CacheState.STREAMING) {
                                    if (!playlistMatches || !current) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                        changed = true;
                                    }
                                }
                            }

                            // This block is outside the cache-entry check, so the current track's
                            // status is written even when it had no entry. Playing or paused sets
                            // changed on every pass. When the service is stopped, nothing is
                            // written here.
                            if (playlistMatches && current) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                        changed = true;
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                        changed = true;
                                    }
                                } else if (service.isPaused()) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    changed = true;
                                }
                            }
                        }
                    }
                } else {
                    // ------------------------------------------------------------------------
                    // Audio service not ready, synchronizing cache data only
                    // ------------------------------------------------------------------------

                    int iMax = currentPlaylist.size();

                    for (int i = 0; i < iMax && !isCancelled(); i++) {
                        audioItem = currentPlaylist.getItem(i);

                        if (audioItem != null) {
                            uri = audioItem.uri;

                            if (activity.audioCacheService.hasItem(uri)) {

                                CacheItem item = activity.audioCacheService.getItem(uri);

                                if (item.cached) {
                                    File file = null;
                                    String fileName;
                                    boolean fileExists = false;

                                    if (enabled && activity.audioCacheService != null) {
                                        fileName = item.fileName;

                                        if (fileName != null && fileName.length() > 0) {
                                            file = new File(activity.audioCacheService.getFilePath(fileName));
                                            fileExists = file.exists();
                                        }
                                    }

                                    if (!fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                    } else {
                                        // A cached entry whose file exists needs no change, so
                                        // changed is left as it is.
                                        continue;
                                    }

                                } else if (item.state == CacheItem.CacheState.DOWNLOADED) {
                                    File file = null;
                                    String fileName;
                                    boolean fileExists = false;

                                    if (enabled && activity.audioCacheService != null) {
                                        fileName = item.fileName;

                                        if (fileName != null && fileName.length() > 0) {
                                            file = new File(activity.audioCacheService.getFilePath(fileName));
                                            fileExists = file.exists();
                                        }
                                    }

                                    if (fileExists) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    // Entries that are neither cached nor DOWNLOADED are left
                                    // alone here, and they do not mark a change.
                                    continue;
                                }

                                changed = true;
                            }
                        }
                    }
                }
            }

            return changed;
        }
    }

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
        }
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        // An AsyncTask instance can run only once, so each sync uses a new task.
        cacheSyncTask.execute();
    }

    // ------------------------------------------------------------------------
    // METHODS
    // ------------------------------------------------------------------------

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184199_4411c8a048_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void onUserLeaveHint() {}

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class sets things up first. The lookups below need the layout set through the
        // setContentView override.
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers the receivers through this manager.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1582184199_4411c8a048_activity_title);

        // The stub is replaced by the music_controls layout the first time it is inflated. Later
        // lookups therefore find the inflated root, not the stub.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);

        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID, the inflated root keeps its own id from the music_controls layout.
            // onToolbarSwatchReady later finds it by R.id.music_controls as a LinearLayout.
            viewStub.setInflatedId(View.NO_ID);

            View controlsView = viewStub.inflate();

            if (controlsView == null) {
                viewStub.setVisibility(View.GONE);
            }
        }

        // Play and pause are kept in fields because updatePlayPauseButtons toggles their
        // visibility. The other buttons only need onClick wired.
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        ImageButton imageButton;

        imageButton = (ImageButton) findViewById(R.id.prev);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.next);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);

        if (imageButton != null) {
            imageButton.setOnClickListener(this);
        }

        // The layout must contain R.id.recycler. The result is used with no null check, and
        // several other methods call getAdapter on this field directly.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // themeColor is used only as the argument to AudioUtils.getStationName, which gives the
        // fallback share text.
        if (themeColor == -1) {
            themeColor = AudioUtils.getStationId(this);
        }

        boolean trackInfoDisplayed = false;

        // Each key read here is written by onSaveInstanceState, so both methods must change
        // together.
        if (savedInstanceState != null) {
            // ------------------------------------------------------------------------
            // Drop back to saved instance state if present
            // ------------------------------------------------------------------------

            trackInfoDisplayed = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = trackInfoDisplayed;

            lastHtml = savedInstanceState.getString("LastBad7Html");

            // A restored pending item means the progress dialog was open. trackInfoDisplayed is
            // then set, which below forces an expandable list to refresh.
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");

            if (pendingTrackItem != null) {
                trackInfoDisplayed = true;
            }

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");

            // setTrackTitle also puts the restored text back into statusText.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();

        // The AutoPlayTrack extra is read only on a fresh creation. After a rotation the intent
        // still carries it, but the track is not started again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        resumePlaybackPending = false;

        // When the manager is already loading or expanding, its broadcast will deliver the list
        // later. Only when it is idle does this method decide how the list is produced.
        if (!Audioplayer_1582184199_4411c8a048_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_4411c8a048_track_types, R.array.Audioplayer_1582184199_4411c8a048_track_files);

            // An expandable playlist is loaded by the playlist manager, otherwise
            // the playlist is built here from the resources

            if (playlistExpandable) {
                // Expandable lists are loaded from PLAYLIST_FILENAME. A stored list older than
                // maxAgeMillis is not used. For example, with track info open the age limit is 0,
                // so the list is always refreshed.
                needRefreshAction = true;

                long maxAgeMillis = DateUtils.DAY_IN_MILLIS;

                if (showingTrackInfo || trackInfoDisplayed) {
                    maxAgeMillis = 0;  // Force playlist refresh
                }

                loadPlaylist(maxAgeMillis);
            } else {
                // A fixed list is built at once from the four resource arrays, with folder
                // PLAYLIST_KEY, the stored shuffle and repeat modes, and the class name as id. It
                // is then shown without waiting for any service.
                Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);

                expander.folder = PLAYLIST_KEY;
                expander = expander.addTracks(this, R.array.Audioplayer_1582184199_4411c8a048_track_files, R.array.Audioplayer_1582184199_4411c8a048_track_titles, R.array.Audioplayer_1582184199_4411c8a048_track_descriptions, R.array.Audioplayer_1582184199_4411c8a048_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();

                playlist = expander.build();

                refreshPlaylistAdapter();
            }
        } else {
            // A recreated activity already restored playlistExpandable and needRefreshAction from
            // its saved state. Only a fresh creation works them out again here.
            if (savedInstanceState == null) {
                // ------------------------------------------------------------------------
                // If the activity was not recreated check whether the playlist is expandable
                // ------------------------------------------------------------------------

                playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_4411c8a048_track_types, R.array.Audioplayer_1582184199_4411c8a048_track_files);

                needRefreshAction = playlistExpandable;
            }

            // The spinner either starts now or is deferred through startProgressWhenReady until
            // the menu exists.
            if (Audioplayer_1582184199_4411c8a048_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        }

        // The hardware volume keys on this screen change the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        // The current display rotation is stored in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        if (display != null) {
            lastRotation = display.getRotation();
        }

        // -1 makes applyThemeColors take its colors from the toolbar theme. onToolbarSwatchReady
        // may apply colors again later.
        applyThemeColors(-1);
    }

    /**
     * With -1, the active color is the toolbar theme's text color, kept unchanged if the theme
     * attribute is missing. Any other value is used as it is. The inactive color is worked out
     * from the active one when the theme attribute exists, and otherwise equals it. Transport
     * buttons and labels get the active tint, shuffle and repeat the inactive one, until
     * updateShuffleButton or updateRepeatButton choose by mode.
     */
    private void applyThemeColors(int toolbarColor) {
        int themeAttr;

        if (toolbarColor == -1) {
            themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

            if (themeAttr != 0) {
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
            }
        } else {
            activeColor = toolbarColor;
        }

        inactiveColor = activeColor;

        themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);

        if (themeAttr != 0) {
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, themeAttr), activeColor);
        }

        ImageView imageView = (ImageView) findViewById(R.id.play);

        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.pause);

        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        TextView textView = (TextView) findViewById(R.id.track_title);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        textView = (TextView) findViewById(R.id.time_current);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }

        imageView = (ImageView) findViewById(R.id.prev);

        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.next);

        if (imageView != null) {
            imageView.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_shuffle);

        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        imageView = (ImageView) findViewById(R.id.indicator_repeat);

        if (imageView != null) {
            imageView.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
        }

        textView = (TextView) findViewById(R.id.time_total);

        if (textView != null) {
            textView.setTextColor(activeColor);
        }
    }

    /**
     * A swatch of -1 leaves the controls' background as it was. The title text color is always
     * passed on, so a -1 text color falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int titleTextColor) {
        if (swatchColor != -1) {
            controlsBackgroundColor = swatchColor;

            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);

            if (controls != null) {
                controls.setBackgroundColor(controlsBackgroundColor);
            }
        }

        applyThemeColors(titleTextColor);
    }

    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the audio and cache services and registers the three receivers. onStop undoes each
     * step, guarded by the same flags and null checks.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if (!serviceBound && !serviceBinding) {
            // serviceBinding is set before binding, so a second onStart before the connection
            // arrives does not bind again.
            serviceBinding = true;

            // BIND_AUTO_CREATE creates the service if it is not running. The START action and the
            // PLAYER_TYPE extra of 0 travel with the bind intent.
            Intent initIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            initIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);

            bindService(initIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheBound) {
            // cacheBound is set right after the call and is not waiting for the connection, so
            // onStop releases a binding that is still pending.
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
            cacheBound = true;
        }

        // Registered on every start because onStop unregisters it. This receiver is how playback
        // state reaches the UI.
        if (audioServiceReceiver == null) {
            // Connect to the audio receiver so that service messages will be received
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");

            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();

            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Receives the ringtone service's result broadcasts. Both actions are taken and ignored.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver();

            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Receives the playlist manager's results. While the activity is stopped these broadcasts
        // are missed, and onRestart asks the manager for its status instead.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.ERROR");

            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver();

            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }
        // Runs before the connection callback. When no service reference exists yet it shows the
        // idle state, and onServiceConnected refreshes again.
        refreshPlayerUi();
    }

    /**
     * Only an expandable list is resynced here. EXPANDED status starts a new expand, and SAVED
     * reloads the file with a one-day age limit. Any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Audioplayer_1582184199_4411c8a048_PlaylistManager.getStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Save listIndex before changing activities
        saveListIndex();
        // Cleared here and set again by onRetainCustomNonConfigurationInstance when the activity
        // is recreated for a configuration change.
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Undoes onStart in the same order of concerns: save, stop the sync, unbind, unregister, and
     * drop the cached views.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The save is skipped while the manager is already saving or expanding, so two writes of
        // the list file do not overlap.
        if (playlistExpandable && !Audioplayer_1582184199_4411c8a048_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        // Cancels the background sync and drops it. startCacheSync makes a new one when the cache
        // service connects again.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // A completed binding and one still waiting for its connection are both released.
        if (serviceBound || serviceBinding) {
            unbindService(playerConnection);

            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound) {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null) {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing these makes the next refreshPlayerUi look them up again. A null seekBar also
        // stops position broadcasts and progressUpdater from updating the bar.
        trackTitleView = null;
        seekBar = null;

        // Removes the spinner and clears any deferred spinner request.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A metadata fetch still running is cancelled, and the references are dropped so nothing
        // is kept for an activity that is going away.
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        pendingTrackItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back. The pending item is written only when present, and a
     * missing key restores as null.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read from the live dialog only while it is shown. Otherwise the
        // last stored trackInfoScrollY is written only if it was written before.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void expandPlaylist() {
        // The expand intent goes to the playlist manager with the four resource array ids, the
        // file name and a flag to save after expanding. The result comes back as a
        // PLAYLIST_EXPANDED or ERROR broadcast.
        Intent expandIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1582184199_4411c8a048_PlaylistManager.class);

        // This builder gets a folder, modes and id but no tracks. It is handed to the manager as
        // its current playlist before the expand intent starts.
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);

        expander.folder = PLAYLIST_KEY;
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();

        Audioplayer_1582184199_4411c8a048_PlaylistManager.setCurrentPlaylist(expander.build());

        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184199_4411c8a048_track_files);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184199_4411c8a048_track_titles);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184199_4411c8a048_track_descriptions);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184199_4411c8a048_track_types);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

        startService(expandIntent);

        // The spinner stays until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshAnimation();
    }

    // ------------------------------------------------------------------------
    // PLAYLIST HANDLING
    // ------------------------------------------------------------------------

    private void refreshPlaylistAdapter() {
        // The adapter is created once, with this activity as context, click listener and
        // context-menu listener. Later calls only swap in the new playlist.
        if (recyclerView == null) {
            return;
        }

        if (recyclerView.getAdapter() == null) {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1582184199_4411c8a048));
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // Scrolls back to the saved row and starts a cache sync for the new list.
        restoreListIndex();
        // The cache states follow the new list.
        startCacheSync();

        // ------------------------------------------------------------------------
        // Handle automatic resuming and playing
        // ------------------------------------------------------------------------

        if (playlist != null && audioService != null) {
            // Example: with autoPlayTrack 2 and the service stopped, track 2 plays. If the service
            // is paused on this same list, nothing starts. In both cases autoPlayTrack goes back
            // to -1. Without a service or playlist, the request waits for onServiceConnected.
            if (autoPlayTrack >= 0) {
                boolean cached = playlist.matches(audioService.getPlaylist());

                // Playback starts when nothing is playing, or when the service is paused on some other
                // playlist.
                if (audioService.isStopped() || (audioService.isPaused() && !cached)) {
                    playTrack(autoPlayTrack);
                }

                autoPlayTrack = -1;
            } else if (resumePlaybackPending) {
                // Same rule for a pending resume, which always starts at track 0.
                boolean cached = playlist.matches(audioService.getPlaylist());

                if (audioService.isStopped() || (audioService.isPaused() && !cached)) {
                    playTrack(0);
                }
            } else {
                // With nothing pending, there is nothing to reset.
                return;
            }

            resumePlaybackPending = false;
        }
    }

    @Override
    public final void onItemClick(int position) {
        // Negative positions, such as RecyclerView's -1 for no position, are ignored.
        if (position < 0) {
            return;
        }

        playTrack(position);

        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the playlist's current index, then, if the adapter has an item there and the service
     * is bound, gives the service this playlist and asks it to play that index. With no bound
     * service, only the index moves.
     */
    private void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem audio = (adapter != null) ? (AudioItem) adapter.getItem(index) : null;

        if (audio != null && audioService != null) {
            // ------------------------------------------------------------------------
            // Playlist is ready and track is not null so play the track
            // ------------------------------------------------------------------------

            audioService.setPlaylist(playlist);
            // The track to play travels as the TRACK_INDEX extra. startIndex and play-on-load on
            // the service are set back to their idle values first.
            audioService.startIndex = 0;
            audioService.setPlayOnLoad(false);

            Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", index);
            // Starting the service as well as binding it keeps it running after onStop unbinds.
            startService(playIntent);

            // Clearing the title view makes refreshPlayerUi look it up again. Because the view is
            // null, it then takes the service's now-playing text.
            trackTitleView = null;

            // If the service is not bound yet, it is bound with the same intent, and
            // onServiceConnected refreshes the UI once the connection arrives.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }

            refreshPlayerUi();
        }
    }

    // ------------------------------------------------------------------------
    // APP SETTINGS
    // ------------------------------------------------------------------------

    private SharedPreferences getAppPreferences() {
        // The file holds REPEAT_MODE and PLAYLIST_MODE as enum constant names. Anything opening
        // the same file name shares these values.
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the repeat mode to the service and the playlist where present, then always updates
     * the button, stores the mode, and shows the message if it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        // ------------------------------------------------------------------------
        // Update audio service if it is ready
        // ------------------------------------------------------------------------

        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        // ------------------------------------------------------------------------
        // Update playlist if it is ready
        // ------------------------------------------------------------------------

        if (playlist != null) {
            playlist.repeatMode = mode;
        }

        // ------------------------------------------------------------------------
        // Update other values regardless of whether audio service and playlist are ready
        // ------------------------------------------------------------------------

        updateRepeatButton(mode);

        SharedPreferences prefs = getAppPreferences();

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so getRepeatMode reads the new value at once.
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Turning shuffle on shuffles this activity's list. The service's list gets the mode as well,
     * and is shuffled separately only when needed.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        // ------------------------------------------------------------------------
        // Update playlist if it is ready
        // ------------------------------------------------------------------------

        if (playlist != null) {
            playlist.shuffleMode = mode;

            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }

        // ------------------------------------------------------------------------
        // Update audio service playlist if playlist is ready
        // ------------------------------------------------------------------------

        Playlist serviceList = null;

        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.shuffleMode = mode;

            // After onServiceConnected has adopted the service's list, playlist and serviceList
            // name one object, which the first block has already shuffled.
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                // Reshuffle the service playlist if there is no playlist or
                // if the service playlist is not a subset of it
                if (playlist == null || !serviceList.hasSameOrder(playlist)) {
                    serviceList.shuffle();
                }
            }
        }

        // ------------------------------------------------------------------------
        // Update other values regardless of whether audio service and playlist are ready
        // ------------------------------------------------------------------------

        updateShuffleButton(mode);

        SharedPreferences prefs = getAppPreferences();

        if (prefs != null) {
            SharedPreferences.Editor ed = prefs.edit();

            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The stored preference comes first. loadRepeatMode returns null only when the preferences
     * object is null, so it normally gives the stored mode, or OFF if none was stored. The
     * playlist and service fallbacks are reached only in that null case.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = this.loadRepeatMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }

        return mode;
    }

    /**
     * Same order as getRepeatMode. A shuffle mode that was never stored reads as SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = this.loadShuffleMode();

        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            } else if (audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    private Playlist.RepeatMode loadRepeatMode() {
        Playlist.RepeatMode mode = null;

        SharedPreferences prefs = getAppPreferences();

        if (prefs != null) {
            // The stored text must name a RepeatMode constant, because valueOf throws for any
            // other value.
            mode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }

        return mode;
    }

    private Playlist.ShuffleMode loadShuffleMode() {
        Playlist.ShuffleMode mode = null;

        SharedPreferences prefs = getAppPreferences();

        if (prefs != null) {
            // The stored text must name a ShuffleMode constant, because valueOf throws for any
            // other value.
            mode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }

        return mode;
    }

    private void restoreListIndex() {
        // getPreferences uses a file private to this activity. With no saved value, the list
        // scrolls to position 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if (prefs != null) {
            int listIndex = prefs.getInt("listIndex", 0);

            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    private void saveListIndex() {
        if (layoutManager != null) {
            // Returns -1 when no row is fully visible, for example with an empty list, and that is
            // stored as 0.
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();

            if (listIndex == -1) {
                listIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if (prefs != null) {
                SharedPreferences.Editor ed = prefs.edit();

                if (ed != null) {
                    ed.putInt("listIndex", listIndex);

                    // The playback state name and the current index are stored alongside the
                    // scroll row, in the same preferences file.
                    if (playlist != null) {
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    ed.commit();
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // EVENT HANDLERS
    // ------------------------------------------------------------------------

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is rebuilt from audio_list_options_menu each time. Share is pinned with its
        // icon or removed, and refresh is kept only for lists that need it.
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem menuItem = menu.findItem(R.id.share);

            if (menuItem != null) {
                menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (menuItem != null) {
                    menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    menuItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);

            // A spinner requested before the menu existed starts now that refreshMenuItem is set.
            if (startProgressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Checks the submenu entries that match the current modes every time the menu opens. For
        // example, ONE_TRACK checks repeat_mode_single, and any mode other than ONE_TRACK or
        // ALL_TRACKS checks repeat_mode_off.
        MenuItem menuItem;
        SubMenu subMenu;
        MenuItem subMenuItem;

        // ------------------------------------------------------------------------
        // Set the shuffle mode
        // ------------------------------------------------------------------------

        menuItem = menu.findItem(R.id.shuffle_mode);

        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();

            if (subMenu != null) {
                subMenuItem = subMenu.findItem((getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        // ------------------------------------------------------------------------
        // Set the repeat mode
        // ------------------------------------------------------------------------

        menuItem = menu.findItem(R.id.repeat_mode);

        if (menuItem != null) {
            subMenu = menuItem.getSubMenu();

            if (subMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                int subItemId = R.id.repeat_mode_off;

                switch (repeatMode) {
                    case ONE_TRACK:
                        subItemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        subItemId = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }

                subMenuItem = subMenu.findItem(subItemId);

                if (subMenuItem != null) {
                    subMenuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // true means handled here. Every false result, including the shuffle items after they have
        // acted, is passed on to the base class.
        boolean result = true;

        switch (item.getItemId()) {
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            case R.id.repeat_mode_off:
                // Repeat modes change only when a playlist exists. Without one, the base class
                // gets the item.
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                } else {
                    result = false;
                }

                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                } else {
                    result = false;
                }

                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                } else {
                    result = false;
                }

                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                break;
            case R.id.refresh:
                // The scroll row is saved before the expand replaces the list, so
                // refreshPlaylistAdapter can scroll back to it.
                saveListIndex();
                expandPlaylist();

                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case R.id.share:
                String shareText = "";

                // Get title or URI of any remote audio item that is being streamed

                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();

                    if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
                        shareText = getString(R.string.listening_to, trackTitle);
                    }

                    AudioItem audioItem = audioService.getCurrentItem();

                    if (audioItem != null && audioItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }

                        shareText += audioItem.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    shareText = buildListeningText(playlist.getCurrentItem());
                }

                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AudioUtils.getStationName(this, themeColor));
                }

                Intent sharingIntent = new Intent(Intent.ACTION_SEND);

                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                startActivity(sharingIntent);
                break;
            default:
                result = false;
                break;
        }

        if (!result) {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem audioItem = playlist.getItem(position);

            if (audioItem != null) {
                menu.setHeaderTitle(audioItem.title);
                // The item id is set to the position so onContextItemSelected can read it back
                // with getItemId.
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry appears only when hasTelephony reports a phone radio.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                menu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                menu.add(12, position, 0, R.string.audio_context_menu_download);
                menu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                menu.add(14, position, 0, R.string.audio_context_menu_play_downloaded);
                menu.add(15, position, 0, R.string.audio_context_menu_play_cached);
                menu.add(16, position, 0, R.string.audio_context_menu_pause);
                menu.add(17, position, 0, R.string.audio_context_menu_stop);
                menu.add(18, position, 0, R.string.audio_context_menu_stop_and_reset);
                menu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The item id carries the playlist position. Groups 1 to 3 are also used as permission
        // request codes and as the keys in ensureStoragePermission, so those numbers must stay in
        // step.
        boolean result = false;

        int position = item.getItemId();

        if (position != -1) {
            result = true;
            AudioItem audioItem;

            switch (item.getGroupId()) {
                case 6:
                    // Track details
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            pendingTrackItem = audioItem;
                            // Dialog 3 is the progress dialog. onPrepareDialog starts the fetch
                            // for pendingTrackItem.
                            showDialog(3);
                        }
                    }

                    break;
                case 4:
                    // Share
                    if (shareEnabled) {
                        Intent sharingIntent = null;

                        if (playlist != null) {
                            audioItem = playlist.getItem(position);

                            if (audioItem != null) {
                                // An empty text, which happens for an item with neither title nor
                                // URI, falls back to the station name.
                                String shareText = buildListeningText(audioItem);

                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to, AudioUtils.getStationName(this, themeColor));
                                }

                                sharingIntent = new Intent(Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (sharingIntent != null) {
                            startActivity(sharingIntent);
                        }
                    }

                    break;
                case 1:
                    // Ringtone
                    if (ringtoneEnabled) {
                        // Setting a sound needs two grants in order: write-settings first, then
                        // storage. Without the first, the settings screen is shown, and
                        // onActivityResult continues with the storage step.
                        if (canWriteSettings()) {
                            ensureStoragePermission(1, position);
                        } else {
                            requestWriteSettingsPermission(1, position);
                        }
                    }

                    break;
                case 2:
                    // Notification sound
                    if (notificationSoundEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(2, position);
                        } else {
                            requestWriteSettingsPermission(2, position);
                        }
                    }

                    break;
                case 3:
                    // Alarm sound
                    if (alarmSoundEnabled) {
                        if (canWriteSettings()) {
                            ensureStoragePermission(3, position);
                        } else {
                            requestWriteSettingsPermission(3, position);
                        }
                    }

                    break;
                case 12:
                    // Download only
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // With the cache service bound, it downloads directly.
                                    // Otherwise a DOWNLOAD intent with AUTOPLAY false starts it
                                    // for this one item.
                                    if (audioCacheService != null) {
                                        audioCacheService.download(audioItem.uri);
                                    } else {
                                        // Start service to download only the selected item
                                        Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                                        downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 11:
                    // Download and play
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            if (audioItem.isDownloadable()) {
                                if (!audioItem.type.isLiveStream()) {
                                    // A fresh request code per PendingIntent keeps intents to the
                                    // same service from replacing one another.
                                    int receiverId = IdGenerator.nextId();
                                    Playlist downloadPlaylist = playlist;

                                    String trackTitle = audioItem.title;

                                    Intent playIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);

                                    // The following parameters are needed if there is no service running

                                    if (downloadPlaylist != null) {
                                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", downloadPlaylist.id);
                                    }

                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184199_4411c8a048_PlaylistManager.getActionPrefix());

                                    if (trackTitle != null && !trackTitle.isEmpty()) {
                                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", trackTitle);
                                    }

                                    // The playlist id, the manager's action prefix and a pending
                                    // load intent for PLAYLIST_FILENAME let the service find the
                                    // list if it is not running when the download finishes.
                                    Intent loadIntent = Audioplayer_1582184199_4411c8a048_PlaylistManager.createLoadIntent(this, PLAYLIST_FILENAME);

                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));

                                    PendingIntent playPendingIntent = PendingIntent.getService(this, receiverId, playIntent, 0);

                                    if (playPendingIntent != null) {
                                        if (audioCacheService != null) {
                                            audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                                        } else {
                                            // Start service to download only the selected item
                                            Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", playPendingIntent);
                                            startService(downloadIntent);
                                        }

                                        getAnalyticsEventName();
                                        getActivityTitleForAnalytics();
                                    } else {
                                        Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    }

                    break;
                case 14:
                    playTrack(position);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 15:
                    playTrack(position);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                    break;
                case 16:
                    // Pause
                    if (audioService != null && playlist != null) {
                        // Pause acts only when the service holds this list and the chosen row is
                        // its current track. Other rows are ignored.
                        boolean cached = playlist.matches(audioService.getPlaylist());

                        if (cached && playlist.isCurrentIndex(position)) {
                            audioService.startIndex = 0;
                            audioService.setPlayOnLoad(false);

                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;
                case 17:
                    // Stop
                    if (audioService != null && playlist != null) {
                        // Same rule as pause: only the service's current track on this list can be
                        // stopped from a row.
                        boolean cached = playlist.matches(audioService.getPlaylist());

                        if (cached && playlist.isCurrentIndex(position)) {
                            audioService.startIndex = 0;
                            audioService.setPlayOnLoad(false);

                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }

                    break;
                case 18:
                    // Reset the cached item size
                    if (audioService != null && playlist != null) {
                        boolean cached = playlist.matches(audioService.getPlaylist());

                        boolean update = true;

                        // For the current track, playback seeks to 0 and the stored size is zeroed
                        // when the cache service is bound. For another row, only the size is
                        // zeroed. With no cache service and no current match, nothing changes and
                        // the rows are not redrawn.
                        if (cached && playlist.isCurrentIndex(position)) {
                            audioService.startIndex = 0;
                            audioService.setPlayOnLoad(false);
                            audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            }
                        } else if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        } else {
                            update = false;
                        }

                        if (update) {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }

                    break;
                case 19:
                    // Delete the cached file
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);

                        if (audioItem != null) {
                            // With the cache service bound, the cache is deleted directly.
                            // Otherwise a DELETE intent starts the service for this one URI.
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.uri);
                            } else {
                                Intent deleteIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                                startService(deleteIntent);
                            }
                        }
                    }

                    break;
                case 13:
                    // Cancel download
                    if (playlist != null && audioCacheService != null) {
                        AudioItem cancelItem = playlist.getItem(position);

                        if (cancelItem != null) {
                            audioCacheService.cancelDownload(cancelItem.uri);
                        }
                    }

                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    // ------------------------------------------------------------------------
    // PERMISSION HANDLING FOR MARSHMALLOW
    // ------------------------------------------------------------------------

    private void ensureStoragePermission(int type, int position) {
        // Stores the request first so the rationale dialog and onRequestPermissionsResult can
        // finish it. If storage is already granted, the sound is set at once. Menu group 1, 2 and
        // 3 become RingtoneManager ringtone, notification and alarm types.
        pendingPermissionCode = type;
        pendingPermissionArg = position;

        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When the system says to explain, the request starts only after OK in the dialog.
            // Cancel, back or any other button clears the pending request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Audioplayer_1582184199_4411c8a048.this, new String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE}, pendingPermissionCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingPermissionCode = -1;
                                pendingPermissionArg = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        pendingPermissionCode = -1;
                        pendingPermissionArg = -1;
                    }
                });
            } else {
                // The menu group serves as the request code, and onRequestPermissionsResult maps
                // it back to a sound type.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // If permission was previously granted then just set the ringtone
            switch (type) {
                case 1:
                    setRingtone(position, 1);
                    break;

                case 2:
                    setRingtone(position, 2);
                    break;

                case 3:
                    setRingtone(position, 4);
                    break;
                default:
                    break;
            }

            pendingPermissionCode = -1;
            pendingPermissionArg = -1;
        }
    }

    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        // Both buttons share one listener, which tells them apart by the which argument.
        new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
    }

    // Callback with the request from requestPermissions
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 1 to 3 set the sound for the stored position only when the first result is a
        // grant. An empty result counts as a denial. The pending request is cleared after every
        // result.
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionArg, 1);
                }

                break;

            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionArg, 2);
                }

                break;

            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setRingtone(pendingPermissionArg, 4);
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }

        pendingPermissionCode = -1;
        pendingPermissionArg = -1;
    }

    /**
     * Stores the request, then shows a dialog. OK opens the system write-settings screen for this
     * package, and the answer comes back through onActivityResult with
     * REQUEST_SET_WRITE_PERMISSION.
     */
    private void requestWriteSettingsPermission(int type, int position) {
        pendingPermissionCode = type;
        pendingPermissionArg = position;

        showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Jump to the Settings activity for the app
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        startActivityForResult(intent, REQUEST_SET_WRITE_PERMISSION);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                    default:
                        pendingPermissionCode = -1;
                        pendingPermissionArg = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                pendingPermissionCode = -1;
                pendingPermissionArg = -1;
            }
        });
    }

    private boolean canWriteSettings() {
        // Before API 23 this always returns true, so no settings screen is needed there.
        return Build.VERSION.SDK_INT >= 23 ? Settings.System.canWrite(this) : true;
    }

    // ------------------------------------------------------------------------
    // TRACK INFO DIALOGS
    // ------------------------------------------------------------------------

    private void showTrackInfo(final AudioItem audioItem, final TrackMetadata result) {
        // Clearing these first means a later save no longer records an open fetch. The dialog work
        // is posted to the main thread through the handler.
        currentTask = null;
        pendingTrackItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    //noinspection deprecation
                    removeDialog(3);

                    // TrackMetadata.empty() is compared by reference. Any other result adds its
                    // description to the title and builds the listener and bitrate lines.
                    if (result != null && result != TrackMetadata.empty()) {
                        String iceMeta = "";

                        String newline = System.getProperty("line.separator");

                        if (result.getSongTitle().length() > 0) {
                            // Example: item title "Station" with song "Tune" gives "Station", two
                            // line separators, then "Tune". The stats text lists online or offline
                            // status, current and unique listeners, peak, maximum and bitrate on
                            // separate lines.
                            trackInfoTitle = audioItem.title + newline + newline + result.getSongTitle();
                        } else {
                            trackInfoTitle = audioItem.title;
                        }

                        iceMeta = getString(result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + newline + getString(R.string.metadata_current_listeners, result.currentListeners, result.uniqueListeners) + newline + getString(R.string.metadata_peak_listeners, result.peakListeners) + newline + getString(R.string.metadata_max_listeners, result.maxListeners) + newline + getString(R.string.metadata_bitrate, result.bitrate);

                        trackInfoShoutcast = iceMeta;
                    } else {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }

                    // Artist, album and year are always blank here, so onPrepareDialog hides those
                    // sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = audioItem.description;

                    trackInfoScrollY = 0;
                    showingTrackInfo = true;

                    //noinspection deprecation
                    showDialog(2);

                    // Example: a first request for stream U with no metadata stores U. Asking
                    // again for U then shows the item without fetching, while a different stream V
                    // is fetched.
                    if (audioItem.type.isLiveStream() && (result == null || result == TrackMetadata.empty())
                            && isTrackInfoChanged(audioItem.uri)) {
                        lastHtml = audioItem.uri;
                    }
                }
            });
        }
    }

    private boolean isTrackInfoChanged(String trackUri) {
        // A null URI counts as unchanged, so a live stream without a URI is never fetched.
        return trackUri != null && !trackUri.equals(lastHtml);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Managed dialogs are created once per id until removeDialog. Dialog 2 inflates and keeps
        // trackInfoView, and dialog 3 is a spinner that never ends by itself.
        Dialog dialog;

        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        showingTrackInfo = false;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        showingTrackInfo = false;
                    }
                }).create();

                break;
            case 3:
                ProgressDialog progress = new ProgressDialog(this);
                dialog = progress;
                progress.setMessage(getString(R.string.getting_track_info));
                progress.setIndeterminate(true);

                progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dg) {
                        // Cancelling the spinner stops the fetch and drops the dialog, but only
                        // while a task is recorded.
                        if (currentTask != null) {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingTrackItem = null;

                            removeDialog(3);
                        }
                    }
                });

                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View view;

                textView = (TextView) trackInfoView.findViewById(R.id.title_text);

                if (textView != null) {
                    // An empty or null title shows the track_has_no_title string.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        textView.setText(trackInfoTitle);
                    } else {
                        textView.setText(getString(R.string.track_has_no_title));
                    }
                }

                view = trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);

                // Each section's heading, divider line and text are shown together only when their
                // string is non-empty. Otherwise all three are hidden.
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.album_heading);
                View albumLine = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);

                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.year_heading);
                View yearLine = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);

                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }

                view = trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);

                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);

                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                        if (scrollView != null) {
                            // The scroll is posted so it applies after layout. trackInfoScrollY is
                            // 0 for fresh info and the saved offset after recreation.
                            scrollView.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                } else {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == 3) {
            if (pendingTrackItem != null) {
                final AudioItem audioItem = pendingTrackItem;

                MetadataFetchTask.Listener audioInfoListener;
                String fromUri;

                // Live streams are fetched from their URI unless lastHtml says this stream already
                // showed empty info.
                if (audioItem.type.isLiveStream()) {
                    // ------------------------------------------------------------------------
                    // The item is a remote stream
                    // ------------------------------------------------------------------------

                    // If the current info is already known then display it now,
                    // otherwise get the details of the current track

                    if (isTrackInfoChanged(audioItem.uri)) {
                        pendingTrackItem = audioItem;

                        audioInfoListener = new MetadataFetchTask.Listener() {
                            @Override
                            public void onMetadataFetched(TrackMetadata result) {
                                showTrackInfo(audioItem, result);
                            }
                        };

                        MetadataFetchTask remoteTask = new MetadataFetchTask(audioInfoListener);

                        currentTask = remoteTask;

                        remoteTask.execute(audioItem.uri);
                    } else {
                        showTrackInfo(audioItem, TrackMetadata.empty());
                    }
                } else {
                    // ------------------------------------------------------------------------
                    // The item is a track from a playlist
                    // ------------------------------------------------------------------------

                    pendingTrackItem = audioItem;

                    audioInfoListener = new MetadataFetchTask.Listener() {
                        @Override
                        public void onMetadataFetched(TrackMetadata result) {
                            showTrackInfo(audioItem, result);
                        }
                    };

                    // Assets are read through an AssetFileDescriptor. Any other item's URI goes to
                    // RemoteInfoTask.
                    if (audioItem.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(audioInfoListener);
                        currentTask = assetTask;

                        try {
                            // -----------------------------------------------------------------
                            // Get the AssetFileDescriptor using the relative file path
                            // -----------------------------------------------------------------

                            fromUri = audioItem.uri;

                            // After a recreation an expandable list may not be back yet, and
                            // the URI stays bare.
                            String folder = (playlist != null ? playlist.folder : null);

                            if (folder != null && !"".equals(folder)) {
                                fromUri = folder + "/" + fromUri;
                            }

                            // openFd throws when the asset is missing or stored compressed. The
                            // catch then shows the item with empty metadata.
                            assetTask.execute(getAssets().openFd(fromUri));
                        } catch (IOException e) {
                            e.printStackTrace();

                            currentTask = null;
                            pendingTrackItem = null;

                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        showTrackInfo(audioItem, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask localTask = new RemoteInfoTask(audioInfoListener);
                        currentTask = localTask;

                        // The file is not an asset so use its path to get its metadata
                        localTask.execute(audioItem.uri);
                    }
                }

            } else {
                // With no pending item, the spinner is removed on the next main-thread turn.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // REUSABLE METHODS
    // ------------------------------------------------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The decision rests on canWriteSettings, not on resultCode. If the grant is now in place
        // and a request is stored, it moves on to the storage step. Otherwise the request is
        // dropped.
        if (requestCode == REQUEST_SET_WRITE_PERMISSION) {
            if (canWriteSettings()) {
                if (pendingPermissionCode != -1 && pendingPermissionArg != -1) {
                    ensureStoragePermission(pendingPermissionCode, pendingPermissionArg);
                }
            } else {
                pendingPermissionCode = -1;
                pendingPermissionArg = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        // A missing TelephonyManager counts as having telephony. Only PHONE_TYPE_NONE means no
        // phone radio.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setRingtone(int position, int type) {
        // The checks run in order: storage mounted, playlist present, valid index, item found, not
        // a live stream, and a phone radio for the ringtone type. Each failure shows a toast and
        // stops. The type must be a RingtoneManager type, because the error toasts call
        // getRingtoneTypeLabel, which throws for any other value.
        if (isExternalStorageMounted()) {
            Playlist playlist = this.playlist;

            if (playlist != null) {
                AudioItem audioItem = null;

                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }

                if (audioItem != null) {
                    if (audioItem.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();

                        return;
                    } else if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();

                        return;
                    }

                    // The work is done in SetRingtoneService, which gets the item, this playlist's
                    // folder and the type. Its result broadcasts reach SetRingtoneReceiver, which
                    // ignores them.
                    Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

                    setRingtoneIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                    setRingtoneIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    setRingtoneIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", type);

                    startService(setRingtoneIntent);
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    private String getRingtoneTypeLabel(int type) {
        String typeLabel;

        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                typeLabel = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeLabel = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeLabel = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return typeLabel;
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts. A read-only mount returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Metadata is appended in brackets. Title "Song" with album "A" and artist "B" gives "Song (A,
     * B)"; with only artist "B" it gives "Song (B)". A shareable item appends " " and its URI.
     * With no title only the URI is used. A non-empty result is wrapped in listening_to; otherwise
     * an empty string is returned.
     */
    private String buildListeningText(AudioItem audioItem) {
        String listeningText = "";

        if (audioItem != null) {
            String title = audioItem.title;

            if (title != null && title.length() > 0) {
                String album = audioItem.album;
                String artist = audioItem.artist;
                String year = audioItem.year;

                boolean haveAlbum = (album != null && album.length() > 0);
                boolean haveArtist = (artist != null && artist.length() > 0);
                boolean haveYear = (year != null && year.length() > 0);

                // Further cases: with only year "Y", "Song" gives "Song (Y)". With album "A",
                // artist "B" and year "Y" it gives "Song (A, B, Y)".
                if (haveAlbum || haveArtist || haveYear) {
                    title += " (";

                    if (haveAlbum) {
                        title += album;

                        if (haveArtist) {
                            title += ", " + artist;
                        }

                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveArtist) {
                        title += artist;

                        if (haveYear) {
                            title += ", " + year;
                        }
                    } else if (haveYear) {
                        title += year;
                    }

                    title += ")";
                }

                // The title is never empty on this branch, so a space always separates it from the
                // URI.
                if (audioItem.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }

                    title += audioItem.uri;
                }

                listeningText = title;
            } else {
                String uri = audioItem.uri;

                if (uri != null && uri.length() > 0) {
                    listeningText = audioItem.uri;
                }
            }
        }

        return listeningText.length() > 0 ? getString(R.string.listening_to, listeningText) : "";
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                    startService(playIntent);

                    getAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isServicePlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.next) {
                if (isServicePlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.advance(Playlist.AdvanceReason.MANUAL);

                    RecyclerView.Adapter adapter = recyclerView.getAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (id == R.id.indicator_shuffle) {
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                    setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat) {
                Playlist.RepeatMode repeatMode = getRepeatMode();

                // Repeat cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF, showing a toast for each
                // step.
                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    private void startRefreshAnimation() {
        // Without the menu item, the request is kept in startProgressWhenReady and started by
        // onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    private void stopRefreshAnimation() {
        // Also drops any deferred spinner request.
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }

        startProgressWhenReady = false;
    }

    private void refreshPlayerUi() {
        // Looks up the bar on every call. The controls are live only when the service holds this
        // playlist. Otherwise everything goes back to the idle, disabled state.
        seekBar = (SeekBar) findViewById(R.id.seekbar);

        if (seekBar != null) {
            int currentSecs;
            int totalSecs;

            if (audioService != null && isServicePlaylist()) {
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());

                    // The title is replaced only when the view was cleared, no text is set, or the
                    // placeholder is showing, so an error message or blank title set by a
                    // broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    currentSecs = audioService.getPosition();

                    // A position or duration of -1 shows as 0:00.
                    if (currentSecs != -1) {
                        seekBar.setProgress(currentSecs);
                        setCurrentTime(TimeFormatter.format(currentSecs));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    totalSecs = audioService.getDuration();

                    if (totalSecs != -1) {
                        setTotalTime(TimeFormatter.format(totalSecs));
                    } else {
                        setTotalTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        // Starts the once-a-second update chain, which reposts itself only while
                        // the service is playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    seekBar.setProgress(0);
                }

                // A new listener is set on each refresh. Only drags by the user seek, and the
                // playlist check is repeated at drag time because the service's list may have
                // changed since.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser) {
                            if (audioService != null) {
                                if (isServicePlaylist()) {
                                    audioService.seekTo(progress);
                                }

                                setCurrentTime(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public final void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public final void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });

                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);

                // Don't show pause button unless it is playing
                updatePlayPauseButtons(false);

                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));

                startBlink();

                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    // Whether the audio service is using this activity's playlist
    private boolean isServicePlaylist() {
        // True only when the service is bound, a playlist exists, and the two match.
        boolean cached = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
        return cached;
    }

    // ------------------------------------------------------------------------
    // CONNECTION
    // ------------------------------------------------------------------------

    private ServiceConnection playerConnection = new ServiceConnection() {

        // Stores the service, refreshes the UI and starts blinking if paused. It then reconciles
        // lists: a non-empty matching service list is adopted, an empty one gets ours, and a
        // different non-empty one leaves both alone. Pending autoplay or resume runs next, then
        // the mode buttons.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            // get may yield null. The later steps check audioService before using it.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            refreshPlayerUi();

            if (audioService != null && isServicePlaylist()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                if (blinkTimer != null) {
                    blinkTimer.start();
                }
            }

            if (playlist != null && audioService != null) {
                Playlist serviceList = audioService.getPlaylist();

                if (serviceList != null && serviceList.size() != 0) {
                    if (playlist.matches(serviceList)) {
                        // The service already has this playlist so use its copy
                        playlist = serviceList;
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);

                        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();

                        if (adapter != null) {
                            adapter.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // ------------------------------------------------------------------------
                    // Tell the service to load the playlist so that it can use it later
                    // ------------------------------------------------------------------------

                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                }

                // autoPlayTrack wins over a pending resume, and both are cleared once acted on.
                if (autoPlayTrack >= 0) {
                    // ------------------------------------------------------------------------
                    // Autoplay track requested so attempt to play
                    // ------------------------------------------------------------------------

                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    resumePlaybackPending = false;
                } else if (resumePlaybackPending) {
                    playTrack(0);
                    resumePlaybackPending = false;
                }
            }

            updateModeButtons();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Both cache file calls finish before startCacheSync, so the sync reads entries only after
        // they return.
        @Override
        public final void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;

            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;

            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184199_4411c8a048_cache.dat");

            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
            cacheBound = false;
            cacheSession = null;
        }
    };

    // ------------------------------------------------------------------------
    // BROADCAST RECEIVERS
    // ------------------------------------------------------------------------

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                // Nothing to do
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action)) {
                // Nothing to do
            }
        }
    }

    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        /**
         * Load and expand results both take the manager's current list, carry over the stored
         * modes, sync it into the service, and redraw. A load also saves the list back. An expand
         * relies on the manager's save-after-expanding flag and stops the spinner.
         */
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            boolean updatePlayer;

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // ------------------------------------------------------------------------
                // The playlist has been loaded
                // ------------------------------------------------------------------------

                updatePlayer = true;

                // Decided before the list is replaced: the service receives the new list only when
                // it is bound and either has no list or its list matches the old one.
                if (audioService == null) {
                    updatePlayer = false;
                } else if (audioService.getPlaylist() != null) {
                    if (!audioService.getPlaylist().matches(playlist)) {
                        updatePlayer = false;
                    }
                }

                // The modes are read before the swap so the new list keeps the user's settings.
                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1582184199_4411c8a048_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    // Playlist has been updated and loaded, now update service and UI
                    syncPlaylistWithService(playlist);

                    Audioplayer_1582184199_4411c8a048.this.refreshPlaylistAdapter();
                    updateModeButtons();

                    savePlaylist();

                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshPlayerUi();

                    if (audioService != null && isServicePlaylist()) {
                        if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                            if (blinkTimer != null) {
                                blinkTimer.start();
                            }
                        }
                    }
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // The playlist is missing or too old so refresh it
                expandPlaylist();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // The playlist has been expanded
                updatePlayer = true;

                if (audioService == null) {
                    updatePlayer = false;
                } else if (audioService.getPlaylist() != null) {
                    if (!audioService.getPlaylist().matches(playlist)) {
                        updatePlayer = false;
                    }
                }

                Playlist.RepeatMode currentRepeatMode = getRepeatMode();
                Playlist.ShuffleMode currentShuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1582184199_4411c8a048_PlaylistManager.getCurrentPlaylist();

                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = currentRepeatMode;
                    playlist.shuffleMode = currentShuffleMode;

                    // Playlist has been updated and loaded, now update service and UI
                    syncPlaylistWithService(playlist);

                    Audioplayer_1582184199_4411c8a048.this.refreshPlaylistAdapter();
                    updateModeButtons();

                    if (updatePlayer) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // The playlist was saved
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra must name a PlaylistStatus constant. Only ERROR_EXPANDING acts,
                // by stopping the spinner.
                String statusValue = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");

                if (statusValue != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusValue);

                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;
                        case ERROR_SAVING:
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    // ------------------------------------------------------------------------
    // SYNCHRONIZATION
    // ------------------------------------------------------------------------

    private Runnable progressUpdater = new Runnable() {
        // Each run shows the service position and reposts itself after a second while playing. The
        // chain ends when playback stops, the service is gone, or onStop nulls seekBar.
        @Override
        public final void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentSecs = audioService.getPosition();

                    if (currentSecs != -1) {
                        seekBar.setProgress(currentSecs);
                        setCurrentTime(TimeFormatter.format(currentSecs));
                    } else {
                        seekBar.setProgress(currentSecs);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    // Hands the new playlist to the audio service, keeping its current track
    private void syncPlaylistWithService(Playlist newPlaylist) {
        // If the service list is a different object from ours, it must match the new list, or
        // nothing is changed. Example: service index 3 still holding its current item keeps index
        // 3 in the new list. With index -1 the current item is searched by item, then by URI. If
        // it is found at 5, the index becomes 5, and if it is not found, the index stays
        // unchanged.
        if (audioService != null && newPlaylist != null) {
            Playlist serviceList = audioService.getPlaylist();

            if (serviceList != null) {
                Playlist.checkConsistency();

                if (!serviceList.isIdentical(playlist)) {
                    if (!serviceList.matches(newPlaylist)) {
                        return;
                    }

                    int index = serviceList.getCurrentIndex();

                    if (index == -1 || !AudioItem.areSame(serviceList.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();

                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);

                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The new list takes the service's playback state before it is handed over.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Redraws both mode indicators from the stored modes.
     */
    private void updateModeButtons() {
        updateShuffleButton(getShuffleMode());
        updateRepeatButton(getRepeatMode());
    }

    // ------------------------------------------------------------------------
    // PLAYLIST LOAD, SAVE, AND MANAGEMENT
    // ------------------------------------------------------------------------

    private CacheSyncTask cacheSyncTask;

    private void loadPlaylist(long maxAgeMillis) {
        // The manager answers with a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast, which
        // PlaylistManagerReceiver handles.
        Intent loadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184199_4411c8a048_PlaylistManager.class);

        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);

        startService(loadIntent);
    }

    private void savePlaylist() {
        // The intent carries only the file name, so the list to save is handed over through
        // setCurrentPlaylist before the service starts.
        Intent saveIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_4411c8a048.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184199_4411c8a048_PlaylistManager.class);
        saveIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);

        Audioplayer_1582184199_4411c8a048_PlaylistManager.setCurrentPlaylist(playlist);

        startService(saveIntent);
    }

    // ------------------------------------------------------------------------
    // PLAYER CONTROL
    // ------------------------------------------------------------------------

    // Show play button only when pause button is not visible
    // Show pause button only when playing
    private void updatePlayPauseButtons(boolean isPlaying) {
        // Playing counts only when the service holds this list. For example, while another list
        // plays, the play button shows. Exactly one of the two buttons is visible after each call.
        isPlaying = (isPlaying && isServicePlaylist());

        // If the play button reference is not set, try to set it
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        // If the pause button reference is not set, try to set it
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // ------------------------------------------------------------------------
    // PLAYER UI CONTROLS
    // ------------------------------------------------------------------------

    private void updateShuffleButton(Playlist.ShuffleMode shuffleMode) {
        // Sequential shows the shuffle icon with the inactive tint. Shuffle only switches to the
        // active tint and keeps the current image.
        ImageButton button = (ImageButton) findViewById(R.id.indicator_shuffle);

        if (button != null) {
            switch (shuffleMode) {
                case SEQUENTIAL:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF uses the repeat icon with the inactive tint. ONE_TRACK uses the repeat-one icon and
     * ALL_TRACKS the repeat icon, both with the active tint.
     */
    private void updateRepeatButton(Playlist.RepeatMode repeatMode) {
        ImageView button = (ImageView) findViewById(R.id.indicator_repeat);

        if (button != null) {
            switch (repeatMode) {
                case OFF:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    button.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    button.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    button.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    // ------------------------------------------------------------------------
    // USER FEEDBACK CONTROLS
    // ------------------------------------------------------------------------

    private void showToast(String message) {
        // Null or empty messages are ignored, so callers can pass null for no toast.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTime(String timeStr) {
        // The label is looked up once and kept, and a missing view is skipped.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }

        if (totalTimeView != null) {
            totalTimeView.setText(timeStr);
        }
    }

    private void setCurrentTime(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    private void setTrackTitle(String title) {
        // statusText is updated even when the view is missing, so the saved state and placeholder
        // checks follow the latest text.
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    private void resetProgress() {
        // Used when playback stops. It looks up the bar again if onStop cleared it.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setCurrentTime("0:00");
    }

    /**
     * Stops the blink timer and leaves the current-time label visible. If the label has not been
     * looked up yet, the timer is left as it is.
     */
    private void startBlink() {
        if (blinkTimer != null) {
            if (currentTimeView != null) {
                blinkTimer.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Toggles the visibility of the current time each time it runs
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        // Does nothing until the label has been looked up. blinkVisible flips only on runs that
        // change the label.
        @Override
        public final void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });
}
