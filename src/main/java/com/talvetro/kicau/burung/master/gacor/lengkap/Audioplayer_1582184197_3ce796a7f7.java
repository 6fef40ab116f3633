/*
 * Runs an audio playlist screen. It builds or loads a Playlist, shows it in a RecyclerView through
 * PlaylistAdapter, and drives a bound AudioService with start-service intents and direct calls for
 * play, pause, stop, seek, skip, shuffle and repeat. onStart binds AudioService and
 * AudioCacheService and registers three local broadcast receivers. onStop saves an expandable
 * playlist, cancels the cache sync, unbinds both services and unregisters the receivers, so
 * services and receivers are live only between those two calls. Expandable playlists are produced
 * by the playlist manager service and arrive through PlaylistManagerReceiver; fixed ones are built
 * from resource arrays in onCreate. A background CacheSyncTask reconciles cache entries with files
 * and playback state, and the row context menu adds track info, ringtone, share and cache actions.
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
import android.graphics.PorterDuff;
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

public class Audioplayer_1582184197_3ce796a7f7
    extends AndromoActivity
    implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{

    /**
     * Managed dialog ids passed to showDialog and switched on in onCreateDialog and
     * onPrepareDialog: one shows the finished track info, the other is the indeterminate progress
     * dialog shown while that info is being fetched.
     */
    private static final int DIALOG_TRACK_INFO = 2;
    private static final int DIALOG_GETTING_TRACK_INFO = 3;
    /**
     * Request code for the system write-settings screen. onActivityResult matches it to continue
     * or drop the pending ringtone request.
     */
    private static final int REQUEST_CODE_WRITE_SETTINGS = 50;
    /**
     * Sent to the playlist manager as MAX_AGE_MILLISECS when the saved playlist file is loaded: 24
     * × 60 × 60 × 1000 = 86400000 ms, one day.
     */
    private static final long MILLISECS_PER_DAY = 86400000L;

    /**
     * Static, so one checker serves every instance of this activity. isParentReachable passes it
     * this activity and the "material" key.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    /**
     * -1 means not yet resolved. onCreate fills it from AudioUtils, and both share paths use it to
     * name the station when there is no track text to share.
     */
    int stationId = -1;
    private int swatchColor;
    /**
     * Together with pendingTrackIndex, this holds a ringtone request (type 1, 2 or 3 and a list
     * position) across the asynchronous write-settings and storage-permission steps. -1 in either
     * field means nothing is pending, and every exit path of those steps resets both to -1.
     */
    private int pendingRingtoneType = -1;
    private int pendingTrackIndex = -1;
    
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;
    private Playlist playlist;

    private AudioService audioService;
    /**
     * Track index from the launching intent's AutoPlayTrack extra, read only on a fresh start. -1
     * means none. refreshList or onServiceConnected plays it at most once, whichever first has
     * both playlist and service, and then resets it to -1.
     */
    private int autoPlayTrack = -1;
    /**
     * cacheBindRequested is set when bindService is called, and cacheBound when the connection
     * arrives. onStop unbinds if either is set and clears both, so the next onStart binds again.
     * This is the same protocol serviceBound and bindRequested follow for the audio service.
     */
    private boolean cacheBound;
    private boolean cacheBindRequested;
    private AudioCacheService audioCacheService;
    private boolean needAutoPlay;
    private PlayerType playerType = PlayerType.STREAM;
    
    /**
     * Result of Playlist.isExpandable over the track type and file arrays. When true, the list
     * comes from the playlist manager service (load, expand, save) rather than being built inline.
     * It also enables the refresh menu item, the reload in onRestart and the save in onStop, and
     * it is kept across recreation through the saved state.
     */
    private boolean playlistExpandable;
    
    /**
     * View references looked up lazily by the setters and updatePlayerUi, then cached. onStop
     * clears trackTitleView and seekBar so they are looked up again after a restart.
     */
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Refresh menu item, or null before the menu exists or when the refresh action was removed.
     * showRefreshing falls back to startProgressWhenReady while this is null.
     */
    private MenuItem refreshItem;
    
    private LocalBroadcastManager localBroadcastManager;
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    private AudioCacheListener audioCacheListener;
    
    /**
     * Content view of the track info dialog. It is inflated in onCreateDialog, filled in
     * onPrepareDialog, and its scroll view is read by onSaveInstanceState.
     */
    private View trackInfoView;
    /**
     * The track-info fields below hold the dialog's contents, so onSaveInstanceState can write
     * them and onCreate can read them back after recreation. showingTrackInfo is true from
     * startTrackInfo until the dialog's OK or cancel.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private boolean configChanging;
    /**
     * Remembers that a refresh spinner was requested before refreshItem existed.
     * onCreateOptionsMenu starts the spinner once the item is found, and showRefreshing and
     * hideRefreshing clear it.
     */
    private boolean startProgressWhenReady;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item. Only the expandable-playlist
     * paths in onCreate set it, and it is saved across recreation.
     */
    private boolean needRefreshAction;
    
    @Override
    protected boolean isParentReachable() {
        // The string key is passed unchanged to the shared static checker.
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent class names come from the activity_000_classes resource array.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184197_3ce796a7f7_activity_title);
    }
    
    @Override
    protected void setContentView() {
        // Called by the base class to install the audio_main layout, which must contain the
        // recycler, the music_controls stub and the controls used below.
        setContentView(R.layout.audio_main);
    }
    
    /**
     * Sets up views, reads saved or intent state, and starts obtaining the playlist. The service
     * connections and receivers are not set up here but in onStart, so refreshList called from
     * here stops after its cache-sync step while audioService is still null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must exist before onStart, which registers all three receivers through this manager, and
        // before onStop, which unregisters them.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        
        setToolbarTitle(R.string.Audioplayer_1582184197_3ce796a7f7_activity_title);
        
        // The controls bar is inflated into the stub before the buttons below are looked up, so
        // buttons that live in the inflated layout are found. A null inflation result hides the
        // stub.
        ViewStub stub = (ViewStub)findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id from its own layout.
            // onToolbarSwatchReady looks the bar up by R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            View inflated = stub.inflate();
            if (inflated == null) {
                stub.setVisibility(View.GONE);
            }
        }
        
        // Play and pause are kept in fields because setPlayButtonsVisible toggles between them.
        // Prev, next, shuffle and repeat only get this activity as click listener. Every lookup
        // tolerates a missing view.
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }
        ImageButton prevButton = (ImageButton)findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setOnClickListener(this);
        }
        ImageButton nextButton = (ImageButton)findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        }
        ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        
        // The layout must contain R.id.recycler: setHasFixedSize is called on the result without a
        // null check, and several later methods call recyclerView.getAdapter() directly.
        recyclerView = (RecyclerView)findViewById(R.id.recycler);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        
        // Resolved only while still -1, so a value already set is kept.
        if (stationId == -1) {
            stationId = AudioUtils.getStationId(this);
        }
        
        // Becomes true when a track-info fetch was in progress at save time. Together with
        // showingTrackInfo, it makes the expandable path below load the playlist file with a
        // maximum age of 0 instead of one day.
        boolean hasSavedTrackInfo = false;
        
        if (savedInstanceState != null) {
            
            showingTrackInfo =
                savedInstanceState.getBoolean("ShowingTrackInfo");
            // The key string is used exactly as written, and onSaveInstanceState writes it under
            // the same key. The value is the URL whose metadata fetch last failed; onPrepareDialog
            // skips a new fetch for that same URL.
            lastBadHtml =
                savedInstanceState.getString("LastBad7Html");
            // A non-null parcelable means a fetch was pending when the state was saved.
            trackInfoItem =
                savedInstanceState.getParcelable("GettingTrackInfo");
            if (trackInfoItem != null) {
                hasSavedTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast =
                savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription =
                savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            
            // The title text is restored before any service connects, so the bar keeps its title
            // across rotation. setTrackTitle also stores it back into statusText.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner requested before the menu existed is carried over, so onCreateOptionsMenu
            // can start it after recreation.
            startProgressWhenReady =
                savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction =
                savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable =
                savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // See if user clicked on a notification.
        Intent actionIntent = getIntent();
        // The extra is read only on a fresh start, not after recreation, so rotating the screen
        // does not auto-play the same track again.
        if ((actionIntent != null) && (savedInstanceState == null)) {
            autoPlayTrack =
                actionIntent.getIntExtra("AutoPlayTrack", -1);
        }
        
        needAutoPlay = false;
        // If the playlist manager is idle, the list is obtained now: an expandable playlist starts
        // a file load, and a fixed playlist is built from the resource arrays and shown at once.
        // If a load is already running, its PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast is
        // handled later by PlaylistManagerReceiver, and only the flags and spinner are set here.
        if (! Audioplayer_1582184197_3ce796a7f7_PlaylistManager.isLoading(Audioplayer_1582184197_3ce796a7f7.this)) {
            playlistExpandable = Playlist.isExpandable(
                this,
                R.array.Audioplayer_1582184197_3ce796a7f7_track_types,
                R.array.Audioplayer_1582184197_3ce796a7f7_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // Example: with the track info dialog showing, or a saved fetch, maxAge is 0;
                // otherwise it is 86400000 ms.
                long maxAge = (showingTrackInfo || hasSavedTrackInfo ? 0 : MILLISECS_PER_DAY);
                loadPlaylistFile(maxAge);
            } else {
                // The fixed playlist is built from four parallel resource arrays (files, titles,
                // descriptions, types) under the playlist_6 asset folder. setRingtone passes that
                // folder on, and onPrepareDialog prefixes asset track files with it.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = "Audioplayer_1582184197_3ce796a7f7/playlist_6";
                Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(
                        this,
                        R.array.Audioplayer_1582184197_3ce796a7f7_track_files,
                        R.array.Audioplayer_1582184197_3ce796a7f7_track_titles,
                        R.array.Audioplayer_1582184197_3ce796a7f7_track_descriptions,
                        R.array.Audioplayer_1582184197_3ce796a7f7_track_types);
                tracksBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = getRepeatMode();
                // The id is this class's fully qualified name. expandPlaylist gives the expanded
                // list the same id, and case 11 of the context menu sends it as PLAYLIST_ID.
                tracksBuilder.id = Audioplayer_1582184197_3ce796a7f7.this.getClass().getName();
                playlist = tracksBuilder.build();
                
                // Creates the adapter on this first call. With no service bound yet, it returns
                // after starting the cache sync.
                refreshList();
            }
            
        } else {
            // Only a fresh start recomputes expandability. After recreation, the restored
            // playlistExpandable and needRefreshAction are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audioplayer_1582184197_3ce796a7f7_track_types,
                    R.array.Audioplayer_1582184197_3ce796a7f7_track_files);
                needRefreshAction = playlistExpandable;
            }
            // With no menu built yet, this only sets startProgressWhenReady. The spinner then
            // appears when onCreateOptionsMenu runs.
            if (Audioplayer_1582184197_3ce796a7f7_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }
        
        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(android.media.AudioManager.STREAM_MUSIC);
        
        AdLoader.loadContentAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
        
        Display disp = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (disp != null) {
            rotation = disp.getRotation();
        }
        // -1 makes applyColors take the text colour from the toolbar theme. onToolbarSwatchReady
        // later calls it again with a concrete colour.
        applyColors(-1);
    }
    
    /**
     * Colours the control icons and the title and time text. When tc is -1, the text colour of the
     * toolbar theme is used, and toolbarColor stays unchanged if the theme attribute is missing;
     * any other tc is used as is. The whole sequence can run repeatedly, each call recomputing
     * tintColor from toolbarColor.
     */
    private void applyColors(int tc) {
        if (tc == -1) {
            int styleId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                int foreColor =
                    ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, styleId));
                toolbarColor = foreColor;
            }
        } else {
            toolbarColor = tc;
        }

        // tintColor, used for the inactive shuffle and repeat icons, starts equal to toolbarColor.
        // When a toolbar theme exists, it is replaced by ThemeUtils' inactive variant of
        // toolbarColor.
        tintColor = toolbarColor;
        {
            int styleId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (styleId != 0) {
                tintColor =
                    ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, styleId), toolbarColor);
            }
        }
        
        // Play, pause, prev, next, the title and both time labels take the full toolbarColor.
        // Shuffle and repeat take tintColor here, and the update*Indicator methods recolour them
        // later by mode.
        ImageView playIcon = (ImageView)findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(toolbarColor,
                PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView)findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(toolbarColor,
                PorterDuff.Mode.SRC_IN);
        }
        TextView trackTitle = (TextView)findViewById(R.id.track_title);
        if (trackTitle != null) {
            trackTitle.setTextColor(toolbarColor);
        }
        TextView currentTime = (TextView)findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(toolbarColor);
        }
        ImageView prevIcon = (ImageView)findViewById(R.id.prev);
        if (prevIcon != null) {
            prevIcon.setColorFilter(toolbarColor,
                PorterDuff.Mode.SRC_IN);
        }
        ImageView nextIcon = (ImageView)findViewById(R.id.next);
        if (nextIcon != null) {
            nextIcon.setColorFilter(toolbarColor,
                PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleIcon = (ImageView)findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            shuffleIcon.setColorFilter(tintColor,
                PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatIcon = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatIcon != null) {
            repeatIcon.setColorFilter(tintColor,
                PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView)findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(toolbarColor);
        }
    }
    
    /**
     * Receives a swatch colour and a text colour from the base class. When color is -1, the bar
     * background and swatchColor stay unchanged, but tc is still applied through applyColors. The
     * bar is found by R.id.music_controls, which is why onCreate keeps that id on the inflated
     * root.
     */
    @Override
    protected void onToolbarSwatchReady(int color, int tc) {
        if (color != -1) {
            swatchColor = color;
            LinearLayout buttonsLayout =
                (LinearLayout)findViewById(R.id.music_controls);
            if (buttonsLayout != null) {
                buttonsLayout.setBackgroundColor(swatchColor);
            }
        }
        applyColors(tc);
    }
    
    /**
     * Always returns the same string, "audio_event": the lower-casing is applied to a fixed
     * literal.
     */
    private static String audioEvent() {
        return "Audio".toLowerCase() + "_event";
    }
    
    /**
     * Binds both services and registers the local receivers once per start/stop pair, then
     * refreshes the player bar. The bindings and receivers are released in onStop.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        playerType = PodcastPreferences.getPlayerType(this);
        
        // Guarded by both flags, so a start while a bind is still pending does not bind twice. The
        // intent carries the START action and player type 0. BIND_AUTO_CREATE creates the service
        // if needed, and audioConnection receives the binder.
        if (! serviceBound && ! bindRequested) {
            bindRequested = true;
            Intent serviceIntent = new Intent(
                "com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START",
                null,
                this,
                AudioService.class);
            serviceIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE",
                0);
        
            bindService(
                serviceIntent,
                audioConnection,
                android.content.Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (! cacheBound && ! cacheBindRequested) {
            cacheBindRequested = true;
            bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        // Each receiver is created only while its field is null. onStop unregisters it and sets
        // the field back to null, so it is registered once per start.
        if (audioServiceReceiver == null) {
            // The audio receiver hears five actions: state changes, now-playing text, position,
            // track change and error. All of them arrive through the local broadcast manager, not
            // system-wide.
            IntentFilter filter = new
                IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            filter.addCategory(
                android.content.Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, filter);
            }
        }
        // Ringtone results (set or error) come back from SetRingtoneService through this receiver.
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new
                IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(
                android.content.Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(
                    setRingtoneReceiver, filter);
            }
        }
        // The playlist manager reports loaded, not loaded, saved, expanded and error here. The
        // filter's action names are prefixed with this activity's class name.
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.ERROR");
            filter.addCategory(
                android.content.Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver,
                    filter);
            }
        }
        
        // Brings the bar up to date at once. On the first start, audioService is still null, so
        // this shows the idle state until onServiceConnected calls it again.
        updatePlayerUi();
    }
    
    /**
     * Runs only when coming back from stopped. An expandable playlist is refreshed according to
     * the manager's status: EXPANDED starts a new expansion, and SAVED reloads the saved file with
     * a one-day maximum age. Any other status, or a fixed playlist, leaves the current list as it
     * is.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        
        if (playlistExpandable) {
            AdLoader.refresh();
            PlaylistStatus status = Audioplayer_1582184197_3ce796a7f7_PlaylistManager
                .getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylistFile(MILLISECS_PER_DAY);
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
     * Saves the scroll position and playback details each time the screen leaves the foreground.
     * restoreListIndex reads the position back in refreshList. configChanging is reset here after
     * onRetainCustomNonConfigurationInstance set it.
     */
    @Override
    public void onPause() {
        super.onPause();
        saveListState();
        configChanging = false;
    }
    
    /**
     * Overridden with an empty body and no super call, so the base class's handling of this hint
     * does not run for this screen.
     */
    @Override
    protected void onUserLeaveHint() {
    }
    
    /**
     * Loads the content ad into the same container onCreate used.
     */
    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this,
            (LinearLayout) findViewById(R.id.contentAdLayout));
    }
    
    /**
     * Releases everything onStart acquired. Order matters: the cache sync is cancelled before the
     * services it reads from are unbound. audioService itself is not cleared here but in
     * onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

        // The expandable playlist is written to its JSON file unless a save is already in
        // progress.
        if (playlistExpandable) {
            if (! Audioplayer_1582184197_3ce796a7f7_PlaylistManager
                .isSaving(this))
            {
                savePlaylistToFile();
            }
        }
        
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // unbindService is also called when only a bind request is pending, matching the
        // bindService call made in onStart or playTrack. Both flags are cleared so the next
        // onStart binds again.
        if (serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBound || cacheBindRequested) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindRequested = false;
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
            localBroadcastManager.unregisterReceiver(
                playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        
        // The cached views are dropped so setTrackTitle and updatePlayerUi look them up again.
        // Once seekBar is null, progressUpdater stops rescheduling. hideRefreshing also clears
        // startProgressWhenReady.
        trackTitleView = null;
        seekBar = null;
        hideRefreshing();
    }
    
    /**
     * Cancels any running track-info fetch and drops the fetch item and the service reference
     * before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        trackInfoItem = null;
        audioService = null;
        
        super.onDestroy();
    }
    
    /**
     * Sets configChanging to mark a configuration change; onPause resets it.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }
    
    /**
     * Writes the keys that onCreate reads back. The pending fetch item is written only when
     * present, so its absence on restore means no fetch was running.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read live from the dialog's scroll view only while the dialog
        // shows. Otherwise TrackInfoScrollY is not written, and onCreate falls back to 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv =
                trackInfoView.findViewById(R.id.scrollview);
            if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady",
            startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    /**
     * Asks the playlist manager service to build the playlist from the four resource arrays and to
     * save it to the JSON file afterwards (SAVE_AFTER_EXPANDING). A Playlist with the folder,
     * modes and id, but built without adding tracks, is handed over first through
     * setCurrentPlaylist, because the intent carries only resource ids and the file name. The
     * outcome comes back as PLAYLIST_EXPANDED or ERROR to PlaylistManagerReceiver, which hides the
     * spinner shown here.
     */
    private void expandPlaylist() {
        Intent loadIntent = new Intent(
            "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.action.EXPAND",
            null,
            getApplicationContext(),
            Audioplayer_1582184197_3ce796a7f7_PlaylistManager.class);
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184197_3ce796a7f7/playlist_6";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = Audioplayer_1582184197_3ce796a7f7.this.getClass().getName();
        Audioplayer_1582184197_3ce796a7f7_PlaylistManager.setCurrentPlaylist(builder.build());
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID",
            R.array.Audioplayer_1582184197_3ce796a7f7_track_files);
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID",
            R.array.Audioplayer_1582184197_3ce796a7f7_track_titles);
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            R.array.Audioplayer_1582184197_3ce796a7f7_track_descriptions);
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            R.array.Audioplayer_1582184197_3ce796a7f7_track_types);
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
            "Audioplayer_1582184197_3ce796a7f7_playlist.json");
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            true);
        startService(loadIntent);
        showRefreshing();
    }
    
    /**
     * Points the adapter at the current playlist, creating it on first use, restores the scroll
     * position and starts a cache sync. Only with both playlist and service present does it handle
     * a pending autoplay. The requested track plays only if the service is stopped, or is paused
     * on a different playlist, so a paused track of this playlist is left for the user to resume.
     */
    private void refreshList() {
        if (recyclerView == null) {
            return;
        }
        
        if (recyclerView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this,
                this, this, playlist, R.layout.audio_list_row_audioplayer_1582184197_3ce796a7f7);
            recyclerView.setAdapter(adapter);
        } else {
            PlaylistAdapter adapter =
                (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null) {
                adapter.setPlaylist(playlist);
            }
        }
        
        restoreListIndex();
        // The cache states follow the new list.
        startCacheSync();
        if (playlist == null || audioService == null) {
            return;
        }
        
        // Example: autoPlayTrack 3 with the service stopped plays track 3. If the service is
        // paused on this same playlist, nothing plays. In either case autoPlayTrack is reset to
        // -1, so it fires once.
        if (autoPlayTrack >= 0) {
            boolean onPlaylist = playlist.matches(
                audioService.getPlaylist());
            
            if (audioService.isStopped() ||
                (audioService.isPaused() && ! onPlaylist))
            {
                playTrack(autoPlayTrack);
            }
            autoPlayTrack = -1;
            
        } else if (needAutoPlay) {
            boolean onPlaylist = playlist.matches(
                audioService.getPlaylist());
            
            if (audioService.isStopped() ||
                (audioService.isPaused() && ! onPlaylist))
            {
                playTrack(0);
            }
        } else {
            // The early return skips the final needAutoPlay reset when neither kind of autoplay
            // was pending.
            return;
        }
        
        needAutoPlay = false;
    }
    
    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1), are ignored. Any other position
     * is played as if chosen from the list.
     */
    @Override
    public final void onItemClick(int position) {
        if (position < 0) {
            return;
        }
        playTrack(position);
        audioEvent();
        getActivityTitleForAnalytics();
    }
    
    /**
     * Makes position current in the local playlist, hands that playlist to the service, and starts
     * the service's play action with TRACK_INDEX set to position. Nothing is sent when the adapter
     * has no item at position or no service object exists yet, although the local current index
     * has already moved. recyclerView must be set, because its adapter is read without a null
     * check.
     */
    private void playTrack(final int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = (adapter == null ? null :
            (AudioItem) adapter.getItem(position));
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                // startIndex and playOnLoad are reset before every play request, the same as at
                // the other places in this class that hand the service a playlist.
                audioService.startIndex = 0;
                audioService.setPlayOnLoad(false);
                
                Intent startIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                startIntent.putExtra(
                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                    position);
                startService(startIntent);

                // Clearing trackTitleView makes the next setTrackTitle look the view up again.
                trackTitleView = null;
                // If the binding is gone, the same start intent is used to bind again, and the UI
                // update waits for onServiceConnected. While bound, the bar is refreshed at once.
                if (! serviceBound) {
                    bindRequested = true;
                    bindService(
                        startIntent,
                        audioConnection,
                        android.content.Context.BIND_AUTO_CREATE);
                } else {
                    updatePlayerUi();
                }
            }
        }
    }
    
    /**
     * A named preferences file shared by the shuffle and repeat setters and loaders. saveListState
     * and restoreListIndex use the activity's own getPreferences file instead.
     */
    private SharedPreferences getPrefs() {
        SharedPreferences prefs = getSharedPreferences(
            "com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity",
            MODE_PRIVATE);
        return prefs;
    }
    
    /**
     * Applies the mode to the service and the local playlist, updates the indicator, and stores
     * the mode's name under REPEAT_MODE with commit, which writes synchronously. A non-empty alert
     * is shown as a toast; the menu paths pass null, so they show none.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String alert) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.repeatMode = mode;
        }
        updateRepeatIndicator(mode);
        
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                editor.commit();
            }
        }
        if (alert != null && alert.length() > 0) {
            showToast(alert);
        }
    }
    /**
     * Shuffling the local playlist first lets the service's playlist skip its own shuffle when it
     * already has the same order. When both are the same object, as after onServiceConnected
     * adopts the service's list, that object is shuffled once, not twice. With no local playlist,
     * the service's list is always shuffled. Switching to SEQUENTIAL only sets the mode field on
     * each list.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String alert) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist svcPlaylist = (audioService != null ?
            audioService.getPlaylist() : null);
        if (svcPlaylist != null) {
            svcPlaylist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE &&
                (playlist != null ? ! svcPlaylist.hasSameOrder(playlist)
                : true))
            {
                svcPlaylist.shuffle();
            }
        }
        updateShuffleIndicator(mode);
        
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }
        if (alert != null && alert.length() > 0) {
            showToast(alert);
        }
    }
    /**
     * loadRepeatMode already turns a missing key into OFF, so the fallbacks to the playlist, the
     * service and finally OFF apply only when getPrefs returns null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode mode = loadRepeatMode();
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
     * Same order as getRepeatMode. A missing PLAYLIST_MODE key already yields SEQUENTIAL, so the
     * fallbacks apply only when getPrefs returns null.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode mode = loadShuffleMode();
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
     * A stored value that is not the name of a RepeatMode constant makes valueOf throw
     * IllegalArgumentException. Values written by setRepeatMode are always mode.name().
     */
    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null ? Playlist.RepeatMode.valueOf(prefs.getString(
            "REPEAT_MODE", Playlist.RepeatMode.OFF.name())) : null);
    }
    /**
     * Reads PLAYLIST_MODE, the key setShuffleMode writes. valueOf throws IllegalArgumentException
     * for a name that is not a ShuffleMode constant.
     */
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        return (prefs != null ? Playlist.ShuffleMode.valueOf(prefs.getString(
            "PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name())) : null);
    }
    
    /**
     * Scrolls to the position saveListState stored under listIndex, or 0 when none was stored.
     */
    private void restoreListIndex() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstPosition);
            }
        }
    }
    /**
     * Stores the first completely visible row. RecyclerView.NO_POSITION, for example an empty list
     * or one with no row fully in view, is stored as 0. With a playlist, its playback state name
     * and current index are stored too, under playerState and currentTrack.
     */
    private void saveListState() {
        if (layoutManager != null) {
            int n =
                layoutManager.findFirstCompletelyVisibleItemPosition();
            if (n == RecyclerView.NO_POSITION) {
                n = 0;
            }
            
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", n);
                    if (playlist != null) {
                        editor.putString("playerState",
                            playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }
    
    /**
     * Inflates the list menu. The share item is promoted to an always-visible action with an icon
     * while showShareAction is set, and removed otherwise. The refresh item is kept only when
     * needRefreshAction is set; a spinner requested earlier is started now that refreshItem
     * exists. The final call uses the base class's three-argument variant with the inflater.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.audio_list_options_menu, menu);
        if (showShareAction) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                item.setShowAsAction(
                    MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    item.setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(
                        R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }
        if (needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(mi, menu, false);
    }
    
    /**
     * Runs every time the menu opens, checking the submenu entries that match the current modes.
     * Any shuffle mode other than SEQUENTIAL checks "on". Any repeat mode other than ONE_TRACK or
     * ALL_TRACKS checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem groupItem =
            menu.findItem(R.id.shuffle_mode);
        if (groupItem != null) {
            SubMenu sub = groupItem.getSubMenu();
            if (sub != null) {
                MenuItem item = sub.findItem(getShuffleMode() ==
                    Playlist.ShuffleMode.SEQUENTIAL ?
                    R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                if (item != null) {
                    item.setChecked(true);
                }
            }
        }
        {
            MenuItem modeItem =
                menu.findItem(R.id.repeat_mode);
            if (modeItem != null) {
                SubMenu sub = modeItem.getSubMenu();
                if (sub != null) {
                    int id;
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case ONE_TRACK:
                            id = R.id.repeat_mode_single;
                            break;
                        case ALL_TRACKS:
                            id = R.id.repeat_mode_all;
                            break;
                        default:
                            id = R.id.repeat_mode_off;
                            break;
                    }
                    MenuItem item = sub.findItem(id);
                    if (item != null) {
                        item.setChecked(true);
                    }
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }
    
    /**
     * Items not marked handled fall through to the base class. That includes the two shuffle
     * entries and the repeat entries when there is no playlist.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The share text is built in order. First comes the service's now-playing text, unless
            // it is empty or the no-track string, followed by a space and the URI for remote
            // items. Failing that, describeItem of the local current item is used, and last the
            // station name. Example: now-playing "Song" and remote URI U give listening_to("Song")
            // + " " + U.
            case R.id.share:
                String shareText = "";
                if (audioService != null && audioService.hasTrack()) {
                    String stationName = audioService.getNowPlayingText();
                    if (stationName != null && stationName.length() > 0 &&
                        ! stationName.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to,
                            stationName);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    if (audioItem != null && audioItem.isRemote()) {
                        if (shareText.length() > 0) {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                } else if (playlist != null &&
                    playlist.getCurrentIndex() != -1)
                {
                    shareText = describeItem(
                        playlist.getCurrentItem());
                }
                if (shareText.length() == 0) {
                    String stationName = AudioUtils.getStationName(this, stationId);
                    shareText = getString(R.string.listening_to, stationName);
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                startActivity(shareIntent);
                handled = true;
                break;
            // The scroll position is saved before the expansion replaces the list, so refreshList
            // can restore it afterwards.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                audioEvent();
                getActivityTitleForAnalytics();
                handled = true;
                break;
            // Stop is sent to the service as a start intent; without a service object it is still
            // marked handled.
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
                handled = true;
                break;
            // Always answers with the no-current-track toast and does not scroll the list.
            case R.id.goto_current_track:
                Toast.makeText(this,
                    R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            // setShuffleMode is called with no alert text, so no toast is shown, and handled stays
            // false.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;
            // Each repeat entry applies only when a playlist exists. Without one, nothing changes
            // and the item goes to the base class.
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            default:
                break;
        }
        return (handled ? true : super.onOptionsItemSelected(item));
    }
    
    /**
     * True only when the service's playlist matches this screen's. Prev and next routing, the
     * player bar and every AudioServiceReceiver update depend on it.
     */
    private boolean isPlayingThisPlaylist() {
        return (audioService != null && playlist != null &&
            playlist.matches(audioService.getPlaylist()));
    }
    
    /**
     * Each entry uses its group id as the action code and its item id as the list position, which
     * onContextItemSelected decodes. The groups are 6 track info, 1 ringtone, 2 notification
     * sound, 3 alarm sound, 4 share, and 11 to 19 cache actions. An invalid position produces
     * neither a header nor any entries. A row whose item is null gets the generic title and no
     * track-info entry.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position) {
        if (playlist != null &&
            playlist.isValidIndex(position))
        {
            AudioItem item = playlist.getItem(position);
            if (item != null) {
                menu.setHeaderTitle(item.title);
                menu.add(6,
                    position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if (showRingtoneMenu) {
                // The ringtone entry is offered only when hasPhone reports a phone. The
                // notification and alarm entries need no phone.
                if (hasPhone()) {
                    menu.add(1, position, 0,
                        R.string.audio_context_menu_ringtone);
                }
            }
            if (showNotificationMenu) {
                menu.add(2, position, 0,
                    R.string.audio_context_menu_notification_sound);
            }
            if (showAlarmMenu) {
                menu.add(3, position, 0,
                    R.string.audio_context_menu_alarm_sound);
            }
            if (showShareMenu) {
                menu.add(4, position, 0,
                    R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (item != null && item.isDownloadable() && ! item.type.isLiveStream()) {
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
    /**
     * The list position is taken from the item id, and the action from the group id. An id of -1,
     * or an unknown group, goes to the base class.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = true;
        switch (item.getGroupId()) {
            // Groups 1 to 3 go through two gates in order. The first is write-settings, requested
            // through the system screen and resumed in onActivityResult. The second is the storage
            // permission in ensureStoragePermission, which finally calls setRingtone.
            case 1:
                if (showRingtoneMenu) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(1, position);
                    } else {
                        requestWriteSettings(1, position);
                    }
                }
                break;
            case 2:
                if (showNotificationMenu) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(2, position);
                    } else {
                        requestWriteSettings(2, position);
                    }
                }
                break;
            case 3:
                if (showAlarmMenu) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(3, position);
                    } else {
                        requestWriteSettings(3, position);
                    }
                }
                break;
            // Shares describeItem's text for the chosen row, or the station-name text when that is
            // empty. A missing playlist or item shows an error toast instead.
            case 4:
                if (showShareMenu) {
                    Intent shareIntent = null;
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            String shareText = describeItem(audioItem);
                            if (shareText.length() == 0) {
                                String stationName =
                                    AudioUtils.getStationName(this, stationId);
                                shareText = getString(R.string.listening_to, stationName);
                            }
                            shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                            shareIntent.setType("text/plain");
                            shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
                        } else {
                            Toast.makeText(this,
                                R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this,
                            R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            // Only stores the item and shows the progress dialog. onPrepareDialog then starts the
            // actual fetch from trackInfoItem.
            case 6:
                if (playlist != null)
                {
                    AudioItem playlistItem = playlist.getItem(position);
                    if (playlistItem != null) {
                        trackInfoItem = playlistItem;
                        showDialog(DIALOG_GETTING_TRACK_INFO);
                    }
                }
                break;
            // Download and play. A PendingIntent is built that will start AudioService with the
            // PLAY action for this track index, player type 0, the playlist id, the playlist
            // manager's action prefix, the title, and a nested PendingIntent that reloads the
            // saved playlist file. That PendingIntent goes to the bound cache service with the
            // download request. Without a bound cache service, it goes as AUTOPLAY_INTENT in a
            // DOWNLOAD intent with AUTOPLAY true.
            case 11:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
                        // The two PendingIntents get distinct request codes from IdGenerator.
                        // PendingIntents that differ only in extras, and share a request code,
                        // would otherwise be treated as the same one and reuse the first extras.
                        int requestCode = IdGenerator.nextId();
                        Playlist currentPlaylist = playlist;
                        String title = audioItem.title;
                        Intent playIntent = new Intent(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY",
                            null, this, AudioService.class);
                        playIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                            position);
                        playIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE",
                            0);
                        if (currentPlaylist != null) {
                            playIntent.putExtra(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID",
                                currentPlaylist.id);
                        }
                        playIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                            Audioplayer_1582184197_3ce796a7f7_PlaylistManager.getActionPrefix());
                        if (title != null && ! title.isEmpty()) {
                            playIntent.putExtra(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE",
                                title);
                        }
                        Intent playlistLoadIntent = Audioplayer_1582184197_3ce796a7f7_PlaylistManager.createLoadIntent(this,
                            "Audioplayer_1582184197_3ce796a7f7_playlist.json");
                        playIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT",
                            PendingIntent.getService(this, IdGenerator.nextId(), playlistLoadIntent, 0));
                        PendingIntent playPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                        if (playPendingIntent != null) {
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, playPendingIntent);
                            } else {
                                Intent downloadIntent = new Intent(
                                    "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD",
                                    null, getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra(
                                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                    audioItem.uri);
                                downloadIntent.putExtra(
                                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY",
                                    true);
                                downloadIntent.putExtra(
                                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT",
                                    playPendingIntent);
                                startService(downloadIntent);
                            }
                            audioEvent();
                            getActivityTitleForAnalytics();
                        } else {
                            Toast.makeText(this,
                                R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            // Download only. It uses the bound cache service when present, otherwise a DOWNLOAD
            // intent with AUTOPLAY false. Live streams and non-downloadable items are skipped.
            case 12:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && ! audioItem.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(audioItem.uri);
                        } else {
                            Intent downloadIntent = new Intent(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD",
                                null, getApplicationContext(), AudioCacheService.class);
                            downloadIntent.putExtra(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                audioItem.uri);
                            downloadIntent.putExtra(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY",
                                false);
                            startService(downloadIntent);
                        }
                    }
                }
                break;
            // Cancel needs the bound cache service; unlike download and delete, there is no intent
            // fallback.
            case 13:
                if (playlist != null && audioCacheService != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;
            // "Play downloaded" and "play cached" both play through playTrack, the same as tapping
            // the row.
            case 14:
                playTrack(position);
                audioEvent();
                getActivityTitleForAnalytics();
                break;
            case 15:
                playTrack(position);
                audioEvent();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when this row is the service's current track on this same
            // playlist. For other rows the choice is ignored but still counts as handled.
            case 16:
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    startService(new Intent(audioService.getPauseAction(),
                        null, this, audioService.getClass()));
                }
                break;
            case 17:
                if (audioService != null && playlist != null &&
                    playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    startService(new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass()));
                }
                break;
            // Stop and reset. On the service's current row, it seeks to 0 and zeroes the cached
            // item size; on other rows, it only zeroes the size, which needs the cache service.
            // The list is redrawn only when one of these resets happened.
            case 18:
                if (audioService != null && playlist != null) {
                    boolean positionReset = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        }
                        positionReset = true;
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        positionReset = true;
                    }
                    if (positionReset) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached copy through the bound cache service, or with a DELETE intent to
            // the cache service when none is bound.
            case 19:
                if (playlist != null) {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(audioItem.uri);
                        } else {
                            Intent deleteIntent = new Intent(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE",
                                null, getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra(
                                "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI",
                                audioItem.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        return (handled ? true : super.onContextItemSelected(item));
    }
    
    /**
     * Records the request as pending, then either runs it at once when WRITE_EXTERNAL_STORAGE is
     * granted or asks for the permission. The ringtone type (1, 2 or 3) is the permission request
     * code, so onRequestPermissionsResult knows which sound to set. When the platform says a
     * rationale should be shown, a dialog comes first, and declining or cancelling it clears the
     * pending request.
     */
    private void ensureStoragePermission(int ringtoneType,
        int position)
    {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = position;
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
            android.content.pm.PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(
                    getString(R.string.file_save_permission_request),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(
                            DialogInterface dialog, int which)
                        {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions(Audioplayer_1582184197_3ce796a7f7.this,
                                        new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRingtoneType);
                                    break;
                                default:
                                case DialogInterface.BUTTON_NEGATIVE:
                                    pendingRingtoneType = -1;
                                    pendingTrackIndex = -1;
                                    break;
                            }
                        }
                    },
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                        }
                    });
                
            } else {
                ActivityCompat.requestPermissions(this,
                    new String[] {
                        Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    ringtoneType);
                
            }
            // Returns with the request still pending, for onRequestPermissionsResult or the
            // rationale dialog to finish.
            return;
        } else {
            switch (ringtoneType) {
                case 1:
                    setRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                case 2:
                    setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                case 3:
                    setRingtone(position, RingtoneManager.TYPE_ALARM);
                    break;
                default:
                    break;
            }
        }
        // Reached only after an immediate setRingtone, so the pending request is finished.
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }
    
    /**
     * Both buttons share one click listener that switches on which. A cancel without a button
     * press goes to the separate cancel listener.
     */
    private void showPermissionDialog(String message,
        DialogInterface.OnClickListener silDiagListener,
        DialogInterface.OnCancelListener silCancelListener)
    {
        new android.support.v7.app.AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, silDiagListener)
            .setNegativeButton(android.R.string.cancel, silDiagListener)
            .setOnCancelListener(silCancelListener)
            .create()
            .show();
    }
    
    /**
     * Request codes 1 to 3 are the ringtone types sent by ensureStoragePermission; a grant runs
     * setRingtone for pendingTrackIndex. An empty grantResults, such as an interrupted request,
     * counts as a denial. The pending fields are cleared for every code, including those passed to
     * the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
        String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 &&
                    grantResults[0] ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex,
                        RingtoneManager.TYPE_RINGTONE);
                }
                break;
            case 2:
                if (grantResults.length > 0 &&
                    grantResults[0] ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex,
                        RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            case 3:
                if (grantResults.length > 0 &&
                    grantResults[0] ==
                    android.content.pm.PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingTrackIndex,
                        RingtoneManager.TYPE_ALARM);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode,
                    permissions, grantResults);
                break;
        }
        pendingRingtoneType = -1;
        pendingTrackIndex = -1;
    }
    
    /**
     * Records the request as pending and explains the need first. OK opens the system's
     * manage-write-settings screen for this app's package, and onActivityResult checks the outcome
     * under REQUEST_CODE_WRITE_SETTINGS. Declining or cancelling drops the request.
     */
    private void requestWriteSettings(int ringtoneType, int position) {
        pendingRingtoneType = ringtoneType;
        pendingTrackIndex = position;
        showPermissionDialog(getString(R.string.write_settings_permission_request),
            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(
                    DialogInterface dialog, int which)
                {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                                startActivityForResult(intent, REQUEST_CODE_WRITE_SETTINGS);
                            }
                            break;
                        default:
                        case DialogInterface.BUTTON_NEGATIVE:
                            pendingRingtoneType = -1;
                            pendingTrackIndex = -1;
                            break;
                    }
                }
            },
            new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pendingRingtoneType = -1;
                    pendingTrackIndex = -1;
                }
            });
    }
    
    /**
     * Settings.System.canWrite exists only from API 23. Older versions are treated as writable, so
     * the write-settings step is skipped there.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= 23) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }
    
    /**
     * Called by the fetch callbacks with the item and its metadata. The fetch state is cleared at
     * once, and the dialog work is posted to handler, so the progress dialog is swapped for the
     * info dialog on handler's thread. Without a handler, nothing is shown.
     */
    private void startTrackInfo(final AudioItem item,
        final TrackMetadata metadata)
    {
        activeTask = null;
        trackInfoItem = null;
        
        if (handler == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                removeDialog(DIALOG_GETTING_TRACK_INFO);
                // A null metadata, or the shared TrackMetadata.empty() instance (compared by
                // identity), leaves only the item title and an empty stream section. Otherwise a
                // non-empty song title goes after a blank line, and the stream section lists
                // status, listeners, peak, maximum and bitrate, one per line. Example: title
                // "Radio" with song "X" gives "Radio", two separators, then "X".
                if (metadata == null || metadata == TrackMetadata.empty()) {
                    trackInfoTitle = item.title;
                    trackInfoShoutcast = "";
                } else {
                    String newline = System.getProperty("line.separator");
                    if (metadata.getSongTitle().length() > 0) {
                        trackInfoTitle = item.title + newline + newline +
                            metadata.getSongTitle();
                    } else {
                        trackInfoTitle = item.title;
                    }
                    trackInfoShoutcast = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online :
                        R.string.metadata_status_offline) + newline +
                        getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners) +
                        newline + getString(R.string.metadata_peak_listeners, metadata.peakListeners) +
                        newline + getString(R.string.metadata_max_listeners, metadata.maxListeners) +
                        newline + getString(R.string.metadata_bitrate, metadata.bitrate);
                }
                // Artist, album and year are always emptied here, so onPrepareDialog hides those
                // sections. The scroll position starts at the top.
                trackInfoArtist = "";
                trackInfoAlbum = "";
                trackInfoYear = "";
                trackInfoDescription = item.description;
                trackInfoScrollY = 0;
                showingTrackInfo = true;
                showDialog(DIALOG_TRACK_INFO);
            }
        });
    }
    
    /**
     * A null html counts as not different, so a live stream with a null URI skips the fetch and
     * opens the dialog without metadata.
     */
    private boolean isDifferentFromLast(String html) {
        return (html != null && ! html.equals(lastBadHtml));
    }
    
    /**
     * Builds the two managed dialogs; any other id goes to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_GETTING_TRACK_INFO:
                ProgressDialog pd = new ProgressDialog(this);
                dialog = pd;
                pd.setMessage(getString(R.string.getting_track_info));
                pd.setIndeterminate(true);
                // Cancelling stops only a running fetch and removes the dialog, so the next
                // showDialog builds a new one and onPrepareDialog starts a new fetch.
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activeTask != null) {
                            activeTask.cancel(true);
                            activeTask = null;
                            trackInfoItem = null;
                            removeDialog(DIALOG_GETTING_TRACK_INFO);
                        }
                    }
                });
                break;
            case DIALOG_TRACK_INFO:
                // Kept in a field because onPrepareDialog fills it and onSaveInstanceState reads
                // its scroll offset. Both OK and cancel clear showingTrackInfo, so the next save
                // records the dialog as closed.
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
                       }
                    )
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            showingTrackInfo = false;
                        }
                       }
                    )
                    .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
   
    /**
     * For the info dialog, it fills the view from the track-info fields. For the progress dialog,
     * it starts the fetch chosen by the kind of item.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
            case DIALOG_TRACK_INFO:
                // Each optional section (artist, album, year, stream status, description) shows
                // its heading, divider line and text only when its text is non-empty. Otherwise
                // all three are set to GONE. Every section tolerates missing views.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        // An empty or null title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            titleView.setText(getString(R.string.track_has_no_title));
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
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // The scroll restore is posted, so it runs after the newly set text is
                            // laid out. It happens only when a description is shown.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            // A missing item removes the dialog with an error toast. A live stream fetches stream
            // metadata unless its URI failed last time, in which case the dialog opens without
            // metadata. Other items run AssetFetchTask on the asset's file descriptor, or
            // RemoteInfoTask on the URI, and their listener passes null to startTrackInfo, so only
            // the item's own title and description appear.
            case DIALOG_GETTING_TRACK_INFO:
                final AudioItem item = trackInfoItem;
                if (item == null) {
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                removeDialog(DIALOG_GETTING_TRACK_INFO);
                                Toast.makeText(Audioplayer_1582184197_3ce796a7f7.this,
                                    R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                    break;
                }
                if (item.type.isLiveStream()) {
                    if (isDifferentFromLast(item.uri)) {
                        trackInfoItem = item;
                        final MetadataFetchTask.Listener metadataListener = new MetadataFetchTask.Listener() {
                            @Override
                            public void onMetadataFetched(TrackMetadata metadata) {
                                startTrackInfo(item, metadata);
                            }
                            @Override
                            public void onError(String playlistUrl, int code) {
                                activeTask = null;
                                // The failed URL is remembered, so the next request for the same
                                // stream goes straight to the dialog without fetching.
                                lastBadHtml = playlistUrl;
                                trackInfoItem = null;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(Audioplayer_1582184197_3ce796a7f7.this,
                                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        };
                        MetadataFetchTask metadataTask = new MetadataFetchTask(metadataListener);
                        activeTask = metadataTask;
                        metadataTask.execute(item.uri);
                    } else {
                        startTrackInfo(item, TrackMetadata.empty());
                    }
                } else {
                    trackInfoItem = item;
                    final MetadataFetchTask.Listener metadataListener = new MetadataFetchTask.Listener() {
                        @Override
                        public void onMetadataFetched(TrackMetadata metadata) {
                            startTrackInfo(item, null);
                        }
                        @Override
                        public void onError(String playlistUrl, int code) {
                            activeTask = null;
                            lastBadHtml = playlistUrl;
                            trackInfoItem = null;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    removeDialog(DIALOG_GETTING_TRACK_INFO);
                                    Toast.makeText(Audioplayer_1582184197_3ce796a7f7.this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    };
                    if (item.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(metadataListener);
                        activeTask = assetTask;
                        try {
                            String trackFile = item.uri;
                            {
                                // Asset tracks are opened under the playlist folder. Example:
                                // folder "f" and uri "a.mp3" open "f/a.mp3"; an empty or null
                                // folder leaves the uri as is.
                                String playlistSubfolder = (playlist != null ? playlist.folder : null);
                                if (playlistSubfolder != null && ! "".equals(playlistSubfolder)) {
                                    trackFile = playlistSubfolder + "/" + trackFile;
                                }
                            }
                            assetTask.execute(getAssets().openFd(trackFile));
                        } catch (IOException e) {
                            // A missing asset makes openFd throw IOException. The fetch state is
                            // then cleared and the dialog replaced by an error toast, the same as
                            // the listeners' onError.
                            e.printStackTrace();
                            activeTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeDialog(DIALOG_GETTING_TRACK_INFO);
                                        Toast.makeText(Audioplayer_1582184197_3ce796a7f7.this,
                                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask remoteTask = new RemoteInfoTask(metadataListener);
                        activeTask = remoteTask;
                        remoteTask.execute(item.uri);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * On the way back from the write-settings screen, the pending ringtone request moves on to the
     * storage check if writing is now allowed, and is dropped otherwise. Every request code, this
     * one included, is also passed to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (canWriteSettings()) {
                if (pendingRingtoneType != -1 && pendingTrackIndex != -1) {
                    ensureStoragePermission(pendingRingtoneType, pendingTrackIndex);
                }
            } else {
                pendingRingtoneType = -1;
                pendingTrackIndex = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Without a TelephonyManager, the device is treated as having a phone. Otherwise
     * PHONE_TYPE_NONE means no phone.
     */
    private boolean hasPhone() {
        TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        return (telephonyMgr == null ? true : telephonyMgr.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Checks in order: external storage mounted, playlist present, an item at a valid position,
     * not a live stream, and, for TYPE_RINGTONE only, a phone. Each failed check shows its own
     * toast. On success, SetRingtoneService is started with the item, the playlist folder and the
     * RingtoneManager type, and its result comes back through SetRingtoneReceiver.
     */
    private void setRingtone(int position, int type) {
        boolean isSdcardMounted = Environment.MEDIA_MOUNTED.equals(
            Environment.getExternalStorageState());
        if (isSdcardMounted) {
            AudioItem audioItem = null;
            if (playlist != null) {
                if (playlist.isValidIndex(position)) {
                    audioItem = playlist.getItem(position);
                }
                if (audioItem != null) {
                    if (! audioItem.type.isLiveStream()) {
                        if (! hasPhone() &&
                            type == RingtoneManager.TYPE_RINGTONE)
                        {
                            Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi,
                                Toast.LENGTH_LONG).show();
                            return;
                        }
                        Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);
                        setRingtoneIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                        setRingtoneIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        setRingtoneIntent.putExtra(
                            "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(setRingtoneIntent);
                    } else {
                        Toast.makeText(this,
                            getString(R.string.unable_to_set_live_stream, typeLabel(type)),
                            Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this,
                    R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                getString(R.string.unable_to_set_no_external_storage, typeLabel(type)),
                Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value. setRingtone, its only caller, receives only those three from this class.
     */
    private String typeLabel(int ringtoneType) {
        String typeText;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                typeText = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                typeText = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                typeText = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return typeText;
    }
    
    private String describeItem(AudioItem item) {
        // Example: title "T" with artist "A" and year "Y" gives "T (A, Y)"; adding album "B" gives
        // "T (A, B, Y)". A remote item adds a space and its URI. Without a title the URI alone is
        // used. The result is formatted through R.string.listening_to, or empty when there is
        // nothing to share.
        String text = "";
        if (item != null) {
            String title = item.title;
            if (title != null && title.length() > 0) {
                String artist = item.artist;
                String album = item.album;
                String year = item.year;
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    String details = title + " (";
                    if (hasArtist) {
                        details = details + artist;
                        if (hasAlbum) {
                            details = details + ", " + album;
                        }
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasAlbum) {
                        details = details + album;
                        if (hasYear) {
                            details = details + ", " + year;
                        }
                    } else if (hasYear) {
                        details = details + year;
                    }
                    title = details + ")";
                }
                text = (item.isRemote() ?
                    (title.length() > 0 ? title + " " : title) + item.uri : title);
            } else {
                String uri = item.uri;
                if (uri != null && uri.length() > 0) {
                    text = item.uri;
                }
            }
        }
        // An item with neither title nor URI yields an empty string. Both share paths then fall
        // back to the station-name text.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }
    
    /**
     * Routes the control-bar clicks by view id. A null view is ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        int id = view.getId();
        // Play hands the service this screen's playlist and starts the local current index, or 0
        // without a playlist, with player type 0. It does not resume the service's own track from
        // another list.
        if (id == R.id.play) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent playIntent = new Intent(audioService.getPlayAction(),
                    null, this, audioService.getClass());
                playIntent.putExtra(
                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                    (playlist != null ? playlist.getCurrentIndex() : 0));
                playIntent.putExtra(
                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                startService(playIntent);
                audioEvent();
                getActivityTitleForAnalytics();
            }
        } else if (id == R.id.pause) {
            if (audioService != null) {
                startService(new Intent(audioService.getPauseAction(),
                    null, this, audioService.getClass()));
            }
        } else if (id == R.id.stop) {
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(),
                    null, this, audioService.getClass()));
            }
        } else if (id == R.id.prev) {
            // Prev and next go to the service only while it plays this playlist. Otherwise only
            // the local current index moves and the list is redrawn, with no playback started.
            // Without a playlist, an error toast is shown.
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getPreviousAction(),
                    null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.next) {
            if (isPlayingThisPlaylist()) {
                startService(new Intent(audioService.getNextAction(),
                    null, this, audioService.getClass()));
                return;
            }
            if (playlist != null) {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        } else if (id == R.id.indicator_shuffle) {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE,
                    getString(R.string.audio_shuffle_is_on));
            } else {
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL,
                    getString(R.string.audio_shuffle_is_off));
            }
        } else if (id == R.id.indicator_repeat) {
            switch (getRepeatMode()) {
                case OFF:
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK,
                        getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS,
                        getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(Playlist.RepeatMode.OFF,
                        getString(R.string.repeat_is_off));
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Puts the refresh_progress view into the refresh item's action slot. If the menu is not built
     * yet, the request is kept in startProgressWhenReady for onCreateOptionsMenu.
     */
    private void showRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }
    /**
     * Removes the spinner view if the item exists, and always cancels a remembered request.
     */
    private void hideRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshItem, (View) null);
        }
        startProgressWhenReady = false;
    }
    
    /**
     * Rebuilds the player bar from the service. While the service plays this playlist and has a
     * track, the seek bar gets max = duration and progress = position, and a -1 position or
     * duration shows 0:00. While playing, progressUpdater is posted to run a second later. In
     * every other case the bar is reset to idle with the no-track title, and the list is redrawn.
     */
    private void updatePlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar == null) {
            return;
        }
        if (audioService != null && isPlayingThisPlaylist()) {
            seekBar.setEnabled(true);
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());
                // The service's now-playing text replaces the shown title only when the view is
                // not cached, no title is set, or the no-track placeholder is shown. A title from
                // a broadcast or an error is therefore kept.
                if (trackTitleView == null || statusText == null ||
                    statusText.equals(getString(R.string.no_track)))
                {
                    setTrackTitle(audioService.getNowPlayingText());
                }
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
                if (audioService.isPlaying()) {
                    seekBar.postDelayed(progressUpdater, 1000L);
                }
            } else {
                seekBar.setProgress(0);
            }
            // A new listener is set on each call. Only user drags seek, and only while this
            // playlist is still the service's; the time label follows the drag either way.
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    if (fromUser && audioService != null) {
                        if (isPlayingThisPlaylist()) {
                            audioService.seekTo(progress);
                        }
                        setCurrentTime(TimeFormatter.format(progress));
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            setPlayButtonsVisible(audioService.isPlaying());
            return;
        }
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        setPlayButtonsVisible(false);
        setCurrentTime("0:00");
        setTotalTime("0:00");
        setTrackTitle(getString(R.string.no_track));
        stopBlink();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Asks the playlist manager to load the saved JSON playlist, passing maxAge as
     * MAX_AGE_MILLISECS. The reply, PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, reaches
     * PlaylistManagerReceiver, and the latter falls back to expandPlaylist.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent loadIntent = new Intent(
            "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.action.LOAD",
            null,
            this,
            Audioplayer_1582184197_3ce796a7f7_PlaylistManager.class);
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
            "Audioplayer_1582184197_3ce796a7f7_playlist.json");
        loadIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS",
            maxAge);
        startService(loadIntent);
    }
    
    /**
     * The playlist is handed over through setCurrentPlaylist before the SAVE intent is sent,
     * because the intent carries only the file name.
     */
    private void savePlaylistToFile() {
        Intent saveIntent = new Intent(
            "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.action.SAVE",
            null,
            this,
            Audioplayer_1582184197_3ce796a7f7_PlaylistManager.class);
        saveIntent.putExtra(
            "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
            "Audioplayer_1582184197_3ce796a7f7_playlist.json");
        Audioplayer_1582184197_3ce796a7f7_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }
    
    /**
     * Play and pause are shown in turn: pause only when playing is true and the service plays this
     * playlist, play in every other case. Each button is looked up on first use.
     */
    private void setPlayButtonsVisible(boolean playing) {
        boolean showPause = (playing && isPlayingThisPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (showPause) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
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
     * Checks the disk at the path the cache service gives for the name. It returns false without a
     * bound cache service, or for a null or empty name.
     */
    private boolean hasCachedFile(String fileName) {
        return (audioCacheService != null && fileName != null && fileName.length() > 0 &&
            new File(audioCacheService.getFilePath(fileName)).exists());
    }
    
    // Hands the new playlist to the audio service, carrying over the service's current track.
    private void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();
            if (svcPlaylist != null) {
                Playlist.checkConsistency();
                // Both callers assign the new list to playlist first, so playlist and newPlaylist
                // are the same object here.
                if (! svcPlaylist.isIdentical(playlist)) {
                    // A service playlist that is neither identical nor the same as newPlaylist is
                    // left alone. This returns before setPlaylist and before the startIndex reset.
                    if (! svcPlaylist.matches(newPlaylist)) {
                        return;
                    }
                    // The service's current index is kept only if that entry is still the item it
                    // is playing. Otherwise the playing item is looked up in newPlaylist, first
                    // with indexOf and then by URI. Example: the service at index 4 playing item
                    // X, with X now at 2 in the new list, gives n = 2, and newPlaylist's current
                    // index becomes 2. A -1 or invalid n leaves newPlaylist's index unchanged.
                    int n = svcPlaylist.getCurrentIndex();
                    if (n == -1 || ! AudioItem.areSame(
                        svcPlaylist.getItem(n), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem =
                            audioService.getCurrentItem();
                        if (audioItem != null) {
                            n = newPlaylist.indexOf(audioItem);
                            if (n == -1) {
                                n = newPlaylist.indexOfUri(audioItem.uri);
                            }
                        } else {
                            n = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(n)) {
                        newPlaylist.setCurrentIndex(n);
                    }
                }
                // The service's playback state is copied onto the new list whenever the service
                // has a playlist, including an identical one.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }
    
    /**
     * Runs on a background thread over the activity's playlist and cache service. It reconciles
     * each cache entry with its file and marks the service's current item PLAYING, STREAMING or
     * PAUSED. onPostExecute redraws the list when anything changed. The activity field must be set
     * before execute, as startCacheSync does. Nothing changes without a playlist and a bound cache
     * service.
     */
    final class CacheSyncTask extends AsyncTask<Void,Void,Boolean> {
        Audioplayer_1582184197_3ce796a7f7 activity;
        @Override
        protected Boolean doInBackground(Void... params) {
            Playlist activityPlaylist = activity.playlist;
            boolean changed = false;
            if (activityPlaylist != null && activity.audioCacheService != null) {
                // Files are checked only when caching is enabled. With caching off, every entry
                // flagged as cached loses the flag, and every DOWNLOADED entry goes back to NONE.
                boolean doMatchByFilename =
                    CacheSettings.isCachingEnabled();
                boolean isDownloadRequested =
                    CacheSettings.isAutoDownload();
                AudioCacheService cacheService = activity.audioCacheService;
                AudioService service = activity.audioService;
                if (service != null) {
                    boolean onPlaylist = activityPlaylist.matches(service.getPlaylist());
                    // Off this playlist, the current item is AudioItem.empty(), and
                    // matchedCurrentPlaylistItem is false for every row.
                    AudioItem currentItem = (onPlaylist ? service.getCurrentItem() :
                        AudioItem.empty());
                    int count = activityPlaylist.size();
                    for (int n = 0; n < count && ! isCancelled(); n++) {
                        AudioItem item = activityPlaylist.getItem(n);
                        if (item != null) {
                            String url = item.uri;
                            boolean matchedCurrentPlaylistItem = (onPlaylist &&
                                item.isSameAs(currentItem));
                            if (cacheService.hasItem(url)) {
                                CacheItem cacheItem =
                                    cacheService.getItem(url);
                                // A cached entry whose file is missing loses the flag. A
                                // DOWNLOADED entry gets the flag if its file exists, and returns
                                // to NONE if not.
                                if (cacheItem.cached) {
                                    boolean hasFile = (doMatchByFilename &&
                                        activity.hasCachedFile(cacheItem.fileName));
                                    if (! hasFile) {
                                        cacheService.setItemFlag(url, false);
                                        changed = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = (doMatchByFilename &&
                                        activity.hasCachedFile(cacheItem.fileName));
                                    if (hasFile) {
                                        cacheService.setItemFlag(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                    changed = true;
                                }
                                // cacheItem was fetched before the setters above, so the checks
                                // below read the state field of that object.
                                CacheItem.CacheState state = cacheItem.state;
                                // With auto-download on, QUEUED entries that are downloadable and
                                // not live are started. PLAYING or STREAMING entries that are not
                                // the service's current item on this playlist become STOPPED.
                                if (isDownloadRequested && state == CacheItem.CacheState.QUEUED) {
                                    if (item.isDownloadable() &&
                                        ! item.type.isLiveStream())
                                    {
                                        cacheService.download(item.uri);
                                    }
                                } else if ((state == CacheItem.CacheState.PLAYING ||
                                    state == CacheItem.CacheState.STREAMING) &&
                                    (! onPlaylist || ! matchedCurrentPlaylistItem))
                                {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                            // The service's current item takes its live state: STREAMING or
                            // PLAYING while playing, PAUSED while paused. Any other service state
                            // leaves the entry as it is and, through continue, does not count as a
                            // change.
                            if (matchedCurrentPlaylistItem) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.STREAMING);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.PLAYING);
                                    }
                                } else if (service.isPaused()) {
                                    cacheService.setItemStatus(url, CacheItem.CacheState.PAUSED);
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                } else {
                    // Without an audio service, only file reconciliation runs. Entries already
                    // consistent are skipped with continue, so they do not mark a change.
                    int count = activityPlaylist.size();
                    for (int n = 0; n < count && ! isCancelled(); n++) {
                        AudioItem item = activityPlaylist.getItem(n);
                        if (item != null) {
                            String url = item.uri;
                            if (cacheService.hasItem(url)) {
                                CacheItem cacheItem =
                                    cacheService.getItem(url);
                                if (cacheItem.cached) {
                                    boolean hasFile = (doMatchByFilename &&
                                        activity.hasCachedFile(cacheItem.fileName));
                                    if (! hasFile) {
                                        cacheService.setItemFlag(url, false);
                                    } else {
                                        continue;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    boolean hasFile = (doMatchByFilename &&
                                        activity.hasCachedFile(cacheItem.fileName));
                                    if (hasFile) {
                                        cacheService.setItemFlag(url, true);
                                    } else {
                                        cacheService.setItemStatus(url, CacheItem.CacheState.NONE);
                                    }
                                } else {
                                    continue;
                                }
                                changed = true;
                            }
                        }
                    }
                }
            }
            return Boolean.valueOf(changed);
        }
        @Override
        protected void onPostExecute(Boolean changed) {
            // A cancelled sync, or one with no changes, does not redraw. The recycler is checked
            // because the activity may have lost its views by then.
            if (! isCancelled() && changed && activity.recyclerView != null) {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
        @Override
        protected void onCancelled() {
        }
    }
    
    /**
     * Holds only the latest sync. startCacheSync cancels the previous one before replacing it, and
     * onStop cancels it and clears the field.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);
        // The task keeps a reference to this activity until it finishes or onStop cancels it.
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.activity = this;
        cacheSyncTask.execute();
    }
    
    /**
     * The item whose info is being fetched. It is set by the track-info menu choice and cleared
     * when the fetch ends, fails or is cancelled. It is also written to and read from the saved
     * state.
     */
    AudioItem trackInfoItem;
    
    /**
     * The running fetch task. It is cancelled with interruption by the progress dialog's cancel
     * and by onDestroy.
     */
    ActiveTask activeTask;
    
    /**
     * URL whose last metadata fetch failed. It is written by the fetch error callbacks and saved
     * across recreation; the field is declared volatile.
     */
    volatile String lastBadHtml;
    
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }
    
    /**
     * Every broadcast is ignored while the service is not playing this playlist. STATE_CHANGED
     * updates the buttons, blinking and title, then redraws the list. POSITION_CHANGED moves the
     * seek bar. NOW_PLAYING_TEXT_CHANGED sets the title. ERROR shows its message as the title.
     * TRACK_CHANGED passes all the checks without an effect.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (! isPlayingThisPlaylist()) {
                return;
            }
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action))
            {
                String stateText =
                    intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                // A missing STATE extra makes valueOf throw NullPointerException, and an unknown
                // name makes it throw IllegalArgumentException.
                AudioService.PlaybackState state =
                    AudioService.PlaybackState.valueOf(stateText);
                switch (state) {
                    // Paused shows the play button and starts blinking the elapsed time.
                    case Paused:
                        setPlayButtonsVisible(false);
                        if (blinker != null) {
                            blinker.start();
                        }
                        break;
                    case Stopped:
                        if (seekBar == null) {
                            seekBar = (SeekBar)findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        setPlayButtonsVisible(false);
                        stopBlink();
                        // Stopped blanks a real title but leaves the no-track placeholder in
                        // place.
                        if (statusText != null &&
                            ! statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;
                    // Preparing shows the service's text and the pause button right away and
                    // resets the position to 0:00.
                    case Preparing:
                        if (audioService != null) {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        setPlayButtonsVisible(true);
                        stopBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTime("0:00");
                        break;
                    case Playing:
                        updatePlayerUi();
                        setPlayButtonsVisible(true);
                        stopBlink();
                        break;
                    default:
                        break;
                }
                
                // Only state changes redraw the list; the position and text branches return before
                // reaching this point.
                RecyclerView.Adapter adapter =
                    recyclerView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null) {
                    int position = intent.getIntExtra(
                        "com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.format(position));
                }
                return;
                
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra(
                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track placeholder. While the service is stopped with a
                // real title shown, the new text is replaced by an empty string instead.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = getString(R.string.no_track);
                } else if (audioService != null &&
                    audioService.getPlaybackState() == AudioService.PlaybackState.Stopped &&
                    statusText != null &&
                    ! statusText.equals(getString(R.string.no_track)))
                {
                    nowPlayingText = "";
                }
                setTrackTitle(nowPlayingText);
                return;
                
            } else if (! "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action) &&
                "com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra(
                    "com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }
    
    /**
     * Starting colours, used until applyColors runs at the end of onCreate and again from
     * onToolbarSwatchReady.
     */
    private int toolbarColor = -536870913;
    private int tintColor = -536870913;
    
    /**
     * The last title given to setTrackTitle. It is kept even while the view is missing, compared
     * against the no-track string by several updates, and saved across recreation.
     */
    private String statusText;
    
    /**
     * The same bind protocol as cacheBound and cacheBindRequested, except that playTrack may also
     * bind when the connection is gone.
     */
    private boolean serviceBound = false;
    private boolean bindRequested = false;
    
    /**
     * Menu visibility switches, all true and never reassigned in this class, so every context-menu
     * entry and the share action are offered, subject to hasPhone for the ringtone entry.
     */
    private boolean showRingtoneMenu = true;
    private boolean showNotificationMenu = true;
    private boolean showAlarmMenu = true;
    private boolean showShareMenu = true;
    
    private boolean showShareAction = true;
    
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (! "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
    
    /**
     * Takes in results from the playlist manager service. Loaded and expanded lists replace this
     * screen's playlist, are synced into the service and shown. A failed load falls back to
     * expansion. An expansion error hides the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Computed before playlist is replaced: true when the service has no playlist, or one
            // matching the old list. In those cases the service is moved onto the new list below.
            boolean onPlaylist = audioService != null &&
                (audioService.getPlaylist() == null ||
                audioService.getPlaylist().matches(playlist));
            // The new playlist takes the user's stored repeat and shuffle modes. It is then synced
            // into the service, shown, written back to file, and the player bar is refreshed. A
            // paused session of this playlist starts blinking again.
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1582184197_3ce796a7f7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    savePlaylistToFile();
                    if (onPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updatePlayerUi();
                    if (audioService != null &&
                        isPlayingThisPlaylist())
                    {
                        if (audioService.getPlaybackState() ==
                                AudioService.PlaybackState.Paused)
                        {
                            if (blinker != null) {
                                blinker.start();
                            }
                        }
                    }
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // When no saved list could be loaded, the list is rebuilt from the resource
                // arrays.
                expandPlaylist();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist newPlaylist = Audioplayer_1582184197_3ce796a7f7_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshList();
                    updateShuffleIndicator(getShuffleMode());
                    updateRepeatIndicator(getRepeatMode());
                    if (onPlaylist) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                
                hideRefreshing();
            } else if (! "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) &&
                "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // Only ERROR_EXPANDING has an effect, hiding the spinner. PLAYLIST_SAVED is
                // received but ignored. An unknown status name makes valueOf throw
                // IllegalArgumentException.
                String errorStatus =
                    intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (errorStatus != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(errorStatus);
                    switch (status) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshing();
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
    
    /**
     * SEQUENTIAL, and any other mode, sets the shuffle icon with the inactive tintColor. SHUFFLE
     * keeps the current drawable and colours it with the full toolbarColor.
     */
    private void updateShuffleIndicator(Playlist.ShuffleMode mode) {
        ImageButton shuffleIndicator =
            (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIndicator != null) {
            switch (mode) {
                case SEQUENTIAL:
                default:
                    shuffleIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIndicator.setColorFilter(tintColor, 
                        PorterDuff.Mode.SRC_IN);
                    break;
                case SHUFFLE:
                    shuffleIndicator.setColorFilter(toolbarColor, 
                        PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    
    /**
     * ONE_TRACK switches to the repeat-one icon in toolbarColor. OFF and ALL_TRACKS both use the
     * plain repeat icon and are told apart only by colour: tintColor for OFF, toolbarColor for
     * ALL_TRACKS.
     */
    private void updateRepeatIndicator(Playlist.RepeatMode mode) {
        ImageView repeatIndicator =
            (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIndicator != null) {
            switch (mode) {
                case OFF:
                default:
                    repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(tintColor, 
                        PorterDuff.Mode.SRC_IN);
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIndicator.setColorFilter(toolbarColor, 
                        PorterDuff.Mode.SRC_IN);
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(getResources()
                        .getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIndicator.setColorFilter(ThemeUtils.getAttrColor(this,
                        R.attr.colorPrimary));
                    repeatIndicator.setColorFilter(toolbarColor, 
                        PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }
    
    /**
     * One Toast is reused, so a new message replaces the one on screen instead of queueing behind
     * it. Null or empty text shows nothing.
     */
    private void showToast(String text) {
        if (text != null && text.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(text);
                toast.show();
            }
        }
    }
    
    private Toast toast = null;
    
    /**
     * Looks the label up once and caches it; a missing view makes this a no-op.
     */
    private void setTotalTime(String totalTime) {
        if (totalTimeView == null) {
            totalTimeView = (TextView)findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTime);
        }
    }
    
    /**
     * Looks the label up once and caches it, and the blinker and stopBlink share that cached view.
     * Until this runs, currentTimeView stays null and neither of them does anything.
     */
    private void setCurrentTime(String currentTime) {
        if (currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(currentTime);
        }
    }
    
    /**
     * statusText is updated even when the view cannot be found, so the text still reaches
     * onSaveInstanceState and the no-track comparisons.
     */
    private void setTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }
    
    /**
     * Each run flips the elapsed-time label between visible and invisible, and BlinkController
     * decides when runs happen. blinkOn starts false, so the first run hides the label and the
     * second shows it again.
     */
    private BlinkController blinker = new BlinkController(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (blinkOn) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkOn = ! blinkOn;
                }
            }
        });
    private boolean blinkOn = false;
    /**
     * Stops only once currentTimeView is known, and then forces it visible, so stopping mid-blink
     * never leaves the label hidden.
     */
    private void stopBlink() {
        if (blinker != null) {
            if (currentTimeView != null) {
                blinker.stop();
                currentTimeView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    // Refreshes the seek bar and elapsed time once a second while playing.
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
                        // A -1 position is passed to the seek bar as is, and the seek bar keeps
                        // its progress within its range. The label shows 0:00.
                        seekBar.setProgress(position);
                        setCurrentTime("0:00");
                    }
                    // It reschedules itself only while the service is playing, so the loop ends on
                    // pause or stop. It also ends once onStop clears seekBar.
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };
    
    /**
     * Created with the activity on the main thread, so runnables posted by the fetch callbacks
     * touch dialogs and views there.
     */
    private final Handler handler = new Handler();
    
    private int rotation = -1;
    
    /**
     * Receives the AudioService binder for the binds made in onStart and playTrack.
     */
    private ServiceConnection audioConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder carries a reference to the service object. A null result skips the blocks
            // below that check audioService.
            audioService = (AudioService) ((ServiceBinder) service).serviceReference.get();
            
            serviceBound = true;
            updatePlayerUi();
            
            if (audioService != null && isPlayingThisPlaylist()) {
                if (audioService.getPlaybackState() ==
                    AudioService.PlaybackState.Paused)
                {
                    if (blinker != null) {
                        blinker.start();
                    }
                }
            }
        
            // Get playlist from service.
            if (playlist != null && audioService != null) {
                // Reconciles playlists. An empty service gets this playlist. A matching one
                // replaces the local object, so screen and service share one instance and the
                // adapter shows it. A different one is left alone.
                Playlist svcPlaylist = audioService.getPlaylist();
                if (svcPlaylist == null || svcPlaylist.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                } else if (playlist.matches(svcPlaylist)) {
                    playlist = svcPlaylist;
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    
                    PlaylistAdapter adapter = 
                        (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(svcPlaylist);
                    }
                }
                
                // A pending autoplay runs here when the playlist was ready before the service
                // connected, under the same stopped-or-paused-elsewhere rule as refreshList.
                if (autoPlayTrack >= 0) {
                    if (audioService.isStopped() ||
                        (audioService.isPaused() && ! playlist.matches(audioService.getPlaylist())))
                    {
                        playTrack(autoPlayTrack);
                    }
                    autoPlayTrack = -1;
                    needAutoPlay = false;
                } else if (needAutoPlay) {
                    playTrack(0);
                    needAutoPlay = false;
                }
            }
            
            updateShuffleIndicator(getShuffleMode());
            updateRepeatIndicator(getRepeatMode());
        }
        
        // Only the bound flag is cleared; audioService keeps its old reference until onDestroy.
        @Override public void onServiceDisconnected(ComponentName arg0) {
            serviceBound = false;
        }
        
    };
    
    /**
     * Receives the AudioCacheService binder requested in onStart.
     */
    private ServiceConnection cacheConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            
            cacheBound = true;
            // The cache service is switched to the audio_cache.dat file, then this screen's own
            // cache file is passed to loadAndMerge, before the first sync reads any entries.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184197_3ce796a7f7_cache.dat");

            // This sync runs once the cache service exists. The one started earlier by refreshList
            // changes nothing while the cache service is missing.
            startCacheSync();
        }
        
        @Override public void onServiceDisconnected(ComponentName arg0) {
            // Only the bound flag and the listener are cleared; audioCacheService keeps its old
            // reference.
            cacheBound = false;
            audioCacheListener = null;
        }
    };
    
    /**
     * This override and the three after it return fixed values that the base class queries.
     */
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
    
}
