/*
 * Shows a playlist of audio tracks and plays them through a bound AudioService, while a bottom
 * control bar with play, pause, seek bar and time labels follows the service's state. In onStart
 * it binds the audio and cache services and registers local broadcast receivers; onStop saves
 * state, unbinds and unregisters them. A fixed list is built straight from resource arrays. An
 * expandable list is loaded, expanded and saved by a separate playlist manager service, which
 * reports back by broadcast. Shuffle and repeat choices are stored in shared preferences and
 * pushed to both the local and the service playlist. A CacheSyncTask keeps the cache entries in
 * line with files on disk.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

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
import android.content.res.AssetFileDescriptor;
import android.graphics.PorterDuff;
import android.media.AudioManager;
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

/**
 * Handles clicks on its own control buttons. As the adapter's item-click and context-menu
 * listener, it also gets row taps and builds each row's long-press menu. Most state lives in
 * fields that the service connection, the broadcast receivers and the lifecycle callbacks share,
 * so the order in which those callbacks run matters.
 */
public class Audioplayer_1582184198_c64db6244c extends AndromoActivity implements View.OnClickListener,
                                                                                  PlaylistAdapter.ItemClickListener,
                                                                                  PlaylistAdapter.ContextMenuListener {
    private static boolean firstRun = true;
    /**
     * Static, so one checker serves every instance of this activity. Only isParentReachable uses
     * it, passing this activity and the fixed key shown there.
     */
    private static AndromoActivity.ParentChecker andromoHelper = new AndromoActivity.ParentChecker();

    /**
     * The list view of tracks. Several methods call getAdapter on it without a null check, so it
     * must be set in onCreate before any of them can run.
     */
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    private LocalBroadcastManager broadcastManager;
    /**
     * -1 means not yet looked up. onCreate fills it from AudioUtils.getStationId, and both share
     * paths pass it to AudioUtils.getStationName when they have no track text of their own.
     */
    int audioIconId = -1;
    /**
     * Context-menu group of a sound request that is waiting for a permission: 1 ringtone, 2
     * notification, 3 alarm. -1 means nothing is pending. The permission callbacks read it
     * together with pendingTrackIndex.
     */
    private int pendingSoundType = -1;
    /**
     * Playlist index the pending sound request is for, or -1. It is cleared together with
     * pendingSoundType whenever a request finishes, is refused or is cancelled.
     */
    private int pendingTrackIndex = -1;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheService audioCacheService;
    private AudioCacheListener cacheHandle;
    /**
     * The running cache sync, if any. startCacheSync cancels the old task before starting a new
     * one, and onStop cancels it so it does not outlive the bound cache service.
     */
    private CacheSyncTask syncTask;
    /**
     * The list this screen shows. It can be replaced by the service's own instance when the two
     * match (see playerConnection), or by the list the playlist manager delivers in
     * PlaylistManagerReceiver.
     */
    private Playlist playlist;
    /**
     * True when the resource arrays describe a list that the manager service has to expand. It
     * picks the load path in onCreate, and it controls the reload in onRestart and the save in
     * onStop.
     */
    private boolean playlistExpandable;
    private boolean autoPlayFirst;
    private boolean changingConfig;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set from the return value of bindService in onStart. A failed bind therefore leaves it
     * false, and onStop does not call unbindService.
     */
    private boolean cacheBound;
    private Toast toast = null;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * The inactive and accent colours start with the same value until applyColors replaces them
     * from the theme or the toolbar swatch. The icon update methods pick one of the two by mode.
     */
    private int inactiveColor = 0xDFFFFFFF;
    private int accentColor = 0xDFFFFFFF;
    /**
     * Background of the bottom control bar. It is kept only once onToolbarSwatchReady delivers a
     * real swatch.
     */
    private int controlsBackgroundColor;
    /**
     * True between onServiceConnected and an unbind or disconnect. Many paths check it before
     * talking to audioService directly.
     */
    private boolean serviceBound = false;
    /**
     * Marks a bind call that has been made but has not connected yet. onStart binds only when both
     * flags are false, and onStop unbinds when either flag is set, so one unbind matches one bind.
     */
    private boolean serviceBinding = false;
    /**
     * The four enable flags decide which entries the track context menu shows.
     * onContextItemSelected checks them again before acting on a chosen entry.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    /**
     * When true, the options menu shows the share item in the action bar with its own icon. When
     * false, the item is removed from the menu.
     */
    private boolean shareInActionBar = true;
    /**
     * Flipped on every blink tick. The tick shows the current-time label when this is true and
     * hides it when false, then inverts the flag, so the label alternates.
     */
    private boolean blinkVisible = false;
    /**
     * Bound to the looper of the thread that builds the activity, the main thread. Results from
     * background tasks are posted here before they touch dialogs or fields.
     */
    private final Handler handler = new Handler();
    /**
     * The last text passed to setTrackTitle. It is saved across recreation, and it is compared
     * with the no-track string to decide whether the service's now-playing text may overwrite the
     * title.
     */
    private String statusText;
    private int lastRotation = -1;
    /**
     * Null until the options menu has been built with a refresh entry. startRefreshAnimation uses
     * progressWhenReady to hold back the spinner until this exists.
     */
    private MenuItem refreshItem;
    /**
     * Set when a spinner was asked for before the menu existed. onCreateOptionsMenu starts the
     * spinner once it has found the refresh item.
     */
    private boolean progressWhenReady;
    /**
     * Whether the options menu keeps its refresh item. It follows playlistExpandable and is kept
     * across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Content view of the track info dialog (id 2). onCreateDialog inflates it, and
     * onPrepareDialog and onSaveInstanceState look up its children.
     */
    private View trackInfoView;
    /**
     * True while the track info dialog is meant to be open. Its OK and cancel handlers clear it.
     * onPrepareDialog fills the view only when it is set.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the dialog's description. It is saved on recreation and set back after
     * layout. A fresh result resets it to 0.
     */
    int trackInfoScrollY;
    /**
     * Texts shown in the track info dialog. The metadata callbacks fill them and they are saved
     * across recreation. A null or empty field hides its heading, divider and text in
     * onPrepareDialog.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    /**
     * Multi-line stream statistics for a live-stream item: online state, listener counts and
     * bitrate. It is empty for other items.
     */
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Item whose details are being fetched for the progress dialog (id 3). It is saved as a
     * parcelable, and onPrepareDialog reads it to start the fetch. Non-null after a restore tells
     * onCreate that a fetch was under way.
     */
    AudioItem trackInfoItem;
    /**
     * Background fetch for track info. It is cancelled when the progress dialog is cancelled or
     * the activity is destroyed, and cleared when a result arrives.
     */
    ActiveTask pendingTask;
    /**
     * Uri of the last live-stream item whose fetch came back with no metadata. isNewHtml compares
     * with it, so asking again for that same uri skips the network and shows the item's own title
     * and description at once. It is volatile and saved in the bundle.
     */
    volatile String lastHtml;
    /**
     * Bundle keys for the state that onSaveInstanceState writes and onCreate reads back.
     */
    private static final String KEY_SHOWING_TRACK_INFO = "ShowingTrackInfo";
    private static final String KEY_LAST_BAD7_HTML = "LastBad7Html";
    private static final String KEY_GETTING_TRACK_INFO = "GettingTrackInfo";
    private static final String KEY_TRACK_INFO_TITLE = "TrackInfoTitle";
    private static final String KEY_TRACK_INFO_ALBUM = "TrackInfoAlbum";
    private static final String KEY_TRACK_INFO_ARTIST = "TrackInfoArtist";
    private static final String KEY_TRACK_INFO_YEAR = "TrackInfoYear";
    private static final String KEY_TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
    private static final String KEY_TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
    private static final String KEY_TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
    private static final String KEY_START_PROGRESS_WHEN_ACTION_READY = "StartProgressWhenActionReady";
    private static final String KEY_NEED_REFRESH_ACTION = "NeedRefreshAction";
    private static final String KEY_PLAYLIST_IS_EXPANDABLE = "PlaylistIsExpandable";
    private static final String KEY_STATUS_TEXT = "StatusText";
    /**
     * Launch intent extra with the index of a track to start. It is read only on a fresh create;
     * -1 means none.
     */
    private static final String EXTRA_AUTO_PLAY_TRACK = "AutoPlayTrack";
    /**
     * Asset folder of this screen's track files. It is given to the playlist builders, and through
     * playlist.folder to the asset lookup and the ringtone service.
     */
    private static final String AUDIO_FILES_FOLDER = "Audioplayer_1582184198_c64db6244c/playlist_8";
    /**
     * This screen's own cache file name. The cache connection merges it in after switching the
     * cache service to its shared file.
     */
    private static final String CACHE_FILE = "Audioplayer_1582184198_c64db6244c_cache.dat";
    /**
     * Pending auto-play index, or -1. Whichever runs first, onServiceConnected or populateList
     * with a bound service, uses it and sets it back to -1, so a track is started at most once per
     * launch.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Connection to AudioService. On connect it stores the service, syncs the controls, and
     * settles which playlist instance both sides use. It then runs any pending auto-play request.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The binder carries a reference to the service object itself, so the activity calls
            // its methods directly as well as sending it intents.
            Audioplayer_1582184198_c64db6244c.this.audioService = (AudioService) ((ServiceBinder) iBinder).serviceReference.get();
            Audioplayer_1582184198_c64db6244c.this.serviceBound = true;
            // This runs before the playlist checks below, so the seek bar, labels and buttons show
            // the service as it is at connect time.
            Audioplayer_1582184198_c64db6244c.this.refreshServiceState();
            // If the service is paused on this list, the blinking time label is stopped so the
            // paused position stays readable.
            if ((Audioplayer_1582184198_c64db6244c.this.audioService != null) && (Audioplayer_1582184198_c64db6244c.this.isPlaylistPlaying())) {
                AudioService.PlaybackState state = Audioplayer_1582184198_c64db6244c.this.audioService.getPlaybackState();
                if (state == AudioService.PlaybackState.Paused) {
                    if (Audioplayer_1582184198_c64db6244c.this.blinker != null) {
                        Audioplayer_1582184198_c64db6244c.this.blinker.stop();
                    }
                }
            }
            // When the service already holds a list that matches this one, the activity takes over
            // the service's instance. Both sides then share one current index and one order, and
            // the adapter is pointed at it too.
            if ((Audioplayer_1582184198_c64db6244c.this.playlist != null) && (Audioplayer_1582184198_c64db6244c.this.audioService != null)) {
                Playlist serviceList = Audioplayer_1582184198_c64db6244c.this.audioService.getPlaylist();
                if ((serviceList != null) && (serviceList.size() != 0)) {
                    if (Audioplayer_1582184198_c64db6244c.this.playlist.matches(serviceList)) {
                        Audioplayer_1582184198_c64db6244c.this.playlist = serviceList;
                        // Reset the start index and turn off play-on-load, the same reset that
                        // playTrack applies when it hands over a list.
                        Audioplayer_1582184198_c64db6244c.this.audioService.startIndex = 0;
                        Audioplayer_1582184198_c64db6244c.this.audioService.setPlayOnLoad(false);
                        PlaylistAdapter adapter2 = (PlaylistAdapter) Audioplayer_1582184198_c64db6244c.this.recycler.getAdapter();
                        if (adapter2 != null) {
                            adapter2.setPlaylist(serviceList);
                        }
                    }
                } else {
                    // The service has no list, or an empty one, so it is given this screen's list
                    // without starting playback.
                    Audioplayer_1582184198_c64db6244c.this.audioService.setPlaylist(Audioplayer_1582184198_c64db6244c.this.playlist);
                    Audioplayer_1582184198_c64db6244c.this.audioService.startIndex = 0;
                    Audioplayer_1582184198_c64db6244c.this.audioService.setPlayOnLoad(false);
                }
                // An explicit auto-play index wins over autoPlayFirst. Both are cleared once used,
                // so a later reconnect does not start the track again.
                if (Audioplayer_1582184198_c64db6244c.this.autoPlayTrackIndex >= 0) {
                    Audioplayer_1582184198_c64db6244c.this.playTrack(Audioplayer_1582184198_c64db6244c.this.autoPlayTrackIndex);
                    Audioplayer_1582184198_c64db6244c.this.autoPlayTrackIndex = -1;
                    Audioplayer_1582184198_c64db6244c.this.autoPlayFirst = false;
                } else if (Audioplayer_1582184198_c64db6244c.this.autoPlayFirst) {
                    Audioplayer_1582184198_c64db6244c.this.playTrack(0);
                    Audioplayer_1582184198_c64db6244c.this.autoPlayFirst = false;
                }
            }
            // The icons are updated after the list swap. When no mode is saved in preferences,
            // getShuffleMode and getRepeatMode fall back to the adopted list's modes.
            Audioplayer_1582184198_c64db6244c.this.updateShuffleIcon(Audioplayer_1582184198_c64db6244c.this.getShuffleMode());
            Audioplayer_1582184198_c64db6244c.this.updateRepeatIcon(Audioplayer_1582184198_c64db6244c.this.getRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            // Only the bound flag is cleared. audioService keeps its last reference, and onDestroy
            // drops it.
            Audioplayer_1582184198_c64db6244c.this.serviceBound = false;
        }
    };
    private AudioService audioService;
    /**
     * Connection to the cache service. On connect it prepares the service's cache data and then
     * starts a cache sync, which needs this service before it changes anything.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Audioplayer_1582184198_c64db6244c.this.audioCacheService = (AudioCacheService) ((ServiceBinder) iBinder).serviceReference.get();
            Audioplayer_1582184198_c64db6244c.this.cacheBound = true;
            // switchFile and loadAndMerge run before startCacheSync, so the sync reads the entries
            // they leave in the service.
            Audioplayer_1582184198_c64db6244c.this.audioCacheService.switchFile("audio_cache.dat");
            Audioplayer_1582184198_c64db6244c.this.audioCacheService.loadAndMerge(CACHE_FILE);
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            Audioplayer_1582184198_c64db6244c.this.cacheBound = false;
            // Clearing the flag here means onStop does not call unbindService for a connection
            // that is already gone.
            Audioplayer_1582184198_c64db6244c.this.cacheHandle = null;
        }
    };
    /**
     * Drives the blinking of the current-time label. Each tick of this runnable shows or hides the
     * label according to blinkVisible and then flips the flag. It skips the tick while the label
     * view has not been looked up.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1582184198_c64db6244c.this.currentTimeView != null) {
                if (Audioplayer_1582184198_c64db6244c.this.blinkVisible) {
                    Audioplayer_1582184198_c64db6244c.this.currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    Audioplayer_1582184198_c64db6244c.this.currentTimeView.setVisibility(View.INVISIBLE);
                }
                Audioplayer_1582184198_c64db6244c.this.blinkVisible = !Audioplayer_1582184198_c64db6244c.this.blinkVisible;
            }
        }
    });
    /**
     * Moves the seek bar and time label to the service's position. A position of -1 means none is
     * known, and the label shows 0:00. The runnable posts itself again one second later only while
     * the service is playing, so a pause or stop ends the loop.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public final void run() {
            if (Audioplayer_1582184198_c64db6244c.this.audioService != null) {
                if (Audioplayer_1582184198_c64db6244c.this.seekBar != null) {
                    int pos = Audioplayer_1582184198_c64db6244c.this.audioService.getPosition();
                    if (pos != -1) {
                        Audioplayer_1582184198_c64db6244c.this.seekBar.setProgress(pos);
                        Audioplayer_1582184198_c64db6244c.this.setCurrentTime(TimeFormatter.format(pos));
                    } else {
                        Audioplayer_1582184198_c64db6244c.this.seekBar.setProgress(pos);
                        Audioplayer_1582184198_c64db6244c.this.setCurrentTime("0:00");
                    }
                    if (Audioplayer_1582184198_c64db6244c.this.audioService.isPlaying()) {
                        // Posted on the seek bar itself. Once onStop sets seekBar to null, a
                        // pending tick finds it null, does nothing and does not reschedule.
                        Audioplayer_1582184198_c64db6244c.this.seekBar.postDelayed(Audioplayer_1582184198_c64db6244c.this.progressUpdater, 1000L);
                    }
                }
            }
        }
    };

    @Override
    protected boolean isParentReachable() {
        // Asks the static parent checker whether a parent screen can be reached, using the fixed
        // key given here.
        return andromoHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Class names of possible parent activities come from a string array resource, not from
        // code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184198_c64db6244c_activity_title);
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
    protected void setContentView() {
        // Uses the audio_main layout, which holds the music_controls stub, the recycler, the ad
        // container and the seek bar and label ids used below.
        setContentView(R.layout.audio_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean showInfo;
        super.onCreate(savedInstanceState);
        this.broadcastManager = LocalBroadcastManager.getInstance(this);
        setToolbarTitle(R.string.Audioplayer_1582184198_c64db6244c_activity_title);
        // The control bar is a ViewStub filled from the music_controls layout.
        // setInflatedId(View.NO_ID) stops the stub from overriding the id of the inflated layout.
        // If inflation yields nothing, the stub is hidden.
        ViewStub musicControlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (musicControlsStub != null) {
            musicControlsStub.setLayoutResource(R.layout.music_controls);
            // The inflated controls keep the id from their own layout.
            musicControlsStub.setInflatedId(View.NO_ID);
            View inflated = musicControlsStub.inflate();
            if (inflated == null) {
                musicControlsStub.setVisibility(View.GONE);
            }
        }
        // The play and pause buttons are cached in fields because setPlayControlsVisible switches
        // between them many times. The other buttons only need their click listener.
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }
        ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null) {
            prev.setOnClickListener(this);
        }
        ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null) {
            next.setOnClickListener(this);
        }
        ImageButton shuffleWidget = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleWidget != null) {
            shuffleWidget.setOnClickListener(this);
        }
        ImageButton repeatWidget = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatWidget != null) {
            repeatWidget.setOnClickListener(this);
        }
        // The recycler is required; later calls use it without a null check. setHasFixedSize tells
        // it that adapter changes do not change its own size.
        this.recycler = (RecyclerView) findViewById(R.id.recycler);
        this.recycler.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(this);
        this.recycler.setLayoutManager(this.layoutManager);
        // The station id is looked up once per instance; -1 means not yet set.
        if (this.audioIconId == -1) {
            this.audioIconId = AudioUtils.getStationId(this);
        }
        // When restoring, showInfo records whether a track-info fetch was running. Together with
        // showingTrackInfo it makes the playlist load below pass a maximum age of 0.
        if (savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean(KEY_SHOWING_TRACK_INFO);
            this.lastHtml = savedInstanceState.getString(KEY_LAST_BAD7_HTML);
            this.trackInfoItem = (AudioItem) savedInstanceState.getParcelable(KEY_GETTING_TRACK_INFO);
            showInfo = this.trackInfoItem != null;
            this.trackInfoTitle = savedInstanceState.getString(KEY_TRACK_INFO_TITLE);
            this.trackInfoAlbum = savedInstanceState.getString(KEY_TRACK_INFO_ALBUM);
            this.trackInfoArtist = savedInstanceState.getString(KEY_TRACK_INFO_ARTIST);
            this.trackInfoYear = savedInstanceState.getString(KEY_TRACK_INFO_YEAR);
            this.trackInfoShoutcast = savedInstanceState.getString(KEY_TRACK_INFO_SHOUTCAST);
            this.trackInfoDescription = savedInstanceState.getString(KEY_TRACK_INFO_DESCRIPTION);
            this.trackInfoScrollY = savedInstanceState.getInt(KEY_TRACK_INFO_SCROLL_Y, 0);
            this.statusText = savedInstanceState.getString(KEY_STATUS_TEXT);
            // Putting the saved title back at once keeps the label from going blank until the
            // service connects and refreshServiceState runs.
            if (this.statusText != null) {
                setTrackTitle(this.statusText);
            }
            this.progressWhenReady = savedInstanceState.getBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY);
            this.needRefreshAction = savedInstanceState.getBoolean(KEY_NEED_REFRESH_ACTION);
            this.playlistExpandable = savedInstanceState.getBoolean(KEY_PLAYLIST_IS_EXPANDABLE);
        } else {
            showInfo = false;
        }
        // The auto-play extra is read only when there is no saved state. A rotation or other
        // recreation therefore does not restart the track.
        Intent launchIntent = getIntent();
        if ((launchIntent != null) && (savedInstanceState == null)) {
            this.autoPlayTrackIndex = launchIntent.getIntExtra(EXTRA_AUTO_PLAY_TRACK, -1);
        }
        // Nothing in this method sets autoPlayFirst to true, so with this reset only
        // autoPlayTrackIndex can start a track on its own.
        this.autoPlayFirst = false;
        // If the manager service is already loading or expanding, its broadcast will deliver the
        // list. Expandability is worked out here only on a fresh start, and the spinner is started
        // only for an expansion.
        if (Audioplayer_1582184198_c64db6244c_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184198_c64db6244c_track_types, R.array.Audioplayer_1582184198_c64db6244c_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if (Audioplayer_1582184198_c64db6244c_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            // Expandable lists are loaded from their saved json file by the manager. maxAge is 0
            // while track info is showing or being fetched, and otherwise DateUtils.DAY_IN_MILLIS,
            // which is 86,400,000 ms.
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184198_c64db6244c_track_types, R.array.Audioplayer_1582184198_c64db6244c_track_files);
            if (this.playlistExpandable) {
                this.needRefreshAction = true;
                long maxAge = (this.showingTrackInfo || showInfo) ? 0L : DateUtils.DAY_IN_MILLIS;
                loadPlaylist(maxAge);
            } else {
                // A fixed list is built straight from the four parallel resource arrays under
                // AUDIO_FILES_FOLDER. It gets the current shuffle and repeat modes and the class
                // name as its id, and is shown at once.
                Playlist.PlaylistBuilder playlistExpander = new Playlist.PlaylistBuilder(this);
                playlistExpander.folder = AUDIO_FILES_FOLDER;
                Playlist.PlaylistBuilder expander = playlistExpander.addTracks(this, R.array.Audioplayer_1582184198_c64db6244c_track_files, R.array.Audioplayer_1582184198_c64db6244c_track_titles, R.array.Audioplayer_1582184198_c64db6244c_track_descriptions, R.array.Audioplayer_1582184198_c64db6244c_track_types);
                expander.loadMode = Playlist.LoadMode.AUTOMATIC;
                expander.shuffleMode = getShuffleMode();
                expander.repeatMode = getRepeatMode();
                expander.id = getClass().getName();
                this.playlist = expander.build();
                populateList();
            }
        }
        // The volume keys change media volume while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display rotation at create time is kept in lastRotation.
        WindowManager window = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null) {
            this.lastRotation = display.getRotation();
        }
        // -1 means no swatch yet, so applyColors takes the colours from the toolbar theme.
        applyColors(-1);
    }

    /**
     * Sets accentColor from the toolbar theme's text colour when toolbarSwatch is -1, or to
     * toolbarSwatch itself otherwise. It derives inactiveColor from it and tints each control that
     * exists. Shuffle and repeat start with the inactive tint; updateShuffleIcon and
     * updateRepeatIcon switch to the accent when their mode is on.
     */
    private void applyColors(int toolbarSwatch) {
        if (toolbarSwatch == -1) {
            int attr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            // A theme resource id of 0 means the theme has no toolbar_theme attribute, and the
            // accent then keeps its previous value.
            if (attr != 0) {
                this.accentColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attr));
            }
        } else {
            this.accentColor = toolbarSwatch;
        }
        // inactiveColor equals the accent unless the toolbar theme can supply a separate inactive
        // shade.
        this.inactiveColor = this.accentColor;
        int attr2 = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (attr2 != 0) {
            this.inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, attr2), this.accentColor);
        }
        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null) {
            titleText.setTextColor(this.accentColor);
        }
        TextView timeCurrent = (TextView) findViewById(R.id.time_current);
        if (timeCurrent != null) {
            timeCurrent.setTextColor(this.accentColor);
        }
        ImageView prevIcon = (ImageView) findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView) findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
        }
        TextView timeTotal = (TextView) findViewById(R.id.time_total);
        if (timeTotal != null) {
            timeTotal.setTextColor(this.accentColor);
        }
    }

    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchId) {
        if (swatchColor != -1) {
            this.controlsBackgroundColor = swatchColor;
            LinearLayout bottomToolbar = (LinearLayout) findViewById(R.id.music_controls);
            if (bottomToolbar != null) {
                bottomToolbar.setBackgroundColor(this.controlsBackgroundColor);
            }
        }
        applyColors(swatchId);
    }

    /**
     * Lower-cases "Audio" and appends "_event", so the result is "audio_event".
     */
    private static String getEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type preference is read again on every start, so a change made elsewhere is
        // picked up when the screen returns.
        this.playerType = PodcastPreferences.getPlayerType(this);
        // serviceBinding blocks a second bind while the first one is still waiting for
        // onServiceConnected.
        if (!this.serviceBound && !this.serviceBinding) {
            this.serviceBinding = true;
            // The START action and PLAYER_TYPE 0 go with the bind intent. BIND_AUTO_CREATE creates
            // the service if it is not running.
            Intent startIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            bindService(startIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!this.cacheBound)
            this.cacheBound = bindService(new Intent(this, AudioCacheService.class), this.cacheConnection, Context.BIND_AUTO_CREATE);
        // The receivers are created and registered only when absent. onStop unregisters them and
        // sets them to null, so each start registers one instance of each.
        if (this.audioServiceReceiver == null) {
            // Playback broadcasts from AudioService: state, now-playing text, position, track
            // change and error. AudioServiceReceiver handles them.
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            filter.addCategory("android.intent.category.DEFAULT");
            this.audioServiceReceiver = new AudioServiceReceiver();
            if (this.audioServiceReceiver != null) {
                this.broadcastManager.registerReceiver(this.audioServiceReceiver, filter);
            }
        }
        // Results from the ringtone service: success or error.
        if (this.ringtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            this.ringtoneReceiver = new SetRingtoneReceiver();
            if (this.ringtoneReceiver != null) {
                this.broadcastManager.registerReceiver(this.ringtoneReceiver, ringtoneFilter);
            }
        }
        // Results from the playlist manager: loaded, not loaded, saved, expanded and error.
        // PlaylistManagerReceiver reacts to them.
        if (this.playlistManagerReceiver == null) {
            IntentFilter managerFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            managerFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            managerFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            managerFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            managerFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.ERROR");
            managerFilter.addCategory("android.intent.category.DEFAULT");
            this.playlistManagerReceiver = new PlaylistManagerReceiver();
            if (this.playlistManagerReceiver != null) {
                this.broadcastManager.registerReceiver(this.playlistManagerReceiver, managerFilter);
            }
        }
        // Run at once so the controls show whatever is known now. The service connection runs it
        // again once the bind completes.
        refreshServiceState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.playlistExpandable) {
            // The ad is refreshed on restart only for expandable lists, since this whole block
            // depends on playlistExpandable.
            AdLoader.refresh();
            PlaylistStatus managerStatus = Audioplayer_1582184198_c64db6244c_PlaylistManager.readStatus(this);
            if (managerStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (managerStatus == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onUserLeaveHint() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        // changingConfig is set in onRetainCustomNonConfigurationInstance and cleared here.
        this.changingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onStop() {
        super.onStop();
        // A save is sent only when the manager is neither saving nor expanding, so it does not
        // overlap work already under way.
        if ((this.playlistExpandable) && (!Audioplayer_1582184198_c64db6244c_PlaylistManager.isSavingOrExpanding(this))) {
            savePlaylistToFile();
        }
        // The sync is cancelled before the cache service is unbound, since the sync reads that
        // service.
        if (this.syncTask != null) {
            this.syncTask.cancel(true);
            this.syncTask = null;
        }
        // unbindService is also called when a bind is still pending, matching the bindService call
        // from onStart or playTrack.
        if (this.serviceBound || this.serviceBinding) {
            unbindService(this.playerConnection);
            this.serviceBound = false;
            this.serviceBinding = false;
        }
        if (this.cacheBound) {
            unbindService(this.cacheConnection);
            this.cacheBound = false;
        }
        if (this.audioServiceReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }
        if (this.ringtoneReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.ringtoneReceiver);
            this.ringtoneReceiver = null;
        }
        if (this.playlistManagerReceiver != null) {
            this.broadcastManager.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        // Dropping these views makes later code look them up again. With seekBar null, a pending
        // progress tick also stops rescheduling itself.
        this.titleView = null;
        this.seekBar = null;
        // The spinner is stopped when the screen stops, and progressWhenReady is cleared with it.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy() {
        // A running track-info fetch is cancelled so its callback does not run against a destroyed
        // activity.
        if (this.pendingTask != null) {
            this.pendingTask.cancel(true);
            this.pendingTask = null;
        }
        this.trackInfoItem = null;
        this.audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        this.changingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.trackInfoItem != null) {
            outState.putParcelable(KEY_GETTING_TRACK_INFO, this.trackInfoItem);
        }
        outState.putString(KEY_LAST_BAD7_HTML, this.lastHtml);
        outState.putBoolean(KEY_SHOWING_TRACK_INFO, this.showingTrackInfo);
        // The scroll position is read from the live dialog view only while the dialog is showing.
        // Otherwise the last stored value stays in the field.
        if (this.showingTrackInfo) {
            if (this.trackInfoView != null) {
                View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null) {
                    this.trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt(KEY_TRACK_INFO_SCROLL_Y, this.trackInfoScrollY);
                }
            }
        }
        outState.putString(KEY_TRACK_INFO_TITLE, this.trackInfoTitle);
        outState.putString(KEY_TRACK_INFO_ALBUM, this.trackInfoAlbum);
        outState.putString(KEY_TRACK_INFO_ARTIST, this.trackInfoArtist);
        outState.putString(KEY_TRACK_INFO_YEAR, this.trackInfoYear);
        outState.putString(KEY_TRACK_INFO_SHOUTCAST, this.trackInfoShoutcast);
        outState.putString(KEY_TRACK_INFO_DESCRIPTION, this.trackInfoDescription);
        outState.putBoolean(KEY_START_PROGRESS_WHEN_ACTION_READY, this.progressWhenReady);
        outState.putBoolean(KEY_NEED_REFRESH_ACTION, this.needRefreshAction);
        outState.putBoolean(KEY_PLAYLIST_IS_EXPANDABLE, this.playlistExpandable);
        outState.putString(KEY_STATUS_TEXT, this.statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the manager service to expand this screen's track arrays. It stores a shared playlist
     * built without tracks, carrying the folder, modes and id, then passes the resource ids of the
     * four arrays and asks for the result to be saved to the json file. The outcome arrives as a
     * PLAYLIST_EXPANDED or ERROR broadcast.
     */
    private void expandPlaylist() {
        Intent mgrIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1582184198_c64db6244c_PlaylistManager.class);
        Playlist.PlaylistBuilder playlistExpander = new Playlist.PlaylistBuilder(this);
        playlistExpander.folder = AUDIO_FILES_FOLDER;
        playlistExpander.loadMode = Playlist.LoadMode.AUTOMATIC;
        playlistExpander.shuffleMode = getShuffleMode();
        playlistExpander.repeatMode = getRepeatMode();
        playlistExpander.id = getClass().getName();
        // The shared playlist must be set before startService, so the service can find it when it
        // handles the EXPAND intent.
        Audioplayer_1582184198_c64db6244c_PlaylistManager.setSharedPlaylist(playlistExpander.build());
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184198_c64db6244c_track_files);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184198_c64db6244c_track_titles);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184198_c64db6244c_track_descriptions);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184198_c64db6244c_track_types);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184198_c64db6244c_playlist.json");
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(mgrIntent);
        // The refresh spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status arrives.
        startRefreshAnimation();
    }

    /**
     * Shows the current playlist and restores the scroll position. It restarts the cache sync for
     * the new list. If the service is bound, it then uses up any pending auto-play request.
     */
    private void populateList() {
        PlaylistAdapter adapter;
        if (this.recycler == null) {
            return;
        }
        // The adapter is created once. Later lists go into the same adapter through setPlaylist.
        if (this.recycler.getAdapter() == null) {
            this.recycler.setAdapter(new PlaylistAdapter(this, this, this, this.playlist, R.layout.audio_list_row_audioplayer_1582184198_c64db6244c));
        } else {
            adapter = (PlaylistAdapter) this.recycler.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(this.playlist);
            }
        }
        restoreListIndex();
        // The cache states follow the new list.
        startCacheSync();
        // An auto-play request starts a track only when the service is stopped, or paused on
        // another list. Example: service paused on this same list, request for index 2 → nothing
        // plays, but the request is still cleared.
        if ((this.playlist != null) && (this.audioService != null)) {
            if (this.autoPlayTrackIndex >= 0) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                // An auto-play request starts a track only when the service is stopped, or paused
                // on a different list. Either way the request is used up here.
                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(this.autoPlayTrackIndex);
                }
                this.autoPlayTrackIndex = -1;
                this.autoPlayFirst = false;
            } else if (this.autoPlayFirst) {
                boolean samePlaylist = this.playlist.matches(this.audioService.getPlaylist());
                if ((this.audioService.isStopped()) || ((this.audioService.isPaused()) && (!samePlaylist))) {
                    playTrack(0);
                }
                this.autoPlayFirst = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        getEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Marks the index as current in the local list even if nothing can be played. If the row has
     * an item and the service reference exists, it hands the list to the service and sends a play
     * intent naming the index. Without a bound service, the same intent is also used to bind.
     */
    private void playTrack(int position) {
        PlaylistAdapter adapter;
        Intent serviceIntent;
        if (this.playlist != null) {
            this.playlist.setCurrentIndex(position);
        }
        adapter = (PlaylistAdapter) this.recycler.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(position) : null;
        // With no adapter item at that position, or no service reference yet, nothing is sent, but
        // the current index was already changed above.
        if (item == null || this.audioService == null) {
            return;
        }
        this.audioService.setPlaylist(this.playlist);
        this.audioService.startIndex = 0;
        this.audioService.setPlayOnLoad(false);
        serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
        serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
        startService(serviceIntent);
        // Clearing titleView lets refreshServiceState write the new now-playing text, since it
        // sets the title when titleView is null.
        this.titleView = null;
        if (!this.serviceBound) {
            this.serviceBinding = true;
            bindService(serviceIntent, this.playerConnection, Context.BIND_AUTO_CREATE);
        } else {
            refreshServiceState();
        }
    }

    /**
     * Shared preferences for the shuffle and repeat modes, under a fixed private file name.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service and the local list, updates the icon and saves the
     * mode's name under REPEAT_MODE. A toast is shown only for a non-empty message; the menu
     * passes null, and the toolbar button passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        SharedPreferences.Editor editor;
        if (this.audioService != null) {
            this.audioService.setRepeatMode(mode);
        }
        if (this.playlist != null) {
            this.playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString("REPEAT_MODE", mode.name());
            editor.commit();
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Applies a shuffle mode to the local and service lists, updates the icon and saves it under
     * PLAYLIST_MODE. When shuffling, the local list is shuffled first. The service's list is
     * shuffled only if its order differs from the local one. Example: both hold the same instance
     * → hasSameOrder is true, so it is not shuffled a second time.
     */
    private void setPlaylistMode(Playlist.ShuffleMode mode, String message) {
        Playlist p2 = null;
        SharedPreferences.Editor editor;
        if (this.playlist != null) {
            this.playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                this.playlist.shuffle();
            }
        }
        if (this.audioService != null) {
            p2 = this.audioService.getPlaylist();
        }
        if (p2 != null) {
            p2.shuffleMode = mode;
            if ((mode == Playlist.ShuffleMode.SHUFFLE)
                    && ((this.playlist == null) || (!p2.hasSameOrder(this.playlist)))) {
                p2.shuffle();
            }
        }
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null && (editor = prefs.edit()) != null) {
            editor.putString("PLAYLIST_MODE", mode.name());
            editor.commit();
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Uses the saved preference first. Only when that lookup returns null does it fall back to the
     * local list's mode, then the service's, then OFF.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = readSavedRepeatMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.repeatMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getRepeatMode();
            } else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as getRepeatMode: the saved preference, then the local list, then the service,
     * then SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = readSavedShuffleMode();
        if (mode == null) {
            if (this.playlist != null) {
                mode = this.playlist.shuffleMode;
            } else if (this.audioService != null) {
                mode = this.audioService.getShuffleMode();
            } else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Reads the stored enum name, with OFF as the default. Enum.valueOf throws
     * IllegalArgumentException for a stored name that matches no constant.
     */
    private Playlist.RepeatMode readSavedRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return null;
    }

    /**
     * Reads the stored shuffle name, with SEQUENTIAL as the default. valueOf throws for a name
     * that matches no constant.
     */
    private Playlist.ShuffleMode readSavedShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            return Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return null;
    }

    /**
     * Scrolls to the row index that saveListState stored in the activity's own preferences. The
     * default is 0, the top.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(0);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (this.layoutManager != null) {
                this.layoutManager.scrollToPosition(index);
            }
        }
    }

    /**
     * Stores the first fully visible row, the play state and the current track in the activity's
     * preferences. findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible,
     * for example with an empty list, and that is stored as 0.
     */
    private void saveListState() {
        int index;
        SharedPreferences.Editor editor;
        if (this.layoutManager != null) {
            index = this.layoutManager.findFirstCompletelyVisibleItemPosition();
            if (index == -1) {
                index = 0;
            }
            SharedPreferences prefs = getPreferences(0);
            if (prefs != null && (editor = prefs.edit()) != null) {
                editor.putInt("listIndex", index);
                if (this.playlist != null) {
                    editor.putString("playerState", this.playlist.playbackState.name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (this.shareInActionBar) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            // progressWhenReady is true when a refresh began before the menu existed, so the
            // spinner is attached now.
            if (this.progressWhenReady) {
                startRefreshAnimation();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        int optionId;
        SubMenu submenu;
        int optionId2;
        SubMenu subMenu;
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null && (submenu = shuffleItem.getSubMenu()) != null) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                optionId2 = R.id.shuffle_mode_off;
            } else {
                optionId2 = R.id.shuffle_mode_on;
            }
            MenuItem subItem = submenu.findItem(optionId2);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null && (subMenu = repeatItem.getSubMenu()) != null) {
            Playlist.RepeatMode repeatMode = getRepeatMode();
            switch (repeatMode) {
                case ONE_TRACK:
                    optionId = R.id.repeat_mode_single;
                    break;
                case ALL_TRACKS:
                    optionId = R.id.repeat_mode_all;
                    break;
                default:
                    optionId = R.id.repeat_mode_off;
                    break;
            }
            MenuItem subItem = subMenu.findItem(optionId);
            if (subItem != null) {
                subItem.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int handled = 0;
        switch (item.getItemId()) {
            case R.id.repeat_mode_off:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = 1;
                    break;
                }
                break;
            case R.id.repeat_mode_single:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = 1;
                    break;
                }
                break;
            case R.id.repeat_mode_all:
                if (this.playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = 1;
                    break;
                }
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = 1;
                break;
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                getEventName();
                getActivityTitleForAnalytics();
                handled = 1;
                break;
            case R.id.stop:
                if (this.audioService != null) {
                    Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    startService(intent);
                }
                handled = 1;
                break;
            // Share text comes from the service when it has a track: "listening to" with the
            // now-playing title, unless that is empty or the no-track string, plus the item's uri
            // for remote items. Otherwise it comes from the local current item. If still empty,
            // the station name is used.
            case R.id.share: {
                String shareText = "";
                if ((this.audioService == null) || (!this.audioService.hasTrack())) {
                    if ((this.playlist != null) && (this.playlist.getCurrentIndex() != -1)) {
                        shareText = getShareText(this.playlist.getCurrentItem());
                    }
                } else {
                    String title = this.audioService.getNowPlayingText();
                    shareText = (title == null) || (title.length() <= 0)
                            || (title.equals(getString(R.string.no_track)))
                            ? "" : getString(R.string.listening_to, title);
                    AudioItem currentItem = this.audioService.getCurrentItem();
                    if ((currentItem != null) && (currentItem.isRemote())) {
                        if (shareText.length() > 0) {
                            shareText = shareText + " ";
                        }
                        shareText = shareText + currentItem.uri;
                    }
                }
                if (shareText.length() == 0) {
                    shareText = getString(R.string.listening_to, AudioUtils.getStationName(this, this.audioIconId));
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", shareText);
                startActivity(shareIntent);
                handled = 1;
                break;
            }
        }
        if (handled == 0) {
            return super.onOptionsItemSelected(item);
        } else {
            return true;
        }
    }

    /**
     * True only when the service and the local list both exist and the service's list matches this
     * one. Seeking, prev and next intents, and the handling of playback broadcasts all depend on
     * it.
     */
    private boolean isPlaylistPlaying() {
        if ((this.audioService != null) && (this.playlist != null)) {
            Playlist serviceList = this.audioService.getPlaylist();
            return this.playlist.matches(serviceList);
        }
        return false;
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int index) {
        if (this.playlist == null) {
            return;
        }
        // Indexes outside the list give no menu at all.
        if (!this.playlist.isValidIndex(index)) {
            return;
        }
        AudioItem item = this.playlist.getItem(index);
        if (item != null) {
            menu.setHeaderTitle(item.title);
            menu.add(6, index, 0, R.string.audio_context_menu_track_info);
        } else {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
        }
        // The ringtone entry also needs a phone radio, since devices without one have no ringtone
        // to set.
        if ((this.ringtoneEnabled) && (hasPhoneRadio())) {
            menu.add(1, index, 0, R.string.audio_context_menu_ringtone);
        }
        if (this.notificationEnabled) {
            menu.add(2, index, 0, R.string.audio_context_menu_notification_sound);
        }
        if (this.alarmEnabled) {
            menu.add(3, index, 0, R.string.audio_context_menu_alarm_sound);
        }
        if (this.shareEnabled) {
            menu.add(4, index, 0, R.string.audio_context_menu_share);
        }
        // The cache actions are offered for items that can be downloaded.
        if (item != null && item.isDownloadable() && !item.type.isLiveStream()) {
            menu.add(11, index, 0, R.string.audio_context_menu_download_and_play);
            menu.add(12, index, 0, R.string.audio_context_menu_download);
            menu.add(13, index, 0, R.string.audio_context_menu_cancel_download);
            menu.add(14, index, 0, R.string.audio_context_menu_play_downloaded);
            menu.add(15, index, 0, R.string.audio_context_menu_play_cached);
            menu.add(16, index, 0, R.string.audio_context_menu_pause);
            menu.add(17, index, 0, R.string.audio_context_menu_stop);
            menu.add(18, index, 0, R.string.audio_context_menu_stop_and_reset);
            menu.add(19, index, 0, R.string.audio_context_menu_delete_cached);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        // Groups 1-6 come from the track context menu, 11-19 are cache and playback actions.
        switch (item.getGroupId()) {
            // Sound actions first need permission to write system settings; that path opens the
            // system settings screen and continues in onActivityResult. Once it is granted,
            // requestSoundPermission checks storage access.
            case 1:
                if (this.ringtoneEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(1, position);
                    } else {
                        requestSoundPermission(1, position);
                    }
                }
                break;
            case 2:
                if (this.notificationEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(2, position);
                    } else {
                        requestSoundPermission(2, position);
                    }
                }
                break;
            case 3:
                if (this.alarmEnabled) {
                    if (!canWriteSettings()) {
                        requestWriteSettingsPermission(3, position);
                    } else {
                        requestSoundPermission(3, position);
                    }
                }
                break;
            // Shares one track's text. An item with no title or uri falls back to the station
            // name. A missing item or list shows a toast instead.
            case 4:
                if (this.shareEnabled) {
                    String shareMessage;
                    Intent shareIntent = null;
                    if (this.playlist != null) {
                        AudioItem audioItem = this.playlist.getItem(position);
                        if (audioItem != null) {
                            shareMessage = getShareText(audioItem);
                            if (shareMessage.length() == 0) {
                                shareMessage = getString(R.string.listening_to, AudioUtils.getStationName(this, this.audioIconId));
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", shareMessage);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Group 6 only records the item and shows the progress dialog. onPrepareDialog for id
            // 3 starts the fetch that later opens the info dialog.
            case 6:
                if (this.playlist != null) {
                    AudioItem clickedItem = this.playlist.getItem(position);
                    if (clickedItem != null) {
                        trackInfoItem = clickedItem;
                        showDialog(3);
                    }
                }
                break;
            // Queues a download of the track together with a PendingIntent that plays it
            // afterwards. The play intent carries the index, playlist id, manager prefix, title,
            // and a second PendingIntent that reloads the saved list. The bound cache service is
            // used directly; without it, a DOWNLOAD intent is sent to start the service.
            case 11: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        // Each PendingIntent gets its request code from IdGenerator.nextId.
                        // PendingIntents whose intents are equal are told apart by request code.
                        int requestCode = IdGenerator.nextId();
                        Playlist currentPlaylist = this.playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", currentPlaylist.id);
                        }
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184198_c64db6244c_PlaylistManager.getActionPrefix());
                        if (title != null && !title.isEmpty()) {
                            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", title);
                        }
                        Intent loadIntent = Audioplayer_1582184198_c64db6244c_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184198_c64db6244c_playlist.json");
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                        PendingIntent autoplayIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (autoplayIntent != null) {
                            if (this.audioCacheService != null) {
                                this.audioCacheService.enqueueDownload(audioItem.uri, false, true, autoplayIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", autoplayIntent);
                                startService(downloadIntent);
                            }
                            getEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            }
            // A plain download with no play step afterwards. The same bound-or-intent fallback
            // applies; here AUTOPLAY is false.
            case 12: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            }
            // Cancelling needs the bound cache service; without it nothing happens.
            case 13: {
                if (this.playlist != null && this.audioCacheService != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        this.audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            }
            // Playing the downloaded copy and playing the cached copy both go through playTrack
            // with the index.
            case 14:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(position);
                getEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the service holds this list and the chosen row is its
            // current track. Example: row 3 paused while row 5 plays → nothing is sent.
            case 16:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setPlayOnLoad(false);
                    startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
                }
                break;
            case 17:
                if (this.audioService != null && this.playlist != null
                        && this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                    this.audioService.startIndex = 0;
                    this.audioService.setPlayOnLoad(false);
                    startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
                }
                break;
            // Stop and reset seeks the current track back to 0 and sets the item's cached size to
            // 0. For any other row it only resets the size, and only with the cache service bound.
            // The list is redrawn when something changed.
            case 18: {
                if (this.audioService != null && this.playlist != null) {
                    boolean changed = false;
                    if (this.playlist.matches(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(position)) {
                        this.audioService.startIndex = 0;
                        this.audioService.setPlayOnLoad(false);
                        this.audioService.seekTo(0);
                        if (this.audioCacheService != null) {
                            this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    } else if (this.audioCacheService != null) {
                        this.audioCacheService.setItemSize(this.playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    if (changed) {
                        RecyclerView.Adapter adapter = this.recycler.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Deletes the track's cached file, through the bound service or by sending a DELETE
            // intent when it is not bound.
            case 19: {
                if (this.playlist != null) {
                    AudioItem audioItem = this.playlist.getItem(position);
                    if (audioItem != null) {
                        if (this.audioCacheService != null) {
                            this.audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            }
            // Any group that is not listed here goes to the base class, which returns its own
            // result.
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Records the request, then checks storage write permission. If it is missing, either a
     * rationale dialog or the system prompt follows, using the menu group as the request code. If
     * it is already granted, the sound is set at once and the pending state is cleared.
     */
    private void requestSoundPermission(int ringtoneType, int position) {
        this.pendingSoundType = ringtoneType;
        this.pendingTrackIndex = position;
        // A rationale dialog comes first whenever the system asks for one.
        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                                Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
                                return;
                            case DialogInterface.BUTTON_POSITIVE:
                                // The menu group doubles as the request code, so
                                // onRequestPermissionsResult knows which sound type to set.
                                ActivityCompat.requestPermissions(Audioplayer_1582184198_c64db6244c.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, Audioplayer_1582184198_c64db6244c.this.pendingSoundType);
                                return;
                            default:
                                Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                                Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
                                return;
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                        Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
                    }
                };
                showPermissionDialog(message, clickListener, cancelListener);
                return;
            }
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, ringtoneType);
            return;
        }
        // Menu group 3 (alarm) becomes sound type 4 for setAsSound; groups 1 and 2 keep their
        // value. Example: alarm chosen on row 7 → setAsSound(7, 4).
        switch (ringtoneType) {
            case 1:
                setAsSound(position, 1);
                break;
            case 2:
                setAsSound(position, 2);
                break;
            case 3:
                setAsSound(position, 4);
                break;
        }
        this.pendingSoundType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * One click listener serves both buttons and tells them apart by the which argument.
     * Dismissing the dialog without a button goes to the cancel listener, which also clears the
     * pending request.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, clickListener);
        builder.setNegativeButton(android.R.string.cancel, clickListener);
        builder.setOnCancelListener(cancelListener);
        android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // grantResults is empty when the request is interrupted, so its length is checked
            // before reading the first entry.
            case 1:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(this.pendingTrackIndex, 1);
                }
                break;
            case 2:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(this.pendingTrackIndex, 2);
                }
                break;
            case 3:
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(this.pendingTrackIndex, 4);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        this.pendingSoundType = -1;
        this.pendingTrackIndex = -1;
    }

    /**
     * Records the request and asks the user, in a dialog, to allow changing system settings. OK
     * opens the system page for this package with request code 50, and onActivityResult checks the
     * outcome and continues to the storage check.
     */
    private void requestWriteSettingsPermission(int ringtoneType, int position) {
        DialogInterface.OnCancelListener cancelListener;
        this.pendingSoundType = ringtoneType;
        this.pendingTrackIndex = position;
        String message = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_NEGATIVE:
                        Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                        Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
                        return;
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        Audioplayer_1582184198_c64db6244c.this.startActivityForResult(intent, 50);
                        return;
                    default:
                        Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                        Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
                        return;
                }
            }
        };
        cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                Audioplayer_1582184198_c64db6244c.this.pendingSoundType = -1;
                Audioplayer_1582184198_c64db6244c.this.pendingTrackIndex = -1;
            }
        };
        showPermissionDialog(message, clickListener, cancelListener);
    }

    /**
     * Before API 23 the permission is granted at install time, so the check passes there.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= 23) {
            return Settings.System.canWrite(this);
        } else {
            return true;
        }
    }

    /**
     * Fills the track info texts from a fetch result and opens the info dialog on the main thread.
     * With no metadata it shows the item's title and empty stats. With metadata it appends the
     * song title after two line breaks and builds the stats text. A live stream with no metadata
     * has its uri recorded in lastHtml.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata result) {
        this.pendingTask = null;
        this.trackInfoItem = null;
        if (this.handler != null) {
            this.handler.post(new Runnable() {
                @Override
                public final void run() {
                    Audioplayer_1582184198_c64db6244c.this.removeDialog(3);
                    // A null result and TrackMetadata.empty() are handled the same way. Example:
                    // result null → title is the item title, stats empty.
                    if ((result == null) || (result == TrackMetadata.empty())) {
                        Audioplayer_1582184198_c64db6244c.this.trackInfoTitle = item.title;
                        Audioplayer_1582184198_c64db6244c.this.trackInfoShoutcast = "";
                    } else {
                        String nl = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0) {
                            Audioplayer_1582184198_c64db6244c.this.trackInfoTitle = item.title + nl + nl + result.getSongTitle();
                        } else {
                            Audioplayer_1582184198_c64db6244c.this.trackInfoTitle = item.title;
                        }
                        // A nonzero streamStatus counts as online, and 0 as offline.
                        int statusId = result.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline;
                        StringBuilder builder = new StringBuilder();
                        builder.append(Audioplayer_1582184198_c64db6244c.this.getString(statusId)).append(nl);
                        builder.append(Audioplayer_1582184198_c64db6244c.this.getString(R.string.metadata_current_listeners, Integer.valueOf(result.currentListeners), Integer.valueOf(result.uniqueListeners))).append(nl);
                        builder.append(Audioplayer_1582184198_c64db6244c.this.getString(R.string.metadata_peak_listeners, Integer.valueOf(result.peakListeners))).append(nl);
                        builder.append(Audioplayer_1582184198_c64db6244c.this.getString(R.string.metadata_max_listeners, Integer.valueOf(result.maxListeners))).append(nl);
                        builder.append(Audioplayer_1582184198_c64db6244c.this.getString(R.string.metadata_bitrate, Integer.valueOf(result.bitrate)));
                        Audioplayer_1582184198_c64db6244c.this.trackInfoShoutcast = builder.toString();
                    }
                    Audioplayer_1582184198_c64db6244c.this.trackInfoArtist = "";
                    Audioplayer_1582184198_c64db6244c.this.trackInfoAlbum = "";
                    Audioplayer_1582184198_c64db6244c.this.trackInfoYear = "";
                    Audioplayer_1582184198_c64db6244c.this.trackInfoDescription = item.description;
                    Audioplayer_1582184198_c64db6244c.this.trackInfoScrollY = 0;
                    Audioplayer_1582184198_c64db6244c.this.showingTrackInfo = true;
                    Audioplayer_1582184198_c64db6244c.this.showDialog(2);
                    // Recording the uri means the next request for the same live stream skips the
                    // fetch and shows this result right away.
                    if (item.type.isLiveStream() && ((result == null) || (result == TrackMetadata.empty()))
                            && Audioplayer_1582184198_c64db6244c.this.isNewHtml(item.uri)) {
                        Audioplayer_1582184198_c64db6244c.this.lastHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * A null uri is never new, so no fetch starts for it. Example: lastHtml "a" → isNewHtml("b")
     * true, isNewHtml("a") false.
     */
    private boolean isNewHtml(String html) {
        return (html != null) && (!html.equals(this.lastHtml));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 2:
                this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(this.trackInfoView);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        Audioplayer_1582184198_c64db6244c.this.showingTrackInfo = false;
                    }
                });
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        Audioplayer_1582184198_c64db6244c.this.showingTrackInfo = false;
                    }
                });
                dialog = builder.create();
                break;
            case 3:
                // Cancelling the spinner stops the fetch and removes the dialog, so the next
                // showDialog(3) builds a fresh one.
                ProgressDialog dialog2 = new ProgressDialog(this);
                dialog2.setMessage(getString(R.string.getting_track_info));
                dialog2.setIndeterminate(true);
                dialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        if (Audioplayer_1582184198_c64db6244c.this.pendingTask != null) {
                            Audioplayer_1582184198_c64db6244c.this.pendingTask.cancel(true);
                            Audioplayer_1582184198_c64db6244c.this.pendingTask = null;
                            Audioplayer_1582184198_c64db6244c.this.trackInfoItem = null;
                            Audioplayer_1582184198_c64db6244c.this.removeDialog(3);
                        }
                    }
                });
                dialog = dialog2;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == 2) {
            if (this.showingTrackInfo && this.trackInfoView != null) {
                TextView title = (TextView) this.trackInfoView.findViewById(R.id.title_text);
                if (title != null) {
                    // An empty title shows the placeholder text rather than hiding the section,
                    // unlike the other fields.
                    if ((this.trackInfoTitle == null) || (this.trackInfoTitle.length() <= 0)) {
                        title.setText(getString(R.string.track_has_no_title));
                    } else {
                        title.setText(this.trackInfoTitle);
                    }
                }
                View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artist = (TextView) this.trackInfoView.findViewById(R.id.artist_text);
                // Artist, album, year, stats and description follow one rule: when the text is
                // null or empty, the heading, divider and text are all hidden, so no empty section
                // is left.
                if ((this.trackInfoArtist == null) || (this.trackInfoArtist.length() <= 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artist != null) {
                        artist.setVisibility(View.GONE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artist != null) {
                        artist.setText(this.trackInfoArtist);
                        artist.setVisibility(View.VISIBLE);
                    }
                }
                View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView album = (TextView) this.trackInfoView.findViewById(R.id.album_text);
                if ((this.trackInfoAlbum == null) || (this.trackInfoAlbum.length() <= 0)) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (album != null) {
                        album.setVisibility(View.GONE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (album != null) {
                        album.setText(this.trackInfoAlbum);
                        album.setVisibility(View.VISIBLE);
                    }
                }
                View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView year = (TextView) this.trackInfoView.findViewById(R.id.year_text);
                if ((this.trackInfoYear == null) || (this.trackInfoYear.length() <= 0)) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (year != null) {
                        year.setVisibility(View.GONE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (year != null) {
                        year.setText(this.trackInfoYear);
                        year.setVisibility(View.VISIBLE);
                    }
                }
                View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcast = (TextView) this.trackInfoView.findViewById(R.id.shoutcast_text);
                if ((this.trackInfoShoutcast == null) || (this.trackInfoShoutcast.length() <= 0)) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setVisibility(View.GONE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcast != null) {
                        shoutcast.setText(this.trackInfoShoutcast);
                        shoutcast.setVisibility(View.VISIBLE);
                    }
                }
                View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView description = (TextView) this.trackInfoView.findViewById(R.id.description_text);
                if ((this.trackInfoDescription == null) || (this.trackInfoDescription.length() <= 0)) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (description != null) {
                        description.setVisibility(View.GONE);
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (description != null) {
                        description.setText(this.trackInfoDescription);
                        description.setVisibility(View.VISIBLE);
                        // The scroll is posted so it runs after the new text is laid out;
                        // scrolling before layout would have no content height to move through.
                        final ScrollView scroll = (ScrollView) this.trackInfoView.findViewById(R.id.scrollview);
                        if (scroll != null) {
                            scroll.post(new Runnable() {
                                @Override
                                public final void run() {
                                    scroll.scrollTo(0, Audioplayer_1582184198_c64db6244c.this.trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
            }
        } else if (id == 3) {
            // Chooses how to fetch details. A live stream with a new uri goes to
            // MetadataFetchTask. A live stream already seen shows at once with empty metadata. An
            // asset is read with AssetFetchTask. Anything else uses RemoteInfoTask.
            final AudioItem item = this.trackInfoItem;
            if (item != null) {
                if (item.type.isLiveStream()) {
                    if (isNewHtml(item.uri)) {
                        this.trackInfoItem = item;
                        MetadataFetchTask.Listener cb = new MetadataFetchTask.Listener() {
                            @Override
                            public final void onMetadataFetched(TrackMetadata playbackResult) {
                                Audioplayer_1582184198_c64db6244c.this.showTrackInfo(item, playbackResult);
                            }
                        };
                        MetadataFetchTask loader = new MetadataFetchTask(cb);
                        this.pendingTask = loader;
                        loader.execute(new String[]{item.uri});
                        return;
                    }
                    showTrackInfo(item, TrackMetadata.empty());
                    return;
                }
                this.trackInfoItem = item;
                MetadataFetchTask.Listener localCb = new MetadataFetchTask.Listener() {
                    @Override
                    public final void onMetadataFetched(TrackMetadata metadata) {
                        // description is fixed to null, so trackDescription comes from the item in
                        // every case. Artist, album and year become empty strings when missing,
                        // which hides their sections.
                        final String artist = metadata.artist, album = metadata.album, year = metadata.year, description = null;
                        Audioplayer_1582184198_c64db6244c.this.pendingTask = null;
                        Audioplayer_1582184198_c64db6244c.this.trackInfoItem = null;
                        final String trackArtist = artist != null ? artist : "";
                        final String trackAlbum = album != null ? album : "";
                        final String trackYear = year != null ? year : "";
                        final String trackDescription = description != null ? description : item.description;
                        if (Audioplayer_1582184198_c64db6244c.this.handler != null) {
                            Audioplayer_1582184198_c64db6244c.this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1582184198_c64db6244c.this.removeDialog(3);
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoTitle = item.title;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoArtist = trackArtist;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoAlbum = trackAlbum;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoYear = trackYear;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoShoutcast = "";
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoDescription = trackDescription;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoScrollY = 0;
                                    Audioplayer_1582184198_c64db6244c.this.showingTrackInfo = true;
                                    Audioplayer_1582184198_c64db6244c.this.showDialog(2);
                                }
                            });
                        }
                    }
                };
                // Asset items are read from the app's assets, under the playlist folder when
                // one is set. If the asset cannot be opened, the dialog shows the item's own title
                // and description.
                if (item.isAsset()) {
                    AssetFetchTask assetTask = new AssetFetchTask(localCb);
                    this.pendingTask = assetTask;
                    try {
                        // Asset names are taken relative to the playlist folder when it is set.
                        // Example: folder "x/y", uri "a.mp3" → "x/y/a.mp3".
                        String assetName = item.uri;
                        String folder = (this.playlist != null ? this.playlist.folder : null);
                        if ((folder != null) && (!"".equals(folder))) {
                            assetName = folder + "/" + assetName;
                        }
                        assetTask.execute(new AssetFileDescriptor[]{getAssets().openFd(assetName)});
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        this.pendingTask = null;
                        this.trackInfoItem = null;
                        if (this.handler != null) {
                            this.handler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    Audioplayer_1582184198_c64db6244c.this.removeDialog(3);
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoTitle = item.title;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoArtist = "";
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoAlbum = "";
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoYear = "";
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoShoutcast = "";
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoDescription = item.description;
                                    Audioplayer_1582184198_c64db6244c.this.trackInfoScrollY = 0;
                                    Audioplayer_1582184198_c64db6244c.this.showingTrackInfo = true;
                                    Audioplayer_1582184198_c64db6244c.this.showDialog(2);
                                }
                            });
                        }
                        return;
                    }
                }
                RemoteInfoTask localTask = new RemoteInfoTask(localCb);
                this.pendingTask = localTask;
                localTask.execute(new String[]{item.uri});
                return;
            }
            // No item to fetch, for example after a restore with nothing pending, so the spinner
            // is removed.
            if (this.handler != null) {
                this.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        Audioplayer_1582184198_c64db6244c.this.removeDialog(3);
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                // Both pending values must still be set. A cancel in the meantime would have set
                // them to -1.
                if ((this.pendingSoundType != -1) && (this.pendingTrackIndex != -1)) {
                    requestSoundPermission(this.pendingSoundType, this.pendingTrackIndex);
                }
            } else {
                this.pendingSoundType = -1;
                this.pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPhoneRadio() {
        // PHONE_TYPE_NONE is a device without a phone radio. A missing TelephonyManager is treated
        // as having one.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Checks for a phone radio; see the comment above.
        return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Sends the track to the ringtone service, after checks done in this order: external storage
     * mounted, valid index with an item, not a live stream, and, for a ringtone, a phone radio.
     * Each failed check shows a toast and returns.
     */
    private void setAsSound(int trackIndex, int soundType) {
        if (!isStorageMounted()) {
            String text = getString(R.string.unable_to_set_no_external_storage, getSoundLabel(soundType));
            Toast.makeText(this, text, Toast.LENGTH_LONG).show();
            return;
        }
        if (this.playlist != null) {
            AudioItem audioItem = this.playlist.isValidIndex(trackIndex) ? this.playlist.getItem(trackIndex) : null;
            if (audioItem == null) {
                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                return;
            }
            if (audioItem.type.isLiveStream()) {
                String text = getString(R.string.unable_to_set_live_stream, getSoundLabel(soundType));
                Toast.makeText(this, text, Toast.LENGTH_LONG).show();
                return;
            } else if ((!hasPhoneRadio()) && (soundType == 1)) {
                Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                return;
            } else {
                Intent serviceIntent = new Intent(this, SetRingtoneService.class);
                serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                // The folder goes along so the service can find asset files under the same path
                // the playlist uses.
                serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", this.playlist.folder);
                serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", soundType);
                startService(serviceIntent);
                return;
            }
        }
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    }

    /**
     * Text label for sound types 1, 2 and 4, the values setAsSound receives. Any other value,
     * including 3, throws IllegalArgumentException.
     */
    private String getSoundLabel(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 3:
            default:
                throw new IllegalArgumentException("Invalid type: " + String.valueOf(ringtoneType));
            case 4:
                return getString(R.string.alarm_sound);
        }
    }

    private static boolean isStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the "listening to" text for one item. A title is followed by its non-empty album,
     * artist and year in brackets, joined by commas. Example: title T, album A, year Y → "T (A,
     * Y)". For remote items the uri is appended after a space. With no title it uses the uri
     * alone, or returns "" if that is empty too.
     */
    private String getShareText(AudioItem item) {
        String title;
        String album;
        String artist;
        String year;
        boolean hasAlbum;
        boolean hasArtist;
        boolean hasYear;
        String uri;
        if (item != null
                && (title = item.title) != null && title.length() > 0) {
            album = item.album;
            artist = item.artist;
            year = item.year;
            hasAlbum = (album != null) && (album.length() > 0);
            hasArtist = (artist != null) && (artist.length() > 0);
            hasYear = (year != null) && (year.length() > 0);
            if (hasAlbum || hasArtist || hasYear) {
                title = title + " (";
                if (hasAlbum) {
                    title = title + album;
                    if (hasArtist) {
                        title = title + ", " + artist;
                    }
                    if (hasYear) {
                        title = title + ", " + year;
                    }
                } else if (hasArtist) {
                    title = title + artist;
                    if (hasYear) {
                        title = title + ", " + year;
                    }
                } else if (hasYear) {
                    title = title + year;
                }
                title = title + ")";
            }
        } else {
            title = "";
            if (item != null) {
                uri = item.uri;
                if ((uri != null) && (uri.length() > 0)) {
                    title = item.uri;
                }
            }
            return title.length() > 0 ? getString(R.string.listening_to, title) : "";
        }
        // Remote items carry their uri so the person receiving the share can open the stream.
        if (item.isRemote()) {
            if (title.length() > 0) {
                title = title + " ";
            }
            title = title + item.uri;
        }
        return getString(R.string.listening_to, title);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        if (id == R.id.play) {
            if (this.audioService != null) {
                // The list is handed over again before play, so the service plays this screen's
                // list even if it held another one.
                this.audioService.setPlaylist(this.playlist);
                this.audioService.startIndex = 0;
                Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                // Playback starts from the local current index, or 0 when there is no list.
                int position = this.playlist != null ? this.playlist.getCurrentIndex() : 0;
                serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                startService(serviceIntent);
                getEventName();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (this.audioService != null) {
                Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                startService(pauseIntent);
            }
        } else if (id == R.id.stop) {
            if (this.audioService != null) {
                Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                startService(stopIntent);
            }
        } else if (id == R.id.prev) {
            // When the service is not playing this list, prev and next only move the local current
            // index, and the list is redrawn to show it.
            if (isPlaylistPlaying()) {
                Intent prevIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                startService(prevIntent);
            } else if (this.playlist != null) {
                this.playlist.previous();
                RecyclerView.Adapter adapter = this.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.next) {
            if (isPlaylistPlaying()) {
                Intent nextIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                startService(nextIntent);
            } else if (this.playlist != null) {
                this.playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter2 = this.recycler.getAdapter();
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.indicator_shuffle) {
            // Shuffle toggles between the two modes and shows a toast with the new state.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            // Repeat cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, with a toast for each step.
            Playlist.RepeatMode mode = getRepeatMode();
            switch (mode) {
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

    /**
     * Shows the spinner in the refresh item if the menu exists. If not, it sets progressWhenReady,
     * and onCreateOptionsMenu starts the spinner later.
     */
    private void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, R.layout.refresh_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Removes the spinner view, if any, and clears any spinner request that is still waiting.
     */
    private void stopRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(this.refreshItem, (View) null);
        }
        this.progressWhenReady = false;
    }

    /**
     * Syncs the bottom bar with the service. When the service plays this list it sets the seek
     * range, title, times and buttons and installs the seek listener. Otherwise it resets the bar
     * to the no-track state and blinks the time. Without a seek bar view it does nothing at all.
     */
    private void refreshServiceState() {
        SeekBar.OnSeekBarChangeListener changeListener;
        this.seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (this.seekBar != null) {
            if (this.audioService != null) {
                if (isPlaylistPlaying()) {
                    this.seekBar.setEnabled(true);
                    if (this.audioService.hasTrack()) {
                        // The seek range equals the track duration in the same units as
                        // getPosition, so progress maps straight to a position.
                        int max = this.audioService.getDuration();
                        this.seekBar.setMax(max);
                        // The service's text replaces the title only when there is no title view
                        // yet, no title, or the no-track placeholder. A more specific text, such
                        // as an error, is kept.
                        if ((this.titleView == null) || (this.statusText == null) || (this.statusText.equals(getString(R.string.no_track)))) {
                            setTrackTitle(this.audioService.getNowPlayingText());
                        }
                        int pos = this.audioService.getPosition();
                        if (pos != -1) {
                            this.seekBar.setProgress(pos);
                            setCurrentTime(TimeFormatter.format(pos));
                        } else {
                            this.seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                        int duration = this.audioService.getDuration();
                        if (duration != -1) {
                            setTotalTime(TimeFormatter.format(duration));
                        } else {
                            setTotalTime("0:00");
                        }
                        if (this.audioService.isPlaying()) {
                            // Starts the one-second ticker; progressUpdater keeps it going while
                            // playback lasts.
                            this.seekBar.postDelayed(this.progressUpdater, 1000L);
                        }
                    } else {
                        this.seekBar.setProgress(0);
                    }
                    changeListener = new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Only moves made by the user seek, and only while the service still
                            // plays this list. Calls to setProgress in code report fromUser false
                            // and do not seek back.
                            if ((fromUser) && (Audioplayer_1582184198_c64db6244c.this.audioService != null)) {
                                if (Audioplayer_1582184198_c64db6244c.this.isPlaylistPlaying()) {
                                    Audioplayer_1582184198_c64db6244c.this.audioService.seekTo(progress);
                                }
                                Audioplayer_1582184198_c64db6244c.this.setCurrentTime(TimeFormatter.format(progress));
                            }
                        }

                        @Override
                        public final void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public final void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    };
                    this.seekBar.setOnSeekBarChangeListener(changeListener);
                    boolean visible = this.audioService.isPlaying();
                    setPlayControlsVisible(visible);
                    return;
                }
            }
            // Reached without a service, or when the service plays another list: the bar is
            // disabled and cleared, and the rows are redrawn.
            this.seekBar.setEnabled(false);
            this.seekBar.setProgress(0);
            setPlayControlsVisible(false);
            setCurrentTime("0:00");
            setTotalTime("0:00");
            setTrackTitle(getString(R.string.no_track));
            startBlink();
            RecyclerView.Adapter adapter = this.recycler.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Asks the manager service to load the saved json playlist, passing maxAgeMillis as
     * MAX_AGE_MILLISECS. The reply is PLAYLIST_LOADED, PLAYLIST_NOT_LOADED (which triggers an
     * expansion) or ERROR.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184198_c64db6244c_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184198_c64db6244c_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

    private void savePlaylistToFile() {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184198_c64db6244c_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184198_c64db6244c_playlist.json");
        // The list is passed through the manager's shared slot before the SAVE intent is sent, so
        // the service has it when the intent is handled.
        Audioplayer_1582184198_c64db6244c_PlaylistManager.setSharedPlaylist(this.playlist);
        startService(intent);
    }

    /**
     * Shows pause while playing this list and play otherwise. Example: visible true but the
     * service plays another list → play is shown.
     */
    private void setPlayControlsVisible(boolean visible) {
        int visibility;
        boolean playing;
        int visibility2;
        if (visible && isPlaylistPlaying()) {
            playing = true;
        } else {
            playing = false;
        }
        if (this.playButton == null) {
            this.playButton = (ImageButton) findViewById(R.id.play);
        }
        if (this.playButton != null) {
            if (playing) {
                visibility2 = View.GONE;
            } else {
                visibility2 = View.VISIBLE;
            }
            this.playButton.setVisibility(visibility2);
        }
        if (this.pauseButton == null) {
            this.pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (this.pauseButton != null) {
            if (playing) {
                visibility = View.VISIBLE;
            } else {
                visibility = View.GONE;
            }
            this.pauseButton.setVisibility(visibility);
        }
    }

    /**
     * SEQUENTIAL, or any other mode, uses the plain shuffle icon in the inactive tint. SHUFFLE
     * keeps the current drawable and tints it with the accent.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleWidget = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleWidget != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleWidget.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleWidget.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleWidget.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Repeat one has its own icon. OFF uses the plain repeat icon in the inactive tint, and
     * ALL_TRACKS uses it in the accent, so the tint shows the mode.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatWidget = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatWidget != null) {
            switch (mode) {
                case OFF:
                    repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatWidget.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatWidget.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatWidget.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatWidget.setColorFilter(this.accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatWidget.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatWidget.setColorFilter(this.inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * One Toast is reused, so quick taps replace its text instead of queuing toasts. Null or empty
     * messages show nothing.
     */
    private void showToast(String message) {
        if ((message == null) || (message.length() <= 0)) {
            return;
        }
        if (this.toast == null) {
            this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        }
        if (this.toast != null) {
            this.toast.setText(message);
            this.toast.show();
        }
    }

    /**
     * The label view is found lazily and cached. Without the view the call does nothing.
     */
    private void setTotalTime(String time) {
        if (this.totalTimeView == null) {
            this.totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (this.totalTimeView != null) {
            this.totalTimeView.setText(time);
        }
    }

    /**
     * Same lazy lookup as the total time. The blink tick depends on this field being set.
     */
    private void setCurrentTime(String time) {
        if (this.currentTimeView == null) {
            this.currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (this.currentTimeView != null) {
            this.currentTimeView.setText(time);
        }
    }

    /**
     * statusText is updated even when no view exists, so the title can be saved and restored
     * later.
     */
    private void setTrackTitle(String title) {
        this.statusText = title;
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(R.id.track_title);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    /**
     * Blinking starts only after the time label has been looked up, since the tick works on that
     * view. The label is made visible at the start.
     */
    private void startBlink() {
        if ((this.blinker != null) && (this.currentTimeView != null)) {
            this.blinker.start();
            this.currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    // True when the cache service knows the file and it still exists on disk.
    private boolean cacheFileExists(String path) {
        return this.audioCacheService != null && path != null && path.length() > 0
                && new File(this.audioCacheService.getFilePath(path)).exists();
    }

    // Hands the given playlist to the service, carrying over the service's current track and state.
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Gives the service the new list, carrying over its current track and play state. If the
        // service holds a different list that does not match the new one, nothing changes. For a
        // matching list, the current item is looked up in the new list, by item and then by uri.
        if (this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // When the service holds the old local list itself, it already points at the right
                // track, and the index step is skipped.
                if (!servicePlaylist.isIdentical(this.playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // A service index that no longer points at the item the service is playing is
                    // not trusted. Example: index 3, but the playing item is now at 5 in the new
                    // list → found by indexOf, index 5.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem currentItem = this.audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            index = -1;
                        }
                    }
                    // An index of -1, or one outside the new list, leaves the new list's current
                    // index as it is.
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The new list takes the service's play state, so the rows show the right status
                // after the swap.
                newPlaylist.playbackState = this.audioService.getPlaybackState();
            }
            this.audioService.setPlaylist(newPlaylist);
            this.audioService.startIndex = 0;
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    /**
     * Applies results from the playlist manager. Loaded and expanded lists replace the local one
     * and keep the current modes. A load that fails starts an expansion, and expansion results or
     * errors stop the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the swap: the service either has no list or holds one matching
                // the old local list. Only then is the new list forced onto the service below.
                boolean isCurrentPlaylist = (Audioplayer_1582184198_c64db6244c.this.audioService != null) && ((Audioplayer_1582184198_c64db6244c.this.audioService.getPlaylist() == null || Audioplayer_1582184198_c64db6244c.this.audioService.getPlaylist().matches(Audioplayer_1582184198_c64db6244c.this.playlist)));
                Playlist.RepeatMode repeatMode = Audioplayer_1582184198_c64db6244c.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1582184198_c64db6244c.this.getShuffleMode();
                // The manager hands over the list through its shared static slot, not in the
                // intent.
                Playlist loadedPlaylist = Audioplayer_1582184198_c64db6244c_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1582184198_c64db6244c.this.playlist = loadedPlaylist;
                    // The loaded list takes the current repeat and shuffle modes, so a saved file
                    // does not undo the user's latest choice.
                    Audioplayer_1582184198_c64db6244c.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1582184198_c64db6244c.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1582184198_c64db6244c.this.syncServicePlaylist(Audioplayer_1582184198_c64db6244c.this.playlist);
                    Audioplayer_1582184198_c64db6244c.this.populateList();
                    Audioplayer_1582184198_c64db6244c.this.updateShuffleIcon(Audioplayer_1582184198_c64db6244c.this.getShuffleMode());
                    Audioplayer_1582184198_c64db6244c.this.updateRepeatIcon(Audioplayer_1582184198_c64db6244c.this.getRepeatMode());
                    Audioplayer_1582184198_c64db6244c.this.savePlaylistToFile();
                    if (isCurrentPlaylist) {
                        Audioplayer_1582184198_c64db6244c.this.audioService.setPlaylist(Audioplayer_1582184198_c64db6244c.this.playlist);
                        Audioplayer_1582184198_c64db6244c.this.audioService.startIndex = 0;
                    }
                    Audioplayer_1582184198_c64db6244c.this.refreshServiceState();
                    if ((Audioplayer_1582184198_c64db6244c.this.audioService != null) && (Audioplayer_1582184198_c64db6244c.this.isPlaylistPlaying())) {
                        AudioService.PlaybackState state = Audioplayer_1582184198_c64db6244c.this.audioService.getPlaybackState();
                        if (state == AudioService.PlaybackState.Paused) {
                            if (Audioplayer_1582184198_c64db6244c.this.blinker != null) {
                                Audioplayer_1582184198_c64db6244c.this.blinker.stop();
                            }
                        }
                    }
                }
                return;
            }
            // When there is no usable saved list, an expansion from the resource arrays is started
            // instead.
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                Audioplayer_1582184198_c64db6244c.this.expandPlaylist();
                return;
            }
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean isCurrentPlaylist = (Audioplayer_1582184198_c64db6244c.this.audioService != null) && ((Audioplayer_1582184198_c64db6244c.this.audioService.getPlaylist() == null || Audioplayer_1582184198_c64db6244c.this.audioService.getPlaylist().matches(Audioplayer_1582184198_c64db6244c.this.playlist)));
                Playlist.RepeatMode repeatMode = Audioplayer_1582184198_c64db6244c.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1582184198_c64db6244c.this.getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1582184198_c64db6244c_PlaylistManager.getSharedPlaylist();
                if (loadedPlaylist != null) {
                    Audioplayer_1582184198_c64db6244c.this.playlist = loadedPlaylist;
                    Audioplayer_1582184198_c64db6244c.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1582184198_c64db6244c.this.playlist.shuffleMode = shuffleMode;
                    Audioplayer_1582184198_c64db6244c.this.syncServicePlaylist(Audioplayer_1582184198_c64db6244c.this.playlist);
                    Audioplayer_1582184198_c64db6244c.this.populateList();
                    Audioplayer_1582184198_c64db6244c.this.updateShuffleIcon(Audioplayer_1582184198_c64db6244c.this.getShuffleMode());
                    Audioplayer_1582184198_c64db6244c.this.updateRepeatIcon(Audioplayer_1582184198_c64db6244c.this.getRepeatMode());
                    if (isCurrentPlaylist) {
                        Audioplayer_1582184198_c64db6244c.this.audioService.setPlaylist(Audioplayer_1582184198_c64db6244c.this.playlist);
                        Audioplayer_1582184198_c64db6244c.this.audioService.startIndex = 0;
                    }
                }
                // The spinner stops after an expansion even when no list came back.
                Audioplayer_1582184198_c64db6244c.this.stopRefreshAnimation();
                return;
            }
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                return;
            }
            // The error kind arrives as a status name. Of the three kinds, only a failed expansion
            // needs an answer here: the spinner is stopped.
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String errorInfo = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (errorInfo != null) {
                    PlaylistStatus errorStatus = PlaylistStatus.valueOf(errorInfo);
                    switch (errorStatus) {
                        case ERROR_SAVING:
                            return;
                        case ERROR_LOADING:
                            return;
                        case ERROR_EXPANDING:
                            Audioplayer_1582184198_c64db6244c.this.stopRefreshAnimation();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Applies playback broadcasts from AudioService to the bottom bar. Every broadcast is ignored
     * unless the service is playing this screen's list, so broadcasts about another screen's list
     * leave these controls unchanged.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Audioplayer_1582184198_c64db6244c.this.isPlaylistPlaying()) {
                if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                    String newState = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                    AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(newState);
                    switch (state) {
                        // Preparing shows the new title, the pause button, a zeroed seek bar and
                        // the blinking time while the track loads.
                        case Preparing:
                            if (Audioplayer_1582184198_c64db6244c.this.audioService != null) {
                                Audioplayer_1582184198_c64db6244c.this.setTrackTitle(Audioplayer_1582184198_c64db6244c.this.audioService.getNowPlayingText());
                            }
                            Audioplayer_1582184198_c64db6244c.this.setPlayControlsVisible(true);
                            Audioplayer_1582184198_c64db6244c.this.startBlink();
                            if (Audioplayer_1582184198_c64db6244c.this.seekBar != null) {
                                Audioplayer_1582184198_c64db6244c.this.seekBar.setProgress(0);
                            }
                            Audioplayer_1582184198_c64db6244c.this.setCurrentTime("0:00");
                            break;
                        // Playing runs a full refresh, which sets the duration and starts the
                        // one-second ticker.
                        case Playing:
                            Audioplayer_1582184198_c64db6244c.this.refreshServiceState();
                            Audioplayer_1582184198_c64db6244c.this.setPlayControlsVisible(true);
                            Audioplayer_1582184198_c64db6244c.this.startBlink();
                            break;
                        // Paused shows the play button and stops blinking, so the frozen position
                        // stays visible.
                        case Paused:
                            Audioplayer_1582184198_c64db6244c.this.setPlayControlsVisible(false);
                            if (Audioplayer_1582184198_c64db6244c.this.blinker != null) {
                                Audioplayer_1582184198_c64db6244c.this.blinker.stop();
                            }
                            break;
                        // Stopped zeroes the bar, shows play and blinks. A real track title is
                        // cleared to an empty string, while the no-track placeholder is kept.
                        case Stopped:
                            if (Audioplayer_1582184198_c64db6244c.this.seekBar == null) {
                                Audioplayer_1582184198_c64db6244c.this.seekBar = (SeekBar) Audioplayer_1582184198_c64db6244c.this.findViewById(R.id.seekbar);
                            }
                            if (Audioplayer_1582184198_c64db6244c.this.seekBar != null) {
                                Audioplayer_1582184198_c64db6244c.this.seekBar.setProgress(0);
                            }
                            Audioplayer_1582184198_c64db6244c.this.setCurrentTime("0:00");
                            Audioplayer_1582184198_c64db6244c.this.setPlayControlsVisible(false);
                            Audioplayer_1582184198_c64db6244c.this.startBlink();
                            if (Audioplayer_1582184198_c64db6244c.this.statusText != null && !Audioplayer_1582184198_c64db6244c.this.statusText.equals(Audioplayer_1582184198_c64db6244c.this.getString(R.string.no_track))) {
                                Audioplayer_1582184198_c64db6244c.this.setTrackTitle("");
                                break;
                            }
                            break;
                        default:
                            break;
                    }
                    // After any state change the rows are redrawn, since they show per-track play
                    // state.
                    RecyclerView.Adapter adapter = Audioplayer_1582184198_c64db6244c.this.recycler.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                    if (Audioplayer_1582184198_c64db6244c.this.seekBar != null) {
                        int position = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                        Audioplayer_1582184198_c64db6244c.this.seekBar.setProgress(position);
                        Audioplayer_1582184198_c64db6244c.this.setCurrentTime(TimeFormatter.format(position));
                        return;
                    }
                    return;
                } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String title = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                    if ((title == null) || (title.length() == 0)) {
                        title = Audioplayer_1582184198_c64db6244c.this.getString(R.string.no_track);
                    } else if ((Audioplayer_1582184198_c64db6244c.this.audioService != null) && (Audioplayer_1582184198_c64db6244c.this.audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) && (Audioplayer_1582184198_c64db6244c.this.statusText != null) && (!Audioplayer_1582184198_c64db6244c.this.statusText.equals(Audioplayer_1582184198_c64db6244c.this.getString(R.string.no_track)))) {
                        title = "";
                    }
                    Audioplayer_1582184198_c64db6244c.this.setTrackTitle(title);
                    return;
                } else {
                    if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                        return;
                    }
                    // Service error messages are shown in the title label.
                    if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                        String error = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                        if (error != null) {
                            Audioplayer_1582184198_c64db6244c.this.setTrackTitle(error);
                        }
                    }
                }
            }
        }
    }

    // Brings the cache entries of the playlist in line with the files on disk and the player state.
    final class CacheSyncTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Set by startCacheSync before execute. The task reads the activity's list and both
         * services through it.
         */
        Audioplayer_1582184198_c64db6244c activity;

        @Override
        protected final Boolean doInBackground(Void... params) {
            boolean refresh = false;
            Playlist list = this.activity.playlist;
            AudioService service = this.activity.audioService;
            if ((list != null) && (this.activity.audioCacheService != null)) {
                // Both settings are read once per run, so a change during the walk takes effect on
                // the next sync.
                boolean allowCache = CacheSettings.isCachingEnabled();
                boolean autoCache = CacheSettings.isAutoDownload();
                if (service != null) {
                    boolean isSameList = list.matches(service.getPlaylist());
                    // For a different list no item is current, so isCurrentTrack stays false for
                    // every row.
                    AudioItem currentItem = isSameList ? service.getCurrentItem() : AudioItem.empty();
                    int size = list.size();
                    for (int index = 0; index < size && !isCancelled(); index++) {
                        AudioItem item = list.getItem(index);
                        if (item != null) {
                            String uri = item.uri;
                            boolean isCurrentTrack = item.isSameAs(currentItem);
                            if (this.activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = this.activity.audioCacheService.getItem(uri);
                                // A cached flag survives only while caching is on and the file
                                // exists. Example: caching turned off → the flag is cleared and
                                // the rows are redrawn.
                                if (cacheItem.cached) {
                                    if (!(allowCache && this.activity.cacheFileExists(cacheItem.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(uri, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowCache && this.activity.cacheFileExists(cacheItem.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    refresh = true;
                                }
                                // The state is read from the entry fetched before the updates
                                // above.
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, queued downloadable items that are not
                                // live streams start downloading.
                                if ((autoCache) && (cacheState == CacheItem.CacheState.QUEUED)) {
                                    if ((item.isDownloadable()) && (!item.type.isLiveStream())) {
                                        this.activity.audioCacheService.download(item.uri);
                                    }
                                } else if (((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING))
                                        && (!isSameList || !isCurrentTrack)) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    refresh = true;
                                }
                            }
                            // The service's current track gets STREAMING or PLAYING while it
                            // plays, and PAUSED while paused. A stopped track keeps its state.
                            if (isSameList && isCurrentTrack) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                    refresh = true;
                                } else if (service.isPaused()) {
                                    this.activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                    refresh = true;
                                }
                            }
                        }
                    }
                } else {
                    // Without a service only the file checks run, since no track can be current.
                    int size2 = list.size();
                    for (int index2 = 0; index2 < size2 && !isCancelled(); index2++) {
                        AudioItem item2 = list.getItem(index2);
                        if (item2 != null) {
                            String uri2 = item2.uri;
                            if (this.activity.audioCacheService.hasItem(uri2)) {
                                CacheItem cacheItem2 = this.activity.audioCacheService.getItem(uri2);
                                if (cacheItem2.cached) {
                                    if (!(allowCache && this.activity.cacheFileExists(cacheItem2.fileName))) {
                                        this.activity.audioCacheService.setItemFlag(uri2, false);
                                        refresh = true;
                                    }
                                } else if (cacheItem2.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (allowCache && this.activity.cacheFileExists(cacheItem2.fileName)) {
                                        this.activity.audioCacheService.setItemFlag(uri2, true);
                                    } else {
                                        this.activity.audioCacheService.setItemStatus(uri2, CacheItem.CacheState.NONE);
                                    }
                                    refresh = true;
                                }
                            }
                        }
                    }
                }
            } else if ((this.activity.playlist != null) && (this.activity.audioCacheService == null)) {
            }
            return refresh;
        }

        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            if ((!isCancelled()) && (result.booleanValue()) && (this.activity.recycler != null)) {
                RecyclerView.Adapter adapter = this.activity.recycler.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        // cancel(true) may interrupt the old run, and doInBackground also checks isCancelled
        // between items. An AsyncTask runs once, so a new task is made for each sync.
        if (this.syncTask != null)
            this.syncTask.cancel(true);
        this.syncTask = new CacheSyncTask();
        this.syncTask.activity = this;
        this.syncTask.execute();
    }
}
