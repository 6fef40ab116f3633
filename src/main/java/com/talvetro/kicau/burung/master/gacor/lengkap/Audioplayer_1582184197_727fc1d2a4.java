/*
 * Shows a list of audio tracks and controls playback through a bound AudioService, with an
 * AudioCacheService bound beside it for downloads and cache state. In onCreate the playlist is
 * either built at once from array resources or requested from the playlist manager service, whose
 * broadcasts later replace `playlist`, hand it to the audio service and re-attach the list
 * adapter. onStart binds both services and registers local broadcast receivers, and onStop saves,
 * unbinds and unregisters in turn. The connection callback reconciles the activity's playlist with
 * the one the service holds, and AudioServiceReceiver keeps the seek bar, title and play/pause
 * buttons in step with the service's broadcasts. Row context menus set ringtones after permission
 * steps, share, drive downloads and cache states, and open a track info dialog whose metadata
 * comes from background tasks, while CacheUpdateTask aligns each row's cache state with files on
 * disk and with playback.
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
 * Acts as click listener for the control buttons and as the adapter's item-click and context-menu
 * listener, so a row tap reaches onItemClick and a long press reaches onCreateItemContextMenu with
 * the row's track index.
 */
public class Audioplayer_1582184197_727fc1d2a4
        extends AndromoActivity
        implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean initialState = true;

    // Parent hierarchy helper
    private static AndromoActivity.ParentChecker playerHelper = new AndromoActivity.ParentChecker();

    // Track info texts
    String trackInfoTitle;
    /**
     * The trackInfo fields hold the text of the track info dialog (dialog 2). Lookups fill them,
     * onSaveInstanceState writes them and onCreate reads them back, and onPrepareDialog hides any
     * section whose field is null or empty.
     */
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Mirrors the last text passed to setTrackTitle, also while the title view is absent.
     * refreshPlayerControls and the Stopped broadcast compare it with the no_track string before
     * they overwrite the title.
     */
    private String statusText;
    /**
     * Item whose info is being fetched for the progress dialog (dialog 3). It is non-null from the
     * menu choice until a result or cancel, and is saved as a parcelable so the restored dialog
     * can start the fetch again.
     */
    AudioItem pendingTrackItem;
    /**
     * Running metadata task, or null. It is cancelled in onDestroy and when the progress dialog is
     * cancelled, so a result never arrives for a dialog that is gone.
     */
    ActiveTask pendingTask;
    /**
     * URI of the last live stream whose metadata lookup came back empty. isNewTrackInfo compares
     * against it, so asking again about the same stream shows the dialog at once instead of
     * fetching again. It is also kept in the instance state bundle.
     */
    volatile String lastHtml;

    // Playlist
    private Playlist playlist;
    /**
     * True when the track type arrays mark the list as expandable through the playlist manager. It
     * gates the status check in onRestart and the save in onStop.
     */
    private boolean playlistExpandable;
    /**
     * When true, the next service connection or adapter setup starts track 0. onCreate sets it
     * false, and every path that acts on it clears it again, so it fires at most once.
     */
    private boolean playFromStart;
    /**
     * Set in onRetainCustomNonConfigurationInstance and cleared in onPause; no shown code reads
     * it.
     */
    private boolean retainingInstance;

    // Refresh action
    private MenuItem refreshMenuItem;
    /**
     * Records a request to show the refresh spinner made before the options menu exists.
     * onCreateOptionsMenu consumes it, and it is saved so the spinner survives recreation.
     */
    private boolean startProgressWhenReady;
    /**
     * Whether the options menu keeps its refresh item; it is set only for expandable playlists and
     * is saved in the instance state.
     */
    private boolean needRefreshAction;

    // Broadcast receivers
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Each receiver field is non-null exactly while that receiver is registered: onStart creates
     * and registers it, onStop unregisters it and sets it back to null.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    // Dialog helpers
    private Toast toast;

    // Action bar and view helpers
    private int toolbarColor;
    /**
     * Background colour taken from the toolbar swatch and applied to the controls bar in
     * onToolbarSwatchReady.
     */
    private int toolbarSwatchColor;
    /**
     * Tint for the shuffle and repeat indicators in their inactive state; the active state uses
     * toolbarColor.
     */
    private int accentColor;
    /**
     * serviceBinding guards onStart against binding again while a bind is already in flight. Both
     * flags are cleared together in onStop, also while a bind is still pending.
     */
    private boolean serviceBound;
    private boolean serviceBinding;
    /**
     * Connections are built once in the constructor and reused for every bind and unbind, because
     * unbindService needs the same ServiceConnection object that was bound.
     */
    private ServiceConnection audioServiceConnection;
    private ServiceConnection audioCacheServiceConnection;
    /**
     * Holds the return value of bindService, so it turns true when the bind request is accepted,
     * before the connection callback runs; a false result lets the next onStart try again.
     */
    private boolean cacheServiceBound;

    private AudioCacheListener audioCacheConnectionHolder;
    private AudioCacheService audioCacheService;
    private AudioService audioService;
    /**
     * At most one cache sync runs at a time: startCacheSync cancels the previous task, and onStop
     * cancels and drops it.
     */
    private CacheUpdateTask cacheUpdateTask;
    /**
     * Toggles the current-time text while playback is paused; started on a Paused state and
     * stopped by showPlaybackTimer.
     */
    private BlinkController blinkController;
    /**
     * Self-rescheduling once-a-second tick that moves the seek bar while the service plays.
     */
    private Runnable progressUpdater;
    private View trackInfoView;
    /**
     * Feature switches for the row context menu; all four start true in the constructor, and each
     * one both adds its entry and gates its action.
     */
    private boolean ringtoneEnabled;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean shareEnabled;
    private boolean showShareAction;
    private boolean blinkVisible;
    /**
     * Created on the thread that constructs the activity, so runnables posted from task callbacks
     * run on that thread and may touch views and managed dialogs.
     */
    private final Handler handler;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private SeekBar seekBar;
    private TextView totalTimeView;
    private TextView currentTimeView;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Misc
    private int pendingRequestCode;
    /**
     * pendingRequestCode and pendingTrackIndex carry a ringtone action across the permission
     * dialogs and the settings screen; -1 in either means nothing is pending.
     */
    private int pendingTrackIndex;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, or -1. It is consumed once, by
     * whichever of onServiceConnected and setupPlaylistAdapter first has both a playlist and a
     * service.
     */
    private int autoPlayTrack;
    /**
     * Display rotation captured in onCreate; -1 until then.
     */
    private int rotation;
    private PlayerType playerType;
    /**
     * Station id used to build the fallback share text when no track text can be made; looked up
     * once in onCreate while it is still -1.
     */
    int fallbackId;
    /**
     * True while the track info dialog should be shown; it survives recreation through the
     * instance state and is cleared by the dialog's OK button or cancel.
     */
    boolean showingTrackInfo;
    /**
     * Vertical scroll of the track info text, saved from the live view and re-applied after the
     * dialog is laid out again.
     */
    int trackInfoScrollY;

    /**
     * Sets defaults and builds the connections and runnables. No view is looked up here, because
     * the layout is only set during onCreate.
     */
    public Audioplayer_1582184197_727fc1d2a4() {
        fallbackId = -1;
        playerType = PlayerType.STREAM;
        toast = null;

        pendingRequestCode = -1;
        pendingTrackIndex = -1;

        autoPlayTrack = -1;
        // Both colours keep this start value until applyToolbarColors runs; toolbarColor keeps it
        // for good when no toolbar theme attribute is set.
        toolbarColor = -536870913;
        accentColor = -536870913;

        serviceBound = false;
        serviceBinding = false;

        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        showShareAction = true;

        blinkVisible = false;

        handler = new Handler();
        rotation = -1;

        audioServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                // The binder is cast to ServiceBinder and the service is taken from its
                // serviceReference; the code below checks audioService for null before using it.
                audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
                serviceBound = true;
                // The controls are refreshed at once because the service may already be playing
                // this playlist, for example after the screen comes back from the background.
                refreshPlayerControls();
                // A service that is paused on this playlist makes the time start blinking again,
                // matching the Paused branch of AudioServiceReceiver.
                if (audioService != null && isPlayingThisPlaylist()
                        && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null) {
                        blinkController.start();
                    }
                }
                // Reconciles the two playlists. If the service holds a non-empty list that matches
                // ours, the activity takes the service's instance so both share index and state;
                // if the service list is empty or null, the service gets ours.
                // setPlayOnLoad(false) stops the hand-over from starting playback by itself.
                if (playlist != null && audioService != null) {
                    Playlist p2 = audioService.getPlaylist();
                    // A non-empty service list that does not match is left alone, so a service
                    // playing another playlist keeps playing it.
                    if (p2 != null && p2.size() != 0) {
                        if (playlist.matches(p2)) {
                            playlist = p2;
                            audioService.startIndex = 0;
                            audioService.setPlayOnLoad(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(p2);
                            }
                        }
                    } else {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                    }
                    // An explicit AutoPlayTrack wins over playFromStart, and both are cleared so a
                    // later reconnect does not start the track again.
                    if (autoPlayTrack >= 0) {
                        playTrackAt(autoPlayTrack);
                        autoPlayTrack = -1;
                        playFromStart = false;
                    } else if (playFromStart) {
                        playTrackAt(0);
                        playFromStart = false;
                    }
                }
                // The indicators are redrawn on each connect, since getShuffleMode and
                // getRepeatMode can fall back on the service only once it is bound.
                Playlist.ShuffleMode mode = getShuffleMode();
                updateShuffleButton(mode);
                Playlist.RepeatMode repeatMode = getRepeatMode();
                updateRepeatButton(repeatMode);
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                // Only the flag is cleared; the audioService reference stays as it was until
                // onDestroy.
                serviceBound = false;
            }
        };

        audioCacheServiceConnection = new ServiceConnection() {
            @Override
            public final void onServiceConnected(ComponentName componentName, IBinder binder) {
                // A cache service connection switches to the shared cache file, merges this
                // screen's own cache file into it, then starts a sync so the rows show current
                // cache states.
                audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
                cacheServiceBound = true;
                audioCacheService.switchFile("audio_cache.dat");
                audioCacheService.loadAndMerge("Audioplayer_1582184197_727fc1d2a4_cache.dat");
                startCacheSync();
            }

            @Override
            public final void onServiceDisconnected(ComponentName componentName) {
                cacheServiceBound = false;
                // audioCacheService itself is not cleared here, so later code may still hold the
                // last service object.
                audioCacheConnectionHolder = null;
            }
        };

        // Each run flips currentTimeView between visible and invisible. Invisible keeps
        // the view's space, so the controls row does not shift while the time blinks.
        blinkController = new BlinkController(new Runnable() {
            @Override
            public final void run() {
                if (currentTimeView != null) {
                    if (blinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    // The flag flips after each run, so successive runs alternate the view between
                    // VISIBLE and INVISIBLE.
                    blinkVisible = !blinkVisible;
                }
            }
        });

        // Moves the seek bar to the service position. It re-posts itself only while isPlaying is
        // true, so the chain ends by itself once playback pauses or stops, and it ends at once
        // when onStop has cleared seekBar.
        progressUpdater = new Runnable() {
            @Override
            public final void run() {
                if (audioService != null) {
                    if (seekBar != null) {
                        int pos = audioService.getPosition();
                        // A position of -1 means the service has none; the bar gets -1, which a
                        // SeekBar clamps to its minimum, and the text shows 0:00.
                        if (pos != -1) {
                            seekBar.setProgress(pos);
                            setCurrentTimeText(TimeFormatter.format(pos));
                        } else {
                            seekBar.setProgress(pos);
                            setCurrentTimeText("0:00");
                        }
                        if (audioService.isPlaying()) {
                            seekBar.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
            }
        };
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
    protected boolean isParentReachable() {
        return playerHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184197_727fc1d2a4_activity_title);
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
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Order matters here: the controls stub is inflated before the buttons are looked up, saved
     * state is read before the playlist load decides its maximum age, and the playlist is either
     * requested from the manager or built on the spot.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        boolean forceRefresh = false;
        setToolbarTitle(R.string.Audioplayer_1582184197_727fc1d2a4_activity_title);
        ViewStub controlsStub = (ViewStub) findViewById(R.id.music_controls);
        if (controlsStub != null) {
            controlsStub.setLayoutResource(R.layout.music_controls);
            // With NO_ID the stub does not override the inflated root's id, so it keeps the one
            // from its own layout.
            controlsStub.setInflatedId(View.NO_ID);
            View controlsView = controlsStub.inflate();
            // If inflation gives nothing the stub is hidden, and the null checks on each button
            // below keep the rest of onCreate going.
            if (controlsView == null) {
                controlsStub.setVisibility(View.GONE);
            }
        }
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // The recycler view is used without a null check here and in several later methods, so the
        // audio_main layout must contain R.id.recycler.
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        if (fallbackId == -1) {
            fallbackId = AudioUtils.getStationId(this);
        }

        // Restores the dialog and title state. forceRefresh becomes true when the info dialog was
        // showing or a lookup was pending; it later lowers the maximum playlist age passed to the
        // manager to 0.
        if (savedInstanceState != null) {
            boolean showInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            forceRefresh = showInfo;
            showingTrackInfo = showInfo;
            String html = savedInstanceState.getString("LastBad7Html");
            lastHtml = html;
            AudioItem item = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            pendingTrackItem = item;
            if (item != null) {
                forceRefresh = true;
            }
            String title = savedInstanceState.getString("TrackInfoTitle");
            trackInfoTitle = title;
            String album = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoAlbum = album;
            String artist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoArtist = artist;
            String year = savedInstanceState.getString("TrackInfoYear");
            trackInfoYear = year;
            String shoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoShoutcast = shoutcast;
            String description = savedInstanceState.getString("TrackInfoDescription");
            trackInfoDescription = description;
            int scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            trackInfoScrollY = scrollY;
            String statusText = savedInstanceState.getString("StatusText");
            this.statusText = statusText;
            // A saved title is shown at once, before the service connects and
            // refreshPlayerControls decides whether to replace it.
            if (statusText != null) {
                setTrackTitle(this.statusText);
            }
            boolean startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            startProgressWhenReady = startProgress;
            boolean refresh = savedInstanceState.getBoolean("NeedRefreshAction");
            needRefreshAction = refresh;
            boolean expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            playlistExpandable = expandable;
        }

        Intent intent = getIntent();
        // AutoPlayTrack is read only on a fresh start, so a rotation does not start the same track
        // again.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }

        playFromStart = false;
        // While the manager is already loading or expanding, no new request is sent; its result
        // reaches PlaylistManagerReceiver once onStart registers it. On a fresh start the
        // expandable flags are worked out here, and a running expansion shows the spinner.
        if (Audioplayer_1582184197_727fc1d2a4_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                boolean hasTypes = Playlist.isExpandable(this, R.array.Audioplayer_1582184197_727fc1d2a4_track_types, R.array.Audioplayer_1582184197_727fc1d2a4_track_files);
                playlistExpandable = hasTypes;
                needRefreshAction = hasTypes;
            }
            boolean expanding = Audioplayer_1582184197_727fc1d2a4_PlaylistManager.isExpanding(this);
            if (expanding) {
                showRefreshAction();
            }
        } else {
            // With the manager idle, an expandable list is loaded from its saved JSON file through
            // the manager, while any other list is built from the array resources in this thread.
            boolean hasTypes = Playlist.isExpandable(this, R.array.Audioplayer_1582184197_727fc1d2a4_track_types, R.array.Audioplayer_1582184197_727fc1d2a4_track_files);
            playlistExpandable = hasTypes;
            if (hasTypes) {
                needRefreshAction = true;
                // The maximum age is 86400000 ms (24 × 60 × 60 × 1000, one day) in the normal
                // case, and 0 when the info dialog was showing or a lookup was pending.
                long age = 0;
                if (!showingTrackInfo && !forceRefresh) {
                    age = 86400000;
                }
                loadPlaylistWithMaxAge(age);
            } else {
                // Direct build: tracks come from the files, titles, descriptions and types arrays
                // under the playlist_4 asset folder, with the saved shuffle and repeat modes, and
                // the adapter is attached at once instead of waiting for a broadcast.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = "Audioplayer_1582184197_727fc1d2a4/playlist_4";
                Playlist.PlaylistBuilder trackBuilder = builder.addTracks(this, R.array.Audioplayer_1582184197_727fc1d2a4_track_files, R.array.Audioplayer_1582184197_727fc1d2a4_track_titles, R.array.Audioplayer_1582184197_727fc1d2a4_track_descriptions, R.array.Audioplayer_1582184197_727fc1d2a4_track_types);
                trackBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                trackBuilder.shuffleMode = getShuffleMode();
                trackBuilder.repeatMode = getRepeatMode();
                // The id is the activity's class name, the same id expandPlaylist gives its
                // playlist.
                trackBuilder.id = getClass().getName();
                Playlist playlist = trackBuilder.build();
                this.playlist = playlist;
                setupPlaylistAdapter();
            }
        }
        // The volume keys adjust media volume on this screen.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
        // The display comes from WindowManager, and its rotation is kept in the rotation field.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            rotation = display.getRotation();
        }
        // -1 asks applyToolbarColors to take the colours from the toolbar theme.
        applyToolbarColors(-1);
    }

    /**
     * A color of -1 means: take the text colour of the toolbar theme if one is set, otherwise keep
     * toolbarColor. Any other value is used as is. Because -1 is also opaque white (0xFFFFFFFF), a
     * white control colour from the swatch is treated as the theme request.
     */
    private void applyToolbarColors(int color) {
        if (color == -1) {
            boolean custom = false;
            int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (toolbarTheme != 0) {
                custom = true;
            }
            if (custom) {
                toolbarColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
            }
        } else {
            toolbarColor = color;
        }

        // With no toolbar theme the accent equals toolbarColor, so shuffle and repeat are tinted
        // like the other controls; with a theme it is the theme's inactive variant of
        // toolbarColor.
        accentColor = toolbarColor;
        boolean custom2 = false;
        int toolbarTheme2 = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (toolbarTheme2 != 0) {
            custom2 = true;
        }

        if (custom2) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme2), toolbarColor);
        }
        // SRC_IN keeps the icon's shape and replaces its colour, so every button is drawn in the
        // single tint colour.
        ImageView playButton = (ImageView) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseButton = (ImageView) findViewById(R.id.pause);
        if (pauseButton != null) {
            pauseButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitleView = (TextView) findViewById(R.id.track_title);
        if (trackTitleView != null) {
            trackTitleView.setTextColor(toolbarColor);
        }
        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(toolbarColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
        }
        // The indicators start in the accent tint; updateShuffleButton and updateRepeatButton
        // switch them to toolbarColor when a mode is active.
        ImageView shuffleIndicator = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            shuffleIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(toolbarColor);
        }
    }

    /**
     * A background of -1 leaves the controls bar colour unchanged; the control colour is always
     * passed on, so -1 there falls back to the theme in applyToolbarColors.
     */
    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int controlColor) {
        if (backgroundColor != -1) {
            toolbarSwatchColor = backgroundColor;
            LinearLayout controlsLayout = (LinearLayout) findViewById(R.id.music_controls);
            if (controlsLayout != null) {
                controlsLayout.setBackgroundColor(toolbarSwatchColor);
            }
        }
        applyToolbarColors(controlColor);
    }

    /**
     * Always returns "audio_event": "Audio" lower-cased is "audio", then "_event" is appended.
     */
    private static String buildAnalyticsEventName() {
        String eventName = ("Audio").toLowerCase();
        eventName += "_event";
        return eventName;
    }

    /**
     * The body is empty and super is not called, so the base class's handling of this hook does
     * not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
        // Do nothing
    }

    /**
     * Each start rereads the player type, binds the audio service with a START action and player
     * type 0 unless a bind is done or pending, binds the cache service, and registers the
     * receivers. The null checks on the receiver fields prevent a second registration.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent startIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running.
            bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);

        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            // The DEFAULT category matches only broadcasts that carry it or no category at all, as
            // LocalBroadcastManager applies the same IntentFilter matching.
            intentFilter.addCategory("android.intent.category.DEFAULT");
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory("android.intent.category.DEFAULT");
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory("android.intent.category.DEFAULT");
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistFilter);
            }
        }

        // Until the service connects, this shows the stopped state: disabled bar, 0:00 and the
        // no_track title.
        refreshPlayerControls();
    }

    /**
     * On return from the stopped state an expandable list asks the manager for its status:
     * EXPANDED expands again, SAVED reloads with a one-day maximum age, and any other status
     * leaves the list as it is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audioplayer_1582184197_727fc1d2a4_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistWithMaxAge(DateUtils.DAY_IN_MILLIS);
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

    /**
     * The scroll position and playback cursor are written on every pause, so restoreListPosition
     * finds them after any recreation.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListPosition();
        retainingInstance = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * The playlist is saved first, and only when the manager is neither saving nor expanding, so a
     * running expansion is not overlapped by a second write. Then the cache task stops, both
     * services are unbound, all three receivers are unregistered and the view references are
     * dropped.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (playlistExpandable && !Audioplayer_1582184197_727fc1d2a4_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistToService();
        }
        if (cacheUpdateTask != null) {
            cacheUpdateTask.cancel(true);
            cacheUpdateTask = null;
        }
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheServiceBound) {
            unbindService(audioCacheServiceConnection);
            cacheServiceBound = false;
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
        // Dropping these makes setTrackTitle and refreshPlayerControls look the views up again
        // after the next start; a null trackTitleView also makes the title be taken from the
        // service again.
        trackTitleView = null;
        seekBar = null;
        // The spinner goes away and the pending spinner request is cleared, because the manager's
        // broadcast can no longer reach this activity.
        hideRefreshAction();
    }

    /**
     * The pending metadata task is cancelled before super.onDestroy, so its callback does not post
     * dialog work for a finished activity.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the instance is being retained across a configuration change; the superclass
     * value is passed through unchanged.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Keys mirror those read in onCreate. The scroll offset is taken from the live dialog view
     * only while the info dialog is showing; otherwise the key is absent and onCreate reads its
     * default of 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (pendingTrackItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        }
        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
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

    /**
     * Builds an empty playlist with the same folder, modes and id as the direct build, hands it to
     * the manager through its static loaded-playlist slot, and sends EXPAND with the resource ids
     * of the four arrays. The manager fills it, saves it because of SAVE_AFTER_EXPANDING, and
     * reports back with PLAYLIST_EXPANDED, which hides the spinner shown here.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1582184197_727fc1d2a4_PlaylistManager.class);
        Playlist playlist = null;
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184197_727fc1d2a4/playlist_4";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        playlist = builder.build();
        Audioplayer_1582184197_727fc1d2a4_PlaylistManager.setLoadedPlaylist(playlist);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1582184197_727fc1d2a4_track_files);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1582184197_727fc1d2a4_track_titles);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1582184197_727fc1d2a4_track_descriptions);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1582184197_727fc1d2a4_track_types);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
                "Audioplayer_1582184197_727fc1d2a4_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                true);
        startService(intent);
        showRefreshAction();
    }

    /**
     * Creates the adapter once and afterwards only swaps its playlist, so the view keeps its
     * adapter across reloads. It then restores the scroll position, starts a cache sync for the
     * new rows and handles a pending auto-play.
     */
    private void setupPlaylistAdapter() {
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter == null) {
                adapter = new PlaylistAdapter(this,
                        (PlaylistAdapter.ItemClickListener) this,
                        (PlaylistAdapter.ContextMenuListener) this, playlist,
                        R.layout.audio_list_row_audioplayer_1582184197_727fc1d2a4);
                recyclerView.setAdapter(adapter);
            } else {
                PlaylistAdapter contentAdapter = (PlaylistAdapter) adapter;
                if (contentAdapter != null) {
                    contentAdapter.setPlaylist(playlist);
                }
            }

            restoreListPosition();
            // The cache states follow the new list.
            startCacheSync();
            boolean isCurrentAudioList = false;
            int newTrackIndex = -1;
            // Without a service nothing here is consumed, so autoPlayTrack and playFromStart wait
            // for onServiceConnected.
            if (playlist != null && audioService != null) {
                // A pending AutoPlayTrack plays only if the service is stopped, or paused on
                // another playlist; a service playing, or paused on this same list, is not
                // interrupted. Either way the request is used up. Example: with the service
                // playing this list and autoPlayTrack 2, nothing is sent and autoPlayTrack becomes
                // -1.
                if (autoPlayTrack >= 0) {
                    isCurrentAudioList = playlist.matches(audioService.getPlaylist());
                    newTrackIndex = autoPlayTrack;
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentAudioList)) {
                        playTrackAt(newTrackIndex);
                    }
                    autoPlayTrack = -1;
                } else {
                    // With no auto-play and no play-from-start request there is nothing to do.
                    if (!playFromStart) {
                        return;
                    }
                    isCurrentAudioList = playlist.matches(audioService.getPlaylist());
                    newTrackIndex = 0;
                    if (audioService.isStopped() || (audioService.isPaused() && !isCurrentAudioList)) {
                        playTrackAt(newTrackIndex);
                    }
                }
                playFromStart = false;
            }
        }
    }

    /**
     * A negative index, such as a tap on a row with no adapter position, is ignored.
     */
    @Override
    public final void onItemClick(int trackIndex) {
        if (trackIndex < 0) {
            return;
        }

        playTrackAt(trackIndex);
        buildAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the playlist cursor, then plays only if the adapter has an item at that index and a
     * service is present. It hands the playlist to the service and sends its play action with the
     * index. If the service is not bound yet, it binds with the same intent and returns, and the
     * controls refresh on connect.
     */
    private void playTrackAt(int trackIndex) {
        int newTrackIndex = trackIndex;
        if (playlist != null) {
            playlist.setCurrentIndex(newTrackIndex);
        }
        // The item is read through the adapter, so the index must be valid in the adapter's list,
        // which setupPlaylistAdapter keeps pointed at the same playlist.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem trackItem = adapter != null ? (AudioItem) adapter.getItem(newTrackIndex) : null;
        if (trackItem != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setPlayOnLoad(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, (Class<?>) audioService.getClass());
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", newTrackIndex);
            startService(intent);
            // Clearing the view reference makes refreshPlayerControls take the new track's title
            // from the service.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            refreshPlayerControls();
        }
    }

    /**
     * Shuffle and repeat modes live in this private preferences file under PLAYLIST_MODE and
     * REPEAT_MODE, so they outlast the activity.
     */
    private SharedPreferences getPlaylistPreferences() {
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the playlist and the indicator, then stores it with commit,
     * which writes before returning. A toast appears only for a non-empty message, so menu choices
     * (message null) stay silent while the indicator button announces the new mode.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatButton(mode);
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            SharedPreferences.Editor editor = playlistPreferences.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Sets the mode on both lists. Switching to SHUFFLE reshuffles the activity's list, and
     * reshuffles the service's list only when hasSameOrder does not report it in the same order as
     * the activity's list.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String message) {
        Playlist servicePlaylist = null;
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                boolean equalsPlaylist = false;
                if (playlist != null) {
                    equalsPlaylist = servicePlaylist.hasSameOrder(playlist);
                }
                if (!equalsPlaylist) {
                    servicePlaylist.shuffle();
                }
            }
        }
        updateShuffleButton(mode);
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            SharedPreferences.Editor editor = playlistPreferences.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The saved preference comes first. loadSavedRepeatMode returns OFF when nothing is stored, so
     * the playlist, service and OFF fallbacks apply only if the preferences object is null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadSavedRepeatMode();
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
     * Same order as getRepeatMode: preference, playlist, service, then SEQUENTIAL, and the
     * preference wins whenever the preferences object exists.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadSavedShuffleMode();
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

    /**
     * Modes are stored with name() and read with valueOf, so a stored string that is not a
     * RepeatMode constant makes valueOf throw IllegalArgumentException.
     */
    private Playlist.RepeatMode loadSavedRepeatMode() {
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            String repeatModeString = playlistPreferences.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(repeatModeString);
        }
        return null;
    }

    /**
     * Same round trip as the repeat mode, with SEQUENTIAL as the default when the key is absent.
     */
    private Playlist.ShuffleMode loadSavedShuffleMode() {
        SharedPreferences playlistPreferences = getPlaylistPreferences();
        if (playlistPreferences != null) {
            String shuffleModeString = playlistPreferences.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(shuffleModeString);
        }
        return null;
    }

    /**
     * getPreferences(0) is the activity's own private preferences file; the list scrolls to the
     * stored first row, 0 when none was saved.
     */
    private void restoreListPosition() {
        SharedPreferences preferences = getPreferences(0);
        if (preferences != null) {
            int listIndex = preferences.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(listIndex);
            }
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's playback state and current index.
     * findFirstCompletelyVisibleItemPosition returns -1 when no row is fully visible, such as an
     * empty list or one taller than the screen, and that is stored as 0.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstCompletelyVisibleItemPosition == -1) {
                firstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences preferences = getPreferences(0);
            if (preferences != null) {
                SharedPreferences.Editor edit = preferences.edit();
                if (edit != null) {
                    edit.putInt("listIndex", firstCompletelyVisibleItemPosition);
                    if (playlist != null) {
                        edit.putString("playerState", playlist.playbackState.name());
                        edit.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    edit.commit();
                }
            }
        }
    }

    /**
     * The share item is forced into the action bar or removed. The refresh item is kept only for
     * expandable lists, and its reference is kept so showRefreshAction can put a spinner on it; a
     * spinner requested before the menu existed starts here.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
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
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the radio entries to match the current modes. Any shuffle mode other than SEQUENTIAL
     * checks the on entry, and an unknown repeat mode checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        SubMenu shuffleSubMenu;
        MenuItem shuffleMenuItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenuItem != null && (shuffleSubMenu = shuffleMenuItem.getSubMenu()) != null) {
            Playlist.ShuffleMode shuffleMode = getShuffleMode();
            int selectedShuffleMode = R.id.shuffle_mode_on;
            if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                selectedShuffleMode = R.id.shuffle_mode_off;
            }
            MenuItem selectedShuffleModeMenuItem = shuffleSubMenu.findItem(selectedShuffleMode);
            if (selectedShuffleModeMenuItem != null) {
                selectedShuffleModeMenuItem.setChecked(true);
            }
        }
        MenuItem repeatModeMenuItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenuItem != null) {
            SubMenu repeatModeSubMenu = repeatModeMenuItem.getSubMenu();
            if (repeatModeSubMenu != null) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedRepeatMode = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case OFF:
                        selectedRepeatMode = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        selectedRepeatMode = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        selectedRepeatMode = R.id.repeat_mode_all;
                        break;
                    default:
                        selectedRepeatMode = R.id.repeat_mode_off;
                        break;
                }
                MenuItem selectedRepeatModeMenuItem = repeatModeSubMenu.findItem(selectedRepeatMode);
                if (selectedRepeatModeMenuItem != null) {
                    selectedRepeatModeMenuItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Items that set result true are handled here; the others, including both shuffle items after
     * their mode is applied, also go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.goto_current_track: {
                // This item always shows the no_current_track toast.
                Toast noTrackToast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                noTrackToast.show();
                result = true;
                break;
            }
            case R.id.refresh: {
                // The scroll position is saved before expanding, so restoreListPosition in
                // setupPlaylistAdapter brings the list back to it when the expanded list arrives.
                saveListPosition();
                expandPlaylist();
                buildAnalyticsEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            }
            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            }
            case R.id.share: {
                String nowPlayingString = "";
                // Share text comes from the service when it holds a track, skipping the no_track
                // placeholder and adding the URI for remote items; otherwise it comes from the
                // playlist's current item; and if both give nothing, from the station name.
                if (audioService != null && audioService.hasTrack()) {
                    String trackTitle = audioService.getNowPlayingText();
                    if (trackTitle != null && trackTitle.length() > 0) {
                        String app = getString(R.string.no_track);
                        if (!trackTitle.equals(app)) {
                            nowPlayingString = getString(R.string.listening_to, new Object[]{trackTitle});
                        }
                    }
                    AudioItem currentTrack = audioService.getCurrentItem();
                    if (currentTrack != null && currentTrack.isRemote()) {
                        if (nowPlayingString.length() > 0) {
                            nowPlayingString = nowPlayingString + " ";
                        }
                        nowPlayingString = nowPlayingString + currentTrack.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    nowPlayingString = getNowPlayingText(playlist.getCurrentItem());
                }
                if (nowPlayingString.length() == 0) {
                    nowPlayingString = getString(R.string.listening_to, new Object[]{AudioUtils.getStationName(this, fallbackId)});
                }
                Intent shareIntent = new Intent("android.intent.action.SEND");
                shareIntent.setType("text/plain");
                shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingString);
                startActivity(shareIntent);
                result = true;
                break;
            }
            case R.id.shuffle_mode_off: {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            }
            case R.id.shuffle_mode_on: {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            }
            case R.id.stop: {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this,
                            (Class<?>) audioService.getClass()));
                }
                result = true;
                break;
            }
            default:
                break;
        }

        if (!result) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * True only when both the service and the playlist exist and the playlist matches the
     * service's. Receivers and controls use it so that another playlist playing in the service
     * does not drive this screen.
     */
    private boolean isPlayingThisPlaylist() {
        boolean result = false;
        if (audioService != null) {
            boolean playlistExists = playlist != null;
            if (playlistExists) {
                Playlist servicePlaylist = audioService.getPlaylist();
                result = playlist.matches(servicePlaylist);
            }
        }
        return result;
    }

    /**
     * The group id of each entry encodes its action and the item id carries the track index, which
     * onContextItemSelected reads back with getItemId. An invalid index adds no entries at all,
     * and the ringtone entry also needs telephony.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int trackIndex) {
        if (playlist != null) {
            if (playlist.isValidIndex(trackIndex)) {
                AudioItem selectedItem = playlist.getItem(trackIndex);
                if (selectedItem != null) {
                    contextMenu.setHeaderTitle(selectedItem.title);
                    contextMenu.add(6, trackIndex, 0, R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                if (ringtoneEnabled && hasTelephony()) {
                    contextMenu.add(1, trackIndex, 0, R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    contextMenu.add(2, trackIndex, 0, R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    contextMenu.add(3, trackIndex, 0, R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    contextMenu.add(4, trackIndex, 0, R.string.audio_context_menu_share);
                }

                // The cache actions are offered for items that can be downloaded.
                if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                    contextMenu.add(11, trackIndex, 0, R.string.audio_context_menu_download_and_play);
                    contextMenu.add(12, trackIndex, 0, R.string.audio_context_menu_download);
                    contextMenu.add(13, trackIndex, 0, R.string.audio_context_menu_cancel_download);
                    contextMenu.add(14, trackIndex, 0, R.string.audio_context_menu_play_downloaded);
                    contextMenu.add(15, trackIndex, 0, R.string.audio_context_menu_play_cached);
                    contextMenu.add(16, trackIndex, 0, R.string.audio_context_menu_pause);
                    contextMenu.add(17, trackIndex, 0, R.string.audio_context_menu_stop);
                    contextMenu.add(18, trackIndex, 0, R.string.audio_context_menu_stop_and_reset);
                    contextMenu.add(19, trackIndex, 0, R.string.audio_context_menu_delete_cached);
                }
            }
        }
    }

    /**
     * Dispatches on group id: 1 to 3 set ringtone, notification or alarm sounds, 4 shares, 6 opens
     * track info, and 11 to 19 are cache and playback actions. Each handled group returns true
     * even when its checks let nothing happen.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem) {
        int menuPosition = menuItem.getItemId();
        if (menuPosition == -1) {
            return super.onContextItemSelected(menuItem);
        }
        boolean result = false;
        Intent shareIntent = null;
        switch (menuItem.getGroupId()) {
            case 1:
                // System settings write access is checked first. Without it a dialog leads to the
                // system settings screen, and onActivityResult (request 50) resumes the action;
                // the storage permission step follows in startPermissionedAction.
                if (ringtoneEnabled) {
                    if (canWriteSystemSettings()) {
                        startPermissionedAction(1, menuPosition);
                    } else {
                        requestWriteSettingsAndRun(1, menuPosition);
                    }
                }
                result = true;
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSystemSettings()) {
                        startPermissionedAction(2, menuPosition);
                    } else {
                        requestWriteSettingsAndRun(2, menuPosition);
                    }
                }
                result = true;
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSystemSettings()) {
                        startPermissionedAction(3, menuPosition);
                    } else {
                        requestWriteSettingsAndRun(3, menuPosition);
                    }
                }
                result = true;
                break;
            case 4:
                if (shareEnabled) {
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(menuPosition);
                        if (audioItem != null) {
                            String nowPlayingString = getNowPlayingText(audioItem);
                            if (nowPlayingString.length() == 0) {
                                nowPlayingString = getString(R.string.listening_to, new Object[]{AudioUtils.getStationName(this, fallbackId)});
                            }
                            shareIntent = new Intent("android.intent.action.SEND");
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra("android.intent.extra.TEXT", nowPlayingString);
                        } else {
                            Toast errorToast = Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                            errorToast.show();
                        }
                    } else {
                        Toast errorToast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                        errorToast.show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                result = true;
                break;
            case 6:
                if (playlist != null) {
                    AudioItem titleItem = playlist.getItem(menuPosition);
                    if (titleItem != null) {
                        pendingTrackItem = titleItem;
                        // Shows the progress dialog; onPrepareDialog for id 3 picks up
                        // pendingTrackItem and starts the matching fetch.
                        showDialog(3);
                    }
                }
                result = true;
                break;
            // Download and play: wraps a PLAY intent for the track as a PendingIntent carrying the
            // playlist id, the manager's action prefix, the title and a nested PendingIntent that
            // loads the saved playlist JSON, so playback can start with the list restored once the
            // download ends. Each PendingIntent gets a fresh request code from IdGenerator, since
            // PendingIntents that differ only in extras would otherwise be treated as one.
            case 11:
                if (playlist != null) {
                    AudioItem streamItem = playlist.getItem(menuPosition);
                    if (streamItem != null && streamItem.isDownloadable() && !streamItem.type.isLiveStream()) {
                        int playRequestCode = IdGenerator.nextId();
                        Playlist currentPlaylist = playlist;
                        String streamTitle = streamItem.title;
                        Intent playIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY",
                                null, this, AudioService.class);
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", menuPosition);
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID",
                                    currentPlaylist.id);
                        }
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                                Audioplayer_1582184197_727fc1d2a4_PlaylistManager.getActionPrefix());
                        if (streamTitle != null && !streamTitle.isEmpty()) {
                            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", streamTitle);
                        }
                        Intent loadIntent = Audioplayer_1582184197_727fc1d2a4_PlaylistManager.createLoadIntent(this,
                                "Audioplayer_1582184197_727fc1d2a4_playlist.json");
                        playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, playRequestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            // A bound cache service gets the request directly; otherwise a
                            // DOWNLOAD intent with AUTOPLAY true starts the cache service with the
                            // same play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(streamItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD",
                                        null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                        streamItem.uri);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT",
                                        playPendingIntent);
                                startService(downloadIntent);
                            }
                            buildAnalyticsEventName();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                result = true;
                break;
            // Download only: the same two routes as above, with AUTOPLAY false and no play intent.
            case 12:
                if (playlist != null) {
                    AudioItem downloadItem = playlist.getItem(menuPosition);
                    if (downloadItem != null && downloadItem.isDownloadable() && !downloadItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(downloadItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                    downloadItem.uri);
                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                            startService(downloadIntent);
                        }
                    }
                }
                result = true;
                break;
            case 13:
                // Cancelling requires the bound cache service; there is no intent fallback.
                if (playlist != null && audioCacheService != null) {
                    AudioItem lockItem = playlist.getItem(menuPosition);
                    if (lockItem != null) {
                        audioCacheService.cancelDownload(lockItem.uri);
                    }
                }
                result = true;
                break;
            // Both play choices go through playTrackAt.
            case 14:
            case 15:
                playTrackAt(menuPosition);
                buildAnalyticsEventName();
                getActivityTitleForAnalytics();
                result = true;
                break;
            // Pause and stop act only when the service is playing this playlist and the chosen row
            // is its current track; for any other row the choice is ignored.
            case 16:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition)) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    startService(new Intent(audioService.getPauseAction(), null, this, (Class<?>) audioService.getClass()));
                }
                result = true;
                break;
            case 17:
                if (audioService != null && playlist != null
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition)) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    startService(new Intent(audioService.getStopAction(), null, this, (Class<?>) audioService.getClass()));
                }
                result = true;
                break;
            // Reset: for the current track of the service's playlist, the service seeks to 0 and
            // the cached size is zeroed if the cache service is bound; for other rows only the
            // size is zeroed, which needs the cache service. The rows are redrawn when anything
            // changed.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean cacheChanged = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(menuPosition), 0);
                        }
                        cacheChanged = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(menuPosition), 0);
                        cacheChanged = true;
                    }
                    if (cacheChanged) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                result = true;
                break;
            // Delete goes to the bound cache service, or to a DELETE intent that starts the
            // service when it is not bound.
            case 19:
                if (playlist != null) {
                    AudioItem deleteItem = playlist.getItem(menuPosition);
                    if (deleteItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(deleteItem.uri);
                        } else {
                            Intent deleteIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                    deleteItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                result = true;
                break;
            default:
                return super.onContextItemSelected(menuItem);
        }
        return result;
    }

    /**
     * Remembers the request so it survives the permission dialogs. Without external storage write
     * permission it shows the rationale dialog or asks directly, and the grant resumes in
     * onRequestPermissionsResult. With permission granted, codes 1, 2 and 3 map to the ringtone,
     * notification and alarm types and the pending state is cleared.
     */
    private void startPermissionedAction(int requestCode, int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        boolean hasWriteStoragePermission = ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
        if (!hasWriteStoragePermission) {
            boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
            if (showRationale) {
                String fileSavePermissionRequest = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int buttonClicked) {
                        switch (buttonClicked) {
                            case DialogInterface.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                            case DialogInterface.BUTTON_POSITIVE: {
                                // The request code reused here is the one stored on entry, so
                                // onRequestPermissionsResult can map it back to a ringtone type.
                                ActivityCompat.requestPermissions(Audioplayer_1582184197_727fc1d2a4.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, pendingRequestCode);
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingTrackIndex = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener listener2 = new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                    }
                };
                showPermissionDialog(fileSavePermissionRequest, listener, listener2);
                return;
            }
            String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return;
        }
        switch (requestCode) {
            case 1:
                setAudioAs(trackIndex, RingtoneManager.TYPE_RINGTONE);
                break;
            case 2:
                setAudioAs(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                break;
            case 3:
                setAudioAs(trackIndex, RingtoneManager.TYPE_ALARM);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * One listener serves both buttons and tells them apart by the button constant; cancelling by
     * the back key goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setNegativeButton(android.R.string.cancel, listener);
        builder.setOnCancelListener(cancelListener);
        builder.create().show();
    }

    /**
     * The permission callback carries no track index, so the index stored by
     * startPermissionedAction is used. The pending state is cleared after every outcome, including
     * requests this method passes to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults array is possible when the request is interrupted, so the
                // length is checked first.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAudioAs(pendingTrackIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRequestCode = -1;
        pendingTrackIndex = -1;
    }

    /**
     * The positive button opens the system screen that grants this app's package settings write
     * access, with request code 50. A negative button or a cancel drops the pending action.
     */
    private void requestWriteSettingsAndRun(final int requestCode, final int trackIndex) {
        pendingRequestCode = requestCode;
        pendingTrackIndex = trackIndex;
        String writeSettingsPermissionRequest = getString(R.string.write_settings_permission_request);
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialogInterface, int buttonClicked) {
                switch (buttonClicked) {
                    case DialogInterface.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                    case DialogInterface.BUTTON_POSITIVE: {
                        final Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        startActivityForResult(intent, 50);
                        return;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingTrackIndex = -1;
                        return;
                    }
                }
            }
        };
        final DialogInterface.OnCancelListener listener2 = new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialogInterface) {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        };
        showPermissionDialog(writeSettingsPermissionRequest, listener, listener2);
    }

    /**
     * Before API 23 the permission is granted at install time, so the check is skipped and the
     * result is true.
     */
    private boolean canWriteSystemSettings() {
        boolean result = true;
        if (Build.VERSION.SDK_INT >= 23) {
            result = Settings.System.canWrite(this);
        }
        return result;
    }

    /**
     * Shows a finished lookup. The pending state is cleared at once, and the UI work is posted to
     * the handler because the metadata callback may come from another thread. Example: item title
     * "Radio" and song title "Tune" give "Radio", two line separators, then "Tune".
     */
    private void startTrackInfoLookup(final AudioItem item, final TrackMetadata metadata) {
        pendingTask = null;
        pendingTrackItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public final void run() {
                    removeDialog(3);
                    // The check compares by reference with TrackMetadata.empty(). Both null and
                    // that empty value fall to the plain title with no status lines.
                    if (metadata != null && metadata != TrackMetadata.empty()) {
                        String separator = System.getProperty("line.separator");
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle = item.title + separator + separator + metadata.getSongTitle();
                        } else {
                            trackInfoTitle = item.title;
                        }
                        // The status block is five lines: online or offline from streamStatus,
                        // current and unique listeners, peak, maximum and bitrate, joined with the
                        // platform line separator.
                        String connected = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline);
                        String statusString = connected + separator
                                + getString(R.string.metadata_current_listeners, new Object[]{metadata.currentListeners, metadata.uniqueListeners});
                        statusString = statusString + separator
                                + getString(R.string.metadata_peak_listeners, new Object[]{metadata.peakListeners});
                        statusString = statusString + separator
                                + getString(R.string.metadata_max_listeners, new Object[]{metadata.maxListeners});
                        statusString = statusString + separator
                                + getString(R.string.metadata_bitrate, new Object[]{metadata.bitrate});
                        trackInfoShoutcast = statusString;
                    } else {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A live stream with no metadata records its URI in lastHtml, so the next
                    // lookup of the same stream skips the network and shows the plain dialog.
                    if (item.type.isLiveStream() && (metadata == null || metadata == TrackMetadata.empty())
                            && isNewTrackInfo(item.uri)) {
                        lastHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * True only for a non-null URI that differs from lastHtml. Example: after a stream at URI U
     * came back empty, isNewTrackInfo(U) is false while any other URI gives true.
     */
    private boolean isNewTrackInfo(String uri) {
        boolean result = false;
        if (uri != null && !uri.equals(lastHtml)) {
            result = true;
        }
        return result;
    }

    /**
     * Managed dialogs: id 2 is the track info dialog and id 3 the progress dialog. The activity
     * creates each once, calls onPrepareDialog on every show and re-shows them after recreation,
     * which is why pendingTrackItem is saved and the fetch starts in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog dialog;
        switch (dialogId) {
            case 2: {
                // trackInfoView is replaced each time dialog 2 is created, and onSaveInstanceState
                // reads the scroll offset from it.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder builder = (new android.support.v7.app.AlertDialog.Builder(this))
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public final void onClick(DialogInterface dialog, int which) {
                                // Closing the dialog clears the flag, so a later recreation does
                                // not bring it back.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public final void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        });
                dialog = builder.create();
                break;
            }
            case 3: {
                ProgressDialog pd1 = new ProgressDialog(this);
                dialog = pd1;
                pd1.setMessage(getString(R.string.getting_track_info));
                pd1.setIndeterminate(true);
                // Cancelling the progress dialog stops a running task and removes the dialog, so
                // the next showDialog(3) creates a fresh one.
                pd1.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialogInterface) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingTrackItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                dialog = super.onCreateDialog(dialogId);
                break;
            }
        }
        return dialog;
    }

    /**
     * Dialog 3 picks a fetch by item kind: a live stream not yet seen uses MetadataFetchTask, a
     * seen one is shown at once with empty metadata, an asset uses AssetFetchTask on its file
     * descriptor, and anything else uses RemoteInfoTask. Dialog 2 fills its sections from the
     * trackInfo fields.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        if (dialogId != 2) {
            if (dialogId == 3) {
                final AudioItem item = pendingTrackItem;
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        if (isNewTrackInfo(item.uri)) {
                            pendingTrackItem = item;
                            MetadataFetchTask metadataFetchTask = new MetadataFetchTask(new MetadataFetchTask.Listener() {
                                @Override
                                public void onMetadataFetched(TrackMetadata metadata) {
                                    startTrackInfoLookup(item, metadata);
                                }
                            });
                            pendingTask = metadataFetchTask;
                            metadataFetchTask.execute(new String[]{item.uri});
                            return;
                        }
                        startTrackInfoLookup(item, TrackMetadata.empty());
                        return;
                    }
                    pendingTrackItem = item;
                    MetadataFetchTask.Listener trackInfoListener = new MetadataFetchTask.Listener() {
                        @Override
                        public void onMetadataFetched(TrackMetadata metadata) {
                            // The tag values are read in the callback and copied to the fields
                            // only inside the posted runnable, on the handler's thread.
                            final String title = metadata.title, album = metadata.album, artist = metadata.artist, year = metadata.year;
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        removeDialog(3);
                                        // An empty or null tag title falls back to the item's own
                                        // title.
                                        trackInfoTitle = title != null && title.length() > 0 ? title : item.title;
                                        trackInfoAlbum = album;
                                        trackInfoArtist = artist;
                                        trackInfoYear = year;
                                        trackInfoShoutcast = "";
                                        trackInfoDescription = item.description;
                                        trackInfoScrollY = 0;
                                        showingTrackInfo = true;
                                        showDialog(2);
                                    }
                                });
                            }
                        }
                    };
                    // Asset paths are the playlist folder joined with the item URI, for example
                    // folder "f" and URI "a.mp3" give "f/a.mp3"; an empty or null folder leaves
                    // the URI bare.
                    if (item.isAsset()) {
                        AssetFetchTask assetFetchTask = new AssetFetchTask(trackInfoListener);
                        pendingTask = assetFetchTask;
                        try {
                            String uri = item.uri;
                            // After a recreation an expandable list may not be back yet, and
                            // the name stays bare.
                            String folder = (playlist != null ? playlist.folder : null);
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            assetFetchTask.execute(new AssetFileDescriptor[]{getAssets().openFd(path)});
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            pendingTask = null;
                            pendingTrackItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public final void run() {
                                        startTrackInfoLookup(item, null);
                                    }
                                });
                            }
                            return;
                        }
                    }
                    RemoteInfoTask remoteInfoTask = new RemoteInfoTask(trackInfoListener);
                    pendingTask = remoteInfoTask;
                    remoteInfoTask.execute(new String[]{item.uri});
                    return;
                }
                // With no pending item, as when the dialog is restored after its item was already
                // used, the progress dialog is removed by a posted runnable.
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public final void run() {
                            removeDialog(3);
                        }
                    });
                }
            }
        } else if (showingTrackInfo && trackInfoView != null) {
            // Each section's heading, divider and text are shown or hidden as gone together,
            // depending on whether the field has text.
            TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
            // An empty or null title shows the track_has_no_title text instead of a blank line.
            if (titleText != null) {
                if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
                    titleText.setText(getString(R.string.track_has_no_title));
                } else {
                    titleText.setText(trackInfoTitle);
                }
            }
            View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
            View artistLine = trackInfoView.findViewById(R.id.artist_line);
            TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
            if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.VISIBLE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.VISIBLE);
                }
                if (artistText != null) {
                    artistText.setText(trackInfoArtist);
                    artistText.setVisibility(View.VISIBLE);
                }
            } else {
                if (artistHeading != null) {
                    artistHeading.setVisibility(View.GONE);
                }
                if (artistLine != null) {
                    artistLine.setVisibility(View.GONE);
                }
                if (artistText != null) {
                    artistText.setVisibility(View.GONE);
                }
            }
            View albumHeading = trackInfoView.findViewById(R.id.album_heading);
            View albumLine = trackInfoView.findViewById(R.id.album_line);
            TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
            if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.VISIBLE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.VISIBLE);
                }
                if (albumText != null) {
                    albumText.setText(trackInfoAlbum);
                    albumText.setVisibility(View.VISIBLE);
                }
            } else {
                if (albumHeading != null) {
                    albumHeading.setVisibility(View.GONE);
                }
                if (albumLine != null) {
                    albumLine.setVisibility(View.GONE);
                }
                if (albumText != null) {
                    albumText.setVisibility(View.GONE);
                }
            }
            View yearHeading = trackInfoView.findViewById(R.id.year_heading);
            View yearLine = trackInfoView.findViewById(R.id.year_line);
            TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
            if (trackInfoYear != null && trackInfoYear.length() > 0) {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.VISIBLE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.VISIBLE);
                }
                if (yearText != null) {
                    yearText.setText(trackInfoYear);
                    yearText.setVisibility(View.VISIBLE);
                }
            } else {
                if (yearHeading != null) {
                    yearHeading.setVisibility(View.GONE);
                }
                if (yearLine != null) {
                    yearLine.setVisibility(View.GONE);
                }
                if (yearText != null) {
                    yearText.setVisibility(View.GONE);
                }
            }
            View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
            View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
            TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
            if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.VISIBLE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.VISIBLE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setText(trackInfoShoutcast);
                    shoutcastText.setVisibility(View.VISIBLE);
                }
            } else {
                if (shoutcastHeading != null) {
                    shoutcastHeading.setVisibility(View.GONE);
                }
                if (shoutcastLine != null) {
                    shoutcastLine.setVisibility(View.GONE);
                }
                if (shoutcastText != null) {
                    shoutcastText.setVisibility(View.GONE);
                }
            }
            View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
            View descriptionLine = trackInfoView.findViewById(R.id.description_line);
            TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
            if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.GONE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.GONE);
                }
                if (descriptionText != null) {
                    descriptionText.setVisibility(View.GONE);
                }
            } else {
                if (descriptionHeading != null) {
                    descriptionHeading.setVisibility(View.VISIBLE);
                }
                if (descriptionLine != null) {
                    descriptionLine.setVisibility(View.VISIBLE);
                }
                if (descriptionText != null) {
                    descriptionText.setText(trackInfoDescription);
                    descriptionText.setVisibility(View.VISIBLE);
                    // The scroll restore is posted so it runs after the dialog's views have been
                    // laid out, and it happens only when a description is shown.
                    final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                    if (scrollView != null) {
                        scrollView.post(new Runnable() {
                            @Override
                            public final void run() {
                                scrollView.scrollTo(0, trackInfoScrollY);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Code 50 is the return from the settings screen. The permission is checked again, and if
     * granted with an action still pending, that action continues to the storage permission step.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            boolean result = canWriteSystemSettings();
            if (result) {
                int requestCode2 = pendingRequestCode;
                if (!(requestCode2 == -1 || pendingTrackIndex == -1)) {
                    startPermissionedAction(requestCode2, pendingTrackIndex);
                }
            } else {
                pendingRequestCode = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasTelephony() {
        boolean result = true;
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony manager, telephony is assumed present.
        if (telephonyManager != null && telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
            result = false;
        }
        return result;
    }

    /**
     * Checks in order that external storage is mounted, a playlist and a valid item exist, the
     * item is not a live stream, and a phone is present when setting a ringtone (type 1 is
     * RingtoneManager.TYPE_RINGTONE). Then SetRingtoneService gets the item, the playlist folder
     * and the type; each failed check shows its own toast.
     */
    private void setAudioAs(int trackIndex, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[]{getRingtoneTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && ringtoneType == 1) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[]{getRingtoneTypeLabel(ringtoneType)}), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Values are RingtoneManager.TYPE_RINGTONE (1), TYPE_NOTIFICATION (2) and TYPE_ALARM (4). Any
     * other value throws, for example 7 gives "Invalid type: 7".
     */
    private String getRingtoneTypeLabel(int type) {
        String ringtoneType;
        switch (type) {
            case 1:
                ringtoneType = getString(R.string.ringtone);
                break;
            case 2:
                ringtoneType = getString(R.string.notification_sound);
                break;
            case 4:
                ringtoneType = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: ".concat(String.valueOf(type)));
        }
        return ringtoneType;
    }

    /**
     * Returns true if external storage is currently mounted
     * @return boolean
     */
    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Build text for "listening to" share intents
     * @param audioItem the audio item
     * @return the message
     */
    private String getNowPlayingText(AudioItem audioItem) {
        // The title is followed by the present album, artist and year tags in parentheses, and
        // remote items add their URI. Example: title "Song", album "Live", artist "Band" give
        // "Song (Live, Band)"; only a year Y gives "Song (Y)". With no title the URI alone is
        // used, and the result is wrapped in listening_to unless it is empty.
        String nowPlaying = "";
        if (audioItem != null) {
            String nowPlayingTitle = audioItem.title;
            if (nowPlayingTitle != null && nowPlayingTitle.length() > 0) {
                boolean hasAlbum = false;
                boolean hasArtist = false;
                boolean hasYear = false;
                String albumTitle = audioItem.album;
                String artistTitle = audioItem.artist;
                String yearTitle = audioItem.year;
                if (albumTitle != null && albumTitle.length() > 0) {
                    hasAlbum = true;
                }
                if (artistTitle != null && artistTitle.length() > 0) {
                    hasArtist = true;
                }
                if (yearTitle != null && yearTitle.length() > 0) {
                    hasYear = true;
                }
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlayingTitle = nowPlayingTitle + " (";
                    if (hasAlbum) {
                        nowPlayingTitle += albumTitle;
                        if (hasArtist) {
                            nowPlayingTitle = nowPlayingTitle + ", " + artistTitle;
                        }
                        if (hasYear) {
                            nowPlayingTitle = nowPlayingTitle + ", " + yearTitle;
                        }
                    } else if (hasArtist) {
                        nowPlayingTitle += artistTitle;
                        if (hasYear) {
                            nowPlayingTitle = nowPlayingTitle + ", " + yearTitle;
                        }
                    } else if (hasYear) {
                        nowPlayingTitle += yearTitle;
                    }
                    nowPlayingTitle += ")";
                }
                if (audioItem.isRemote()) {
                    if (nowPlayingTitle.length() > 0) {
                        nowPlayingTitle = nowPlayingTitle + " ";
                    }
                    nowPlayingTitle += audioItem.uri;
                }
                nowPlaying = nowPlayingTitle;
            } else {
                String nowPlayingUri = audioItem.uri;
                if (nowPlayingUri != null && nowPlayingUri.length() > 0) {
                    nowPlaying = audioItem.uri;
                }
            }
        }
        return nowPlaying.length() > 0 ? getString(R.string.listening_to, new Object[]{nowPlaying}) : "";
    }

    /**
     * Static so the background task can call it with its activity. It is false when the cache
     * service is unbound or the string is null or empty; otherwise the service's file path for it
     * is checked on disk.
     */
    static boolean isCachedFilePresent(Audioplayer_1582184197_727fc1d2a4 activity, String audioUrl) {
        boolean result = false;
        if (activity.audioCacheService != null && audioUrl != null && audioUrl.length() > 0 && new File(activity.audioCacheService.getFilePath(audioUrl)).exists()) {
            result = true;
        }
        return result;
    }

    /**
     * Makes the audio service use the given playlist, keeping the current track where possible.
     */
    private void adoptServicePlaylist(Playlist newPlaylist) {
        // At both call sites `playlist` already refers to newPlaylist. A service list that differs
        // from it and does not match is left in place, and the method returns without switching
        // the service.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when its item still equals the service's current
                    // item; otherwise the current item is looked up in the new list by item, then
                    // by URI. Example: the playing track at 3 in the old list sits at 5 after
                    // expansion, so indexOf gives 5.
                    int currentIndex = servicePlaylist.getCurrentIndex();
                    if (currentIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = newPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = newPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentIndex)) {
                        newPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The service's playback state is copied over so the new list shows the same
                // playing or paused state; with no service list the new list is handed over
                // without it.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Play hands the playlist to the service and plays its current index; pause and stop send the
     * matching service actions. Prev and next use the service only while it plays this playlist;
     * otherwise they just move the list's cursor and redraw the rows without playing.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, (Class<?>) audioService.getClass());
                    int trackIndex = 0;
                    if (playlist != null) {
                        // The index is 0 only when there is no playlist; otherwise it is whatever
                        // getCurrentIndex returns.
                        trackIndex = playlist.getCurrentIndex();
                    }
                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                    startService(intent);
                    buildAnalyticsEventName();
                    getActivityTitleForAnalytics();
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, (Class<?>) audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, (Class<?>) audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                if (isPlayingThisPlaylist()) {
                    Intent intent2 = new Intent(audioService.getPreviousAction(), null, this, (Class<?>) audioService.getClass());
                    startService(intent2);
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
                if (isPlayingThisPlaylist()) {
                    Intent intent3 = new Intent(audioService.getNextAction(), null, this, (Class<?>) audioService.getClass());
                    startService(intent3);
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
                // Each press moves to the next repeat mode, OFF → ONE_TRACK → ALL_TRACKS → OFF,
                // and a toast names the new mode.
                Playlist.RepeatMode repeatMode = getRepeatMode();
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
                }
            }
        }
    }

    /**
     * Show the progress action, or wait for it to be ready
     */
    private void showRefreshAction() {
        // Without a menu item yet, the request is stored in startProgressWhenReady, which
        // onCreateOptionsMenu reads and onSaveInstanceState saves.
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Hide the progress action
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            // The pending request is cleared too, so a later menu build does not show the spinner
            // again.
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    /**
     * Looks up the seek bar again on each call. While the service plays this playlist, the bar
     * takes the track's duration and position, the tick starts if playing, and a new seek listener
     * is installed. Otherwise the bar is disabled, the times show 0:00, the title shows no_track
     * and the rows are redrawn.
     */
    private void refreshPlayerControls() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if (audioService != null && isPlayingThisPlaylist()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    // The title comes from the service only when the title view was dropped (after
                    // onStop or playTrackAt), nothing was shown yet, or the no_track placeholder
                    // is showing; other text, such as an error from the service, stays.
                    if (trackTitleView == null || statusText == null) {
                        setTrackTitle(audioService.getNowPlayingText());
                    } else if (statusText.equals(getString(R.string.no_track))) {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int pos = audioService.getPosition();
                    // A position or duration of -1 means unknown and is shown as 0:00.
                    if (pos != -1) {
                        seekBar.setProgress(pos);
                        setCurrentTimeText(TimeFormatter.format(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormatter.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Only drags by the user seek, and only while the service plays this
                        // playlist; the time text follows the drag either way.
                        if (fromUser && audioService != null) {
                            if (isPlayingThisPlaylist()) {
                                audioService.seekTo(progress);
                            }
                            setCurrentTimeText(TimeFormatter.format(progress));
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                updatePlayPauseButtons(audioService.isPlaying());
                return;
            }
            seekBar.setEnabled(false);
            seekBar.setProgress(0);
            updatePlayPauseButtons(false);
            setCurrentTimeText("0:00");
            setTotalTimeText("0:00");
            setTrackTitle(getString(R.string.no_track));
            showPlaybackTimer();
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Call the PlaylistManager to load the playlist
     * @param maxPlaylistAgeInMillis maximum age of the saved playlist
     */
    private void loadPlaylistWithMaxAge(long maxPlaylistAgeInMillis) {
        // The manager compares the saved JSON's age with the given maximum and answers with
        // PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter makes the receiver expand the
        // list afresh.
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184197_727fc1d2a4_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_727fc1d2a4_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxPlaylistAgeInMillis);
        startService(intent);
    }

    /**
     * Call the PlaylistManager to save the current playlist
     */
    private void savePlaylistToService() {
        // The list travels through the manager's static loaded-playlist slot, the same slot
        // expandPlaylist fills and the receiver reads, so whichever call runs last decides what
        // that slot holds.
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184197_727fc1d2a4_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_727fc1d2a4_playlist.json");
        Audioplayer_1582184197_727fc1d2a4_PlaylistManager.setLoadedPlaylist(playlist);
        startService(intent);
    }

    /**
     * Toggle the play and pause buttons according to playback mode
     *
     * @param playing boolean indicator of AudioService status
     */
    private void updatePlayPauseButtons(boolean playing) {
        // Pause is shown only while the service plays this playlist, and exactly one of the two
        // buttons is visible whenever both exist.
        boolean showPause = false;
        if (playing && isPlayingThisPlaylist()) {
            showPause = true;
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPause) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE keeps the current icon and gives it the active tint; SEQUENTIAL and any other value
     * reset the icon and use the inactive accent.
     */
    private void updateShuffleButton(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SHUFFLE:
                    shuffleButton.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one icon in the active tint; ALL_TRACKS uses the plain
     * repeat icon in the active tint, and OFF uses it in the accent.
     */
    private void updateRepeatButton(Playlist.RepeatMode mode) {
        ImageView repeatIndicator = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(toolbarColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatIndicator.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * A single Toast is reused, so quick presses of the mode buttons replace its text instead of
     * queueing several toasts.
     */
    private void showToast(String toastMessage) {
        if (toastMessage != null && toastMessage.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(toastMessage);
                toast.show();
            }
        }
    }

    /**
     * The time views are looked up lazily, so these setters work before and after onStop.
     */
    private void setTotalTimeText(String totalTimeText) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeText);
        }
    }

    private void setCurrentTimeText(String currentTimeText) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * Update the displayed title of the current track
     * @param title the new track title
     */
    private void setTrackTitle(String title) {
        // statusText is stored even when the view is missing, so the comparisons with no_track
        // still see the latest title.
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Stop the blinking of the playback time and show it.
     */
    private void showPlaybackTimer() {
        // Both the blink stop and the visibility reset need currentTimeView looked up, and without
        // it the call does nothing.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs on a background thread and reads the activity's playlist and services from there.
     * doInBackground returns whether any row's cache state changed, and onPostExecute, on the main
     * thread, redraws the rows unless the task was cancelled.
     */
    final class CacheUpdateTask
            extends AsyncTask {

        Audioplayer_1582184197_727fc1d2a4 activity;

        @Override
        protected final void onPostExecute(Object obj) {
            Boolean needRefresh = (Boolean) obj;
            if (!isCancelled() && needRefresh && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final Object doInBackground(Object[] objArr) {
            // The playlist reference is read once, so a reload during the run does not change
            // which list is walked.
            Playlist currentPlaylist = activity.playlist;
            boolean needUpdate = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean cachingEnabled = CacheSettings.isCachingEnabled();
                boolean autoDownload = CacheSettings.isAutoDownload();
                AudioService service = activity.audioService;
                if (service != null) {
                    boolean isCurrentPlaylist = currentPlaylist.matches(service.getPlaylist());
                    // If the service plays another list, an empty item is used, so no row counts
                    // as the playing track.
                    AudioItem serviceItem = isCurrentPlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int numTracks = currentPlaylist.size();
                    needUpdate = false;
                    // isCancelled is checked for each item, so a new sync or onStop ends an old
                    // run early.
                    for (int i = 0; i < numTracks && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            String trackUri = item.uri;
                            boolean isPlayingTrack = item.isSameAs(serviceItem);
                            if (activity.audioCacheService.hasItem(trackUri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(trackUri);
                                // A cached flag is cleared when caching is off or its file is
                                // missing; a DOWNLOADED item without the flag gets it when its
                                // file exists and drops back to NONE otherwise.
                                if (cacheItem.cached) {
                                    if (!(cachingEnabled && isCachedFilePresent(activity, cacheItem.fileName))) {
                                        activity.audioCacheService.setItemFlag(trackUri, false);
                                        needUpdate = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (cachingEnabled && isCachedFilePresent(activity, cacheItem.fileName)) {
                                        activity.audioCacheService.setItemFlag(trackUri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.NONE);
                                    }
                                    needUpdate = true;
                                }
                                CacheItem.CacheState cacheState = cacheItem.state;
                                // With auto-download on, a QUEUED downloadable item starts
                                // downloading; a PLAYING or STREAMING state on a row that is not
                                // the service's current track becomes STOPPED.
                                if (autoDownload && cacheState == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                } else if ((cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING)
                                        && (!isCurrentPlaylist || !isPlayingTrack)) {
                                    activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STOPPED);
                                    needUpdate = true;
                                }
                            }
                            // The playing row takes STREAMING, PLAYING or PAUSED from the service.
                            // A stopped service skips it through continue, which leaves needUpdate
                            // as it was for that row.
                            if (isCurrentPlaylist && isPlayingTrack) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemStatus(trackUri, CacheItem.CacheState.PAUSED);
                                }
                                needUpdate = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service only the cached flags are reconciled with the files
                    // on disk; playback states are not touched.
                    int numTracks2 = currentPlaylist.size();
                    needUpdate = false;
                    for (int i2 = 0; i2 < numTracks2 && !isCancelled(); i2++) {
                        AudioItem item2 = currentPlaylist.getItem(i2);
                        if (item2 != null) {
                            String trackUri2 = item2.uri;
                            if (activity.audioCacheService.hasItem(trackUri2)) {
                                CacheItem cacheItem2 = activity.audioCacheService.getItem(trackUri2);
                                if (cacheItem2.cached) {
                                    if (cachingEnabled && isCachedFilePresent(activity, cacheItem2.fileName)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(trackUri2, false);
                                } else {
                                    if (cacheItem2.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (cachingEnabled && isCachedFilePresent(activity, cacheItem2.fileName)) {
                                        activity.audioCacheService.setItemFlag(trackUri2, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(trackUri2, CacheItem.CacheState.NONE);
                                    }
                                }
                                needUpdate = true;
                            }
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService audioCacheService2 = activity.audioCacheService;
            }
            return needUpdate;
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Runs a new cache update in place of a running one. The update changes nothing until both
     * the playlist and the cache service are there.
     */
    private void startCacheSync() {
        // The previous task is cancelled before the new one starts; execute() without an executor
        // uses AsyncTask's serial executor on API 11 and later.
        if (cacheUpdateTask != null)
            cacheUpdateTask.cancel(true);
        cacheUpdateTask = new CacheUpdateTask();
        cacheUpdateTask.activity = this;
        cacheUpdateTask.execute();
    }

    /**
     * Broadcast receiver to receive notifications from the Audio Service
     */
    public class AudioServiceReceiver extends BroadcastReceiver {

        /**
         * Every broadcast is ignored unless the service plays this playlist. STATE_CHANGED
         * switches on the state name, so a missing STATE extra makes valueOf throw, and each state
         * change ends with a redraw of the rows.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!isPlayingThisPlaylist()) {
                return;
            }
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                switch (AudioService.PlaybackState.valueOf(stateName)) {
                    // Preparing resets the position, shows pause and stops blinking before any
                    // audio plays.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        showPlaybackTimer();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    case Playing:
                        refreshPlayerControls();
                        updatePlayPauseButtons(true);
                        showPlaybackTimer();
                        break;
                    case Paused:
                        updatePlayPauseButtons(false);
                        if (blinkController != null) {
                            blinkController.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        updatePlayPauseButtons(false);
                        showPlaybackTimer();
                        // A stop blanks the title unless it already shows no_track. Example:
                        // "Song" becomes "", while the no_track text stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }
                        break;
                    default:
                        break;
                }
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                // An empty text shows the no_track placeholder. A stopped service turns any new
                // text into "" while the title shows something other than that placeholder.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
            } else if (!"com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }

    /**
     * Registered in onStart for the ringtone service's RINGTONE_SET and ERROR broadcasts.
     */
    public class SetRingtoneReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (!"com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }

    public class AudioCacheServiceReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Nothing to do here
        }
    }

    /**
     * Handles the manager's results. LOADED and EXPANDED take the list from the static slot, apply
     * the saved modes, reconcile it with the service and attach it; LOADED also saves it back and
     * refreshes the controls. NOT_LOADED starts an expansion, and ERROR_EXPANDING hides the
     * spinner.
     */
    public class PlaylistManagerReceiver
            extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Playlist.RepeatMode repeatMode;
            Playlist.ShuffleMode shuffleMode;
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Decided before `playlist` is replaced: true when the service has no list or its
                // list matches the old one. When true the service is switched to the new list, and
                // no play action is sent here.
                boolean autoPlay = false;
                if (audioService != null) {
                    Playlist svc = audioService.getPlaylist();
                    if (svc == null || svc.matches(playlist)) {
                        autoPlay = true;
                    }
                }
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1582184197_727fc1d2a4_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    savePlaylistToService();
                    if (autoPlay) {
                        // audioService cannot be null here, because autoPlay is set only inside
                        // the null check above.
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlayerControls();
                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused && blinkController != null) {
                        blinkController.start();
                    }
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so it is rebuilt through the manager, which answers with
                // PLAYLIST_EXPANDED.
                expandPlaylist();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean autoPlay = false;
                if (audioService != null) {
                    Playlist svc = audioService.getPlaylist();
                    if (svc == null || svc.matches(playlist)) {
                        autoPlay = true;
                    }
                }
                repeatMode = getRepeatMode();
                shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1582184197_727fc1d2a4_PlaylistManager.getLoadedPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    adoptServicePlaylist(playlist);
                    setupPlaylistAdapter();
                    updateShuffleButton(getShuffleMode());
                    updateRepeatButton(getRepeatMode());
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner is hidden even when the slot held no playlist, so it cannot stay on
                // after an expansion ends.
                hideRefreshAction();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
                // Nothing to do after saving
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_727fc1d2a4.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    // valueOf throws on a status name that is not a PlaylistStatus constant; only
                    // ERROR_EXPANDING has an effect here.
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_SAVING:
                            break;
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
