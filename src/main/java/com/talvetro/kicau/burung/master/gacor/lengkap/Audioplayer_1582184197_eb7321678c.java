/*
 * Runs a playlist audio player screen. It builds or loads the track list, shows it in a
 * RecyclerView, and sends play, pause, seek, skip, shuffle and repeat requests to a bound
 * AudioService; that service's local broadcasts come back to update the seek bar, time labels,
 * title and rows. A PlaylistManager service loads, expands and saves the playlist file and reports
 * through broadcasts, and a bound AudioCacheService tracks downloads, which a background task
 * checks against the files on disk. Services are bound and receivers registered in onStart and
 * released in onStop, so the fields that hold them are only live between those calls.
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
import java.util.concurrent.TimeUnit;

/**
 * The activity passes itself three times to the PlaylistAdapter constructor, so the adapter
 * reaches it through the two adapter interfaces declared here as well as through the click
 * listener that the control buttons also use.
 */
public class Audioplayer_1582184197_eb7321678c extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    /**
     * -1 means no station has been picked yet. onCreate fills it once from AudioUtils.getStationId,
     * and share texts use it when no item text is available.
     */
    int audioIndex = -1;

    private static boolean adsEnabled = true;

    /**
     * A ringtone request that is waiting on a permission. The type is 1, 2 or 3 (ringtone,
     * notification, alarm, the same numbers as the context menu groups) and the index is a
     * playlist position. Both go back to -1 once the request is carried out, refused or cancelled,
     * and onActivityResult only retries when both differ from -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingRingtoneIndex = -1;

    /**
     * Re-read from PodcastPreferences on every onStart, so a setting changed on another screen
     * applies when this one comes back.
     */
    private PlayerType playerType = PlayerType.STREAM;

    /**
     * A single Toast reused by showToast, so a new message replaces the text of the one already
     * shown rather than queueing another toast.
     */
    private Toast toast = null;
    private View trackInfoView;
    private String statusText;
    /**
     * Tints for the controls bar. They keep these defaults until applyToolbarColors runs, and it
     * runs from onCreate and again from onToolbarSwatchReady. The shuffle and repeat icons use
     * primaryTint when their mode is on and secondaryTint when it is off.
     */
    private int primaryTint = 0xDfffffff;
    private int secondaryTint = 0xDfffffff;
    /**
     * Set true in onRetainCustomNonConfigurationInstance and reset in onPause, so it is true only
     * between a configuration-change retain and the next pause.
     */
    private boolean retainingInstance;
    /**
     * True when the track arrays describe a playlist that the PlaylistManager must expand. It
     * picks the load/expand/save path over the in-memory build in onCreate, onRestart and onStop,
     * and it is kept in the saved state across recreation.
     */
    private boolean playlistExpandable;

    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184197_eb7321678c_activity_title);
    }

    /**
     * Contents of the track info dialog (id 2), filled by showTrackInfo or by the metadata
     * listener in onPrepareDialog. They are saved in the instance state so the dialog can be
     * rebuilt after recreation, and any field that is null or empty hides its section of the
     * dialog.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The item whose info the progress dialog (id 3) is fetching. It is saved as a Parcelable so
     * that onPrepareDialog can start the fetch again after recreation, and it is cleared when the
     * fetch finishes, fails or is cancelled.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. It is kept so that cancelling the progress dialog, or onDestroy, can
     * cancel it.
     */
    ActiveTask activeTask;
    /**
     * The uri of the last live stream whose info was shown without fetched metadata. isNewTrack
     * compares against it, so asking again for the same stream shows the item info without a new
     * fetch.
     */
    volatile String lastHtml;
    boolean showingTrackInfo;
    /**
     * serviceBinding is set as soon as bindService is called, and serviceBound once the connection
     * arrives. onStart checks both flags so that a bind still in progress is not requested a
     * second time.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    private AudioService audioService;
    /**
     * The connection that links the activity to AudioService and reconciles the two playlists once
     * the service is reachable.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            // The cast depends on the service returning its own ServiceBinder, which holds a
            // reference to the service instance; that lets the activity call AudioService methods
            // directly instead of sending intents.
            ServiceBinder binder = (ServiceBinder) service;
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;

            // Controls are synced first because u() needs the service to report the track,
            // position and duration.
            u();

            // A paused track of this playlist keeps the time label steady instead of leaving it
            // blinking.
            if ((audioService != null) && (isPlayingOurPlaylist())) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinker != null) {
                        blinker.stop();
                    }
                }
            }

            if (playlist != null) {
                if (audioService != null) {
                    Playlist currentPlaylist = audioService.getPlaylist();
                    // A service with no tracks takes our playlist without starting playback. A
                    // service that already holds a matching playlist keeps it, and the activity
                    // adopts that same instance so both see one current index and one state. A
                    // service playing some other playlist is left untouched.
                    if ((currentPlaylist == null) || (currentPlaylist.size() == 0)) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                    } else {
                        if (playlist.matches(currentPlaylist)) {
                            // reconnect lost playlist without reloading
                            playlist = currentPlaylist;
                            audioService.startIndex = 0;
                            audioService.setPlayOnLoad(false);
                            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                            if (adapter != null) {
                                adapter.setPlaylist(currentPlaylist);
                            }
                        }
                    }

                    // Autoplay requests that came in before the bind completed run now. The
                    // explicit track from the launching intent wins; otherwise pendingAutoPlay
                    // starts track 0. Both are cleared so each request fires only once.
                    if (autoPlayIndex >= 0) {
                        playTrack(autoPlayIndex);
                        autoPlayIndex = -1;
                        pendingAutoPlay = false;
                    }
                    else if (pendingAutoPlay) {
                        playTrack(0);
                        pendingAutoPlay = false;
                    }
                }
            }

            // The icons are redrawn after the hand-over because currentShuffleMode and
            // currentRepeatMode can fall back to the playlist or the service.
            updateShuffleIcon(currentShuffleMode());
            updateRepeatIcon(currentRepeatMode());
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
    };
    private boolean cacheBound;
    private AudioCacheService audioCacheService;
    private AudioCacheListener audioCacheListener;
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public final void onServiceConnected(ComponentName className, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheBound = true;
            // The service is pointed at the shared audio_cache.dat first, then loadAndMerge is
            // given this screen's own cache file. The cache sync starts only after both calls, so
            // it checks the playlist against those entries.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184197_eb7321678c" + "_cache" + ".dat");
            startCacheSync();
        }

        @Override
        public final void onServiceDisconnected(ComponentName arg0) {
            // Clearing cacheBound lets the next onStart bind again.
            cacheBound = false;
            audioCacheListener = null;
        }
    };
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;

    /**
     * Each tick flips the elapsed-time label between visible and invisible, and BlinkController
     * decides when ticks happen. startBlink starts it, and the code stops it whenever a track of
     * this playlist is paused, leaving the label in whichever state the last tick left it.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }

                blinkVisible = !blinkVisible;
            }
        }
    });
    /**
     * Holds the visibility the next tick will apply. It is toggled after every tick, so visible
     * and invisible alternate.
     */
    private boolean blinkVisible = false;

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * The play and pause buttons are kept in fields because setPlayButtonVisible swaps them on
     * every state change. They are looked up lazily in case that runs before onCreate has found
     * them.
     */
    private ImageButton playButton;
    private ImageButton pauseButton;
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshItem;
    private boolean refreshRequested;
    private boolean needsRefresh;
    private Playlist playlist;
    /**
     * The toolbar swatch color, stored when onToolbarSwatchReady gets a real swatch, and used as
     * the background of the controls bar.
     */
    private int controlsColor;

    /**
     * Switches for the item context menu. onCreateItemContextMenu adds an entry only when its
     * switch is on, and onContextItemSelected checks the same switch again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationEnabled = true;
    private boolean alarmEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;

    /**
     * The body is empty and super is not called, so the base class's handling of this callback
     * does not run on this screen.
     */
    @Override
    protected void onUserLeaveHint() {
        // do nothing
    }

    /**
     * A swatch of -1 means no color was picked, and the controls bar keeps its layout background.
     * The text and icon tints are applied either way.
     */
    @Override
    protected void onToolbarSwatchReady(int swatch, int titleTextColor) {
        if (swatch != -1) {
            controlsColor = swatch;

            LinearLayout musicControls = (LinearLayout) findViewById(R.id.music_controls);
            if (musicControls != null) {
                musicControls.setBackgroundColor(controlsColor);
            }
        }

        applyToolbarColors(titleTextColor);
    }

    /**
     * When titleTextColor is -1 the text color of the toolbar theme is used, and if that theme
     * attribute is unset the previous primaryTint stays. secondaryTint starts equal to primaryTint
     * and becomes the theme's inactive shade of it when a theme exists. Play, pause, prev, next,
     * the title and both time labels get primaryTint. Shuffle and repeat get secondaryTint as
     * their off look, until updateShuffleIcon or updateRepeatIcon switch them.
     */
    private void applyToolbarColors(int titleTextColor) {
        if (titleTextColor == -1) {
            int resourceId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (resourceId != 0) {
                primaryTint = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, resourceId));
            }
        }
        else {
            primaryTint = titleTextColor;
        }

        secondaryTint = primaryTint;

        int resourceId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (resourceId != 0) {
            secondaryTint = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, resourceId), primaryTint);
        }

        ImageView playView = (ImageView) findViewById(R.id.play);
        if (playView != null) {
            playView.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView pauseView = (ImageView) findViewById(R.id.pause);
        if (pauseView != null) {
            pauseView.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }

        TextView titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null) {
            titleView.setTextColor(primaryTint);
        }

        TextView currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null) {
            currentTimeView.setTextColor(primaryTint);
        }

        ImageView prevView = (ImageView) findViewById(R.id.prev);
        if (prevView != null) {
            prevView.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView nextView = (ImageView) findViewById(R.id.next);
        if (nextView != null) {
            nextView.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            shuffleView.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
        }

        ImageView repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            repeatView.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
        }

        TextView totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null) {
            totalTimeView.setTextColor(primaryTint);
        }
    }

    /**
     * Sets up the controls and the list, restores the dialog, title and refresh state, then
     * chooses how the playlist arrives: from the PlaylistManager by broadcast, or built at once
     * from resource arrays.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1582184197_eb7321678c_activity_title);

        // The controls bar is a ViewStub inflated here. With View.NO_ID the inflated root keeps
        // the id from its own layout instead of taking the stub's id. If inflation yields no view,
        // the stub is hidden so it takes no space.
        ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
        if (musicControls != null) {
            musicControls.setLayoutResource(R.layout.music_controls);
            musicControls.setInflatedId(View.NO_ID);
            View musicControlsView = musicControls.inflate();
            if (musicControlsView == null) {
                musicControls.setVisibility(View.GONE);
            }
        }

        // Only play and pause are cached. The other buttons just need this activity as their click
        // listener, and onClick tells them apart by view id.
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

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The row count changes but the list's own size does not depend on it, so the RecyclerView
        // can skip relayout when the adapter changes.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        if (audioIndex == -1) {
            audioIndex = AudioUtils.getStationId(this);
        }

        // restoring marks an info fetch that was interrupted by recreation. Together with
        // showingTrackInfo it makes the playlist load pass a max age of 0 instead of one day.
        boolean restoring = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            // These key strings must match the ones written in onSaveInstanceState exactly, or the
            // restored values fall back to null, false or 0.
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                restoring = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // setTrackTitle also puts the restored text back into statusText, which u() and the
            // receivers compare with the no_track string.
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needsRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // AutoPlayTrack is read only on a fresh launch. After recreation the bundle is not null,
        // so the same track is not started again. The index waits in autoPlayIndex until both the
        // playlist and the service exist.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayIndex = intent.getIntExtra("AutoPlayTrack", -1);
        }
        pendingAutoPlay = false;

        // If the PlaylistManager is idle, an expandable playlist is requested from its file with a
        // max age of one day (86,400,000 ms), or 0 while track info is shown or being fetched. A
        // plain playlist is built at once from the four resource arrays in the asset folder. If
        // the manager is busy, its result comes later through PlaylistManagerReceiver, and only a
        // running expand shows the refresh spinner.
        if (!Audioplayer_1582184197_eb7321678c_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184197_eb7321678c_track_types, R.array.Audioplayer_1582184197_eb7321678c_track_files);
            if (playlistExpandable) {
                needsRefresh = true;
                loadPlaylist(showingTrackInfo || restoring ? 0 : TimeUnit.DAYS.toMillis(1));
            } else {
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = "Audioplayer_1582184197_eb7321678c/playlist_3";
                Playlist.PlaylistBuilder resourceBuilder = builder.addTracks(this, R.array.Audioplayer_1582184197_eb7321678c_track_files, R.array.Audioplayer_1582184197_eb7321678c_track_titles, R.array.Audioplayer_1582184197_eb7321678c_track_descriptions, R.array.Audioplayer_1582184197_eb7321678c_track_types);
                // The id is the class name, and expandPlaylist uses the same name, so the
                // playlists built here and by the manager carry one id. The modes come from
                // currentShuffleMode and currentRepeatMode, which read the saved preferences
                // first.
                resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                resourceBuilder.shuffleMode = currentShuffleMode();
                resourceBuilder.repeatMode = currentRepeatMode();
                resourceBuilder.id = getClass().getName();
                playlist = resourceBuilder.build();
                updateAdapter();
            }
        } else {
            if (savedInstanceState == null) {
                // The expandable flag is computed again only on a fresh launch. After recreation
                // the value restored from the bundle is kept, since the manager's work was started
                // by the earlier instance.
                needsRefresh = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184197_eb7321678c_track_types, R.array.Audioplayer_1582184197_eb7321678c_track_files);
            }

            if (Audioplayer_1582184197_eb7321678c_PlaylistManager.isExpanding(this)) {
                startRefresh();
            }
        }

        // The hardware volume keys change the music stream while this screen is in front, even
        // when nothing is playing.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }

        // With -1 the colors come from the toolbar theme. onToolbarSwatchReady may apply them
        // again later with the actual title color.
        applyToolbarColors(-1);
    }
    
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Produces "audio_event": the type name in lower case with a suffix.
     */
    private static String getEventName() {
        // used for event & screen logging versus event & share logging
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds both services and registers the three local receivers for the visible span of the
     * activity. onStop undoes each of these steps.
     */
    @Override
    public void onStart() {
        super.onStart();

        playerType = PodcastPreferences.getPlayerType(this);

        if ((!serviceBound) && (!serviceBinding)) {

            // The START action and player type 0 only identify the bind intent here. bindService
            // does not deliver the intent to onStartCommand, so binding alone does not begin
            // playback.
            serviceBinding = true;

            // start and/or bind audio service
            Intent playIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            bindService(playIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheBound)
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered once per start and set back to null in onStop,
        // so the null checks prevent a double registration.
        if (audioServiceReceiver == null) {
            IntentFilter audioServiceIntentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            audioServiceIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioServiceIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            audioServiceIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            audioServiceIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            audioServiceIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, audioServiceIntentFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter setRingtoneIntentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            setRingtoneIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            setRingtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, setRingtoneIntentFilter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistManagerIntentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistManagerIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistManagerIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistManagerIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistManagerIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.ERROR");
            playlistManagerIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, playlistManagerIntentFilter);
            }
        }

        // sync music controls
        u();
    }

    /**
     * A restart from the stopped state refreshes the ads and checks the manager's last status.
     * EXPANDED starts a fresh expand, and SAVED reloads the saved file if it is under a day old.
     * Other statuses mean a result is still on its way or there is nothing to refresh.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus status = Audioplayer_1582184197_eb7321678c_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(TimeUnit.DAYS.toMillis(1));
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

        // Storing the scroll position here lets restoreListPosition put the list back after
        // recreation, or after the playlist is replaced.
        saveListState();

        retainingInstance = false;
    }

    @Override
    public void onStop() {
        super.onStop();

        // An expandable playlist is written back to its file unless the manager is already saving
        // or expanding, so two writes never overlap from this screen.
        if (playlistExpandable) {
            if (!Audioplayer_1582184197_eb7321678c_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        // The sync task holds the activity and reads its fields, so it is cancelled before the
        // services it reads are unbound.
        if (playlistCacheTask != null) {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Both flags are reset after a completed or a still pending bind, and the next onStart
        // binds again.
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

        // The cached title view and seek bar are dropped, so the next setTrackTitle or u() call
        // looks them up again.
        trackTitleView = null;
        seekBar = null;

        // stopRefresh also clears refreshRequested, so a spinner requested while stopped does not
        // reappear when the menu is rebuilt.
        stopRefresh();
    }

    @Override
    public void onDestroy() {
        // Cancelling the fetch here stops its listener from later posting a dialog for an activity
        // that is gone.
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        pendingItem = null;
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Saves what onCreate reads back. The scroll offset is taken from the live dialog only while
     * the info dialog is shown; otherwise the key is absent and the restore falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View trackInfoContentView = trackInfoView.findViewById(R.id.scrollview);
            if (trackInfoContentView != null) {
                trackInfoScrollY = trackInfoContentView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshRequested);
        savedInstanceState.putBoolean("NeedRefreshAction", needsRefresh);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Asks the PlaylistManager to rebuild the playlist from the resource arrays. An empty playlist
     * carrying this screen's folder, modes and id goes over through the static setCurrentPlaylist,
     * the arrays travel as resource ids, and the FILENAME and SAVE_AFTER_EXPANDING extras name the
     * JSON file and ask for a save afterwards. The spinner runs until PLAYLIST_EXPANDED, an
     * ERROR_EXPANDING status or onStop stops it.
     */
    private void expandPlaylist() {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1582184197_eb7321678c_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184197_eb7321678c/playlist_3";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = currentShuffleMode();
        builder.repeatMode = currentRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1582184197_eb7321678c_PlaylistManager.setCurrentPlaylist(builder.build());
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184197_eb7321678c_track_files);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184197_eb7321678c_track_titles);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184197_eb7321678c_track_descriptions);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184197_eb7321678c_track_types);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_eb7321678c_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefresh();
    }

    /**
     * Puts the current playlist into the list, creating the adapter on first use and swapping its
     * data after that. It then restores the scroll position, restarts the cache sync and runs any
     * waiting autoplay.
     */
    private void updateAdapter() {
        if (recyclerView == null) return;

        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(
                this,
                this,
                this,
                playlist,
                R.layout.audio_list_row_audioplayer_1582184197_eb7321678c
            );
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }

        // The scroll position is restored after every swap, because a new playlist object resets
        // what the rows show.
        restoreListPosition();
        // The cache states follow the new list.
        startCacheSync();

        // Autoplay runs only when the service is stopped, or paused on a different playlist. For
        // example, with autoPlayIndex 2 and the service paused on this same playlist, nothing
        // plays, but the index is still cleared so it cannot fire later. Without a service both
        // requests wait for onServiceConnected.
        if ((playlist != null) && (audioService != null)) {
            if (autoPlayIndex >= 0) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.matches(currentPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrack(autoPlayIndex);
                }
                autoPlayIndex = -1;
            }
            else if (pendingAutoPlay) {
                Playlist currentPlaylist = audioService.getPlaylist();
                boolean playlistChanged = !playlist.matches(currentPlaylist);
                if (audioService.isStopped() || (audioService.isPaused() && playlistChanged)) {
                    playTrack(0);
                }
            }
            else {
                // Neither request is waiting, so the reset below is skipped.
                return;
            }

            pendingAutoPlay = false;
        }
    }

    /**
     * Positions below 0, such as RecyclerView.NO_POSITION (-1), are ignored because they do not
     * name a row.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) return;

        playTrack(position);

        String eventName = getEventName();
        String screenName = getActivityTitleForAnalytics();
    }

    /**
     * Marks the row as current in the local playlist, hands the whole playlist to the service and
     * sends a PLAY intent with the index. Nothing is sent when the adapter has no item at that
     * position or the service is not connected.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem item = null;

        // The item is taken from the adapter, not from the playlist, so the row the user sees
        // decides whether anything plays.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        if (adapter != null) {
            item = (AudioItem) adapter.getItem(position);
        }

        if (item == null) return;

        if (audioService != null) {
            Intent intent;

            // always set the playlist in case something has changed
            audioService.setPlaylist(playlist);
            // Like every hand-over in this activity, this resets startIndex to 0 and turns
            // play-on-load off. Playback is then asked for by the PLAY intent with its explicit
            // track index.
            audioService.startIndex = 0;
            audioService.setPlayOnLoad(false);

            intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
            startService(intent);

            // Dropping the cached title view makes the next setTrackTitle look it up again.
            trackTitleView = null;

            // When the service is not bound, the play intent also serves as the bind intent, and
            // the connection callback then syncs the controls. When it is bound, the controls are
            // synced right away.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                // show correct time for current track
                u();
            }
        }
    }

    /**
     * A named preference file that holds the shuffle and repeat modes under PLAYLIST_MODE and
     * REPEAT_MODE. Any activity that opens the same name sees these modes. restoreListPosition and
     * saveListState use getPreferences instead, which is private to this activity class.
     */
    private SharedPreferences getPrefs() {
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service, the local playlist, the icon and the saved preferences, in
     * that order. The toast appears only for a non-empty message: the toolbar menu passes null,
     * and the repeat button passes text.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIcon(mode);

        // save repeat mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString("REPEAT_MODE", modeName);
                editor.commit();
            }
        }

        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Shuffles the local playlist, then shuffles the service's playlist only if its order now
     * differs from ours. When both fields point to the same instance, hasSameOrder is true after
     * the first shuffle, so that playlist is not shuffled a second time. The mode is saved under
     * PLAYLIST_MODE.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist audioPlaylist = null;
        if (audioService != null) {
            audioPlaylist = audioService.getPlaylist();
        }
        if (audioPlaylist != null) {
            audioPlaylist.shuffleMode = mode;
            if ((mode == Playlist.ShuffleMode.SHUFFLE) && ((playlist == null) || !audioPlaylist.hasSameOrder(playlist))) {
                audioPlaylist.shuffle();
            }
        }
        updateShuffleIcon(mode);

        // save shuffle mode
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                String modeName = mode.name();
                editor.putString("PLAYLIST_MODE", modeName);
                editor.commit();
            }
        }

        if ((toast != null) && (toast.length() > 0)) {
            showToast(toast);
        }
    }

    /**
     * Resolution order: the saved preference first, then the playlist, then the service, then OFF.
     * savedRepeatMode passes a default name to getString, so it returns a mode whenever the
     * preferences object exists.
     */
    private Playlist.RepeatMode currentRepeatMode() {
        Playlist.RepeatMode mode = savedRepeatMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.repeatMode;
            }
            else if (audioService != null) {
                mode = audioService.getRepeatMode();
            }
            else {
                mode = Playlist.RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Same order as currentRepeatMode, ending in SEQUENTIAL when neither the playlist nor the
     * service is there.
     */
    private Playlist.ShuffleMode currentShuffleMode() {
        Playlist.ShuffleMode mode = savedShuffleMode();
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.shuffleMode;
            }
            else if (audioService != null) {
                mode = audioService.getShuffleMode();
            }
            else {
                mode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Missing preferences give OFF. A stored name that is not a RepeatMode constant makes valueOf
     * throw IllegalArgumentException.
     */
    private Playlist.RepeatMode savedRepeatMode() {
        Playlist.RepeatMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            mode = Playlist.RepeatMode.valueOf(modeName);
        }

        return mode;
    }

    /**
     * Missing preferences give SEQUENTIAL. An unknown stored name makes valueOf throw
     * IllegalArgumentException.
     */
    private Playlist.ShuffleMode savedShuffleMode() {
        Playlist.ShuffleMode mode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            mode = Playlist.ShuffleMode.valueOf(modeName);
        }

        return mode;
    }

    /**
     * Scrolls so that the row stored as listIndex by saveListState comes back into view. It is 0
     * when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstVisibleItemIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstVisibleItemIndex);
            }
        }
    }

    private void saveListState() {
        // save the list scroll position so we can restore it later
        if (layoutManager != null) {
            // NO_POSITION (-1) comes back when the list is empty or no row is fully visible, and
            // it is stored as 0 so the restore scrolls to the top.
            int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemIndex == RecyclerView.NO_POSITION) {
                firstVisibleItemIndex = 0;
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstVisibleItemIndex);
                    if (playlist != null) {
                        String playerState = playlist.playbackState.name();
                        editor.putString("playerState", playerState);
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }

                    editor.commit();
                }
            }
        }
    }

    /**
     * Inflates the toolbar menu. It keeps share as an always-shown action when enabled, and keeps
     * the refresh item only for playlists that need refreshing.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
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

        // The refresh item is remembered so the spinner can be attached to it. A spinner asked for
        // before the menu existed (refreshRequested) starts now that the item is there.
        if (needsRefresh) {
            refreshItem = menu.findItem(R.id.refresh);
            if (refreshRequested) {
                startRefresh();
            }
        }
        else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menuInflater, menu, false);
    }

    /**
     * Before each display, marks the shuffle and repeat entries that match the current modes. Any
     * mode other than SEQUENTIAL checks shuffle on, and any repeat mode other than ONE_TRACK or
     * ALL_TRACKS checks off.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleParent;
        SubMenu shuffleSubmenu;
        MenuItem repeatParent;
        SubMenu repeatSubmenu;
        MenuItem item;

        shuffleParent = menu.findItem(R.id.shuffle_mode);
        if (shuffleParent != null) {
            shuffleSubmenu = shuffleParent.getSubMenu();
            if (shuffleSubmenu != null) {
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                int id;
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                } else {
                    id = R.id.shuffle_mode_on;
                }
                item = shuffleSubmenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        repeatParent = menu.findItem(R.id.repeat_mode);
        if (repeatParent != null) {
            repeatSubmenu = repeatParent.getSubMenu();
            if (repeatSubmenu != null) {
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                int id = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                    default:
                        break;
                }
                item = repeatSubmenu.findItem(id);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Handles the toolbar items. used tells whether the item was handled here; when it stays false
     * the item goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean used = false;

        switch (item.getItemId()) {
            // Repeat changes need a playlist. Without one, used stays false and the superclass
            // sees the item.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    used = true;
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    used = true;
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    used = true;
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                }
                break;
            // The shuffle items change the mode even without a playlist, but used stays false, so
            // the superclass also receives them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.goto_current_track:
                used = true;

                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            // The scroll position is saved first so updateAdapter can restore it when the expanded
            // playlist arrives.
            case R.id.refresh:
                used = true;

                saveListState();

                expandPlaylist();

                String eventName = getEventName();
                String screenName = getActivityTitleForAnalytics();
                break;
            case R.id.share:
                used = true;

                // The share text is built in order of preference: the service's now-playing text
                // plus the uri of a remote item, then a description of the local current item,
                // then the station name. For example, a remote track gives the listening_to text
                // for its title, a space, and its uri.
                String text = "";

                if ((audioService != null) && (audioService.hasTrack())) {
                    String title = audioService.getNowPlayingText();
                    if ((title != null) && (title.length() > 0) && !title.equals(getString(R.string.no_track))) {
                        text = getString(R.string.listening_to, title);
                    }

                    AudioItem item2 = audioService.getCurrentItem();
                    if ((item2 != null) && (item2.isRemote())) {
                        if (text.length() > 0) {
                            text += " ";
                        }
                        text += item2.uri;
                    }
                } else if (playlist != null) {
                    if (playlist.getCurrentIndex() != -1) {
                        text = describeItem(playlist.getCurrentItem());
                    }
                }

                if (text.length() == 0) {
                    final String title = AudioUtils.getStationName(this, audioIndex);
                    text = getString(R.string.listening_to, title);
                }

                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, text);

                startActivity(share);

                break;
            // Stopping goes through a service intent, so it also reaches a service that is playing
            // another playlist.
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                used = true;
                break;
        }

        return used || super.onOptionsItemSelected(item);
    }

    /**
     * True only when the service is connected, a local playlist exists and the service's playlist
     * matches it. Every control update and receiver in this class checks it so that a service
     * playing another playlist is not touched.
     */
    private boolean isPlayingOurPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Each entry's group id names the action and its item id carries the row position, which
     * onContextItemSelected decodes. Ringtone, notification, alarm and share need a valid index.
     * The nine cache entries appear only for items that can be downloaded and are not live
     * streams.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        AudioItem playerItem;

        if ((playlist != null) && playlist.isValidIndex(position)) {
            playerItem = playlist.getItem(position);
            if (playerItem != null) {
                menu.setHeaderTitle(playerItem.title);
                menu.add(6, position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also needs telephony, so devices that cannot take calls do not
            // offer it.
            if (ringtoneEnabled && hasTelephony()) {
                menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
            }
            if (notificationEnabled) {
                menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
            }
            if (alarmEnabled) {
                menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if (shareEnabled) {
                menu.add(4, position, 0, R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (playerItem != null && playerItem.isDownloadable() && !playerItem.type.isLiveStream()) {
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
        String title;

        // The item id is the row position given when the menu was built. -1 marks an item that was
        // not created here, so it goes to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // The group id carries the action and the item id carries the playlist position, as set up
        // in onCreateItemContextMenu. Groups 1–3 are ringtone, notification and alarm, and those numbers
        // become pendingRingtoneType.
        switch (item.getGroupId()) {
            case 1:
                // Each of groups 1–3 checks the system-settings write permission first. Without
                // it, requestWriteSettings stores the request and resumes it from
                // onActivityResult.
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (notificationEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (alarmEnabled) {
                    if (canWriteSettings()) {
                        requestRingtoneSet(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            // Shares a description of the chosen row, or the station text when the row gives none.
            // When there is no playlist or no item, a toast explains and nothing is started.
            case 4:
                if (shareEnabled) {
                    Intent share = null;

                    if (playlist != null) {
                        AudioItem playerItem = playlist.getItem(position);
                        if (playerItem != null) {
                            title = describeItem(playerItem);
                            if (title.length() == 0) {
                                title = AudioUtils.getStationName(this, audioIndex);
                                title = getString(R.string.listening_to, title);
                            }
                            share = new Intent(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.putExtra(Intent.EXTRA_TEXT, title);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    if (share != null) {
                        startActivity(share);
                    }
                }
                break;
            // Stores the row as pendingItem and shows the progress dialog (id 3). Its
            // onPrepareDialog step starts the fetch that pendingItem describes.
            case 6: {
                if (playlist != null) {
                    AudioItem playerItem = playlist.getItem(position);
                    if (playerItem != null) {
                        pendingItem = playerItem;
                        showDialog(3);
                    }
                }
            }
            break;
            // Download and play: the PLAY intent for the service is wrapped in a PendingIntent and
            // handed to the cache service, together with a nested PendingIntent that loads the
            // saved playlist file. Each PendingIntent gets a fresh request code from IdGenerator.
            // Extras are not part of PendingIntent matching, so a reused code could return an
            // older PendingIntent with its old track index.
            case 11:
                if (playlist != null) {
                    AudioItem playerItem = playlist.getItem(position);
                    if (playerItem != null) {
                        final boolean isPlayable = playerItem.isDownloadable();
                        if (isPlayable && !playerItem.type.isLiveStream()) {
                            final int requestCode = IdGenerator.nextId();

                            Playlist playlistCopy = playlist;

                            // service to start after download is finished
                            final String playlistName = playerItem.title;
                            Intent audioServiceIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
                            audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                            audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                            if (playlistCopy != null) {
                                audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", playlistCopy.id);
                            }
                            audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184197_eb7321678c_PlaylistManager.getActionPrefix());
                            if ((playlistName != null) && (!playlistName.isEmpty())) {
                                audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", playlistName);
                            }
                            Intent intent = Audioplayer_1582184197_eb7321678c_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184197_eb7321678c_playlist.json");
                            int loadRequestCode = IdGenerator.nextId();
                            PendingIntent playlistIntent = PendingIntent.getService(this, loadRequestCode, intent, 0);
                            audioServiceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", playlistIntent);

                            PendingIntent startAudioIntent = PendingIntent.getService(this, requestCode, audioServiceIntent, 0);
                            if (startAudioIntent != null) {
                                // When the cache service is bound it is called directly; otherwise
                                // a DOWNLOAD intent with the autoplay PendingIntent starts the
                                // service.
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(playerItem.uri, false, true, startAudioIntent);
                                } else {
                                    Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", playerItem.uri);
                                    downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                    downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", startAudioIntent);
                                    startService(downloadIntent);
                                }
                                String eventName = getEventName();
                                String screenName = getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Download only: the same two paths as above, but with AUTOPLAY false and no
            // PendingIntent.
            case 12:
                if (playlist != null) {
                    AudioItem playerItem = playlist.getItem(position);
                    if (playerItem != null) {
                        final boolean isPlayable = playerItem.isDownloadable();
                        if (isPlayable && !playerItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(playerItem.uri);
                            } else {
                                Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", playerItem.uri);
                                downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                                startService(downloadIntent);
                            }
                        }
                    }
                }
                break;
            // Cancelling needs the bound service, so nothing happens while it is not connected.
            case 13:
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem playerItem = playlist.getItem(position);
                    if (playerItem != null) {
                        audioCacheService.cancelDownload(playerItem.uri);
                    }
                }
                break;
            // Playing the downloaded or the cached copy both go through playTrack. Which file
            // plays is left to the service.
            case 14:
                playTrack(position);
                String eventName = getEventName();
                String screenName = getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(position);
                eventName = getEventName();
                screenName = getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when this row is the current track of the playlist the
            // service is playing; otherwise the entry does nothing.
            case 16:
                if ((audioService != null) && (playlist != null) && (isPlayingOurPlaylist() && (playlist.isCurrentIndex(position)))) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17:
                if ((audioService != null) && (playlist != null) && (isPlayingOurPlaylist() && (playlist.isCurrentIndex(position)))) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // Stop and reset: for the playing row, it seeks back to 0 and zeroes the row's cached
            // size; for any other row it only zeroes the size, and only when the cache service is
            // bound. The list redraws whenever something changed.
            case 18:
                boolean needRefresh = false;

                if ((audioService != null) && (playlist != null)) {
                    if (isPlayingOurPlaylist() && (playlist.isCurrentIndex(position))) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        }
                        needRefresh = true;
                    } else {
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                            needRefresh = true;
                        }
                    }
                    if (needRefresh) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file, directly when the cache service is bound or through a
            // DELETE intent when it is not.
            case 19:
                if (playlist != null) {
                    AudioItem playerItem = playlist.getItem(position);
                    if (playerItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(playerItem.uri);
                        } else {
                            Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", playerItem.uri);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        return true;
    }

    /**
     * Stores the request, then checks storage write permission. With permission it sets the sound
     * at once and clears the request. Without it, it asks, possibly after a rationale dialog,
     * using the type (1–3) as the request code so that onRequestPermissionsResult can pick the
     * sound type.
     */
    private void requestRingtoneSet(int type, int position) {
        pendingRingtoneType = type;
        pendingRingtoneIndex = position;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Audioplayer_1582184197_eb7321678c.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingRingtoneType);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    default:
                                        pendingRingtoneType = -1;
                                        pendingRingtoneIndex = -1;
                                        break;
                                }
                            }
                        },
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                            }
                        });
            }
            else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, type);
            }
        } else {
            // permission has been granted, continue as usual
            switch (type) {
                // Context types 1, 2 and 3 map to RingtoneManager's TYPE_RINGTONE,
                // TYPE_NOTIFICATION and TYPE_ALARM. Any other type sets nothing.
                case 1:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
            }

            pendingRingtoneType = -1;
            pendingRingtoneIndex = -1;
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument. Dismissing
     * the dialog another way goes to the cancel listener, so every exit path clears the pending
     * request.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener action, DialogInterface.OnCancelListener cancelAction) {
        new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, action)
                .setNegativeButton(android.R.string.cancel, action)
                .setOnCancelListener(cancelAction)
                .create()
                .show();
    }

    /**
     * Request codes 1–3 come from requestRingtoneSet and choose the sound type. Cancelled requests
     * return empty arrays, which the length checks reject. The pending request is cleared after
     * every result, including codes handled by the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_RINGTONE);
                }
            } break;
            case 2: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
            } break;
            case 3: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    setRingtone(pendingRingtoneIndex, RingtoneManager.TYPE_ALARM);
                }
            } break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingRingtoneIndex = -1;
    }

    /**
     * Stores the request and explains why the system's write-settings page is needed. Confirming
     * opens that page for this package with request code 50, and onActivityResult resumes or drops
     * the request.
     */
    private void requestWriteSettings(int type, int position) {
        pendingRingtoneType = type;
        pendingRingtoneIndex = position;

        String message = getString(R.string.write_settings_permission_request);
        showPermissionDialog(message,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE: {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                                startActivityForResult(intent, 50);
                            }
                            break;
                            case DialogInterface.BUTTON_NEGATIVE:
                            default:
                                pendingRingtoneType = -1;
                                pendingRingtoneIndex = -1;
                                break;
                        }
                    }
                },
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRingtoneType = -1;
                        pendingRingtoneIndex = -1;
                    }
                });
    }

    /**
     * Before API 23 (M) the write-settings permission was granted at install time, so true is
     * returned without asking.
     */
    private boolean canWriteSettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.System.canWrite(this);
        }
        return true;
    }

    /**
     * Checks the cache service's entries for each playlist item against the files on disk and
     * against what the service is playing. It returns whether anything changed, so the list is
     * redrawn only when needed.
     */
    final class PlaylistCacheTask extends AsyncTask {

        /**
         * Set by startCacheSync before execute. The background step reads the activity's playlist
         * and service fields through it.
         */
        Audioplayer_1582184197_eb7321678c activity;

        @Override
        protected Object doInBackground(Object[] params) {
            boolean changed = false;
            Playlist currentPlaylist = activity.playlist;
            AudioService service = activity.audioService;

            // Nothing is checked until both the playlist and the cache service exist. The result
            // is then false and the list is not redrawn.
            if ((currentPlaylist != null) && (activity.audioCacheService != null)) {
                // With offline caching off, every cached file counts as missing, so entries are
                // cleared even when their files are still on disk.
                final boolean keepOffline = CacheSettings.isCachingEnabled();
                final boolean autoDownload = CacheSettings.isAutoDownload();
                if (service != null) {
                    // if we're playing a track from this playlist, check its state separately
                    boolean playingThisList = currentPlaylist.matches(service.getPlaylist());
                    // When another playlist is playing, playingThisList is false, and that alone
                    // keeps any row from being treated as the playing track.
                    AudioItem playingItem = playingThisList ? service.getCurrentItem() : AudioItem.empty();
                    int itemCount = currentPlaylist.size();

                    AudioItem audioItem;
                    String audioItemUrl;
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }

                        audioItem = currentPlaylist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        audioItemUrl = audioItem.uri;
                        final boolean playingTrack = audioItem.isSameAs(playingItem);

                        // check cache state: if local, state should be LOCAL or NONE if not downloaded
                        if (activity.audioCacheService.hasItem(audioItemUrl)) {
                            CacheItem cacheItem = activity.audioCacheService.getItem(audioItemUrl);
                            // An entry flagged as cached whose file is gone loses the flag. A
                            // DOWNLOADED entry gets the flag when its file exists and falls back
                            // to NONE when it does not. For example, a DOWNLOADED item with a
                            // valid file name but caching turned off ends at NONE.
                            if (cacheItem.cached) {
                                // double-check to make sure file exists
                                boolean fileExists =
                                    keepOffline &&
                                    (activity.audioCacheService != null) &&
                                    (cacheItem.fileName != null) &&
                                    (cacheItem.fileName.length() > 0) &&
                                    (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                                if (!fileExists) {
                                    activity.audioCacheService.setItemFlag(audioItemUrl, false);
                                    changed = true;
                                }
                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                // double-check to make sure file exists
                                boolean fileExists =
                                    keepOffline &&
                                    (activity.audioCacheService != null) &&
                                    (cacheItem.fileName != null) &&
                                    (cacheItem.fileName.length() > 0) &&
                                    (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                                if (fileExists) {
                                    activity.audioCacheService.setItemFlag(audioItemUrl, true);
                                } else {
                                    // make sure state is NONE
                                    activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.NONE);
                                }
                                changed = true;
                            }

                            CacheItem.CacheState cacheState = cacheItem.state;

                            // With auto download on, queued entries start downloading here, but
                            // only for items that are downloadable and not live streams.
                            if (autoDownload && (cacheState == CacheItem.CacheState.QUEUED)) {
                                if (audioItem.isDownloadable() && !audioItem.type.isLiveStream()) {
                                    activity.audioCacheService.download(audioItem.uri);
                                }
                            } else if ((cacheState == CacheItem.CacheState.PLAYING) || (cacheState == CacheItem.CacheState.STREAMING)) {
                                if (!playingThisList || !playingTrack) {
                                    // currently marked as PLAYING but it isn't; convert to STOPPED
                                    activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The playing row's state is then set from the service itself: STREAMING
                        // or PLAYING while playing, PAUSED while paused. This happens whether or
                        // not the cache had an entry for it.
                        if (playingThisList && playingTrack) {
                            if (service.isPlaying()) {
                                // fix stale cache state
                                if (service.isStreaming()) {
                                    activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.STREAMING);
                                } else {
                                    activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.PLAYING);
                                }
                                changed = true;
                            } else if (service.isPaused()) {
                                // fix stale cache state
                                activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
                else {
                    // Without a service no row can be playing, so only the file checks run. A
                    // cached entry whose file exists while caching is on is skipped unchanged.
                    int itemCount = currentPlaylist.size();
                    AudioItem audioItem;
                    String audioItemUrl;
                    for (int i = 0; i < itemCount; ++i) {
                        if (isCancelled()) {
                            break;
                        }

                        audioItem = currentPlaylist.getItem(i);
                        if (audioItem == null) {
                            continue;
                        }

                        audioItemUrl = audioItem.uri;

                        // check cache state: if local, state should be LOCAL or NONE if not downloaded
                        if (!activity.audioCacheService.hasItem(audioItemUrl)) {
                            continue;
                        }

                        CacheItem cacheItem = activity.audioCacheService.getItem(audioItemUrl);
                        if (cacheItem.cached) {
                            if (keepOffline) {
                                // double-check to make sure file exists
                                boolean fileExists =
                                    (activity.audioCacheService != null) &&
                                    (cacheItem.fileName != null) &&
                                    (cacheItem.fileName.length() > 0) &&
                                    (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                                if (fileExists) {
                                    // local item, do not needlessly convert to NONE
                                    continue;
                                }
                            }
                            activity.audioCacheService.setItemFlag(audioItemUrl, false);
                            changed = true;
                        } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                            // double-check to make sure file exists
                            boolean fileExists = keepOffline &&
                                (activity.audioCacheService != null) &&
                                (cacheItem.fileName != null) &&
                                (cacheItem.fileName.length() > 0) &&
                                (new File(activity.audioCacheService.getFilePath(cacheItem.fileName)).exists());
                            if (fileExists) {
                                activity.audioCacheService.setItemFlag(audioItemUrl, true);
                            } else {
                                // make sure state is NONE
                                activity.audioCacheService.setItemStatus(audioItemUrl, CacheItem.CacheState.NONE);
                            }
                            changed = true;
                        }
                    }
                }
            } else if (activity.playlist != null) {
                AudioCacheService cacheService = activity.audioCacheService;
            }

            return changed;
        }

        @Override
        protected void onCancelled() {
        }

        /**
         * A cancelled task changes no views. A completed one redraws the rows only when some state
         * changed.
         */
        @Override
        protected final void onPostExecute(Object result) {
            boolean changed = (Boolean) result;
            if (!isCancelled()) {
                if (changed && (activity.recyclerView != null)) {
                    // make sure adapter has current playlist data
                    RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

    }

    private PlaylistCacheTask playlistCacheTask;

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        if (playlistCacheTask != null)
            playlistCacheTask.cancel(true);
        playlistCacheTask = new PlaylistCacheTask();
        playlistCacheTask.activity = this;
        playlistCacheTask.execute();
    }

    /**
     * Turns the service's local broadcasts into control updates. Broadcasts are ignored while the
     * service is playing a playlist that does not match this screen's.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status;
            String action = intent.getAction();

            if (!isPlayingOurPlaylist()) {
                return; // may be playing a different playlist
            }

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                // STATE carries a PlaybackState name. A missing or unknown name makes valueOf
                // throw.
                AudioService.PlaybackState state = AudioService.PlaybackState.valueOf(status);

                switch (state) {
                    // Stopped resets the seek bar and time, shows the play button, and starts the
                    // blinking. A title other than no_track is blanked, which leaves the no_track
                    // text in place.
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonVisible(false);
                        startBlink();

                        // clear title when playback is stopped
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitle("");
                        }

                        break;
                    // Playing syncs everything through u(), which also starts the one-second
                    // progress updates.
                    case Playing:
                        u();

                        setPlayButtonVisible(true);
                        startBlink();
                        break;
                    case Paused:
                        setPlayButtonVisible(false);
                        if (blinker != null) {
                            blinker.stop();
                        }
                        break;
                    // Preparing shows the incoming title and the pause button and resets the
                    // position to 0:00, since the new track has not started yet.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonVisible(true);
                        startBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                }

                // Every state change redraws the rows, because they show the playing and cache
                // state of each track.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // The seek bar is only moved once u() has found it, and the label shows the same
                // position formatted by TimeFormatter.
                if (seekBar != null) {
                    int position = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Empty text becomes no_track. When the service is stopped and a title other than
                // no_track is showing, the text is blanked instead of shown, to match the Stopped
                // handling above.
                status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                if ((status == null) || (status.length() == 0)) {
                    status = getString(R.string.no_track);
                }
                else {
                    if ((audioService != null) && (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)) {
                        if ((statusText != null) && !statusText.equals(getString(R.string.no_track))) {
                            status = "";
                        }
                    }
                }
                setTrackTitle(status);
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                if (status != null) {
                    setTrackTitle(status);
                }
            }
        }
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    // hand the loaded playlist to the service, keeping its current track in sync
    private void syncServicePlaylist(Playlist loadedPlaylist) {
        // When the service has a playlist that is not identical to ours, it is replaced only if it
        // matches the loaded one, and the current index moves with it. The index is first looked
        // up by item, then by uri. For example, if the service plays item X and X sits at position
        // 4 of the loaded playlist, the loaded playlist's current index becomes 4. A service with
        // no playlist just receives the loaded one.
        if ((audioService != null) && (loadedPlaylist != null)) {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null) {
                Playlist.checkConsistency();
                if (!currentPlaylist.isIdentical(playlist)) {
                    if (!currentPlaylist.matches(loadedPlaylist)) {
                        return;
                    }
                    int currentIndex = currentPlaylist.getCurrentIndex();
                    if ((currentIndex == -1) || (!AudioItem.areSame(currentPlaylist.getItem(currentIndex), audioService.getCurrentItem()))) {
                        // find current index by item, then by url
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentIndex = loadedPlaylist.indexOf(currentItem);
                            if (currentIndex == -1) {
                                currentIndex = loadedPlaylist.indexOfUri(currentItem.uri);
                            }
                        } else {
                            currentIndex = -1;
                        }
                    }
                    if (loadedPlaylist.isValidIndex(currentIndex)) {
                        loadedPlaylist.setCurrentIndex(currentIndex);
                    }
                }
                // The loaded playlist takes the service's playback state, so saveListState and the
                // adapter see whether it is playing.
                loadedPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(loadedPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Handles the PlaylistManager's results. A loaded or expanded playlist replaces the local one,
     * keeping the current modes, and a missing saved file starts an expand.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // load local playlist before notifying adapter
                boolean autoPlay = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                // The manager hands the playlist over through a static field, not through the
                // broadcast extras.
                Playlist loadedPlaylist = Audioplayer_1582184197_eb7321678c_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    updateAdapter();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());
                    // A freshly loaded playlist is saved right back so the file reflects the modes
                    // and index just applied.
                    savePlaylist();
                    // autoPlay was decided before the playlist field was replaced. It is true when
                    // the service had no playlist, or had one matching the playlist shown before
                    // the load.
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    u();

                    if (audioService != null) {
                        if (isPlayingOurPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinker != null) {
                                    blinker.stop();
                                }
                            }
                        }
                    }
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                expandPlaylist();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // load local playlist before notifying adapter
                boolean autoPlay = (audioService != null) && ((audioService.getPlaylist() == null) || (audioService.getPlaylist().matches(playlist)));
                Playlist.RepeatMode repeatMode = currentRepeatMode();
                Playlist.ShuffleMode shuffleMode = currentShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1582184197_eb7321678c_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);

                    updateAdapter();
                    updateShuffleIcon(currentShuffleMode());
                    updateRepeatIcon(currentRepeatMode());
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // The spinner stops even when no playlist came back, so a failed expand does not
                // leave it running.
                stopRefresh();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.broadcast.ERROR".equals(action)) {
                String status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (status != null) {
                    // STATUS must be a PlaylistStatus name; an unknown name makes valueOf throw.
                    // Only ERROR_EXPANDING changes anything, by stopping the spinner.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_SAVING:
                            break;
                        case ERROR_EXPANDING:
                            // stop progress indicator, if any
                            stopRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The two autoplay requests. autoPlayIndex holds a specific track from the launching intent
     * (-1 for none), and pendingAutoPlay asks for track 0. updateAdapter and onServiceConnected
     * carry them out once both the playlist and the service exist.
     */
    private boolean pendingAutoPlay;
    private int autoPlayIndex = -1;

    /**
     * Handles the control buttons by view id. Play, pause and stop go to the service as intents.
     * Prev and next go to the service only while it plays this playlist; otherwise they just move
     * the local current index.
     */
    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }

        final int viewId = v.getId();
        // Play resends the playlist and starts from its current index, or 0 when there is no
        // playlist.
        if (viewId == R.id.play) {
            if (audioService != null) {
                // always set the playlist in case something has changed
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                        (playlist != null)
                                ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                startService(intent);

                String eventName = getEventName();
                String screenName = getActivityTitleForAnalytics();
            }
        } else if (viewId == R.id.pause) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.stop) {
            if (audioService != null) {
                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                startService(intent);
            }
        } else if (viewId == R.id.prev) {
            // When the service is playing something else, only the local index moves and the rows
            // redraw. Nothing starts playing.
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.previous();
                // need to update adapter to reflect any status changes
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.next) {
            if (isPlayingOurPlaylist()) {
                Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                startService(intent);
            }
            else if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                // need to update adapter to reflect any status changes
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else if (viewId == R.id.indicator_shuffle) {
            // The button toggles between the two shuffle modes, and the toast names the new state.
            Playlist.ShuffleMode currentMode = currentShuffleMode();
            if (currentMode == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        } else if (viewId == R.id.indicator_repeat) {
            // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF.
            Playlist.RepeatMode currentMode = currentRepeatMode();
            switch (currentMode) {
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
     * Shows the spinner in place of the refresh item. If the menu has not been created yet, it
     * sets refreshRequested so that onCreateOptionsMenu starts the spinner later.
     */
    private void startRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            refreshRequested = false;
        }
        else {
            refreshRequested = true;
        }
    }

    /**
     * Removes the spinner if shown and drops any deferred request.
     */
    private void stopRefresh() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        refreshRequested = false;
    }

    /**
     * Brings the controls in line with the service. While this playlist is playing or loaded, it
     * enables the seek bar, sets its range to the track duration, shows the position, total time
     * and pause or play button, and starts the progress updates. Otherwise it disables the
     * controls, shows no_track with 0:00 times, and starts the blinking.
     */
    private void u() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isPlayingOurPlaylist()) {
                // enable controls
                seekBar.setEnabled(true);

                if (audioService.hasTrack()) {
                    // The seek bar's max is the track duration, so progress and seekTo share its
                    // unit with getPosition.
                    seekBar.setMax(audioService.getDuration());
                    if ((trackTitleView == null) || (statusText == null) || statusText.equals(getString(R.string.no_track))) {
                        // only update if default data is showing
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // The service reports -1 for an unknown position, shown as 0:00. Likewise a
                    // duration of -1 shows 0:00 as the total.
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormatter.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }

                    // A paused track shows its position once but does not schedule updates.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }

                } else {
                    seekBar.setProgress(0);
                }

                // A fresh listener replaces the old one on each sync. Only user drags seek, and
                // only while this playlist is the one playing; the time label follows the thumb in
                // either case.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // do nothing
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // do nothing
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isPlayingOurPlaylist()) {
                                audioService.seekTo(progress);
                            }

                            setCurrentTime(TimeFormatter.format(progress));
                        }
                    }
                });

                // Play and pause swap according to the service's actual playing state.
                setPlayButtonVisible(audioService.isPlaying());
            } else {
                // disable controls
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayButtonVisible(false);
                setCurrentTime("0:00");
                setTotalTime("0:00");
                setTrackTitle(getString(R.string.no_track));
                // No track is loaded, so the time label blinks.
                startBlink();

                // make sure adapter has current playlist data
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    private SeekBar seekBar;

    // update player time
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.format(position));
                    } else {
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }

                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    /**
     * Asks the PlaylistManager to read the saved JSON playlist, with maxAge passed in milliseconds
     * as MAX_AGE_MILLISECS. The result comes back as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED,
     * which starts an expand.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184197_eb7321678c_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_eb7321678c_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The playlist goes to the manager through the static setCurrentPlaylist before the SAVE
     * intent starts, so the manager writes this instance.
     */
    private void savePlaylist() {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184197_eb7321678c_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_eb7321678c_playlist.json");
        Audioplayer_1582184197_eb7321678c_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * The argument means the track is playing. For example, true while this playlist plays hides
     * play and shows pause; true while another playlist plays still shows play, since showPlay
     * also needs isPlayingOurPlaylist.
     */
    private void setPlayButtonVisible(boolean visible) {
        boolean showPlay = visible && isPlayingOurPlaylist();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPlay) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (showPlay) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shuffle on keeps the current image and takes primaryTint. Off, or any other mode, resets the
     * image and dims it with secondaryTint.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (mode) {
                case SEQUENTIAL:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleButton.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleButton.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * OFF and other modes use the plain repeat image dimmed with secondaryTint. ONE_TRACK switches
     * to the repeat-one image, and ALL_TRACKS to the plain image; both use primaryTint.
     */
    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (mode) {
                case OFF:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatButton.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatButton.setColorFilter(primaryTint, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    repeatButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatButton.setColorFilter(secondaryTint, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * Two managed dialogs: id 2 shows track info and id 3 shows indeterminate progress while info
     * is fetched. Closing the info dialog by OK or cancel clears showingTrackInfo, so it is not
     * shown again after recreation.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            case 2:
                trackInfoView = LayoutInflater.from(this)
                        .inflate(R.layout.audio_track_info, null);
                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                showingTrackInfo = false;
                            }
                        })
                        .create();
                break;
            case 3:
                // Cancelling the progress dialog cancels the fetch and removes the dialog, so the
                // next request builds a new one. When no fetch is active, cancelling only closes
                // it.
                ProgressDialog infoDialog = new ProgressDialog(this);
                infoDialog.setMessage(getString(R.string.getting_track_info));
                infoDialog.setIndeterminate(true);
                infoDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // stop fetching data
                        if (activeTask != null) {
                            activeTask.cancel(true);
                            activeTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }

                });
                dialog = infoDialog;
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Fills the info dialog from the trackInfo fields just before it appears. For the progress
     * dialog, it starts the fetch for pendingItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case 2:
                TextView textView;
                View textHeading, textLine;

                // Each section has a heading, a divider and a text. All three show when the field
                // has text and hide when it is null or empty. A missing title shows the
                // track_has_no_title text.
                if (showingTrackInfo && (trackInfoView != null)) {
                    textView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (textView != null) {
                        String trackTitle;
                        if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
                            trackTitle = trackInfoTitle;
                        }
                        else {
                            trackTitle = getString(R.string.track_has_no_title);
                        }
                        textView.setText(trackTitle);
                    }

                    textHeading = trackInfoView.findViewById(R.id.artist_heading);
                    textLine = trackInfoView.findViewById(R.id.artist_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.VISIBLE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoArtist);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.GONE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textHeading = trackInfoView.findViewById(R.id.album_heading);
                    textLine = trackInfoView.findViewById(R.id.album_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.VISIBLE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoAlbum);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.GONE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textHeading = trackInfoView.findViewById(R.id.year_heading);
                    textLine = trackInfoView.findViewById(R.id.year_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.VISIBLE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoYear);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.GONE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    textLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.VISIBLE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoShoutcast);
                            textView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.GONE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }

                    textHeading = trackInfoView.findViewById(R.id.description_heading);
                    textLine = trackInfoView.findViewById(R.id.description_line);
                    textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.VISIBLE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.VISIBLE);
                        }
                        if (textView != null) {
                            textView.setText(trackInfoDescription);
                            textView.setVisibility(View.VISIBLE);
                            // The scroll is posted so it runs after the dialog has laid out the
                            // description; before layout there is nothing to scroll.
                            final ScrollView contentView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (contentView != null) {
                                contentView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        contentView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (textHeading != null) {
                            textHeading.setVisibility(View.GONE);
                        }
                        if (textLine != null) {
                            textLine.setVisibility(View.GONE);
                        }
                        if (textView != null) {
                            textView.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // Starts the fetch for pendingItem. Live streams go to MetadataFetchTask, assets to
            // AssetFetchTask, and other items to RemoteInfoTask. Every path ends by removing this
            // dialog and, on success, showing the info dialog.
            case 3:
                if (pendingItem != null) {
                    final AudioItem audioItem = pendingItem;
                    if (audioItem.type.isLiveStream()) {
                        // A stream whose uri differs from lastHtml is fetched. The same uri as
                        // last time shows the item's own info without contacting the stream.
                        if (isNewTrack(audioItem.uri)) {
                            pendingItem = audioItem;
                            MetadataFetchTask.Listener metadataListener = new MetadataFetchTask.Listener() {
                                @Override
                                public void onCancelled() {
                                    activeTask = null;
                                    pendingItem = null;
                                    if (handler != null) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                removeDialog(3);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onMetadataFetched(TrackMetadata metadata) {
                                    showTrackInfo(audioItem, metadata);
                                }
                            };
                            MetadataFetchTask fetchTask = new MetadataFetchTask(metadataListener);
                            activeTask = fetchTask;
                            fetchTask.execute(audioItem.uri);
                        } else {
                            // same url as last time: show item info without fetching
                            showTrackInfo(audioItem, TrackMetadata.empty());
                        }
                    }
                    else {
                        // For files and remote items, the fetched title replaces the item title
                        // only when it is non-empty. A null result fills the title with an error
                        // note and the uri.
                        pendingItem = audioItem;
                        final MetadataFetchTask.Listener metadataListener = new MetadataFetchTask.Listener() {

                            @Override
                            public void onCancelled() {
                                activeTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onMetadataFetched(TrackMetadata metadata) {
                                activeTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            if (metadata != null) {
                                                trackInfoTitle = audioItem.title;
                                                trackInfoAlbum = metadata.album;
                                                trackInfoArtist = metadata.artist;
                                                trackInfoYear = metadata.year;
                                                trackInfoDescription = audioItem.description;
                                                if ((metadata.title != null) && (metadata.title.length() > 0)) {
                                                    trackInfoTitle = metadata.title;
                                                }
                                            } else {
                                                trackInfoTitle = "Error occurred retrieving data:\n\n" + audioItem.uri;
                                            }
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        };

                        // Asset paths are relative to the playlist folder. For example, a uri of
                        // track.mp3 with folder Audioplayer_1582184197_eb7321678c/playlist_3 opens
                        // Audioplayer_1582184197_eb7321678c/playlist_3/track.mp3. If openFd fails,
                        // the info dialog shows a file-not-found title instead.
                        if (audioItem.isAsset()) {
                            AssetFetchTask fetchTask = new AssetFetchTask(metadataListener);
                            activeTask = fetchTask;
                            try {
                                String filePath = audioItem.uri;
                                String parentPath = (playlist != null ? playlist.folder : null);
                                if ((parentPath != null) && (!"".equals(parentPath))) {
                                    filePath = parentPath + "/" + filePath;
                                }
                                AssetFileDescriptor fd = getAssets().openFd(filePath);
                                fetchTask.execute(fd);
                            } catch (IOException ioe) {
                                ioe.printStackTrace();

                                activeTask = null;
                                pendingItem = null;

                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            removeDialog(3);
                                            trackInfoTitle = "File not found\n\n" + audioItem.uri;
                                            showingTrackInfo = true;
                                            showDialog(2);
                                        }
                                    });
                                }
                            }
                        } else {
                            RemoteInfoTask remoteInfoTask = new RemoteInfoTask(metadataListener);
                            activeTask = remoteInfoTask;
                            remoteInfoTask.execute(audioItem.uri);
                        }
                    }
                }
                else {
                    // With no item to fetch, which can happen after recreation, the progress
                    // dialog is just removed.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(3);
                            }
                        });
                    }
                }
                break;
        }
    }

    /**
     * Null gives false, so a null uri never counts as new.
     */
    private boolean isNewTrack(String url) {
        return (url != null) && (!url.equals(lastHtml));
    }

    /**
     * Fills the info fields for a live stream and shows the info dialog on the main thread. Real
     * metadata adds the song title below the stream title, plus a five-line status block. Null, or
     * the shared TrackMetadata.empty() instance compared by identity, gives the item info alone.
     */
    private void showTrackInfo(final AudioItem audioItem, final TrackMetadata metadata) {
        activeTask = null;
        pendingItem = null;

        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    if ((metadata != null) && (metadata != TrackMetadata.empty())) {
                        String separator = System.getProperty("line.separator");
                        // shoutcast response data
                        trackInfoTitle = audioItem.title;
                        if (metadata.getSongTitle().length() > 0) {
                            trackInfoTitle += separator + separator + metadata.getSongTitle();
                        }
                        trackInfoArtist = ""; // no artist data for shoutcast
                        trackInfoAlbum = ""; // no album data for shoutcast
                        trackInfoYear = ""; // no year data for shoutcast
                        // This gives five lines: online or offline (from streamStatus, where nonzero
                        // means online), current and total listeners, peak, maximum, and bitrate.
                        trackInfoShoutcast = "" +
                            getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline) + separator +
                            getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) + separator +
                            getString(R.string.metadata_peak_listeners, metadata.peakListeners) + separator +
                            getString(R.string.metadata_max_listeners, metadata.maxListeners) + separator +
                            getString(R.string.metadata_bitrate, metadata.bitrate);
                    } else {
                        // no shoutcast data
                        trackInfoTitle = audioItem.title;
                        trackInfoArtist = "";
                        trackInfoAlbum = "";
                        trackInfoYear = "";
                        trackInfoShoutcast = "";
                    }

                    trackInfoDescription = audioItem.description;
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    // A stream shown without data records its uri, so isNewTrack is false next
                    // time and the same stream is not fetched again. A recorded uri is not written
                    // twice.
                    if (audioItem.type.isLiveStream() && (metadata == null || metadata == TrackMetadata.empty())
                            && isNewTrack(audioItem.uri)) {
                        lastHtml = audioItem.uri;
                    }
                }
            });
        }
    }

    private int lastRotation = -1;

    /**
     * Created with the activity on the main thread, so runnables posted by the fetch listeners run
     * where they can touch views and dialogs.
     */
    private final Handler handler = new Handler();

    /**
     * Code 50 is the return from the write-settings page. If the permission is now granted, a
     * stored request resumes through requestRingtoneSet, which may still ask for storage
     * permission; otherwise it is dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case 50:
                if (canWriteSettings()) {
                    // write settings permission granted, good to go
                    if ((pendingRingtoneType != -1) && (pendingRingtoneIndex != -1)) {
                        requestRingtoneSet(pendingRingtoneType, pendingRingtoneIndex);
                    }
                }
                else {
                    // permission denied
                    pendingRingtoneType = -1;
                    pendingRingtoneIndex = -1;
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only a telephony manager that reports PHONE_TYPE_NONE counts as no telephony. A missing
     * manager counts as having it.
     */
    private boolean hasTelephony() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        boolean flag = true;

        // without a telephony manager the device is treated as having telephony
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                flag = false;
            }

        }
        return flag;
    }

    /**
     * Checks external storage, the playlist, the index and the item type, with a toast for each
     * failure. Then it starts SetRingtoneService with the item, the playlist folder and the
     * RingtoneManager type. Live streams cannot become sounds, and a ringtone on a device without
     * telephony is refused.
     */
    private void setRingtone(int position, int ringtoneType) {
        if (isExternalStorageMounted()) {
            AudioItem item = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }
                if (item != null) {
                    if (item.type.isLiveStream()) {
                        Toast.makeText(
                                this,
                                getString(R.string.unable_to_set_live_stream, typeName(ringtoneType)),
                                Toast.LENGTH_LONG).show();
                    } else if (!hasTelephony() && (ringtoneType == RingtoneManager.TYPE_RINGTONE)) {
                        Toast.makeText(
                                this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(
                            this,
                            R.string.error_could_not_get_selected_item,
                            Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(
                    this,
                    getString(R.string.unable_to_set_no_external_storage, typeName(ringtoneType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes RingtoneManager type constants (1, 2 and 4 for ringtone, notification and alarm), not
     * the context menu's 1–3. Any other value throws IllegalArgumentException.
     */
    private String typeName(int ringtoneType) {
        switch (ringtoneType) {
            case 1:
                return getString(R.string.ringtone);
            case 2:
                return getString(R.string.notification_sound);
            case 4:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds the share text. A title gets album, artist and year in brackets, skipping the empty
     * ones, and a remote item then adds its uri. For example, title Song with album A and year
     * 2001 gives "Song (A, 2001)". An item without a title uses its uri. The result is wrapped in
     * the listening_to text, or is empty when there is nothing to show.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {
            String title = item.title;
            if ((title != null) && (title.length() > 0)) {
                // has title, may have other meta-data too
                String album = item.album;
                String artist = item.artist;
                String year = item.year;

                boolean hasAlbum = (album != null) && (album.length() > 0);
                boolean hasArtist = (artist != null) && (artist.length() > 0);
                boolean hasYear = (year != null) && (year.length() > 0);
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
                    } else {
                        if (hasArtist) {
                            title = title + artist;
                            if (hasYear) {
                                title = title + ", " + year;
                            }
                        } else {
                            if (hasYear) {
                                title = title + year;
                            }
                        }
                    }
                    title = title + ")";
                }
                if (item.isRemote()) {
                    if (title.length() > 0) {
                        title += " ";
                    }
                    title += item.uri;
                }

                text = title;
            } else {
                String url = item.uri;
                if ((url != null) && (url.length() > 0)) {
                    text = item.uri;
                }
            }
        }

        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }

    /**
     * The blinker starts only once the time label has been found, and the label is made visible
     * straight away.
     */
    private void startBlink() {
        if ((blinker != null) && (currentTimeView != null)) {
            blinker.start();

            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null or empty messages are ignored, so callers may pass null to mean no toast.
     */
    private void showToast(String message) {
        if ((message != null) && (message.length() > 0)) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private TextView totalTimeView;

    /**
     * The total-time label is looked up once and then kept, like the other view fields below.
     */
    private void setTotalTime(final String durationString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(durationString);
        }
    }

    private TextView currentTimeView;

    /**
     * The elapsed-time label, which the blinker also hides and shows.
     */
    private void setCurrentTime(final String durationString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(durationString);
        }
    }

    private TextView trackTitleView;

    /**
     * statusText is always updated, even when the view is missing, because u(), the receivers and
     * the saved state depend on it.
     */
    private void setTrackTitle(final String trackTitle) {
        statusText = trackTitle;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(trackTitle);
        }
    }
}
