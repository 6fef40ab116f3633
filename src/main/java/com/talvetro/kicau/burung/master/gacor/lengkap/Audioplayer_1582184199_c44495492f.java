/*
 * Shows a playlist of audio tracks in a RecyclerView and plays them through a bound AudioService,
 * while a bound AudioCacheService keeps per-track download and playback states. onCreate either
 * builds the playlist straight from resource arrays or asks the playlist manager service to load
 * or expand it, and PlaylistManagerReceiver installs the result when its broadcast arrives.
 * onStart binds both services and registers three local broadcast receivers, and onStop saves the
 * playlist, cancels the cache sync and undoes all of that. Playback commands go out as
 * startService intents, and the service's broadcasts come back to drive the seek bar, time labels,
 * status text and play/pause buttons. Long-pressing a row offers setting a system sound (after
 * storage and write-settings permission steps), sharing, a track-info dialog filled by background
 * fetch tasks, and cache download actions.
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
 * Acts as its own click listener for the control buttons and as the adapter's item-click and
 * context-menu listener, so row taps land in onItemClick and row long-presses in
 * onCreateItemContextMenu.
 */
public class Audioplayer_1582184199_c44495492f extends AndromoActivity implements View.OnClickListener, 
	PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
	
  protected boolean    isParentReachable() { return parentChecker.isReachable(this, "material"); }
  public String[] getParentClassNamesArray() {
    return getResources().getStringArray(R.array.activity_000_classes);
  }
	
  private static boolean                                 sInitialState = true;
  private static AndromoActivity.ParentChecker           parentChecker = new AndromoActivity.ParentChecker();

  /**
   * Set only while needRefreshAction is true when the menu is built; startProgress and
   * stopProgress put or clear the spinner action view on it, and while it is null a progress
   * request is deferred through startProgressWhenActionReady.
   */
  private MenuItem                                       refreshMenuItem;
  private int                                            toolbarColor;
  /**
   * Remembers a progress request made before the refresh menu item existed; onCreateOptionsMenu
   * replays it, and it is kept across recreation through the saved state.
   */
  private boolean                                        startProgressWhenActionReady;
  /**
   * Decides whether the refresh item stays in the options menu; it is true whenever the playlist
   * is expandable.
   */
  private boolean                                        needRefreshAction;
  /**
   * True while the track-info dialog (id 2) is on screen; it is saved so onPrepareDialog refills
   * the restored dialog, and it switches the playlist load to a zero max age in onCreate.
   */
  boolean                                                showingTrackInfo;
  /**
   * Set in onServiceConnected and cleared only in onDestroy, so it can still point at the service
   * after onStop unbinds; most code checks it for null rather than checking serviceBound.
   */
  private AudioService                                   audioService;
  private AudioServiceReceiver                           audioServiceReceiver;
  private SetRingtoneReceiver                            setRingtoneReceiver;
  private PlaylistManagerReceiver                        playlistManagerReceiver;
  /**
   * All three receivers register with this process-local manager, so only broadcasts sent through
   * LocalBroadcastManager within the app reach them.
   */
  private LocalBroadcastManager                          broadcastManager;
  protected RecyclerView                                 recyclerView;
  protected LinearLayoutManager                          layoutManager;
  /**
   * Together with pendingTrackPosition, holds the chosen menu group (1 ringtone, 2 notification, 3
   * alarm) and row position across the rationale dialog, the system permission prompt and the
   * write-settings screen; -1 means nothing is pending, and every exit path resets both to -1.
   */
  private int                                            pendingPermissionType   = -1;
  private int                                            pendingTrackPosition   = -1;
  /**
   * The list shown here. After onServiceConnected adopts the service's matching list it is the
   * same object the service holds, so index and mode changes made on it reach the service
   * directly.
   */
  private Playlist                                       playlist;
  private AudioCacheListener                             audioCacheListener;
  /**
   * Looked up afresh on every updateControls and dropped in onStop; while null, position updates
   * from the service are not drawn.
   */
  private SeekBar                                        seekBar;
  private TextView                                       timeCurrentView;
  private TextView                                       timeTotalView;
  private ImageButton                                    playButton;
  private ImageButton                                    pauseButton;
  private TextView                                       trackTitleView;
  private String                                         statusText;
  /**
   * serviceBinding is set as soon as bindService is called and only cleared in onStop, so onStart
   * never binds twice; onStop unbinds when either flag is set because a binding can still be
   * pending before onServiceConnected runs.
   */
  private boolean                                        serviceBound = false;
  private boolean                                        serviceBinding = false;
  /**
   * Takes the return value of bindService in onStart and is set true again on connect; onStop
   * unbinds only when it is set.
   */
  private boolean                                        cacheServiceBound;
  /**
   * Null until the cache service connects; several context menu actions then fall back to sending
   * intents to AudioCacheService instead of calling it.
   */
  private AudioCacheService                              audioCacheService;
  /**
   * At most one sync runs at a time, because startCacheSync cancels the previous task before
   * starting a new one, and onStop cancels it.
   */
  private CacheSyncTask                                  cacheSyncTask;
  /**
   * Each of these flags gates its context menu entry and the action behind it; shareEnabled also
   * keeps or removes the share item of the options menu.
   */
  private boolean                                        ringtoneEnabled = true;
  private boolean                                        notificationSoundEnabled = true;
  private boolean                                        alarmSoundEnabled = true;
  private boolean                                        shareTrackEnabled = true;
  private boolean                                        shareEnabled = true;
  /**
   * Flipped on every blink tick; the tick applies the current value and then inverts it.
   */
  private boolean                                        blinkVisible = false;
  /**
   * Created with the activity, so it posts to the main thread; metadata results are routed through
   * it before touching dialogs.
   */
  private final Handler                                  handler = new Handler();
  /**
   * Inflated by onCreateDialog(2) and filled in onPrepareDialog; onSaveInstanceState reads the
   * scroll position from it.
   */
  private View                                           trackInfoView;
  /**
   * Scroll offset of the track-info dialog, saved with the instance state and reapplied after
   * layout in onPrepareDialog; onTrackInfoReady resets it to 0 for new info.
   */
  int                                                    trackInfoScrollY;
  /**
   * These six strings are filled by applyTrackMetadata and saved and restored through the bundle,
   * so the info dialog can be rebuilt after recreation without fetching again.
   */
  String                                                 trackInfoTitle;
  String                                                 trackInfoAlbum;
  String                                                 trackInfoArtist;
  String                                                 trackInfoYear;
  String                                                 trackInfoShoutcast;
  String                                                 trackInfoDescription;
  /**
   * -1 until onCreate asks AudioUtils for the station id; the share actions use it for their
   * fallback text.
   */
  int                                                    appNameResId = -1;
  /**
   * True when the track resource arrays need expanding by the playlist manager; it chooses between
   * the asynchronous load/expand path and building the list directly, and whether onStop and
   * onRestart save or reload it.
   */
  private boolean                                        playlistIsExpandable;
  /**
   * Reset to false in onCreate; onServiceConnected and updatePlaylistView start track 0 when it is
   * set and then clear it.
   */
  private boolean                                        autoPlayFirstTrack;
  private boolean                                        retainingInstance;
  /**
   * Refreshed from PodcastPreferences on every onStart.
   */
  private PlayerType                                     playerType = PlayerType.STREAM;
  private Toast                                          toast = null;
  /**
   * Rotation of the default display, recorded once in onCreate; -1 when no display was returned.
   */
  private int                                            displayRotation = -1;
  /**
   * Track index from the launching intent's "AutoPlayTrack" extra, read only on a fresh start; -1
   * means none. Whichever of onServiceConnected and updatePlaylistView first has both a playlist
   * and a service consumes it.
   */
  private int                                            autoPlayTrack = -1;
  /**
   * Item whose info is being fetched; it is saved as a parcelable so that onPrepareDialog(3) can
   * restart the fetch when the progress dialog is restored after recreation.
   */
  AudioItem                                              gettingTrackInfoItem;
  /**
   * The running metadata fetch; cancelled when the progress dialog is cancelled and in onDestroy,
   * and cleared by onTrackInfoReady.
   */
  ActiveTask                                             activeTask;
  /**
   * URI of the last live stream whose fetch gave no metadata; onPrepareDialog skips fetching that
   * URI again, and the value survives recreation through the bundle.
   */
  volatile String                                        lastBad7Html;
  // 0xDFFFFFFF until the toolbar theme supplies a color
  private int                                            controlColor = -536870913;
  /**
   * Tint for the inactive shuffle and repeat indicators, recomputed by applyControlColors from the
   * toolbar theme.
   */
  private int                                            secondaryControlColor = -536870913;
  /**
   * Reconciles the screen and the service when the binding completes: the service's list wins when
   * it matches ours, ours is handed over when the service has none, and a pending autoplay runs
   * only now that a service exists.
   */
  private ServiceConnection                              audioServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      // The binder wraps a reference to the service instance, which is unwrapped here; the null
      // checks below cover an empty reference.
      audioService = (AudioService)((ServiceBinder)service).serviceReference.get();
      
      serviceBound = true;
      
      // Runs before the playlists are reconciled, so it reflects whatever list the service already
      // plays.
      updateControls();
      
      // Resumes the blinking time label when the service is paused on this playlist, as after
      // returning to the screen.
      if ((audioService != null) && isPlayingThisPlaylist() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
        startBlinking();
      
      if ((playlist != null) && (audioService != null))
      {
        Playlist servicePlaylist = audioService.getPlaylist();
        
        // An empty or missing service list gets ours, with start index 0 and play-on-load off so
        // nothing starts playing by itself.
        if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
        {
          audioService.setPlaylist(playlist);
          audioService.startIndex = 0;
          audioService.setPlayOnLoad(false);
        }
        else if (playlist.matches(servicePlaylist))
        {
          // Adopting the service's instance keeps the shown current track and playback state
          // identical to the service's, and the adapter is pointed at that same instance.
          playlist = servicePlaylist;
          audioService.startIndex = 0;
          audioService.setPlayOnLoad(false);
          
          PlaylistAdapter localPlaylistAdapter = (PlaylistAdapter)recyclerView.getAdapter();
          if (localPlaylistAdapter != null)
            localPlaylistAdapter.setPlaylist(servicePlaylist);
        }
        
        // An explicit track from the intent takes precedence over starting the first track; both
        // flags are cleared so the autoplay happens once.
        if (autoPlayTrack >= 0)
        {
          playTrack(autoPlayTrack);
          autoPlayTrack = -1;
          autoPlayFirstTrack = false;
        }
        else if (autoPlayFirstTrack)
        {
          playTrack(0);
          autoPlayFirstTrack = false;
        }
      }
      
      // Repaints the shuffle and repeat indicators from the stored modes now that the service's
      // modes are also available as a fallback.
      refreshModes();
    }
    
    public final void onServiceDisconnected(ComponentName name)
    {
      // Only the flag is cleared; audioService keeps its last value, so later calls still go to
      // that object.
      serviceBound = false;
    }
  };
  /**
   * Each run flips the visibility of the current-time label to show that playback is paused;
   * stopBlinking stops the controller and forces the label visible again.
   */
  private BlinkController                                blinkController = new BlinkController(new Runnable()
  {
    public final void run()
    {
      if (timeCurrentView != null)
      {
        if (blinkVisible)
          timeCurrentView.setVisibility(View.VISIBLE);
        else
          timeCurrentView.setVisibility(View.INVISIBLE);
        // Starting from false, the first tick hides the label and the second shows it again.
        blinkVisible = (!blinkVisible);
      }
    }
  });
  /**
   * Polls the service position once per second; it reposts itself only while the service reports
   * playing, so the polling stops by itself after pause or stop.
   */
  private Runnable                                       progressUpdater = new Runnable()
  {
    public final void run()
    {
      if (audioService == null)
        return;
      if (seekBar != null)
      {
        int iPos = audioService.getPosition();
        if (iPos != -1)
        {
          seekBar.setProgress(iPos);
          setTimeCurrent(TimeFormatter.format(iPos));
        }
        else
        {
          // A position of -1 means none is known; the seek bar clamps it to its minimum and the
          // label shows 0:00.
          seekBar.setProgress(iPos);
          setTimeCurrent("0:00");
        }
        
        if (audioService.isPlaying())
          seekBar.postDelayed(progressUpdater, 1000L);
      }
    }
  };
  /**
   * Hooks up the cache service: it first switches to the shared cache file, then merges this
   * screen's own cache file into it, and only then starts a sync so the sync sees the merged
   * states.
   */
  private ServiceConnection                              audioCacheServiceConnection = new ServiceConnection()
  {
    public final void onServiceConnected(ComponentName name, IBinder service)
    {
      audioCacheService = (AudioCacheService)((ServiceBinder)service).serviceReference.get();
      
      cacheServiceBound = true;
      
      audioCacheService.switchFile("audio_cache.dat");
      
      audioCacheService.loadAndMerge("Audioplayer_1582184199_c44495492f_cache.dat");
      
      startCacheSync();
    }
    
    public final void onServiceDisconnected(ComponentName name)
    {
      cacheServiceBound = false;
      // The listener is dropped with the connection; audioCacheService keeps its last value.
      audioCacheListener = null;
    }
  };

  /**
   * primaryColor -1 means no toolbar color was found, so the controls background is left alone;
   * secondaryColor is passed on, where -1 makes applyControlColors derive the color from the
   * toolbar theme.
   */
  protected void onToolbarSwatchReady(int primaryColor, int secondaryColor) {
    boolean updateToolbar = (primaryColor != -1);
    if (updateToolbar)
    {
      toolbarColor = primaryColor;

      LinearLayout controls = (LinearLayout)findViewById(R.id.music_controls);
      if (controls != null) {
        controls.setBackgroundColor(this.toolbarColor);
      }
    }
    applyControlColors(secondaryColor);
  }
      
  protected boolean                                isDetailActivity() { return false; }
	
  protected boolean                                getHandleCustomWindowColor() { return false; }
	
  /**
   * Type label reported with this screen's analytics events.
   */
  protected String                                 getActivityTypeForAnalytics() { return "Audio"; }
  protected String                                 getActivityTitleForAnalytics() {
    return getString(R.string.Audioplayer_1582184199_c44495492f_activity_title);
  }
	
  protected boolean                                isToolbarEnabled() { return true; }
  protected void                                   onUserLeaveHint() {
  }

  protected void setContentView()
  {
    this.setContentView(R.layout.audio_main);
  }
  
  /**
   * The controls stub is inflated before any button lookup because play, pause, prev, next,
   * shuffle and repeat live in the inflated music_controls layout; the playlist source is then
   * chosen, and colors are applied last once all views exist.
   */
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    broadcastManager = LocalBroadcastManager.getInstance(this);

    {
      setToolbarTitle(R.string.Audioplayer_1582184199_c44495492f_activity_title);

      // The controls stub is inflated once. setInflatedId(View.NO_ID) keeps whatever id the
      // inflated layout root already has.
      ViewStub controlsStub = (ViewStub)findViewById(R.id.music_controls);
      if (controlsStub != null) {
        controlsStub.setLayoutResource(R.layout.music_controls);
        controlsStub.setInflatedId(View.NO_ID);
        View inflated = controlsStub.inflate();
        if (inflated == null) {
          controlsStub.setVisibility(View.GONE);
        }
      }
    }

    // Kept in a field so updatePlayPauseButtons can toggle visibility without another lookup.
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

    ImageButton btnPrev = (ImageButton)findViewById(R.id.prev);
    if (btnPrev != null) btnPrev.setOnClickListener(this);
    ImageButton btnNext = (ImageButton)findViewById(R.id.next);
    if (btnNext != null) btnNext.setOnClickListener(this);
        
    ImageButton shuffleButton = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleButton != null)
    {
      shuffleButton.setOnClickListener(this);
    }

    ImageButton repeatButton = (ImageButton)findViewById(R.id.indicator_repeat);
    if (repeatButton != null)
    {
      repeatButton.setOnClickListener(this);
    }

    recyclerView = ((RecyclerView)findViewById(R.id.recycler));
    // The RecyclerView's own size does not depend on its rows, so adapter changes do not trigger a
    // full relayout.
    recyclerView.setHasFixedSize(true);

    this.layoutManager = new LinearLayoutManager(this);
    recyclerView.setLayoutManager(this.layoutManager);

    if (appNameResId == -1) {
      appNameResId = AudioUtils.getStationId(this);
    }

    // True when the info dialog was showing or a fetch was in progress at save time; it makes the
    // playlist load below use a zero max age.
    boolean restoringTrackInfo = false;
    if (savedInstanceState != null)
    {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      restoringTrackInfo = showingTrackInfo;
      lastBad7Html = savedInstanceState.getString("LastBad7Html");
      // A non-null item means the progress dialog was fetching info when the state was saved.
      gettingTrackInfoItem = ((AudioItem)savedInstanceState.getParcelable("GettingTrackInfo"));
      if (gettingTrackInfoItem != null) {
        restoringTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
      
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        // The controls are already inflated here, so the restored status reaches the title view at
        // once.
        setStatusText(statusText);
      }
      startProgressWhenActionReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    Intent localIntent = getIntent();
    // Read only on a fresh start, so a rotation does not replay the autoplay request.
    if ((localIntent != null) && (savedInstanceState == null))
    {
      autoPlayTrack = localIntent.getIntExtra("AutoPlayTrack", -1);
    }
    
    autoPlayFirstTrack = false;

    // When the manager is not already busy, the list is either loaded asynchronously (expandable)
    // or built at once. For a fresh start without track info, maxAge is DateUtils.DAY_IN_MILLIS,
    // 86,400,000 ms; when track info is showing or being restored it is 0.
    if (!Audioplayer_1582184199_c44495492f_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_c44495492f_track_types, 
        R.array.Audioplayer_1582184199_c44495492f_track_files);
      if (playlistIsExpandable) {
        needRefreshAction = true;
        long maxAge = (!showingTrackInfo && !restoringTrackInfo) ? DateUtils.DAY_IN_MILLIS : 0L
        ;
        loadPlaylist(maxAge);
      }
      else {
        // Non-expandable case: the list is built right away from the four resource arrays, with
        // stored shuffle and repeat modes and the class name as its id, so no broadcast is needed.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184199_c44495492f/playlist_10";
        Playlist.PlaylistBuilder resourceBuilder = builder.addTracks(this, R.array.Audioplayer_1582184199_c44495492f_track_files, 
          R.array.Audioplayer_1582184199_c44495492f_track_titles, R.array.Audioplayer_1582184199_c44495492f_track_descriptions, R.array.Audioplayer_1582184199_c44495492f_track_types);
        resourceBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
        resourceBuilder.shuffleMode = getShuffleMode();
        resourceBuilder.repeatMode = getRepeatMode();
        resourceBuilder.id = getClass().getName();
        playlist = resourceBuilder.build();
        updatePlaylistView();
      }
    }
    else
    {
      // The manager is already loading or expanding, so no new request is sent; the result arrives
      // later through PlaylistManagerReceiver. On a fresh start the expandable flags are
      // recomputed here, since there is no saved state to restore them from.
      if (savedInstanceState == null)
      {
        needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_c44495492f_track_types, 
          R.array.Audioplayer_1582184199_c44495492f_track_files);
      }

      if (Audioplayer_1582184199_c44495492f_PlaylistManager.isExpanding(this))
      {
        // The spinner is shown only during an expansion; a plain load runs without it.
        startProgress();
      }
    }
    
    // Hardware volume keys adjust the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    
    AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));

    WindowManager localWindowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
    Display localDisplay = localWindowManager.getDefaultDisplay();
    // getRotation returns one of the Surface.ROTATION_ constants.
    if (localDisplay != null) displayRotation = localDisplay.getRotation();

    // Uses theme-derived colors until onToolbarSwatchReady supplies a swatch.
    applyControlColors(-1);
  }
    
  /**
   * With secondaryColor -1 the control color becomes the text color of the toolbar theme, or keeps
   * its previous value when the theme attribute is absent; otherwise secondaryColor is used
   * directly. The inactive shade is derived from the toolbar theme when present, else equals the
   * control color, and main controls get the control color while shuffle and repeat get the
   * inactive shade.
   */
  private void applyControlColors(int secondaryColor)
  {
    if (secondaryColor == -1) {
      int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
      if (toolbarTheme != 0) {
        this.controlColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, toolbarTheme));
      }
    } else {
      this.controlColor = secondaryColor;
    }
    secondaryControlColor = this.controlColor;

    int toolbarTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
    if (toolbarTheme != 0) {
      secondaryControlColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, toolbarTheme), this.controlColor);
    }

    ImageView playViewView = (ImageView)findViewById(R.id.play);
    if (playViewView != null) {
      playViewView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView pauseViewView = (ImageView)findViewById(R.id.pause);
    if (pauseViewView != null) {
      pauseViewView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
    }

    TextView labelView = (TextView)findViewById(R.id.track_title);
    if (labelView != null) {
      labelView.setTextColor(this.controlColor);
    }

    labelView = (TextView)findViewById(R.id.time_current);
    if (labelView != null) {
      labelView.setTextColor(this.controlColor);
    }

    ImageView prevViewView = (ImageView)findViewById(R.id.prev);
    if (prevViewView != null) {
      prevViewView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView nextViewView = (ImageView)findViewById(R.id.next);
    if (nextViewView != null) {
      nextViewView.setColorFilter(this.controlColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView shuffleViewView = (ImageView)findViewById(R.id.indicator_shuffle);
    if (shuffleViewView != null) {
      shuffleViewView.setColorFilter(this.secondaryControlColor, PorterDuff.Mode.SRC_IN);
    }

    ImageView repeatViewView = (ImageView)findViewById(R.id.indicator_repeat);
    if (repeatViewView != null) {
      repeatViewView.setColorFilter(this.secondaryControlColor, PorterDuff.Mode.SRC_IN);
    }

    labelView = (TextView)findViewById(R.id.time_total);
    if (labelView != null)
      labelView.setTextColor(this.controlColor);
  }
  
  /**
   * Gives "audio_event": "Audio" lowercased plus the "_event" suffix.
   */
  private static String getAnalyticsCategory()
  {
    return "Audio".toLowerCase() + "_event";
  }
  
  /**
   * Binds the AudioService with the START action and player type 0, binds the cache service, and
   * registers each receiver only when its field is null, so a repeated onStart without onStop does
   * not register twice.
   */
  public void onStart()
  {
    super.onStart();
    
    playerType = PodcastPreferences.getPlayerType(this);
    
    if ((!serviceBound) && (!serviceBinding))
    {
      serviceBinding = true;
      Intent localIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
      localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
      this.bindService(localIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    }
    // The cache service is bound beside the AudioService, and unbound beside it in onStop.
    if (!cacheServiceBound)
      cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), audioCacheServiceConnection, Context.BIND_AUTO_CREATE);

    if (audioServiceReceiver == null) {
      // The receiver listens for state, now-playing text, position, track and error broadcasts
      // from the audio service.
      IntentFilter localFilterForStateChangedEvent = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");

      localFilterForStateChangedEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
      localFilterForStateChangedEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
      localFilterForStateChangedEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
      localFilterForStateChangedEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");

      localFilterForStateChangedEvent.addCategory("android.intent.category.DEFAULT");
      
      audioServiceReceiver = new AudioServiceReceiver();
      if (audioServiceReceiver != null) broadcastManager.registerReceiver(audioServiceReceiver, localFilterForStateChangedEvent);
    }

    if (setRingtoneReceiver == null) {
      // Ringtone results arrive as RINGTONE_SET or ERROR after setAsRingtone starts
      // SetRingtoneService.
      IntentFilter localFilterForSetRingtoneEvent = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
      localFilterForSetRingtoneEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
      localFilterForSetRingtoneEvent.addCategory("android.intent.category.DEFAULT");
      setRingtoneReceiver = new SetRingtoneReceiver();
      if (setRingtoneReceiver != null) broadcastManager.registerReceiver(setRingtoneReceiver, localFilterForSetRingtoneEvent);
    }

    if (playlistManagerReceiver == null) {
      // Loaded, not-loaded, saved, expanded and error results from the playlist manager all reach
      // PlaylistManagerReceiver.
      IntentFilter localFilterForPlaylistManagerEvent = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_LOADED");
      localFilterForPlaylistManagerEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      localFilterForPlaylistManagerEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_SAVED");
      localFilterForPlaylistManagerEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      localFilterForPlaylistManagerEvent.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.ERROR");
      localFilterForPlaylistManagerEvent.addCategory("android.intent.category.DEFAULT");
      playlistManagerReceiver = new PlaylistManagerReceiver();
      if (playlistManagerReceiver != null)
        broadcastManager.registerReceiver(playlistManagerReceiver, localFilterForPlaylistManagerEvent);
    }
    // Draws the controls straight away; until the service connects this shows the disabled
    // no-track state.
    updateControls();
  }

  /**
   * Coming back from the stopped state, an expandable list is refreshed from the manager's status:
   * EXPANDED starts a new expansion, SAVED reloads the file with a one-day max age, and any other
   * status changes nothing.
   */
  protected void onRestart()
  {
    super.onRestart();

    if (playlistIsExpandable) {
      AdLoader.refresh();
      PlaylistStatus status = Audioplayer_1582184199_c44495492f_PlaylistManager.getStatus(this);
      if (status == PlaylistStatus.EXPANDED)
        expandPlaylist();
      else if (status == PlaylistStatus.SAVED)
        loadPlaylist(DateUtils.DAY_IN_MILLIS
        );
    }
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onBackPressed()
  {
    super.onBackPressed();
  }
  
  public void onPause()
  {
    super.onPause();

    // Saved on every pause so restoreListPosition can scroll back to the same row later.
    saveListPosition();
    
    retainingInstance = false;
  }
  
  public void onDelayedAdLoad()
  {
    super.onDelayedAdLoad();
    AdLoader.loadContentAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
  }
  
  public void onStop()
  {
    super.onStop();
    // Skipped while the manager is expanding, because savePlaylist replaces the manager's current
    // playlist with this screen's list.
    if (playlistIsExpandable && !Audioplayer_1582184199_c44495492f_PlaylistManager.isExpanding(this)) {
      savePlaylist();
    }

    if (cacheSyncTask != null)
    {
      cacheSyncTask.cancel(true);
      cacheSyncTask = null;
    }
    
    if (serviceBound || serviceBinding)
    {
      this.unbindService(audioServiceConnection);
      serviceBound = false;
      serviceBinding = false;
    }
    if (cacheServiceBound)
    {
      this.unbindService(audioCacheServiceConnection);
      cacheServiceBound = false;
    }
    
    if (audioServiceReceiver != null)
    {
      broadcastManager.unregisterReceiver(audioServiceReceiver);
      audioServiceReceiver = null;
    }

    if (setRingtoneReceiver != null)
    {
      broadcastManager.unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistManagerReceiver != null)
    {
      broadcastManager.unregisterReceiver(playlistManagerReceiver);
      playlistManagerReceiver = null;
    }
    // Dropping trackTitleView also makes the next updateControls refresh the status text from the
    // service.
    trackTitleView = null;
    seekBar = null;
    
    // Clears any spinner and the deferred spinner request, since the menu may be rebuilt before
    // the next start.
    stopProgress();
  }
  

  public void onDestroy()
  {
    // The fetch task is cancelled before super.onDestroy so its result does not show dialogs on a
    // destroyed activity.
    if (activeTask != null) {
      activeTask.cancel(true);
      activeTask = null;
    }
    gettingTrackInfoItem = null;
    // Cleared so any code running after destruction sees no service.
    audioService = null;
    
    super.onDestroy();
  }
  
  public Object onRetainCustomNonConfigurationInstance()
  {
    // Marks a configuration-change recreation; onPause clears the flag again.
    retainingInstance = true;
    return super.onRetainCustomNonConfigurationInstance();
  }
  
  public void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);

    if (gettingTrackInfoItem != null) {
      outState.putParcelable("GettingTrackInfo", this.gettingTrackInfoItem);
    }
    outState.putString("LastBad7Html", lastBad7Html);
    outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    // The scroll offset is read from the live dialog only while it is showing; otherwise the
    // stored value is saved unchanged from the last time.
    if (showingTrackInfo && (trackInfoView != null))
    {
      View view = trackInfoView.findViewById(R.id.scrollview);
      if (view != null) {
        trackInfoScrollY = view.getScrollY();
        outState.putInt("TrackInfoScrollY", trackInfoScrollY);
      }
    }
    outState.putString("TrackInfoTitle", trackInfoTitle);
    outState.putString("TrackInfoAlbum", trackInfoAlbum);
    outState.putString("TrackInfoArtist", trackInfoArtist);
    outState.putString("TrackInfoYear", trackInfoYear);
    outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    outState.putString("TrackInfoDescription", trackInfoDescription);
    outState.putBoolean("StartProgressWhenActionReady", startProgressWhenActionReady);
    outState.putBoolean("NeedRefreshAction", needRefreshAction);
    outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
    outState.putString("StatusText", statusText);
  }
  
  protected void onRestoreInstanceState(Bundle savedInstanceState)
  {
    super.onRestoreInstanceState(savedInstanceState);
  }
    
  /**
   * Asks the manager service to rebuild the list from the resource arrays: an empty list with
   * folder, stored modes and id is placed as the manager's current playlist, the four array ids
   * and the JSON file name travel in the intent, and the manager saves after expanding. The result
   * comes back as PLAYLIST_EXPANDED, which also stops the spinner started here.
   */
  private void expandPlaylist()
  {
    Intent localIntent1 = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Audioplayer_1582184199_c44495492f_PlaylistManager.class);

    Playlist.PlaylistBuilder playlistBuilder = new Playlist.PlaylistBuilder(this);
    playlistBuilder.folder = "Audioplayer_1582184199_c44495492f/playlist_10";
    playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
    playlistBuilder.shuffleMode = getShuffleMode();
    playlistBuilder.repeatMode = getRepeatMode();
    playlistBuilder.id = getClass().getName();
    Playlist newPlaylist = playlistBuilder.build();
    Audioplayer_1582184199_c44495492f_PlaylistManager.setCurrentPlaylist(newPlaylist);
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184199_c44495492f_track_files);
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184199_c44495492f_track_titles);
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184199_c44495492f_track_descriptions);
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184199_c44495492f_track_types);
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_c44495492f_playlist.json");
    localIntent1.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
    startService(localIntent1);
    startProgress();
  }

  /**
   * Creates the adapter once and afterwards only swaps its playlist, restores the saved scroll
   * row, and resyncs cache states. Autoplay runs only when the service is stopped, or paused on a
   * different list, so it never interrupts this playlist: with autoPlayTrack 3 and the service
   * paused on this same list, nothing starts and autoPlayTrack still becomes -1.
   */
  private void updatePlaylistView() {
    if (recyclerView == null) {
      return;
    }

    if (recyclerView.getAdapter() == null) {
      PlaylistAdapter newAdapter = new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1582184199_c44495492f);
      recyclerView.setAdapter(newAdapter);
    }
    else {
      PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
      if (adapter != null) {
        adapter.setPlaylist(playlist);
      }
    }

    restoreListPosition();
    // The cache states follow the new list.
    startCacheSync();

    if ((playlist != null) && (audioService != null)) {
      if (autoPlayTrack >= 0) {
        boolean nowPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());

        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!nowPlayingThisPlaylist)))
          playTrack(autoPlayTrack);
        autoPlayTrack = -1;
      }
      else if (autoPlayFirstTrack) {
        boolean nowPlayingThisPlaylist = playlist.matches(audioService.getPlaylist());

        if ((audioService.isStopped()) || ((audioService.isPaused()) && (!nowPlayingThisPlaylist))) {
          playTrack(0);
        }
      } else {
        // Neither autoplay request is pending, so the flag below is left as it is.
        return;
      }

      autoPlayFirstTrack = false;
    }
  }

  /**
   * Negative positions, such as RecyclerView's NO_POSITION of -1, are ignored.
   */
  public final void onItemClick(int position)
  {
    if (position < 0) {
      return;
    }

    playTrack(position);

    getAnalyticsCategory();
    getActivityTitleForAnalytics();
  }

  /**
   * Marks the index on the local list first, then fetches the row's item from the adapter and
   * stops if there is none or no service yet. The list is handed to the service and a PLAY intent
   * with TRACK_INDEX is sent through startService, which also keeps the service running beyond the
   * binding.
   */
  private void playTrack(int position) {
    if (playlist != null) {
      playlist.setCurrentIndex(position);
    }

    AudioItem playlistItem = null;
    PlaylistAdapter adapter = (PlaylistAdapter)recyclerView.getAdapter();
    if (adapter != null) {
      playlistItem = (AudioItem)adapter.getItem(position);
    }

    if (playlistItem == null) {
      return;
    }

    if (audioService == null) {
      return;
    }

    audioService.setPlaylist(playlist);
    audioService.startIndex = 0;
    audioService.setPlayOnLoad(false);
    Intent localIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
    startService(localIntent);
    
    // A null title view makes updateControls take the new track's now-playing text.
    trackTitleView = null;

    // Reached only when audioService is set but the binding was lost, so the same PLAY intent is
    // used to bind again.
    if (!serviceBound) {
      serviceBinding = true;
      bindService(localIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
    } else {
      updateControls();
    }
  }
  /**
   * REPEAT_MODE and PLAYLIST_MODE live in this named file, apart from the activity's own
   * getPreferences file used for the list position.
   */
  private SharedPreferences getAudioPreferences()
  {
    return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
  }
  /**
   * The stored preference wins; loadRepeatMode returns OFF by default whenever preferences exist,
   * so the playlist, service and OFF fallbacks apply only when no preferences object comes back.
   */
  private Playlist.RepeatMode getRepeatMode() {
    Playlist.RepeatMode repeatMode = loadRepeatMode();

    if (repeatMode == null) {
      if (playlist != null) {
        repeatMode = playlist.repeatMode;
      }
      else if (audioService != null) {
        repeatMode = audioService.getRepeatMode();
      }
      else {
        repeatMode = Playlist.RepeatMode.OFF;
      }
    }

    return repeatMode;
  }

  /**
   * Applies the mode to the service and the local list, repaints the indicator, stores the mode
   * name, and shows the message only when it is non-empty.
   */
  private void setRepeatMode(Playlist.RepeatMode repeatMode, String messageText)
  {
    if (audioService != null) {
      audioService.setRepeatMode(repeatMode);
    }

    if (playlist != null) {
      playlist.repeatMode = repeatMode;
    }

    updateRepeatIndicator(repeatMode);

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", repeatMode.name());
        // commit writes synchronously, so the next getRepeatMode already reads the new value.
        editor.commit();
      }
    }

    if ((messageText != null) && (messageText.length() > 0))
      showToast(messageText);
  }
  /**
   * Same precedence as getRepeatMode: stored preference first, defaulting to SEQUENTIAL, with
   * playlist, service and SEQUENTIAL as fallbacks only when no preferences object comes back.
   */
  private Playlist.ShuffleMode getShuffleMode() {
    Playlist.ShuffleMode playlistMode = loadShuffleMode();

    if (playlistMode == null) {
      if (playlist != null) {
        playlistMode = playlist.shuffleMode;
      }
      else if (audioService != null) {
        playlistMode = audioService.getShuffleMode();
      }
      else {
        playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
      }
    }

    return playlistMode;
  }
  /**
   * SHUFFLE reorders the local list and the service's list; SEQUENTIAL only sets the mode fields
   * and does no reordering here. The service's list is shuffled only when its order differs from
   * the local list, or there is no local list, so a service holding the same instance that was
   * just shuffled above is not shuffled twice.
   */
  private void setShuffleMode(Playlist.ShuffleMode playlistMode, String messageText)
  {
    if (playlist != null)
    {
      playlist.shuffleMode = playlistMode;
      if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
        playlist.shuffle();
      }
    }

    Playlist playableList = null;
    if (audioService != null) {
      playableList = audioService.getPlaylist();
    }
    boolean shuffleNeeded;
    if (playableList != null) {
      playableList.shuffleMode = playlistMode;
      if (playlistMode == Playlist.ShuffleMode.SHUFFLE) {
        shuffleNeeded = playlist != null ? 
          !playableList.hasSameOrder(playlist) : 
          true;

        if (shuffleNeeded) {
          playableList.shuffle();
        }
      }
    }

    updateShuffleIndicator(playlistMode);

    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      SharedPreferences.Editor editor = prefs.edit();
      if (editor != null) {
        editor.putString("PLAYLIST_MODE", playlistMode.name());
        editor.commit();
      }

    }

    if ((messageText != null) && (messageText.length() > 0))
      showToast(messageText);
  }
  /**
   * The stored name is mapped back with valueOf, which throws IllegalArgumentException for a name
   * that is not a RepeatMode constant.
   */
  private Playlist.RepeatMode loadRepeatMode()
  {
    Playlist.RepeatMode repeatMode = null;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      String modeName = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
      repeatMode = Playlist.RepeatMode.valueOf(modeName);
    }

    return repeatMode;
  }
  /**
   * As with loadRepeatMode, an unknown stored name makes valueOf throw IllegalArgumentException.
   */
  private Playlist.ShuffleMode loadShuffleMode() {
    Playlist.ShuffleMode playlistMode = null;
    SharedPreferences prefs = getAudioPreferences();
    if (prefs != null) {
      String modeName = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
      playlistMode = Playlist.ShuffleMode.valueOf(modeName);
    }

    return playlistMode;
  }
  
  /**
   * Scrolls to the row saved by saveListPosition, or to row 0 when none was saved.
   */
  private void restoreListPosition()
  {
    SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    if (prefs != null)
    {
      int listIndex = prefs.getInt("listIndex", 0);

      if (layoutManager != null) {
        layoutManager.scrollToPosition(listIndex);
      }
    }
  }
  /**
   * Stores the first fully visible row, using 0 when no row is fully visible (-1), together with
   * the playlist's playback state name and current index.
   */
  private void saveListPosition()
  {
    if (layoutManager != null) {
      int index = layoutManager.findFirstCompletelyVisibleItemPosition();

      if (index == -1) {
        index = 0;
      }

      SharedPreferences prefs = getPreferences(MODE_PRIVATE);
      if (prefs != null) {
        SharedPreferences.Editor editor = prefs.edit();
        if (editor != null) {
          editor.putInt("listIndex", index);
          if (playlist != null) {
            editor.putString("playerState", playlist.playbackState.name());
            editor.putInt("currentTrack", playlist.getCurrentIndex());
          }
          editor.commit();
        }
      }
    }
  }
  /**
   * The share item is shown as a toolbar action with its icon, or removed when sharing is off. The
   * refresh item is kept only for expandable lists, and a spinner requested before the menu
   * existed is started now that the item is available.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    MenuInflater localMenuInflater = getMenuInflater();
    localMenuInflater.inflate(R.menu.audio_list_options_menu, menu);

    if (shareEnabled) {
      MenuItem itemShare = menu.findItem(R.id.share);
      if (itemShare != null) {
        itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (itemShare != null) {
          itemShare.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
          itemShare.setIcon(R.drawable.ic_share_black_24dp);
        }

      }

    }
    else
    {
      menu.removeItem(R.id.share);
    }

    if (needRefreshAction) {
      refreshMenuItem = menu.findItem(R.id.refresh);
      if (startProgressWhenActionReady) startProgress();
    } else {
      refreshMenuItem = null;
      menu.removeItem(R.id.refresh);
    }

    return super.onCreateOptionsMenu(localMenuInflater, menu, false);
  }
  
  /**
   * Checks the submenu entries that match the stored modes: SEQUENTIAL selects shuffle off and any
   * other mode shuffle on; ALL_TRACKS selects repeat all, ONE_TRACK repeat single, and anything
   * else repeat off.
   */
  public boolean onPrepareOptionsMenu(Menu menu)
  {
    MenuItem shuffleRootMenuItem = menu.findItem(R.id.shuffle_mode);
    if (shuffleRootMenuItem != null) {
      SubMenu shuffleMenu = shuffleRootMenuItem.getSubMenu();
      if (shuffleMenu != null) {
        int selectedShuffleItemId = getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ? 
          R.id.shuffle_mode_off : 
          R.id.shuffle_mode_on;
        MenuItem shuffleMenuItem = shuffleMenu.findItem(selectedShuffleItemId);
        if (shuffleMenuItem != null) {
          shuffleMenuItem.setChecked(true);
        }
      }
    }
    
    MenuItem repeatRootMenuItem = menu.findItem(R.id.repeat_mode);
    if (repeatRootMenuItem != null) {
      SubMenu repeatMenu = repeatRootMenuItem.getSubMenu();
      if (repeatMenu != null) {
        int selectedRepeatItemId = R.id.repeat_mode_off;
        switch (getRepeatMode())
        {
        case ALL_TRACKS: selectedRepeatItemId = R.id.repeat_mode_all; break;
        case ONE_TRACK: selectedRepeatItemId = R.id.repeat_mode_single; break;
        default: break;
        }

        MenuItem repeatMenuItem = repeatMenu.findItem(selectedRepeatItemId);
        if (repeatMenuItem != null) {
          repeatMenuItem.setChecked(true);
        }
      }
    }
    return super.onPrepareOptionsMenu(menu);
  }
  
  /**
   * Builds the share line. Example: title "Song", artist "A", no album and genre "G" give "Song
   * (A, G)". A URL item then has " " and its uri appended. With no title, the uri alone is used,
   * without artist, album or genre. The result is formatted into listening_to, or empty when
   * there is nothing to share.
   */
  private String getShareText(AudioItem item)
  {
    String trackName = "";
    String artistName = "";
    String albumName = "";
    String genreName = "";

    if (item != null) {
      trackName = item.title;
      if ((trackName == null) || (trackName.length() <= 0))
      {
        trackName = "";
        if ((item.uri != null) && 
          (item.uri.length() > 0)) {
          trackName = item.uri;
        }
      }
      else {
        artistName = item.artist;
        albumName = item.album;
        // The part called genre here is taken from the item's year field.
        genreName = item.year;
        boolean hasArtist = (artistName != null) && (artistName.length() > 0);
        boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
        boolean hasGenre = (genreName != null) && (genreName.length() > 0);
        if ((hasArtist) || (hasAlbum) || (hasGenre)) {
          trackName = trackName + " (";
          if (hasArtist) {
            trackName = trackName + artistName;
            if (hasAlbum) {
              trackName = trackName + ", " + albumName;
            }
            if (hasGenre)
              trackName = trackName + ", " + genreName;
          }
          else if (hasAlbum) {
            trackName = trackName + albumName;
            if (hasGenre) {
              trackName = trackName + ", " + genreName;
            }
          }
          else if (hasGenre)
            trackName = trackName + genreName;
          trackName = trackName + ")";
        }
        if (item.isRemote()) {
          if (trackName.length() > 0) {
            trackName = trackName + " ";
          }
          trackName = trackName + item.uri;
        }
      }
    }
    return trackName.length() > 0 ? getString(R.string.listening_to, new Object[] { trackName }) : "";
  }
  
  /**
   * Items left unrecognized fall through to super; the shuffle items are handled and then still
   * passed on, and the repeat items reach super only when there is no playlist.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    boolean recognized = true;
    switch (item.getItemId())
    {
    // The scroll row is saved first, since the expanded list replaces the adapter's playlist and
    // the view restores the saved row afterwards.
    case R.id.refresh: 
      saveListPosition();
      expandPlaylist();
      getAnalyticsCategory();
      getActivityTitleForAnalytics();
      break;
    case R.id.goto_current_track:
      // Always answers with the no-current-track message.
      Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
      break;
    case R.id.share: 
      String text = "";
      // Whenever the service has a track, its now-playing text is used, even if it plays another
      // list, unless it is the no_track placeholder; a remote stream's URI is then appended.
      // Otherwise the local current item is described, and an empty result falls back to the
      // station name.
      if ((audioService != null) && (audioService.hasTrack())) {
        String title = audioService.getNowPlayingText();
        if ((title != null) && (title.length() > 0) && (!title.equals(getString(R.string.no_track)))) {
          text = getString(R.string.listening_to, new Object[] { title });
        }
        AudioItem streamItem = audioService.getCurrentItem();
        if ((streamItem != null) && (streamItem.isRemote())) {
          if (text.length() > 0) {
            text = text + " ";
          }
          text = text + streamItem.uri;
        }
      }
      else if ((playlist != null) && (playlist.getCurrentIndex() != -1)) {
        text = getShareText(playlist.getCurrentItem());
      }
      if (text.length() == 0) {
        text = getString(R.string.listening_to, new Object[] { 
          AudioUtils.getStationName(this, appNameResId) });
      }
      Intent intent = new Intent("android.intent.action.SEND");
      intent.setType("text/plain");
      intent.putExtra("android.intent.extra.TEXT", text);
      startActivity(intent);
      break;
    case R.id.shuffle_mode_off: 
      setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
      recognized = false;
      break;
    case R.id.shuffle_mode_on: 
      setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
      recognized = false;
      break;
    case R.id.repeat_mode_off: 
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.OFF, null);
      else
        recognized = false;
      break;
    case R.id.repeat_mode_all: 
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
      else
        recognized = false;
      break;
    case R.id.repeat_mode_single: 
      if (playlist != null)
        setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
      else
        recognized = false;
      break;
    case R.id.stop: 
      if (audioService != null)
      {
        // Stop goes to whatever the service is playing, with no playlist check.
        Intent localIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(localIntent);
      }
      break;
    default: 
      recognized = false;
      break;
    }
    return (recognized) || (super.onOptionsItemSelected(item));
  }
  /**
   * Gate used by the receivers and controls: true only when a service and a local list exist and
   * the service's list matches this one.
   */
  private boolean isPlayingThisPlaylist() {
    return (audioService != null) && (playlist != null) && (playlist.matches(audioService.getPlaylist()));
  }

  /**
   * Each entry stores the row position as its item id and the action as its group id: 6 track
   * info, 1 ringtone (only on devices with telephony), 2 notification, 3 alarm, 4 share, and 11 to
   * 19 for cache actions. Track info is offered only when the row has an item.
   */
  public final void onCreateItemContextMenu(ContextMenu menu, int position) {
    if ((playlist != null) && playlist.isValidIndex(position)) {
      AudioItem audioItem = playlist.getItem(position);
      if (audioItem != null)
      {
        menu.setHeaderTitle(audioItem.title);
        menu.add(6, position, 0, R.string.audio_context_menu_track_info);
      }
      else
      {
        menu.setHeaderTitle(R.string.audio_context_menu_title);
      }
      
      if ((ringtoneEnabled) && 
        (hasTelephony()))
      {
        menu.add(1, position, 0, R.string.audio_context_menu_ringtone);
      }
      
      if (notificationSoundEnabled)
      {
        menu.add(2, position, 0, R.string.audio_context_menu_notification_sound);
      }
      
      if (alarmSoundEnabled)
      {
        menu.add(3, position, 0, R.string.audio_context_menu_alarm_sound);
      }
      
      if (shareTrackEnabled)
      {
        menu.add(4, position, 0, R.string.audio_context_menu_share);
      }

      // The cache actions are offered for items that can be downloaded.
      if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
      {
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
  

  public boolean onContextItemSelected(MenuItem item)
  {
    // The item id is the row position chosen in onCreateItemContextMenu; -1 belongs to another
    // menu and goes to super.
    int position = item.getItemId();
    if (position == -1) {
      return super.onContextItemSelected(item);
    }

    int groupId = item.getGroupId();
    // Group 6 remembers the item and shows the progress dialog; onPrepareDialog(3) then starts the
    // matching fetch task.
    if (groupId == 6) {
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null)
        {
          gettingTrackInfoItem = audioItem;
          showDialog(3);
        }
      }
      return true;
    }

    switch (groupId)
    {
    // For groups 1 to 3, when the app may already write system settings, the flow goes straight to
    // the storage permission step; otherwise the write-settings screen comes first, and
    // onActivityResult resumes the flow with the pending values.
    case 1: if (ringtoneEnabled) { if (canWriteSettings()) requestStoragePermission(1, position); else requestWriteSettingsPermission(1, position); } break;
    case 2: if (notificationSoundEnabled) { if (canWriteSettings()) requestStoragePermission(2, position); else requestWriteSettingsPermission(2, position); } break;
    case 3: if (alarmSoundEnabled) { if (canWriteSettings()) requestStoragePermission(3, position); else requestWriteSettingsPermission(3, position); } break;
    case 4: 
      if (shareTrackEnabled) {
        Intent shareIntent = null;
        if (playlist != null) {
          AudioItem audioItem = playlist.getItem(position);
          if (audioItem != null) {
            String text = getShareText(audioItem);
            if (text.length() == 0) {
              text = getString(R.string.listening_to, new Object[] { 
                AudioUtils.getStationName(this, appNameResId) });
            }
            shareIntent = new Intent("android.intent.action.SEND");
            shareIntent.setType("text/plain");
            shareIntent.putExtra("android.intent.extra.TEXT", text);
          }
          else {
            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
          }
        }
        else {
          Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        if (shareIntent != null) {
          startActivity(shareIntent);
        }
      }
      break;
    // Download and play: a PLAY intent for the AudioService carries the row index, playlist id,
    // manager prefix, title and a PendingIntent that reloads the saved playlist JSON, so playback
    // can start once the file is there. It is wrapped in a PendingIntent handed to the cache
    // service, either directly or through a DOWNLOAD intent with AUTOPLAY when the service is not
    // bound.
    case 11: 
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
        {
          // Fresh request codes from IdGenerator keep each PendingIntent distinct, so an earlier
          // download's intent is not reused or overwritten.
          int resultCode = IdGenerator.nextId();
          Playlist playlistForPlaylistManager = playlist;
          String trackTitle = audioItem.title;
          Intent receiverPlayIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
          receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
          receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
          if (playlistForPlaylistManager != null)
          {
            receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", 
              playlistForPlaylistManager.id);
          }
          
          receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", 
            Audioplayer_1582184199_c44495492f_PlaylistManager.getPrefix());
          if ((trackTitle != null) && (!trackTitle.isEmpty())) {
            receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", trackTitle);
          }
          
          Intent loadPlaylistIntent = Audioplayer_1582184199_c44495492f_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184199_c44495492f_playlist.json");
          receiverPlayIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", 
            PendingIntent.getService(this, IdGenerator.nextId(), loadPlaylistIntent, 0));

          PendingIntent receiverIntent = PendingIntent.getService(this, resultCode, receiverPlayIntent, 0);
          if (receiverIntent != null) {
            if (audioCacheService != null) { audioCacheService.enqueueDownload(audioItem.uri, false, true, receiverIntent);
            }
            else {
              Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
              intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
              intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
              intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", receiverIntent);
              startService(intent);
            }
            getAnalyticsCategory();
            getActivityTitleForAnalytics();
          }
          else {
            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
          }
        }
      }
      break;
    // Plain download with AUTOPLAY false; the intent path is used while the cache service is not
    // bound.
    case 12: 
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if ((audioItem != null) && (audioItem.isDownloadable()) && (!audioItem.type.isLiveStream()))
        {
          if (audioCacheService != null) {
            audioCacheService.download(audioItem.uri);
          }
          else {
            Intent localIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
            localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
            localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
            startService(localIntent);
          }
        }
      }
      break;
    case 13: 
      // Cancelling needs the bound cache service; without it nothing happens.
      if ((playlist != null) && (audioCacheService != null)) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
          audioCacheService.cancelDownload(audioItem.uri);
        }
      }
      break;
    // Groups 14 and 15 both start the row through playTrack.
    case 14: 
      playTrack(position);
      getAnalyticsCategory();
      getActivityTitleForAnalytics();
      break;
    case 15: 
      playTrack(position);
      getAnalyticsCategory();
      getActivityTitleForAnalytics();
      break;
    case 16: 
      // Pause is sent only when the service plays this list and the row is the current track;
      // otherwise the entry does nothing.
      if (audioService != null) if ((playlist != null) && 
          (playlist.matches(audioService.getPlaylist())) && 
          (playlist.isCurrentIndex(position))) {
          audioService.startIndex = 0;
          audioService.setPlayOnLoad(false);
          Intent localIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
          startService(localIntent);
        }
      break;
    case 17: 
      // Stop uses the same check as pause: this list in the service and the row being current.
      if (audioService != null) if ((playlist != null) && 
          (playlist.matches(audioService.getPlaylist())) && 
          (playlist.isCurrentIndex(position))) {
          audioService.startIndex = 0;
          audioService.setPlayOnLoad(false);
          Intent localIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
          startService(localIntent);
        }
      break;
    // For the current track of this list the service seeks to 0 and the cached size is zeroed when
    // the cache service is bound; for any other row only the size is zeroed, and only with a bound
    // cache service. Rows are redrawn when something changed.
    case 18: 
      if ((audioService != null) && (playlist != null)) {
        boolean updatePlaylistDisplay = false;
        if ((playlist.matches(audioService.getPlaylist())) && 
          (playlist.isCurrentIndex(position))) {
          audioService.startIndex = 0;
          audioService.setPlayOnLoad(false);
          audioService.seekTo(0);
          if (audioCacheService != null) audioCacheService.setItemSize(playlist.getItemUri(position), 0);
          updatePlaylistDisplay = true;
        }
        else if (audioCacheService != null) {
          audioCacheService.setItemSize(playlist.getItemUri(position), 0);
          updatePlaylistDisplay = true;
        }
        if (updatePlaylistDisplay) {
          RecyclerView.Adapter adapter = recyclerView.getAdapter();
          if (adapter != null) adapter.notifyDataSetChanged();
        }
      }
      break;
    case 19: 
      // Deletes the cached file directly when the cache service is bound, else through a DELETE
      // intent.
      if (playlist != null) {
        AudioItem audioItem = playlist.getItem(position);
        if (audioItem != null) {
          if (audioCacheService != null) {
            audioCacheService.deleteCache(audioItem.uri);
          }
          else {
            Intent localIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
            localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
            startService(localIntent);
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
   * Records the request, then asks for storage permission with the menu group as the request code,
   * showing the rationale dialog first when the system asks for one. When permission is already
   * held, the group is mapped to a sound type, 1 to 1, 2 to 2 and 3 to 4; an alarm (group 3) thus
   * calls setAsRingtone with type 4. The pending values are then cleared.
   */
  private void requestStoragePermission(int permissionType, int position)
  {
    pendingPermissionType = permissionType;
    pendingTrackPosition = position;
    // When the permission is already granted, the sound is set right away below.
    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
    {
      boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
      if (!showRationale)
      {
        ActivityCompat.requestPermissions(this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, permissionType);
        return;
      }
      showPermissionDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialog, int which)
        {
          switch (which)
          {
          case DialogInterface.BUTTON_POSITIVE: 
            // pendingPermissionType still holds the group here, so the system result arrives with
            // the same code in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Audioplayer_1582184199_c44495492f.this, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, pendingPermissionType);
            break;
          case DialogInterface.BUTTON_NEGATIVE: 
            pendingPermissionType = -1;
            pendingTrackPosition = -1;
            break;
          default: 
            pendingPermissionType = -1;
            pendingTrackPosition = -1;
          }
          
        }
      }, new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialog)
        {
          pendingPermissionType = -1;
          pendingTrackPosition = -1;
        }
      });
      return;
    }
    switch (permissionType)
    {
    default: 
      break;
    case 1: 
      setAsRingtone(position, 1);
      break;
    case 2: 
      setAsRingtone(position, 2);
      break;
    case 3: 
      setAsRingtone(position, 4);
    }
    
    pendingPermissionType = -1;
    pendingTrackPosition = -1;
  }
  

  /**
   * Both buttons share one click listener, which tells them apart by the button constant;
   * dismissing the dialog runs the cancel listener.
   */
  private void showPermissionDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
  {
    new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).setOnCancelListener(cancelListener).create().show();
  }
  

  /**
   * Request codes 1 to 3 are the menu groups from requestStoragePermission and map to sound types
   * 1, 2 and 4. An empty result array counts as a denial, and the pending values are cleared on
   * every path, including codes this screen does not own.
   */
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    switch (requestCode)
    {
    default: 
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      break;
    case 1: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingTrackPosition, 1);
      }
      break;
    case 2: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingTrackPosition, 2);
      }
      break;
    case 3: 
      if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
        setAsRingtone(pendingTrackPosition, 4);
      }
      break;
    }
    

    pendingPermissionType = -1;
    pendingTrackPosition = -1;
  }
  

  /**
   * Keeps the pending values and, on OK, opens the system screen that lets this package write
   * settings, with request code 50; onActivityResult continues from there.
   */
  private void requestWriteSettingsPermission(int permissionType, int position)
  {
    pendingPermissionType = permissionType;
    pendingTrackPosition = position;
    showPermissionDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
    {
      public final void onClick(DialogInterface dialog, int which)
      {
        switch (which)
        {
        case DialogInterface.BUTTON_POSITIVE: 
          Intent localIntent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
          localIntent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
          startActivityForResult(localIntent, 50);
          break;
        case DialogInterface.BUTTON_NEGATIVE: 
          pendingPermissionType = -1;
          pendingTrackPosition = -1;
          break;
        default: 
          pendingPermissionType = -1;
          pendingTrackPosition = -1;
        }
        
      }
    }, new DialogInterface.OnCancelListener()
    {
      public final void onCancel(DialogInterface dialog)
      {
        pendingPermissionType = -1;
        pendingTrackPosition = -1;
      }
    });
  }
  
  /**
   * From API 23 writing system settings is a per-app permission; before that it is always allowed.
   */
  private boolean canWriteSettings() {
    if (Build.VERSION.SDK_INT >= 23) {
      return Settings.System.canWrite(this);
    }
    return true;
  }
  
  /**
   * Called with the fetch result; the task and item are cleared first so a cancel on the progress
   * dialog no longer affects them. The dialog work is posted to the handler: remove the progress
   * dialog, fill the info fields, reset the scroll, show the info dialog, and record a live
   * stream's URI when it gave no metadata, which makes onPrepareDialog skip fetching it next time.
   */
  private void onTrackInfoReady(final AudioItem item, final TrackMetadata metadata) {
    activeTask = null;
    gettingTrackInfoItem = null;
    
    if (handler != null)
    {
      handler.post(new Runnable()
      {
        public final void run()
        {
          removeDialog(3);
          applyTrackMetadata(item, metadata);
          trackInfoScrollY = 0;
          showingTrackInfo = true;
          showDialog(2);
          if (item.type.isLiveStream() && (metadata == null || metadata == TrackMetadata.empty())
              && isNotLastBadUrl(item.uri)) {
            lastBad7Html = item.uri;
          }
        }
      });
    }
  }
  
  /**
   * A null URI counts as the last bad one, so no fetch is attempted for it.
   */
  private boolean isNotLastBadUrl(String uri)
  {
    return 
      (uri != null) && (!uri.equals(lastBad7Html));
  }

  /**
   * Dialog 2 is the track-info view, and both OK and cancel clear showingTrackInfo. Dialog 3 is
   * the indeterminate fetch progress; cancelling it cancels the running task and removes the
   * dialog, so it is created fresh next time.
   */
  protected Dialog onCreateDialog(int id)
  {
    Dialog dialog;
    switch (id)
    {
    case 2: 
      trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
      dialog = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
      {
        public final void onClick(DialogInterface dialogInterface, int which)
        {
          showingTrackInfo = false;
        }
      }).setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialogInterface)
        {
          showingTrackInfo = false;
        }
      }).create();
      break;
    case 3: 
      ProgressDialog progressDialog = new ProgressDialog(this);
      dialog = progressDialog;
      progressDialog.setMessage(getString(R.string.getting_track_info));
      progressDialog.setIndeterminate(true);
      progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
      {
        public final void onCancel(DialogInterface dialogInterface)
        {
          if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
            gettingTrackInfoItem = null;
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

  /**
   * Dialog 2 is refilled from the saved fields on every show, and each section's heading, divider
   * and text are hidden together when that field is empty. Dialog 3 starts the fetch: stream
   * metadata for live streams, asset metadata for bundled files and remote info otherwise; all
   * three report back through onTrackInfoReady.
   */
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    super.onPrepareDialog(id, dialog);
    if (id == 2) {
      if (showingTrackInfo && (trackInfoView != null)) {
        TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
        if (titleView != null) {
          if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0)) {
            titleView.setText(trackInfoTitle);
          } else {
            titleView.setText(getString(R.string.track_has_no_title));
          }
        }

        View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
        View artistLine = trackInfoView.findViewById(R.id.artist_line);
        TextView artistText = (TextView)trackInfoView.findViewById(R.id.artist_text);
        if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0)) {
          if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
          if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
          if (artistText != null) {
            artistText.setText(trackInfoArtist);
            artistText.setVisibility(View.VISIBLE);
          }
        } else {
          if (artistHeading != null) artistHeading.setVisibility(View.GONE);
          if (artistLine != null) artistLine.setVisibility(View.GONE);
          if (artistText != null) artistText.setVisibility(View.GONE);
        }

        View albumHeading = trackInfoView.findViewById(R.id.album_heading);
        View albumLine = trackInfoView.findViewById(R.id.album_line);
        TextView albumText = (TextView)trackInfoView.findViewById(R.id.album_text);
        if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0)) {
          if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
          if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
          if (albumText != null) {
            albumText.setText(trackInfoAlbum);
            albumText.setVisibility(View.VISIBLE);
          }
        } else {
          if (albumHeading != null) albumHeading.setVisibility(View.GONE);
          if (albumLine != null) albumLine.setVisibility(View.GONE);
          if (albumText != null) albumText.setVisibility(View.GONE);
        }

        View yearHeading = trackInfoView.findViewById(R.id.year_heading);
        View yearLine = trackInfoView.findViewById(R.id.year_line);
        TextView yearText = (TextView)trackInfoView.findViewById(R.id.year_text);
        if ((trackInfoYear != null) && (trackInfoYear.length() > 0)) {
          if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
          if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
          if (yearText != null) {
            yearText.setText(trackInfoYear);
            yearText.setVisibility(View.VISIBLE);
          }
        } else {
          if (yearHeading != null) yearHeading.setVisibility(View.GONE);
          if (yearLine != null) yearLine.setVisibility(View.GONE);
          if (yearText != null) yearText.setVisibility(View.GONE);
        }

        View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
        View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
        TextView shoutcastText = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0)) {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
          if (shoutcastText != null) {
            shoutcastText.setText(trackInfoShoutcast);
            shoutcastText.setVisibility(View.VISIBLE);
          }
        } else {
          if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
          if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
          if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
        }

        View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
        View descriptionLine = trackInfoView.findViewById(R.id.description_line);
        TextView descriptionText = (TextView)trackInfoView.findViewById(R.id.description_text);
        if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0)) {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
          if (descriptionText != null) {
            descriptionText.setText(trackInfoDescription);
            descriptionText.setVisibility(View.VISIBLE);
            final ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
              // Posted so the scroll happens after the dialog has been laid out; scrolling earlier
              // would be clamped to the unlaid-out content.
              scrollView.post(new Runnable()
              {
                public final void run()
                {
                  scrollView.scrollTo(0, trackInfoScrollY);
                }
              });
            }
            return;
          }
        } else {
          if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
          if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
          if (descriptionText != null) descriptionText.setVisibility(View.GONE);
        }
        return;
      }
    }
    else if (id == 3) {
      final AudioItem trackItem = this.gettingTrackInfoItem;
      if (trackItem != null) {
        if (trackItem.type.isLiveStream()) {
          // A live stream that gave no metadata last time is not fetched again; an empty result is
          // reported right away instead.
          if (isNotLastBadUrl(trackItem.uri)) {
            this.gettingTrackInfoItem = trackItem;
            MetadataFetchTask streamTask = new MetadataFetchTask(metadata -> onTrackInfoReady(trackItem, metadata));
            activeTask = streamTask;
            streamTask.execute(new String[] { trackItem.uri });
            return;
          }
          onTrackInfoReady(trackItem, TrackMetadata.empty());
          return;
        }
        this.gettingTrackInfoItem = trackItem;
        // Assets are opened relative to the playlist folder; with folder
        // "Audioplayer_1582184199_c44495492f/playlist_10" and uri "a.mp3" the path is
        // "Audioplayer_1582184199_c44495492f/playlist_10/a.mp3", and with no or empty folder the
        // uri is used alone.
        if (trackItem.isAsset()) {
          AssetFetchTask assetTask = new AssetFetchTask(metadata -> onTrackInfoReady(trackItem, metadata));
          activeTask = assetTask;
          try {
            String uri = trackItem.uri;
            String folder = (playlist != null ? playlist.folder : null);
            String path = (folder != null) && (!"".equals(folder)) ? folder + "/" + uri : uri;
            assetTask.execute(new AssetFileDescriptor[] { getAssets().openFd(path) });
            return;
          } catch (IOException e) {
            e.printStackTrace();
            activeTask = null;
            this.gettingTrackInfoItem = null;
            if (handler != null) {
              handler.post(new Runnable()
              {
                public final void run()
                {
                  onTrackInfoReady(trackItem, TrackMetadata.empty());
                }
              });
            }
            return;
          }
        }
        RemoteInfoTask remoteTask = new RemoteInfoTask(metadata -> onTrackInfoReady(trackItem, metadata));
        activeTask = remoteTask;
        remoteTask.execute(new String[] { trackItem.uri });
        return;
      }
      // No item to fetch, so the progress dialog is removed once the current show completes.
      if (handler != null) {
        handler.post(new Runnable()
        {
          public final void run()
          {
            removeDialog(3);
          }
        });
      }
    }
  }
  
  /**
   * Request 50 comes back from the write-settings screen: if the app may now write settings and
   * both pending values are set, the flow continues with the storage permission step; otherwise
   * the pending request is dropped.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 50) {
      if (canWriteSettings()) {
        if ((pendingPermissionType != -1) && (pendingTrackPosition != -1)) {
          requestStoragePermission(pendingPermissionType, pendingTrackPosition);
        }
      }
      else {
        pendingPermissionType = -1;
        pendingTrackPosition = -1;
      }
    }
    
    super.onActivityResult(requestCode, resultCode, data);
  }
  
  /**
   * Devices without a voice radio report PHONE_TYPE_NONE, which rules out the ringtone entry and
   * action.
   */
  private boolean hasTelephony()
  {
    TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
    // A missing manager counts as having telephony.
    return (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
  }
  /**
   * Maps sound types 1, 2 and 4 to their labels; any other value throws IllegalArgumentException.
   */
  private String getSoundTypeName(int soundType) {
    String name = null;
    switch (soundType) {
    case 1: 
      name = getString(R.string.ringtone);
      break;
    case 2: 
      name = getString(R.string.notification_sound);
      break;
    case 4: 
      name = getString(R.string.alarm_sound);
      break;
    default: 
      throw new IllegalArgumentException("Invalid type: " + soundType);
    }
    return name;
  }
  private static boolean isExternalStorageMounted() {
    String state = Environment.getExternalStorageState();
    return Environment.MEDIA_MOUNTED.equals(state);
  }
  /**
   * Checks in order: external storage mounted, a playlist, a valid row, not a live stream, and
   * telephony when setting a ringtone (type 1); each failure shows its own toast. Otherwise
   * SetRingtoneService receives the item, the playlist folder and the type, and reports back by
   * broadcast.
   */
  private void setAsRingtone(int position, int soundType) {
    if (isExternalStorageMounted()) {
      if (playlist != null) {
        AudioItem selectedItem = null;
        if (playlist.isValidIndex(position)) selectedItem = playlist.getItem(position);
        if (selectedItem == null) {
          Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
        }
        else if (selectedItem.type.isLiveStream()) {
          Toast.makeText(this, getString(R.string.unable_to_set_live_stream, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
        } else if ((!hasTelephony()) && (soundType == 1))
        {
          Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
        }
        else
        {
          Intent localIntent = new Intent(this, SetRingtoneService.class);
          localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", selectedItem);
          localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
          localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", soundType);
          startService(localIntent);
        }
      } else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }
    } else {
      Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, new Object[] { getSoundTypeName(soundType) }), Toast.LENGTH_LONG).show();
    }
  }
  
  /**
   * Play hands the local list and its current index (0 without a list) to the service; pause and
   * stop go straight to the service.
   */
  public void onClick(View view) {
    if (view == null) {
      return;
    }

    int viewId = view.getId();

    if (viewId == R.id.play) {
      if (audioService != null) {
        audioService.setPlaylist(playlist);
        audioService.startIndex = 0;
        Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", playlist != null ? 
          playlist.getCurrentIndex() : 0);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
        startService(intent);

        getAnalyticsCategory();
        getActivityTitleForAnalytics();
      }

    }
    else if (viewId == R.id.pause) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
        startService(intent);
      }
    }
    else if (viewId == R.id.stop) {
      if (audioService != null) {
        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
        startService(intent);
      }
    }
    else if (viewId == R.id.prev) {
      // When the service plays this list, previous and next go to the service; otherwise only the
      // local selection moves and the rows are redrawn, with no playback started.
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
        startService(intent);
      }
      else if (playlist != null) {
        playlist.previous();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

    }
    else if (viewId == R.id.next) {
      if (isPlayingThisPlaylist()) {
        Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
        startService(intent);
      }
      else if (playlist != null) {
        playlist.advance(Playlist.AdvanceReason.MANUAL);
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else {
        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
      }

    }
    else if (viewId == R.id.indicator_shuffle) {
      // Toggles between SEQUENTIAL and SHUFFLE and toasts the new state.
      if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
        String msg = getString(R.string.audio_shuffle_is_on);
        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, msg);
      }
      else {
        String msg = getString(R.string.audio_shuffle_is_off);
        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, msg);
      }
    }
    else if (viewId == R.id.indicator_repeat) {
      // Cycles the repeat mode OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
      // step.
      switch (getRepeatMode())
      {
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
   * Installs the manager's playlist when it reports LOADED or EXPANDED, starts an expansion when
   * no saved list could be loaded, and stops the spinner after an expansion or an expansion error.
   */
  public class PlaylistManagerReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
      {
        // Computed before the field is replaced, so it compares the service's list with the
        // previous local list; the new list is forced on the service only when the service had
        // none or was playing that previous list.
        boolean forceUpdateServicePlaylist = (audioService != null)
          && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
        
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist loadedPlaylist = Audioplayer_1582184199_c44495492f_PlaylistManager.getCurrentPlaylist();
        if (loadedPlaylist != null)
        {
          playlist = loadedPlaylist;
          // The stored modes override whatever modes the loaded list carries.
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          updatePlaylistView();
          
          refreshModes();
          
          // Saved again so the file matches the modes and index just applied.
          savePlaylist();
          
          if (forceUpdateServicePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
          
          updateControls();
          
          if ((audioService != null) && (isPlayingThisPlaylist()) && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused))
          {
            startBlinking();
          }
        }
      }
      else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
      {
        expandPlaylist();
      }
      else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
      {
        // Same steps as LOADED except saving, since the expansion request already asked the
        // manager to save after expanding.
        boolean forceUpdateServicePlaylist = (audioService != null)
          && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
        
        Playlist.RepeatMode repeatMode = getRepeatMode();
        Playlist.ShuffleMode shuffleMode = getShuffleMode();
        Playlist expandedPlaylist = Audioplayer_1582184199_c44495492f_PlaylistManager.getCurrentPlaylist();
        if (expandedPlaylist != null)
        {
          playlist = expandedPlaylist;
          playlist.repeatMode = repeatMode;
          playlist.shuffleMode = shuffleMode;
          syncPlaylist(playlist);
          updatePlaylistView();
          
          refreshModes();
          
          if (forceUpdateServicePlaylist)
          {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
          }
        }
        
        stopProgress();
      }
      else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
      {
      }
      else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.broadcast.ERROR".equals(action))
      {
        String status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
        if (status != null)
        {
          // valueOf throws IllegalArgumentException for a status that is not a PlaylistStatus
          // constant; only ERROR_EXPANDING stops the spinner.
          PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
          switch (playlistStatus)
          {
          case ERROR_SAVING: 
            return;
          case ERROR_LOADING: 
            return;
          case ERROR_EXPANDING: 
            stopProgress();
            break;
          default: 
            break;
          }
          
        }
        
      }
    }
  }
  

  /**
   * Shows the spinner on the refresh item, or defers the request until onCreateOptionsMenu creates
   * the item.
   */
  private void startProgress()
  {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
      startProgressWhenActionReady = false;
    }
    else
    {
      startProgressWhenActionReady = true;
    }
  }
  
  private void stopProgress()
  {
    if (refreshMenuItem != null) {
      android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
    }
    startProgressWhenActionReady = false;
  }
  
  /**
   * Looks up the seek bar afresh and does nothing when it is absent. For this list with a track it
   * sets range, position, duration labels and status text, and starts the once-per-second progress
   * polling while playing; user drags seek the service only while it still plays this list. Any
   * other case resets the controls to the no-track state.
   */
  private void updateControls()
  {
    seekBar = ((SeekBar)findViewById(R.id.seekbar));
    
    if (seekBar != null) {
      if ((audioService != null) && (isPlayingThisPlaylist()))
      {
        seekBar.setEnabled(true);
        if (audioService.hasTrack()) {
          seekBar.setMax(audioService.getDuration());
          
          // The status is replaced by the service's text only when the title view was dropped, or
          // the status is missing or still the no_track placeholder, so error messages already
          // shown are kept.
          if ((trackTitleView == null) || (statusText == null) || (statusText.equals(getString(R.string.no_track))))
          {
            setStatusText(audioService.getNowPlayingText());
          }
          int iPos = audioService.getPosition();
          if (iPos != -1)
          {
            seekBar.setProgress(iPos);
            setTimeCurrent(TimeFormatter.format(iPos));
          }
          else
          {
            seekBar.setProgress(0);
            setTimeCurrent("0:00");
          }
          
          int iDur = audioService.getDuration();
          // A duration of -1 means it is not known yet, and the label shows 0:00.
          if (iDur != -1)
          {
            setTimeTotal(TimeFormatter.format(iDur));
          }
          else
          {
            setTimeTotal("0:00");
          }
          
          if (audioService.isPlaying()) {
            seekBar.postDelayed(progressUpdater, 1000L);
          }
          
        }
        else
        {
          seekBar.setProgress(0);
        }
        
        // Replaced on every call; moves that come from code rather than the user are ignored, so
        // setProgress in the receivers does not seek.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
          public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
          {
            if ((fromUser) && (audioService != null))
            {
              if (isPlayingThisPlaylist()) {
                audioService.seekTo(progress);
              }
              setTimeCurrent(TimeFormatter.format(progress));
            }
          }
          
          public final void onStartTrackingTouch(SeekBar arg0) {}
          
          public final void onStopTrackingTouch(SeekBar bar) {}
        });
        boolean isPlaying = audioService.isPlaying();
        updatePlayPauseButtons(isPlaying);
      }
      else
      {
        seekBar.setEnabled(false);
        seekBar.setProgress(0);
        updatePlayPauseButtons(false);
        setTimeCurrent("0:00");
        setTimeTotal("0:00");
        setStatusText(getString(R.string.no_track));
        stopBlinking();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
    }
  }
  /**
   * Asks the manager to load the saved JSON list with the given max age; the answer arrives as
   * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent localIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184199_c44495492f_PlaylistManager.class);
    localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_c44495492f_playlist.json");
    localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis
    );
    startService(localIntent);
  }
  /**
   * The list travels through the manager's static current playlist, set before the service is
   * started; the intent carries only the file name.
   */
  private void savePlaylist() {
    Intent localIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_c44495492f.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184199_c44495492f_PlaylistManager.class);
    localIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_c44495492f_playlist.json");
    Playlist localPlaylistForPlaylistManager = playlist;
    Audioplayer_1582184199_c44495492f_PlaylistManager.setCurrentPlaylist(localPlaylistForPlaylistManager);
    startService(localIntent);
  }
  /**
   * Pause is shown only while playing this list and play otherwise, so exactly one of the two
   * buttons is visible when both exist.
   */
  private void updatePlayPauseButtons(boolean isPlaying)
  {
    boolean showPauseButton = isPlaying;
    if ((showPauseButton) && (!isPlayingThisPlaylist())) {
      showPauseButton = false;
    }
    
    if (playButton == null) {
      playButton = ((ImageButton)findViewById(R.id.play));
    }
    if (playButton != null) {
      if (showPauseButton)
      {
        playButton.setVisibility(View.GONE);
      }
      else {
        playButton.setVisibility(View.VISIBLE);
      }
    }
    
    if (pauseButton == null) {
      pauseButton = ((ImageButton)findViewById(R.id.pause));
    }
    if (pauseButton != null) {
      if (showPauseButton)
      {
        pauseButton.setVisibility(View.VISIBLE);
      }
      else {
        pauseButton.setVisibility(View.GONE);
      }
    }
  }

  /**
   * SHUFFLE keeps the current icon and uses the active tint; SEQUENTIAL and any other mode reset
   * the shuffle icon with the inactive tint.
   */
  private void updateShuffleIndicator(Playlist.ShuffleMode playlistMode)
  {
    ImageButton shuffleViewView = (ImageButton)findViewById(R.id.indicator_shuffle);
    if (shuffleViewView != null) {
      switch (playlistMode)
      {
      case SEQUENTIAL: 
        shuffleViewView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleViewView.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      case SHUFFLE: 
        shuffleViewView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      default: 
        shuffleViewView.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
        shuffleViewView.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
      }
    }
  }
  
  /**
   * ONE_TRACK switches to the repeat-one icon and ALL_TRACKS to the plain repeat icon, both with
   * the active tint; OFF and any other mode use the plain icon with the inactive tint.
   */
  private void updateRepeatIndicator(Playlist.RepeatMode repeatMode) {
    ImageView imageView = (ImageView)findViewById(R.id.indicator_repeat);
    if (imageView != null)
    {
      switch (repeatMode)
      {
      case OFF: 
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      case ONE_TRACK: 
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
        imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      case ALL_TRACKS: 
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
        imageView.setColorFilter(controlColor, PorterDuff.Mode.SRC_IN);
        break;
      default: 
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
        imageView.setColorFilter(secondaryControlColor, PorterDuff.Mode.SRC_IN);
        break;
      }
    }
  }
  
  /**
   * One Toast is reused, so quick toggles replace the text on screen instead of queuing several
   * toasts.
   */
  private void showToast(String message) {
    if ((message != null) && (message.length() > 0))
    {
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }
  
  /**
   * The label is looked up once and cached; nothing is shown while it is absent.
   */
  private void setTimeTotal(String time) {
    if (timeTotalView == null) {
      timeTotalView = ((TextView)findViewById(R.id.time_total));
    }
    if (timeTotalView != null) {
      timeTotalView.setText(time);
    }
  }
  
  private void setTimeCurrent(String message) {
    if (timeCurrentView == null) {
      timeCurrentView = ((TextView)findViewById(R.id.time_current));
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(message);
    }
  }
  
  /**
   * The text is stored even when no title view exists, so onSaveInstanceState keeps it and
   * updateControls can compare against it.
   */
  private void setStatusText(String statusText) {
    this.statusText = statusText;
    if (trackTitleView == null) {
      trackTitleView = ((TextView)findViewById(R.id.track_title));
    }
    if (trackTitleView != null) {
      trackTitleView.setText(statusText);
    }
  }

  
  /**
   * Only stops when the time label has been found; the label is then forced visible, since the
   * blink may have left it hidden.
   */
  private void stopBlinking() {
    if ((blinkController != null) && 
      (timeCurrentView != null)) {
      blinkController.stop();
      timeCurrentView.setVisibility(View.VISIBLE);
    }
  }

  private void startBlinking() {
    if (blinkController != null) {
      blinkController.start();
    }
  }

  /**
   * True only with a bound cache service and a non-empty key whose file path, as given by the
   * cache service, exists on disk.
   */
  private boolean isFileCached(String key) {
    return (audioCacheService != null) && (key != null) && (key.length() > 0)
      && new File(audioCacheService.getFilePath(key)).exists();
  }
  
  /**
   * Without metadata (null or the shared empty instance) only the item title is used and the
   * stream section is cleared. With metadata the song title is appended after two line separators,
   * so "Radio" and "Tune" give "Radio", a blank line, then "Tune"; the stream section lists online
   * status, listeners, peak, maximum and bitrate on separate lines.
   */
  private void applyTrackMetadata(AudioItem audioItem, TrackMetadata metadata)
  {
    String newLineCharacter = System.getProperty("line.separator");
    if ((metadata == null) || (metadata == TrackMetadata.empty()))
    {
      trackInfoTitle = audioItem.title;
      trackInfoShoutcast = "";
    }
    else {
      if (metadata.getSongTitle().length() > 0) {
        trackInfoTitle = audioItem.title + newLineCharacter + newLineCharacter + metadata.getSongTitle();
      }
      else {
        trackInfoTitle = audioItem.title;
      }
      
      int onlineResourceId = R.string.metadata_status_offline;
      // A stream status of 0 shows offline and any other value online.
      if (metadata.streamStatus != 0) {
        onlineResourceId = R.string.metadata_status_online;
      }
      
      trackInfoShoutcast = 
        getString(onlineResourceId) + newLineCharacter + getString(R.string.metadata_current_listeners, new Object[] { Integer.valueOf(metadata.currentListeners), Integer.valueOf(metadata.uniqueListeners) 
        }) + newLineCharacter + getString(R.string.metadata_peak_listeners, new Object[] { Integer.valueOf(metadata.peakListeners) 
        }) + newLineCharacter + getString(R.string.metadata_max_listeners, new Object[] { Integer.valueOf(metadata.maxListeners) 
        }) + newLineCharacter + getString(R.string.metadata_bitrate, new Object[] { Integer.valueOf(metadata.bitrate) 
        });
    }
    // Artist, album and year are always cleared, so those dialog sections stay hidden; the
    // description comes from the item.
    trackInfoArtist = "";
    trackInfoAlbum = "";
    trackInfoYear = "";
    trackInfoDescription = audioItem.description;
  }
  
  /**
   * Zeroes the seek bar and time label without changing the play/pause buttons.
   */
  private void resetProgress() {
    if (seekBar == null) {
      seekBar = ((SeekBar)findViewById(R.id.seekbar));
    }
    if (seekBar != null) {
      seekBar.setProgress(0);
    }
    setTimeCurrent("0:00");
  }
  
  /**
   * Hands a freshly loaded or expanded list to the service while keeping the service's current
   * track. Callers assign the field playlist to newPlaylist first, so the check compares the
   * service's list with the new one; an unrelated list leaves the service untouched. For a
   * matching list the current index comes from the service's list when its item is the one
   * playing, otherwise from searching the new list by item and then by URI.
   */
  private void syncPlaylist(Playlist newPlaylist) {
    if ((audioService != null) && (newPlaylist != null)) {
      Playlist callerPlaylist = audioService.getPlaylist();

      if (callerPlaylist != null) {
        Playlist.checkConsistency();

        if (!callerPlaylist.isIdentical(playlist)) {
          if (!callerPlaylist.matches(newPlaylist)) {
            return;
          }
          int currentIndex = callerPlaylist.getCurrentIndex();
          if ((currentIndex == -1) || (!AudioItem.areSame(callerPlaylist.getItem(currentIndex), 
            audioService.getCurrentItem())))
          {
            AudioItem streamItem = audioService.getCurrentItem();
            if (streamItem != null) {
              currentIndex = newPlaylist.indexOf(streamItem);
              if (currentIndex == -1) {
                currentIndex = newPlaylist.indexOfUri(streamItem.uri);
              }
            }
            else
            {
              currentIndex = -1;
            }
          }

          if (newPlaylist.isValidIndex(currentIndex)) {
            newPlaylist.setCurrentIndex(currentIndex);
          }
        }
        // The service's playback state is copied onto the new list so rows show the right playing
        // or paused state.
        newPlaylist.playbackState = audioService.getPlaybackState();
      }

      // A service with no list at all also receives the new one here.
      audioService.setPlaylist(newPlaylist);
      audioService.startIndex = 0;
    }
  }
  
  /**
   * Repaints both indicators from the stored modes.
   */
  private void refreshModes() {
    updateShuffleIndicator(getShuffleMode());
    updateRepeatIndicator(getRepeatMode());
  }

  /**
   * Ignores every broadcast while the service plays another list, so this screen's controls follow
   * only its own playlist.
   */
  public class AudioServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      
      if (!isPlayingThisPlaylist())
      {
        return;
      }
      
      if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action))
      {
        String state = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
        

        // valueOf throws IllegalArgumentException when the extra is not a PlaybackState name.
        // Preparing shows the pause button and zeroes the progress, Stopped resets and blanks the
        // status unless it shows the placeholder, Playing refreshes all controls and restarts
        // polling, and Paused starts the blinking label.
        switch (AudioService.PlaybackState.valueOf(state))
        {
        case Preparing: 
          if (audioService != null)
            setStatusText(audioService.getNowPlayingText());
          updatePlayPauseButtons(true);
          stopBlinking();
          if (seekBar != null)
            seekBar.setProgress(0);
          setTimeCurrent("0:00");
          break;
        case Stopped: 
          resetProgress();
          updatePlayPauseButtons(false);
          stopBlinking();
          if ((statusText != null) && (!statusText.equals(getString(R.string.no_track))))
          {
            setStatusText("");
          }
          break;
        case Playing: 
          updateControls();
          updatePlayPauseButtons(true);
          stopBlinking();
          break;
        case Paused: 
          updatePlayPauseButtons(false);
          startBlinking();
          break;
        default: 
          break;
        }

        // Rows are redrawn after every state change so each row's playing marker follows the
        // service.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter != null)
          adapter.notifyDataSetChanged();
        return;
      }

      if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action))
      {
        if (seekBar != null)
        {
          int seekPos = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
          seekBar.setProgress(seekPos);
          setTimeCurrent(TimeFormatter.format(seekPos));
        }
        return;
      }
      
      if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
      {
        String text = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
        // An empty text shows the no_track placeholder; after a stop the text is blanked unless
        // the placeholder is already showing.
        if ((text == null) || (text.length() == 0))
        {
          text = getString(R.string.no_track);
        }
        else if ((audioService != null) && 
          (audioService.getPlaybackState() == AudioService.PlaybackState.Stopped) && 
          (statusText != null) && 
          (!statusText.equals(getString(R.string.no_track))))
        {
          text = "";
        }
        
        setStatusText(text);
        return;
      }
      
      if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action))
      {
        // Track changes need no work here; the following state broadcasts refresh the controls.
        return;
      }
        
      if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action))
      {
        String message = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
        if (message != null) {
          setStatusText(message);
        }
      }
    }
  }
  
  public class AudioCacheServiceReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {

    }
  }
  
  public class SetRingtoneReceiver extends BroadcastReceiver
  {
    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if (!"com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action))
      {
        "com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action);
      }
    }
  }

  /**
   * Reconciles the cache service's per-track records with the files on disk and with the service's
   * playback, on a background thread; onPostExecute redraws the rows on the main thread when
   * anything changed. activity must be set before execute, since both methods read its fields.
   */
  final class CacheSyncTask extends AsyncTask
  {
    Audioplayer_1582184199_c44495492f activity;
    
    protected final void onCancelled() {
    }
    
    protected final void onPostExecute(Object result) {
      Boolean changed = (Boolean)result;
      // Rows are redrawn only when a record changed and the task was not cancelled.
      if ((isCancelled()) || (!changed.booleanValue()) || (activity.recyclerView == null)) {
        return;
      }
      RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
    
    protected final Object doInBackground(Object[] args) {
      boolean changed = false;

      AudioCacheService audioCacheService = activity.audioCacheService;
      Playlist currentPlaylist = activity.playlist;
      AudioService currentService = activity.audioService;
      // Nothing is synced until both the playlist and the cache service exist; the result is then
      // false.
      if ((currentPlaylist != null) && (audioCacheService != null)) {
        boolean cachingEnabled = CacheSettings.isCachingEnabled();
        boolean resumeQueued = CacheSettings.isAutoDownload();

        if (currentService != null) {
          boolean playlistUpToDate = currentPlaylist.matches(currentService.getPlaylist());
          // When the service plays another list, the empty item is compared against, so no row
          // counts as now playing.
          AudioItem streamItem = playlistUpToDate ? currentService.getCurrentItem() : AudioItem.empty();
        
          int count = currentPlaylist.size();
          for (int i = 0; i < count; i++) {
            if (isCancelled()) break;
            AudioItem playlistItem = currentPlaylist.getItem(i);
            if (playlistItem != null) {
              String uri = playlistItem.uri;
              boolean nowPlaying = playlistItem.isSameAs(streamItem);
              if (audioCacheService.hasItem(uri)) {
                CacheItem trackItem = audioCacheService.getItem(uri);
                // A record flagged as cached loses the flag when caching is off or its file is
                // gone; a DOWNLOADED record without the flag gets it when caching is on and the
                // file exists, and is reset to NONE otherwise.
                if (trackItem.cached) {
                  if ((!cachingEnabled) || (!activity.isFileCached(trackItem.fileName)))
                  {
                    audioCacheService.setItemFlag(uri, false);
                    changed = true;
                  }
                } else if (trackItem.state == CacheItem.CacheState.DOWNLOADED) {
                  if ((cachingEnabled) && (activity.isFileCached(trackItem.fileName)))
                  {
                    audioCacheService.setItemFlag(uri, true);
                  }
                  else {
                    audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                  
                  changed = true;
                }
                
                CacheItem.CacheState state = trackItem.state;

                // Queued records are downloaded again when auto download is on; a record left
                // PLAYING or STREAMING that is not the track now playing becomes STOPPED.
                if ((resumeQueued) && (state == CacheItem.CacheState.QUEUED))
                {
                  if ((playlistItem.isDownloadable()) && (!playlistItem.type.isLiveStream()))
                  {
                    audioCacheService.download(playlistItem.uri);
                  }
                }
                else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING)) && ((!playlistUpToDate) || (!nowPlaying)))
                {
                  audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                  changed = true;
                }
              }
              
              // The now-playing row takes STREAMING or PLAYING from the service, or PAUSED; a
              // stopped service leaves its record unchanged.
              if ((playlistUpToDate) && (nowPlaying)) {
                if (currentService.isPlaying()) {
                  if (currentService.isStreaming()) {
                    audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                  }
                  else {
                    audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                  }
                  changed = true;
                } else if (currentService.isPaused()) {
                  audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                  changed = true;
                }
              }
            }
          }
        }
        else {
          // With no audio service only the cached-flag reconciliation runs; each loop stops early
          // once the task is cancelled.
          int count = currentPlaylist.size();
          for (int i = 0; i < count; i++) {
            if (isCancelled()) break;
            AudioItem playlistItem = currentPlaylist.getItem(i);
            if (playlistItem != null) {
              String uri = playlistItem.uri;
              if (audioCacheService.hasItem(uri)) {
                CacheItem trackItem = audioCacheService.getItem(uri);
                if (trackItem.cached) {
                  if ((cachingEnabled) && (activity.isFileCached(trackItem.fileName))) {
                    continue;
                  }
                  audioCacheService.setItemFlag(uri, false);
                }
                else {
                  if (trackItem.state != CacheItem.CacheState.DOWNLOADED) {
                    continue;
                  }
                  if ((cachingEnabled) && (activity.isFileCached(trackItem.fileName))) {
                    audioCacheService.setItemFlag(uri, true);
                  }
                  else {
                    audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                  }
                }
                changed = true;
              }
            }
          }
        }
        
      } else if (activity.playlist != null) {
        AudioCacheService cachingService = activity.audioCacheService;
      }
      
      return Boolean.valueOf(changed);
    }
  }

  /**
   * Runs a new cache sync in place of a running one. The sync changes nothing until both the
   * playlist and the cache service are there.
   */
  private void startCacheSync()
  {
    if (cacheSyncTask != null)
      cacheSyncTask.cancel(true);
    cacheSyncTask = new CacheSyncTask();
    // The activity must be assigned before execute, because doInBackground reads the playlist and
    // services through it.
    cacheSyncTask.activity = this;
    cacheSyncTask.execute();
  }
}
