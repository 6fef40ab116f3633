/*
 * Shows a list of audio tracks and drives a playback service, a download cache service and a
 * ringtone service through intents and bound references. The playlist is built in place from
 * parallel resource arrays or, when expandable, loaded or expanded by the playlist manager
 * service, whose results return as local broadcasts. onStart binds both services and registers
 * three receivers, and onStop undoes all of it and may save the list, so every service call is
 * null-guarded. Playback broadcasts, seek drags and previous/next taps act on the service only
 * while the activity's playlist matches() the service's. A background CacheStateTask reconciles
 * per-track cache flags and states.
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
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class Audioplayer_1582184198_7785d634e9 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    private static boolean defaultFlag = true;

    /**
     * A single checker shared by every instance of this activity; isParentReachable asks it with
     * the key "material".
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Station index for the fallback share text built from the station name; it starts at -1 and
     * onCreate fills it from AudioUtils.getStationId.
     */
    int listeningIndex = -1;
    /**
     * True when the track arrays make the playlist expandable, so the list is loaded from or
     * expanded by the playlist manager instead of being built in onCreate. It decides whether
     * onStop saves the list and whether onRestart reloads it, and it survives recreation through
     * the saved state.
     */
    private boolean playlistExpandable;
    /**
     * Holds the result of binding the cache service; onStop unbinds only when it is set, so a bind
     * that failed is never unbound.
     */
    private boolean cacheServiceBound;
    /**
     * These five switches gate the context-menu entries and the share item of the options menu;
     * they start true and are read both when the menus are built and again when an entry is
     * chosen.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = true;
    /**
     * Each receiver is non-null exactly while it is registered with the local broadcast manager:
     * onStart creates and registers it only when null, and onStop unregisters and clears it.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Set when the refresh spinner is requested before the options menu exists;
     * onCreateOptionsMenu starts the spinner once it finds the refresh item. The flag is kept
     * across recreation.
     */
    private boolean startProgressPending;
    /**
     * Set by playerConnection when the service connects and cleared only in onDestroy, so it can
     * outlive an unbind; every use checks it for null.
     */
    private AudioService audioService;
    /**
     * Track whose info is being fetched behind the progress dialog. It is saved as a parcelable,
     * so after recreation onCreate knows a fetch was pending and reloads the playlist with a
     * maximum age of zero.
     */
    AudioItem pendingItem;
    /**
     * The running metadata, asset or remote info task; it is cancelled when the progress dialog is
     * cancelled or the activity is destroyed.
     */
    ActiveTask pendingTask;
    private AudioCacheService audioCacheService;
    private AudioCacheListener pendingLoader;
    /**
     * URI of the last live stream whose metadata fetch came back empty; isNewTrackHtml returns
     * false for it, so the next info request for that stream skips the fetch. Saved under the key
     * "LastBad7Html".
     */
    volatile String lastBadHtml;
    private SeekBar seekBar;
    /**
     * This pair carries a sound request across permission prompts and the system settings screen:
     * the code is 1 for ringtone, 2 for notification or 3 for alarm, and the action is the list
     * position. Both are -1 when nothing is pending.
     */
    private int pendingRequestCode = -1;
    private int pendingAction = -1;
    private TextView totalTimeView;
    private TextView currentTimeView;
    /**
     * Last text put into the track title. It is compared with the no_track string to decide
     * whether a broadcast may overwrite the title, and it is restored into the title on
     * recreation.
     */
    private String statusText;
    private TextView trackTitleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private Toast toast = null;
    /**
     * Contents of the track-info dialog, filled by applyTrackInfo and carried through the saved
     * state; onPrepareDialog hides each section whose text is null or empty and scrolls back to
     * trackInfoScrollY.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * serviceBindRequested is set as soon as bindService is called and serviceBound once the
     * connection arrives; onStart binds only when both are false, and onStop unbinds when either
     * is true.
     */
    private boolean serviceBound = false;
    private boolean serviceBindRequested = false;
    private LocalBroadcastManager localBroadcastManager;
    protected RecyclerView playlistView;
    private Playlist playlist;
    /**
     * True while the track-info dialog is shown; its OK button or a cancel clears it, and it is
     * saved so the dialog content survives recreation.
     */
    boolean showingTrackInfo;
    private View trackInfoView;
    /**
     * Request to start the first track once both the list and the service are ready; onCreate sets
     * it false, and refreshPlaylistAdapter and playerConnection play track 0 only while it is
     * true, clearing it afterwards.
     */
    private boolean startFromFirst;
    private boolean retainingConfig;
    /**
     * At most one sync task is referenced: startCacheSync cancels the previous one before starting
     * another, and onStop cancels it.
     */
    private CacheStateTask cacheStateTask;
    private int swatchToolbarColor;
    protected LinearLayoutManager layoutManager;
    /**
     * Placeholder colors until applyThemeColors runs at the end of onCreate: themeColor tints the
     * active controls, accentColor the inactive state of the shuffle and repeat indicators.
     */
    private int themeColor = -536870913;
    private int accentColor = -536870913;
    /**
     * Visibility that the next blink tick applies to the current time text.
     */
    private boolean blinkVisible = false;
    /**
     * Created on the thread that constructs the activity, the main thread, so runnables posted to
     * it touch dialogs and views on that thread.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * Exists only when the options menu kept the refresh item, that is when needRefreshAction was
     * true at menu creation.
     */
    private MenuItem refreshMenuItem;
    private boolean needRefreshAction;
    /**
     * Track to start automatically, read from the "AutoPlayTrack" extra only on a fresh launch; -1
     * means none, and it is reset to -1 once acted on.
     */
    private int autoPlayTrackIndex = -1;

    // Toggles the current time text while playback is paused
    private BlinkController blinkTimer = new BlinkController(new Runnable() {
        @Override
        public void run() {
            if (currentTimeView != null) {
                // blinkVisible holds the state this tick applies and then flips, so consecutive
                // ticks alternate between visible and invisible; stopTimeBlink ends on visible
                // whichever phase the timer stopped in.
                if (blinkVisible) {
                    currentTimeView.setVisibility(View.VISIBLE);
                } else {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                blinkVisible = !blinkVisible;
            }
        }
    });

    /**
     * Looks the seek bar up again when onStop has dropped it, then rewinds both the bar and the
     * elapsed time text to zero.
     */
    private void resetSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Starts the blink only when a timer exists; stopTimeBlink undoes it and leaves the text
     * visible.
     */
    private void startTimeBlink() {
        if (blinkTimer != null) {
            blinkTimer.start();
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to. CacheStateTask calls it from its worker thread.
     */
    private boolean isFileCached(String uri) {
        if (audioCacheService != null && uri != null && uri.length() > 0) {
            File f = new File(audioCacheService.getFilePath(uri));
            if (f.exists()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hands a new playlist to the service while keeping the track it plays selected. If the
     * service's list is not the very list this activity holds and does not match the new one
     * either, nothing is handed over, leaving another screen's playback alone. Otherwise the
     * current index is the service's own index when it still points at the playing item; else the
     * playing item is looked up in the new list by item, then by URI. For example a track playing
     * at index 3 that sits at index 5 in the new list selects 5.
     */
    private void applyPlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                if (!servicePlaylist.isIdentical(playlist)) {
                    if (!servicePlaylist.matches(newPlaylist)) {
                        return;
                    }
                    int newIndex = servicePlaylist.getCurrentIndex();
                    // Keep the currently playing track selected in the new playlist
                    if (newIndex == -1 || !AudioItem.areSame(servicePlaylist.getItem(newIndex), audioService.getCurrentItem())) {
                        AudioItem current = audioService.getCurrentItem();
                        if (current != null) {
                            newIndex = newPlaylist.indexOf(current);
                            if (newIndex == -1) {
                                // See if we can find it by URI
                                newIndex = newPlaylist.indexOfUri(current.uri);
                            }
                        } else {
                            newIndex = -1;
                        }
                    }
                    // An index of -1 or one out of range leaves the new list's own current index
                    // untouched.
                    if (newPlaylist.isValidIndex(newIndex)) {
                        newPlaylist.setCurrentIndex(newIndex);
                    }
                }
                // Copying the state lets rows drawn from the new list show the service's playing
                // or paused state.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            // When the service has no playlist yet, the new list is handed over here without any
            // index matching.
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    /**
     * Fills the fields shown by the track-info dialog. Without metadata, either null or the shared
     * empty instance compared by reference, only the item title shows. With metadata a non-empty
     * song title is appended after a blank line, and the status section gets five lines: online or
     * offline, current and unique listeners, peak, maximum and bitrate. Artist, album and year are
     * emptied so their sections stay hidden.
     */
    private void applyTrackInfo(AudioItem item, TrackMetadata metadata) {
        if (metadata == null || metadata == TrackMetadata.empty()) {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        } else {
            final String NL = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title + NL + NL + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }

            // Each getString fills its format arguments from the metadata in the order shown, one
            // resource string per line.
            trackInfoShoutcast = getString(metadata.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
                    + NL + getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners)
                    + NL + getString(R.string.metadata_peak_listeners, metadata.peakListeners)
                    + NL + getString(R.string.metadata_max_listeners, metadata.maxListeners)
                    + NL + getString(R.string.metadata_bitrate, metadata.bitrate);
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        // The description comes from the item in both branches, so it shows even without metadata.
        trackInfoDescription = item.description;
    }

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
        return getString(R.string.Audioplayer_1582184198_7785d634e9_activity_title);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    /**
     * Builds the controls, wires every button to onClick, restores saved state and sets up the
     * playlist along one of three paths: wait for a manager operation already running, ask the
     * manager to load the saved file, or build the list directly from resources.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1582184198_7785d634e9_activity_title);

        boolean showingInfo = false;

        // NO_ID keeps the id from the controls layout on the inflated view, so
        // onToolbarSwatchReady can find it later under R.id.music_controls.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            }
        }

        // Each control is optional in the layout and is wired only when present; all of them route
        // to onClick.
        playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);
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

        // The recycler is not checked for null, so the layout must provide it.
        playlistView = (RecyclerView) findViewById(R.id.recycler);
        playlistView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        playlistView.setLayoutManager(layoutManager);

        // listeningIndex starts at -1, so a new instance reads the station id here.
        if (listeningIndex == -1) {
            // Find the listening text to use
            listeningIndex = AudioUtils.getStationId(this);
        }

        // Set when a track-info fetch was in flight, so the reload below asks for a maximum age of
        // zero instead of one day.
        boolean needRestore = false;
        if (savedInstanceState != null) {
            showingInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            showingTrackInfo = showingInfo;
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingItem != null) {
                needRestore = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Only the title text is restored now; the seek bar and buttons follow when the
            // service connects.
            if (statusText != null) {
                setTrackTitleText(statusText);
            }

            startProgressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // Read only on a fresh launch, so recreating the activity after a rotation does not start
        // the track a second time.
        if ((intent != null) && (savedInstanceState == null)) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
        }

        // Asset folder of the tracks; expandPlaylist uses the same folder and the same id, so both
        // paths build lists that look alike to matches().
        String playlistFile = "Audioplayer_1582184198_7785d634e9/playlist_7";

        startFromFirst = false;

        // When the manager is already loading or expanding, no second request is sent and the
        // result arrives through PlaylistManagerReceiver. After recreation the restored flags are
        // kept; on a fresh start they are computed here.
        if (Audioplayer_1582184198_7785d634e9_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(
                        this, R.array.Audioplayer_1582184198_7785d634e9_track_types,
                        R.array.Audioplayer_1582184198_7785d634e9_track_files);
                needRefreshAction = playlistExpandable;
            }
            // The spinner starts only while expanding; if the menu is not built yet,
            // startRefreshAnimation just records the request.
            if (Audioplayer_1582184198_7785d634e9_PlaylistManager.isExpanding(this)) {
                startRefreshAnimation();
            }
        } else {
            playlistExpandable = Playlist.isExpandable(
                    this, R.array.Audioplayer_1582184198_7785d634e9_track_types,
                    R.array.Audioplayer_1582184198_7785d634e9_track_files);

            if (playlistExpandable) {
                needRefreshAction = true;

                // 86400 * 1000 is 86,400,000 milliseconds, well inside int range, and is widened
                // to long on assignment.
                long maxAge = 86400 * 1000; // 1 day
                if (showingInfo || needRestore) {
                    maxAge = 0;
                }
                loadPlaylistFile(maxAge);
            } else {
                // A non-expandable list is built synchronously from four parallel resource arrays
                // of files, titles, descriptions and types, with the saved shuffle and repeat
                // modes and this class's name as id.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = playlistFile;
                builder = builder.addTracks(this,
                        R.array.Audioplayer_1582184198_7785d634e9_track_files,
                        R.array.Audioplayer_1582184198_7785d634e9_track_titles,
                        R.array.Audioplayer_1582184198_7785d634e9_track_descriptions,
                        R.array.Audioplayer_1582184198_7785d634e9_track_types
                );
                builder.loadMode = Playlist.LoadMode.AUTOMATIC;
                builder.shuffleMode = getShuffleMode();
                builder.repeatMode = getRepeatMode();
                builder.id = getClass().getName();
                playlist = builder.build();
                refreshPlaylistAdapter();
            }
        }

        // The hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout adLayout;
        adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, adLayout);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            lastRotation = display.getRotation();
        }
        // -1 asks applyThemeColors for the toolbar theme's colors.
        applyThemeColors(-1);
    }

    /**
     * Chooses the two control colors and paints the controls. A swatchToolbarColor of -1 takes the
     * text color of the toolbar theme, and if the theme attribute resolves to no resource
     * themeColor keeps its previous value. accentColor is the theme's inactive variant of
     * themeColor, or themeColor itself without a toolbar theme. The parameter shadows the field of
     * the same name, and only the parameter is read here.
     */
    private void applyThemeColors(int swatchToolbarColor) {
        if (swatchToolbarColor == -1) {
            int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (resId != 0) {
                Context colorResId = ThemeUtils.getThemedContext(this, resId);
                int themeToolbarColor = ThemeUtils.getTextColor(colorResId);
                themeColor = themeToolbarColor;
            }
        } else {
            themeColor = swatchToolbarColor;
        }
        accentColor = themeColor;
        int resId = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (resId != 0) {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, resId), themeColor);
        }

        ImageView playIcon = (ImageView) findViewById(R.id.play);
        if (playIcon != null) {
            playIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseIcon = (ImageView) findViewById(R.id.pause);
        if (pauseIcon != null) {
            pauseIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        TextView trackName = (TextView) findViewById(R.id.track_title);
        if (trackName != null) {
            trackName.setTextColor(themeColor);
        }
        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(themeColor);
        }
        ImageView prevButton = (ImageView) findViewById(R.id.prev);
        if (prevButton != null) {
            prevButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView nextButton = (ImageView) findViewById(R.id.next);
        if (nextButton != null) {
            nextButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView shuffleButton = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            // Shuffle and repeat start in the accent color; updateShuffleIcon and updateRepeatIcon
            // later switch them to themeColor for active modes.
            shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(themeColor);
        }
    }

    /**
     * A swatch color of -1 means none and leaves the controls background as it was; toolbarColor
     * then passes through applyThemeColors, where -1 again falls back to the theme.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int toolbarColor) {
        if (swatchColor != -1) {
            swatchToolbarColor = swatchColor;
            LinearLayout controls = (LinearLayout) findViewById(R.id.music_controls);
            if (controls != null) {
                controls.setBackgroundColor(swatchToolbarColor);
            }
        }
        applyThemeColors(toolbarColor);
    }

    /**
     * Yields the event name "audio_event".
     */
    private static String getAnalyticsEventName() {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the playback and cache services and registers the three local receivers. Binding
     * completes asynchronously, so the final refreshPlayerUi works with whatever service reference
     * is held; on the first start that is null and the controls show the idle state until
     * playerConnection refreshes them.
     */
    @Override
    public void onStart() {
        super.onStart();

        // Read again on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The flags stop a second bind when onStart runs again before onStop; BIND_AUTO_CREATE
        // creates the service if it is not running.
        if (!serviceBound && !serviceBindRequested) {
            serviceBindRequested = true;
            Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheServiceBound)
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);

        // Local broadcasts stay inside this process. The null check avoids registering a second
        // receiver for the same events.
        if (audioServiceReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }
        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, ringtoneIntentFilter);
            }
        }
        if (playlistManagerReceiver == null) {
            IntentFilter pmFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_LOADED");
            pmFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            pmFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_SAVED");
            pmFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            pmFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.ERROR");
            pmFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, pmFilter);
            }
        }

        refreshPlayerUi();
    }

    /**
     * Only an expandable list is refreshed here: an EXPANDED status triggers a new expansion, a
     * SAVED status reloads the file with a one-day maximum age, and any other status does nothing.
     * The content ad is refreshed on the same condition.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();

            PlaylistStatus playlistStatus = Audioplayer_1582184198_7785d634e9_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else {
                if (playlistStatus == PlaylistStatus.SAVED) {
                    loadPlaylistFile(86400 * 1000); // 1 day
                }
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
        // The scroll position and playback state are written on every pause, so they are stored
        // before the activity can be stopped or killed.
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, adLayout);
    }

    /**
     * Saves an expandable list, cancels the cache sync, unbinds both services, unregisters the
     * receivers and drops the cached title view and seek bar.
     */
    @Override
    public void onStop() {
        super.onStop();

        // Skipped while the manager is already saving or expanding, so its requests do not
        // overlap.
        if (playlistExpandable && !Audioplayer_1582184198_7785d634e9_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }
        // Cancelled so its onPostExecute leaves the rows alone once the screen stops.
        if (cacheStateTask != null) {
            cacheStateTask.cancel(true);
            cacheStateTask = null;
        }

        // A bind that was requested but never connected is unbound as well, since bindService
        // already registered the connection.
        if (serviceBound || serviceBindRequested) {
            unbindService(playerConnection);
            serviceBound = false;
            serviceBindRequested = false;
        }
        if (cacheServiceBound) {
            unbindService(cacheConnection);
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

        // Dropped so the next lookup finds the views again; the current and total time views and
        // the buttons stay cached.
        trackTitleView = null;
        seekBar = null;
        stopRefreshAnimation();
    }

    /**
     * Cancels any info fetch and drops the item and service references; the service was already
     * unbound in onStop.
     */
    @Override
    public void onDestroy() {
        if (pendingTask != null) {
            pendingTask.cancel(true);
            pendingTask = null;
        }
        pendingItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks a retained configuration change; onPause clears it again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the keys onCreate reads back; each key string must stay identical in both places.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // If we were waiting for a track info fetch
        if (pendingItem != null) {
            savedInstanceState.putParcelable("GettingTrackInfo", pendingItem);
        }
        savedInstanceState.putString("LastBad7Html", lastBadHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing; otherwise no
        // offset is saved and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            final View trackScrollView = trackInfoView.findViewById(R.id.scrollview);
            if (trackScrollView != null) {
                trackInfoScrollY = trackScrollView.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressPending);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Mirrors the playback service's broadcasts into the controls.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Every broadcast is ignored while the service plays a playlist other than this one,
            // or while either playlist is missing.
            if (!isCurrentPlaylistActive()) {
                return;
            }

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String newState = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");

                // The STATE extra must name a PlaybackState constant; valueOf throws on anything
                // else.
                AudioService.PlaybackState playbackState = AudioService.PlaybackState.valueOf(newState);
                switch (playbackState) {
                    // Stopped rewinds the controls and blanks the title unless it already reads
                    // no_track.
                    case Stopped: {
                        resetSeekBar();
                        updatePlayPauseButtons(false);
                        stopTimeBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track))) {
                            setTrackTitleText("");
                        }
                        break;
                    }
                    // Preparing shows the new title and the pause button, and rewinds the time
                    // display.
                    case Preparing: {
                        if (audioService != null) {
                            setTrackTitleText(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;
                    }
                    // Paused brings back the play button and blinks the elapsed time.
                    case Paused: {
                        updatePlayPauseButtons(false);
                        startTimeBlink();
                        break;
                    }
                    // Playing reloads duration, position and title through refreshPlayerUi, which
                    // also restarts the once-a-second progress updater.
                    case Playing: {
                        refreshPlayerUi();
                        updatePlayPauseButtons(true);
                        stopTimeBlink();
                        break;
                    }
                }

                // Rows redraw so the playing indicator follows the new state.
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                // The position is in the same unit as the seek bar maximum, which refreshPlayerUi
                // sets from getDuration.
                if (seekBar != null) {
                    int seekPosition = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlaying = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text becomes no_track; text arriving while the service is stopped blanks
                // the title unless it already reads no_track.
                if (nowPlaying == null || nowPlaying.length() == 0) {
                    nowPlaying = getString(R.string.no_track);
                } else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track))) {
                    nowPlaying = "";
                }
                setTrackTitleText(nowPlaying);
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                // An error message takes the title slot until the next state or text broadcast
                // replaces it.
                String errorMessage = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    setTrackTitleText(errorMessage);
                }
            }
        }
    }

    public class SetRingtoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Reacts to the playlist manager's results.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before playlist is replaced, so it compares the service's list with the
                // list shown so far; a service with no list counts as a match.
                boolean mustPlay = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                // The modes are read before the swap, so the saved preferences win over whatever
                // the loaded list carries and are copied onto it.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1582184198_7785d634e9_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // applyPlaylist may decline when the service plays another list; the mustPlay
                    // step below still hands the list over when the old list matched.
                    applyPlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    // The loaded list, now carrying the current modes, is sent back to the manager
                    // to be saved.
                    savePlaylistFile();
                    if (mustPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    refreshPlayerUi();
                    // The blink resumes when the service is paused on this list, since
                    // refreshPlayerUi does not start it.
                    if ((audioService != null) && isCurrentPlaylistActive() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                        startTimeBlink();
                    }
                }
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // Without a usable saved file the list is rebuilt from the resource arrays.
                expandPlaylist();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same steps as a load, except that no save is requested here, because
                // expandPlaylist already asked the manager to save after expanding, and the
                // spinner stops whether or not a list came back.
                boolean mustPlay = (audioService != null)
                        && ((audioService.getPlaylist() == null) || audioService.getPlaylist().matches(playlist));
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                Playlist loadedPlaylist = Audioplayer_1582184198_7785d634e9_PlaylistManager.getPlaylist();
                if (loadedPlaylist != null) {
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    applyPlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (mustPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                stopRefreshAnimation();
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status must name a PlaylistStatus constant. Only an expanding error changes
                // the screen, by stopping the spinner; load and save errors leave it as it is.
                String statusString = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                    switch (status) {
                        case ERROR_LOADING: {
                            break;
                        }
                        case ERROR_SAVING: {
                            break;
                        }
                        case ERROR_EXPANDING: {
                            stopRefreshAnimation();
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void onItemClick(int pos) {
        // Negative positions such as RecyclerView.NO_POSITION are ignored.
        if (pos < 0) {
            return;
        }
        playTrack(pos);
        getAnalyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Selects pos in the local list and, when the adapter has an item there and the service is
     * known, hands the list over and starts the service's play action with that index. Without a
     * service reference nothing plays. If the service is not bound, the same intent is used to
     * bind, and playerConnection refreshes the controls when it arrives.
     */
    private void playTrack(int pos) {
        if (playlist != null) {
            playlist.setCurrentIndex(pos);
        }

        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
        AudioItem item = adapter != null ? (AudioItem) adapter.getItem(pos) : null;
        if (item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            // Playback is started by the intent below, not by loading the list.
            audioService.setPlayOnLoad(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", pos);
            startService(intent);
            // Forces the next title update to look the view up again.
            trackTitleView = null;
            if (!serviceBound) {
                serviceBindRequested = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
            } else {
                refreshPlayerUi();
            }
        }
    }

    /**
     * Repeat and shuffle modes live in this named file, so any screen opening the same name shares
     * them.
     */
    private SharedPreferences getAudioPrefs() {
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode to the service, the local list and the icon, then persists it with a
     * synchronous commit. The toast shows only for a non-empty message; menu choices pass null.
     */
    private void saveRepeatMode(Playlist.RepeatMode repeatMode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToastMessage(toastMessage);
        }
    }

    /**
     * Applies a shuffle mode to both lists and persists it. Choosing SHUFFLE reshuffles the local
     * list, and reshuffles the service's list only when its order differs from the local one, so a
     * service list already sharing the local order is not shuffled a second time. Switching to
     * SEQUENTIAL sets the mode without reordering either list here.
     */
    private void saveShuffleMode(Playlist.ShuffleMode shuffleMode, String toastMessage) {
        if (playlist != null) {
            playlist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
        if (servicePlaylist != null) {
            servicePlaylist.shuffleMode = shuffleMode;
            if (shuffleMode == Playlist.ShuffleMode.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIcon(shuffleMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", shuffleMode.name());
                editor.commit();
            }
        }
        if (toastMessage != null && toastMessage.length() > 0) {
            showToastMessage(toastMessage);
        }
    }

    /**
     * The saved preference comes first. Because readSavedRepeatMode returns OFF for a missing key,
     * the fallbacks to the list, the service and OFF apply only when the preferences object is
     * null.
     */
    private Playlist.RepeatMode getRepeatMode() {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null) {
            if (playlist != null) {
                repeatMode = playlist.repeatMode;
            } else {
                if (audioService != null) {
                    repeatMode = audioService.getRepeatMode();
                } else {
                    repeatMode = Playlist.RepeatMode.OFF;
                }
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode, with SEQUENTIAL as the default for a missing key and as the
     * final fallback.
     */
    private Playlist.ShuffleMode getShuffleMode() {
        Playlist.ShuffleMode shuffleMode = readSavedShuffleMode();
        if (shuffleMode == null) {
            if (playlist != null) {
                shuffleMode = playlist.shuffleMode;
            } else {
                if (audioService != null) {
                    shuffleMode = audioService.getShuffleMode();
                } else {
                    shuffleMode = Playlist.ShuffleMode.SEQUENTIAL;
                }
            }
        }
        return shuffleMode;
    }

    private Playlist.RepeatMode readSavedRepeatMode() {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            String defaultMode = Playlist.RepeatMode.OFF.name();
            String repeatModeName = prefs.getString("REPEAT_MODE", defaultMode);
            // A stored string that names no RepeatMode constant makes valueOf throw.
            repeatMode = Playlist.RepeatMode.valueOf(repeatModeName);
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode readSavedShuffleMode() {
        Playlist.ShuffleMode shuffleMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null) {
            String defaultMode = Playlist.ShuffleMode.SEQUENTIAL.name();
            String modeName = prefs.getString("PLAYLIST_MODE", defaultMode);
            // A stored string that names no ShuffleMode constant makes valueOf throw.
            shuffleMode = Playlist.ShuffleMode.valueOf(modeName);
        }
        return shuffleMode;
    }

    /**
     * Reads the per-activity preferences, a file separate from getAudioPrefs, and scrolls so the
     * saved first row is visible; 0 when nothing was saved.
     */
    private void restoreListPosition() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int firstPosition = prefs.getInt("listIndex", 0);
            if (layoutManager != null) {
                layoutManager.scrollToPosition(firstPosition);
            }
        }
    }

    /**
     * Stores the first fully visible row in the per-activity preferences, plus the list's playback
     * state and current index.
     */
    private void saveListPosition() {
        if (layoutManager != null) {
            int firstPosition;
            firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION, for instance with an empty list or no fully visible row, is stored as
            // 0.
            if (firstPosition == RecyclerView.NO_POSITION) {
                firstPosition = 0;
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putInt("listIndex", firstPosition);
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
     * Share is shown as a toolbar action when enabled and removed otherwise. The refresh item
     * survives only when needRefreshAction is set, and a spinner requested before the menu existed
     * starts now.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareMenu = menu.findItem(R.id.share);
            if (shareMenu != null) {
                shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareMenu != null) {
                    shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenu.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressPending) {
                startRefreshAnimation();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false /* Menu created from XML */);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu opens and checks the shuffle and repeat submenu entries that
        // match the current modes.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleMenu = shuffleItem.getSubMenu();
            if (shuffleMenu != null) {
                int itemId;
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                if (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                } else {
                    itemId = R.id.shuffle_mode_on;
                }
                MenuItem shuffleModeItem = shuffleMenu.findItem(itemId);
                if (shuffleModeItem != null) {
                    shuffleModeItem.setChecked(true);
                }
            }
        }
        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatMenu = repeatItem.getSubMenu();
            if (repeatMenu != null) {
                // Defaults to the off entry for any mode the switch does not list.
                int itemId = R.id.repeat_mode_off;
                Playlist.RepeatMode repeatMode = getRepeatMode();
                switch (repeatMode) {
                    case OFF: {
                        itemId = R.id.repeat_mode_off;
                        break;
                    }
                    case ONE_TRACK: {
                        itemId = R.id.repeat_mode_single;
                        break;
                    }
                    case ALL_TRACKS: {
                        itemId = R.id.repeat_mode_all;
                        break;
                    }
                }
                MenuItem shuffleItem1 = repeatMenu.findItem(itemId);
                if (shuffleItem1 != null) {
                    shuffleItem1.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles refresh, mode, share, current-track and stop entries; anything left unhandled
        // goes to the base class.
        boolean handled = false;
        Intent intent = null;

        switch (item.getItemId()) {

            case R.id.refresh: {
                // The scroll position is saved before the list is rebuilt, so
                // refreshPlaylistAdapter can scroll back to it.
                saveListPosition();
                expandPlaylist();
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                handled = true;
            }
            break;

            case R.id.shuffle_mode_off: {
                saveShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                // Shuffle choices leave handled false, so the base class is consulted after the
                // mode is saved.
                handled = false;
                break;
            }
            case R.id.shuffle_mode_on: {
                saveShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                handled = false;
                break;
            }

            case R.id.repeat_mode_all: {
                // Repeat choices are ignored while there is no playlist.
                if (playlist != null) {
                    saveRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    saveRepeatMode(Playlist.RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            }
            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    saveRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            }

            case R.id.share: {
                // Share text comes from the service's track first: the now-playing title wrapped
                // in listening_to, followed by the URI for remote items. Without a service track,
                // the local current item goes through buildShareText; if both give nothing, the
                // station name is shared.
                String listeningTo = "";
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                        listeningTo = getString(R.string.listening_to, title);
                    }
                    AudioItem item1 = audioService.getCurrentItem();
                    if (item1 != null && item1.isRemote()) {
                        if (listeningTo.length() > 0) {
                            listeningTo = listeningTo + ' ';
                        }
                        listeningTo = listeningTo + item1.uri;
                    }
                } else if (playlist != null && playlist.getCurrentIndex() != -1) {
                    listeningTo = buildShareText(playlist.getCurrentItem());
                }
                if (listeningTo.length() == 0) {
                    listeningTo = getString(R.string.listening_to, AudioUtils.getStationName(this, listeningIndex));
                }
                intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, listeningTo);
                startActivity(intent);
                handled = true;
            }
            break;

            case R.id.goto_current_track: {
                // Only tells the user there is no current track.
                Toast.makeText(Audioplayer_1582184198_7785d634e9.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
            }

            case R.id.stop: {
                if (audioService != null) {
                    intent = new Intent(audioService.getStopAction(), null, Audioplayer_1582184198_7785d634e9.this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            }
        }
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private boolean isCurrentPlaylistActive() {
        // True when the service and local lists both exist and match; this is the condition for
        // acting on playback from this screen.
        return audioService != null && playlist != null
                && playlist.matches(audioService.getPlaylist());
    }

    /**
     * Group ids encode the action and item ids carry the list position: 1 ringtone, 2 notification
     * sound, 3 alarm sound, 4 share, 6 track info, 11 to 19 the cache actions. onContextItemSelected
     * reads them back the same way.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position) {
        // An invalid position leaves the menu empty.
        if ((playlist != null) && playlist.isValidIndex(position)) {
            AudioItem selectedItem = playlist.getItem(position);
            if (selectedItem != null) {
                contextMenu.setHeaderTitle(selectedItem.title);
                int trackInfoResId = R.string.audio_context_menu_track_info;
                contextMenu.add(6, position, 0, trackInfoResId);
            } else {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only where hasPhoneService reports telephony.
            if (ringtoneEnabled && hasPhoneService()) {
                int ringtoneResId = R.string.audio_context_menu_ringtone;
                contextMenu.add(1, position, 0, ringtoneResId);
            }
            if (notificationSoundEnabled) {
                int notifySndResId = R.string.audio_context_menu_notification_sound;
                contextMenu.add(2, position, 0, notifySndResId);
            }
            if (alarmSoundEnabled) {
                int alarmSndResId = R.string.audio_context_menu_alarm_sound;
                contextMenu.add(3, position, 0, alarmSndResId);
            }
            if (shareEnabled) {
                int shareResId = R.string.audio_context_menu_share;
                contextMenu.add(4, position, 0, shareResId);
            }

            // The cache actions are offered for items that can be downloaded.
            if (selectedItem != null && selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                contextMenu.add(11, position, 0, R.string.audio_context_menu_download_and_play);
                contextMenu.add(12, position, 0, R.string.audio_context_menu_download);
                contextMenu.add(13, position, 0, R.string.audio_context_menu_cancel_download);
                contextMenu.add(14, position, 0, R.string.audio_context_menu_play_downloaded);
                contextMenu.add(15, position, 0, R.string.audio_context_menu_play_cached);
                contextMenu.add(16, position, 0, R.string.audio_context_menu_pause);
                contextMenu.add(17, position, 0, R.string.audio_context_menu_stop);
                contextMenu.add(18, position, 0, R.string.audio_context_menu_stop_and_reset);
                contextMenu.add(19, position, 0, R.string.audio_context_menu_delete_cached);
            }
        }
    }

    /**
     * Decodes the entries built by onCreateItemContextMenu: the item id is the list position and
     * the group id the action. Every known group returns true whether or not its action ran;
     * unknown groups and an id of -1 go to the base class.
     */
    @Override // Callback for context menu submission
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        boolean handled = false;
        Intent intent = null;
        switch (item.getGroupId()) {
            // The three sound actions share one flow: without permission to write system settings
            // the user is sent to the settings screen first, and onActivityResult resumes with the
            // storage permission step in handleSoundPermission.
            case 1: // ringtone
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        handleSoundPermission(1, position);
                    } else {
                        handleWriteSettingsPermission(1, position);
                    }
                }
                break;
            case 2: // notification sound
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        handleSoundPermission(2, position);
                    } else {
                        handleWriteSettingsPermission(2, position);
                    }
                }
                break;
            case 3: // alarm sound
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        handleSoundPermission(3, position);
                    } else {
                        handleWriteSettingsPermission(3, position);
                    }
                }
                break;
            case 4: // share
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(position);
                        if (selectedItem != null) {
                            String textToShare = buildShareText(selectedItem);
                            // The shared text falls back to the station name when the item has
                            // neither a title nor a URI.
                            if (textToShare.length() == 0) {
                                textToShare = getString(R.string.listening_to, AudioUtils.getStationName(this, listeningIndex));
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(android.content.Intent.EXTRA_TEXT, textToShare);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;
            // Downloads the item and plays it once done. The play request is wrapped in a
            // PendingIntent for the cache service to fire: AudioService PLAY with track index,
            // player type, playlist id, manager prefix, title and a second PendingIntent that
            // reloads the saved playlist file. Each PendingIntent gets a fresh request code from
            // IdGenerator, since PendingIntents that differ only in extras would otherwise be
            // treated as the same one. Without a bound cache service the download is started by
            // intent.
            case 11: // play now
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            int playNowRequestCode = IdGenerator.nextId();
                            Playlist currentPlaylist = playlist;
                            String playNowText = selectedItem.title;
                            Intent playNowIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, Audioplayer_1582184198_7785d634e9.this, AudioService.class);
                            playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                            playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                            if (currentPlaylist != null) {
                                playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", currentPlaylist.id);
                            }
                            playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX",
                                    Audioplayer_1582184198_7785d634e9_PlaylistManager.getActionPrefix());
                            if (playNowText != null && !playNowText.isEmpty()) {
                                playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", playNowText);
                            }
                            Intent manageIntent = Audioplayer_1582184198_7785d634e9_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184198_7785d634e9_playlist.json");
                            PendingIntent manageIntentPending = PendingIntent.getService(this, IdGenerator.nextId(), manageIntent, 0);
                            playNowIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", manageIntentPending);
                            PendingIntent pendingIntent = PendingIntent.getService(this, playNowRequestCode, playNowIntent, 0);
                            if (pendingIntent != null) {
                                if (audioCacheService != null) {
                                    audioCacheService.enqueueDownload(selectedItem.uri, false, true, pendingIntent);
                                } else {
                                    intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", selectedItem.uri);
                                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", pendingIntent);
                                    startService(intent);
                                }
                                getAnalyticsEventName();
                                getActivityTitleForAnalytics();
                            } else {
                                Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }
                break;
            // Downloads without playing, through the bound service or through a DOWNLOAD intent.
            case 12: // download only
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (selectedItem.isDownloadable() && !selectedItem.type.isLiveStream()) {
                            if (audioCacheService != null) {
                                audioCacheService.download(selectedItem.uri);
                            } else {
                                intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", selectedItem.uri);
                                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                }
                break;
            case 13: // stop download
                // Cancelling needs the bound cache service; otherwise nothing happens.
                if ((playlist != null) && (audioCacheService != null)) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        audioCacheService.cancelDownload(selectedItem.uri);
                    }
                }
                break;
            // Both entries play the track through playTrack, like a tap on the row.
            case 14: // play
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            case 15: // preview
                playTrack(position);
                getAnalyticsEventName();
                getActivityTitleForAnalytics();
                break;
            // Pause and stop act only when the chosen row is the current track of the list the
            // service is playing.
            case 16: // pause
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            case 17: // stop
                if ((audioService != null) && (playlist != null)
                        && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                break;
            // For the current track of the service's list the player seeks to 0 and the cached
            // size is reset; for any other row only the cached size is reset, and only with a
            // bound cache service. The rows redraw when anything changed.
            case 18: // seek to zero
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        audioService.seekTo(0);
                        handled = true;
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        }
                    } else if (audioCacheService != null) {
                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        handled = true;
                    }
                    if (handled) {
                        RecyclerView.Adapter adapter = playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            // Deletes the cached file through the bound service or through a DELETE intent.
            case 19: // clear cached file
                if ((playlist != null)) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(selectedItem.uri);
                        } else {
                            intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", selectedItem.uri);
                            startService(intent);
                        }
                    }
                }
                break;
            // Only stores the item and opens the progress dialog; onPrepareDialog starts the
            // fetch.
            case 6: // track info
                if (playlist != null) {
                    AudioItem selectedItem = playlist.getItem(position);
                    if (selectedItem != null) {
                        pendingItem = selectedItem;
                        showDialog(3);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Finishes a sound request once external storage may be written. The code and position are
     * stored first so they survive a permission prompt. With the permission held the sound is set
     * at once and the pending pair cleared; otherwise the system prompt is shown, preceded by an
     * explanation dialog when the platform asks for one, and onRequestPermissionsResult completes
     * the request.
     */
    private void handleSoundPermission(int permissionRequestCode, int position) {
        pendingRequestCode = permissionRequestCode;
        pendingAction = position;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case Dialog.BUTTON_NEGATIVE: {
                                pendingRequestCode = -1;
                                pendingAction = -1;
                                break;
                            }
                            case Dialog.BUTTON_POSITIVE: {
                                // pendingRequestCode still holds permissionRequestCode here, so
                                // the result arrives under the same 1, 2 or 3.
                                ActivityCompat.requestPermissions(Audioplayer_1582184198_7785d634e9.this,
                                        new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                        pendingRequestCode);
                                break;
                            }
                            default: {
                                pendingRequestCode = -1;
                                pendingAction = -1;
                                break;
                            }
                        }
                    }
                };
                DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        pendingRequestCode = -1;
                        pendingAction = -1;
                    }
                };

                showPermissionDialog(message, clickListener, cancelListener);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            switch (permissionRequestCode) {
                case 1: {
                    setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    break;
                }
                case 2: {
                    setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    break;
                }
                case 3: {
                    setAsSound(position, RingtoneManager.TYPE_ALARM);
                    break;
                }
            }
            pendingRequestCode = -1;
            pendingAction = -1;
        }
    }

    /**
     * Both buttons share one listener that tells them apart by its which argument; back presses
     * and outside taps go to the cancel listener.
     */
    private void showPermissionDialog(String message,
                                      DialogInterface.OnClickListener clickListener,
                                      DialogInterface.OnCancelListener cancelListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Request codes 1 to 3 match the sound types. An empty grantResults, as when the prompt is
     * interrupted, or a denial does nothing. The pending pair is cleared in every case, including
     * codes passed to the base class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingAction, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }
            case 2: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingAction, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }
            case 3: {
                if ((grantResults.length > 0)
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    setAsSound(pendingAction, RingtoneManager.TYPE_ALARM);
                }
                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
        pendingRequestCode = -1;
        pendingAction = -1;
    }

    /**
     * Stores the pending pair and asks the user to allow changes to system settings. OK opens the
     * system screen for this package with request code 50, and the result is handled in
     * onActivityResult.
     */
    private void handleWriteSettingsPermission(int requestCode, int position) {
        this.pendingRequestCode = requestCode;
        this.pendingAction = position;
        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case Dialog.BUTTON_NEGATIVE: {
                        pendingRequestCode = -1;
                        pendingAction = -1;
                        break;
                    }
                    case Dialog.BUTTON_POSITIVE: {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        startActivityForResult(intent, 50);
                        break;
                    }
                    default: {
                        pendingRequestCode = -1;
                        pendingAction = -1;
                        break;
                    }
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestCode = -1;
                pendingAction = -1;
            }
        };
        showPermissionDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    /**
     * Settings.System.canWrite exists only from API 23, so on older versions writing is assumed
     * allowed.
     */
    private boolean canWriteSettings() {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= 23) {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Called by the task listeners with the fetched metadata. The pending pair is cleared at once,
     * so a recreation after this point does not start another fetch. The dialog work is posted to
     * the main-thread handler: the progress dialog is removed, the fields filled and the info
     * dialog opened at the top. An empty result for a live stream records its URI, so the next
     * request for it skips the fetch.
     */
    private void fetchTrackInfo(final AudioItem item, final TrackMetadata metadata) {
        pendingTask = null;
        pendingItem = null;
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    removeDialog(3);
                    applyTrackInfo(item, metadata);
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    showDialog(2);
                    if (item.type.isLiveStream() && (metadata == null || metadata == TrackMetadata.empty())
                            && isNewTrackHtml(item.uri)) {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * True for a non-null URI other than the last one that yielded no metadata.
     */
    private boolean isNewTrackHtml(String html) {
        return (html != null) && !html.equals(lastBadHtml);
    }

    /**
     * Creates the two managed dialogs: 2 shows track info, 3 is the indeterminate progress shown
     * while fetching. Their content is filled in onPrepareDialog, which the platform calls on
     * every show.
     */
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        Dialog result = null;
        ProgressDialog progressDialog;
        switch (dialogId) {
            case 2: { /* track-info */
                LayoutInflater factory = LayoutInflater.from(this);
                // The inflated view is kept in trackInfoView so onPrepareDialog can fill it and
                // onSaveInstanceState can read its scroll offset.
                trackInfoView = factory.inflate(R.layout.audio_track_info,
                        null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder = builder.setTitle(R.string.audio_context_menu_track_info)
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
                        });
                result = builder.create();
                break;
            }
            case 3: { /* get-track-info */
                progressDialog = new ProgressDialog(this);
                result = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling the progress dialog cancels a running fetch, forgets the item and
                // removes the dialog.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingTask != null) {
                            pendingTask.cancel(true);
                            pendingTask = null;
                            pendingItem = null;
                            removeDialog(3);
                        }
                    }
                });
                break;
            }
            default: {
                result = super.onCreateDialog(dialogId);
            }
        }
        return result;
    }

    /**
     * Fills the info dialog from the stored fields, or starts the fetch behind the progress
     * dialog.
     */
    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case 2: {
                // Each of the five sections shows its heading, divider and text only when its text
                // is non-empty; otherwise all three are hidden.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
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
                            // The scroll is posted so it runs after the dialog is laid out; it is
                            // restored only when a description is shown.
                            final ScrollView trackScrollView
                                    = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (trackScrollView != null) {
                                trackScrollView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        trackScrollView.scrollTo(0, trackInfoScrollY);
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
            }
            // Picks the fetch by item kind: a live stream with a new URI gets a MetadataFetchTask,
            // while one already known to give nothing completes at once with empty metadata; an
            // asset is read through AssetFetchTask; any other item goes to RemoteInfoTask. Every
            // listener ends in fetchTrackInfo.
            case 3: { // Get track info
                if (pendingItem != null) {
                    final AudioItem item = pendingItem;
                    if (item.type.isLiveStream()) {
                        if (isNewTrackHtml(item.uri)) {
                            pendingItem = item;
                            final MetadataFetchTask.Listener listener = new MetadataFetchTask.Listener() {
                                @Override
                                public void onMetadataFetched(TrackMetadata metadata) {
                                    fetchTrackInfo(item, metadata);
                                }
                            };
                            MetadataFetchTask fetchTask = new MetadataFetchTask(listener);
                            pendingTask = fetchTask;
                            fetchTask.execute(item.uri);
                        } else {
                            fetchTrackInfo(item, TrackMetadata.empty());
                        }
                        break;
                    }
                    pendingItem = item;
                    final MetadataFetchTask.Listener listener = new MetadataFetchTask.Listener() {
                        @Override
                        public void onMetadataFetched(TrackMetadata metadata) {
                            fetchTrackInfo(item, metadata);
                        }
                    };
                    if (item.isAsset()) {
                        AssetFetchTask assetTask = new AssetFetchTask(listener);
                        pendingTask = assetTask;
                        try {
                            String assetFilename = item.uri;
                            // Assets are opened relative to the playlist folder when one is set.
                            // For example, folder "tracks" and uri "a.mp3" open "tracks/a.mp3".
                            // After a recreation an expandable list may not be back yet, and the
                            // name stays bare.
                            String path = (playlist != null ? playlist.folder : null);
                            if (path != null && !"".equals(path)) {
                                assetFilename = path + '/' + assetFilename;
                            }
                            AssetFileDescriptor fd = getAssets().openFd(assetFilename);
                            assetTask.execute(fd);
                        } catch (IOException e) {
                            // An asset that cannot be opened still gets the dialog, with
                            // title-only information.
                            e.printStackTrace();
                            pendingTask = null;
                            pendingItem = null;
                            if (handler != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchTrackInfo(item, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                    } else {
                        RemoteInfoTask infoTask = new RemoteInfoTask(listener);
                        pendingTask = infoTask;
                        infoTask.execute(item.uri);
                    }
                } else {
                    // Without an item, as after a recreation with nothing pending, the dialog is
                    // removed in a posted runnable, after the prepare call returns.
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
    }

    /**
     * Code 50 returns from the write-settings screen. If writing is now allowed and a request is
     * pending, it continues to the storage permission step; otherwise the pending pair is dropped.
     * The result reaches the base class in every case.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 50) {
            if (canWriteSettings()) {
                if ((pendingRequestCode != -1) && (pendingAction != -1)) {
                    handleSoundPermission(pendingRequestCode, pendingAction);
                }
            } else {
                pendingRequestCode = -1;
                pendingAction = -1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A device without a telephony manager is treated as having phone service; only
     * PHONE_TYPE_NONE counts as lacking it.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return ((tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE));
    }

    /**
     * Sends the item to SetRingtoneService after checking in order: external storage mounted, a
     * playlist, a valid position, not a live stream, and phone service for ringtones. Each failed
     * check shows a toast naming the reason. The item, the playlist folder and the sound type
     * travel as extras, and the outcome returns as broadcasts to SetRingtoneReceiver.
     */
    private void setAsSound(int position, int soundType) {
        boolean fileCopyingEnabled = isExternalStorageMounted();
        if (fileCopyingEnabled) {
            if (playlist != null) {
                AudioItem selectedItem = null;
                if (playlist.isValidIndex(position)) {
                    selectedItem = playlist.getItem(position);
                }
                if (selectedItem != null) {
                    if (selectedItem.type.isLiveStream()) {
                        String message = getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType));
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasPhoneService = hasPhoneService();
                        boolean deviceIsCompatible = true;
                        if (!hasPhoneService) {
                            // We're on a WiFi-only device
                            if (soundType == RingtoneManager.TYPE_RINGTONE) {
                                // Can't set ringtone on a WiFi-only device
                                deviceIsCompatible = false;
                                String message = getString(R.string.unable_to_set_ringtone_on_wifi);
                                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                            }
                        }
                        if (deviceIsCompatible) {
                            Intent intent = new Intent(Audioplayer_1582184198_7785d634e9.this, SetRingtoneService.class);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", selectedItem);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", soundType);
                            startService(intent);
                        }
                    }
                } else {
                    String message = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                }
            } else {
                String message = getString(R.string.error_no_playlist);
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        } else {
            String message = getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType));
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Accepts only the three RingtoneManager types its callers pass and throws for any other.
     */
    private String getSoundTypeName(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + soundType);
        }
    }

    private static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Builds "title (artist, album, year) uri", skipping empty parts. For example, title "T",
     * artist "A" and no album or year give "T (A)" followed by a space and the URI. Without a
     * title only the URI is used. The result is wrapped in the listening_to string, or empty when
     * there is nothing to share.
     */
    private String buildShareText(AudioItem selectedItem) {
        String textToShare = "";
        if (selectedItem != null) {
            String itemName = selectedItem.title;
            if (itemName != null && itemName.length() > 0) {
                String artistName = selectedItem.artist;
                String albumName = selectedItem.album;
                String yearName = selectedItem.year;
                boolean hasArtist = (artistName != null) && (artistName.length() > 0);
                boolean hasAlbum = (albumName != null) && (albumName.length() > 0);
                boolean hasYear = (yearName != null) && (yearName.length() > 0);
                if (hasArtist || hasAlbum || hasYear) {
                    itemName += " (";
                    if (hasArtist) {
                        itemName += artistName;
                        if (hasAlbum) {
                            itemName += ", " + albumName;
                        }
                        if (hasYear) {
                            itemName += ", " + yearName;
                        }
                    } else if (hasAlbum) {
                        itemName += albumName;
                        if (hasYear) {
                            itemName += ", " + yearName;
                        }
                    } else if (hasYear) {
                        itemName += yearName;
                    }
                    itemName += ')';
                }
                // Only remote items get their URI appended after the name.
                if (selectedItem.isRemote()) {
                    if (itemName.length() > 0) {
                        itemName += ' ';
                    }
                    itemName += selectedItem.uri;
                }
                textToShare = itemName;
            } else {
                String uri = selectedItem.uri;
                if (uri != null && uri.length() > 0) {
                    textToShare = selectedItem.uri;
                }
            }
        }
        return textToShare.length() > 0 ? getString(R.string.listening_to, textToShare) : "";
    }

    /**
     * Dispatches the player controls. Play hands the local list to the service and starts at its
     * current index. Previous and next move the service when it plays this list; otherwise they
     * only move the local selection and redraw, without starting playback. The shuffle indicator
     * toggles, and the repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each
     * change confirmed by a toast.
     */
    @Override
    public void onClick(View viewClicked) {
        Intent intent;
        if (viewClicked != null) {
            switch (viewClicked.getId()) {
                case R.id.play: /* play */ {
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                        // With no playlist the index is 0; with a list its current index is passed
                        // as is.
                        int pos = playlist != null ? playlist.getCurrentIndex() : 0;
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", pos);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        startService(intent);
                        getAnalyticsEventName();
                        getActivityTitleForAnalytics();
                    }
                    break;
                }
                case R.id.pause: /* pause */ {
                    if (audioService != null) {
                        intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.stop: /* stop */ {
                    if (audioService != null) {
                        intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                }
                case R.id.prev: /* previous */ {
                    if (isCurrentPlaylistActive()) {
                        intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.previous();
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.next: /* next */ {
                    if (isCurrentPlaylistActive()) {
                        intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                        startService(intent);
                    } else {
                        if (playlist != null) {
                            playlist.advance(Playlist.AdvanceReason.MANUAL);
                            RecyclerView.Adapter adapter = playlistView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            String message = getString(R.string.error_no_playlist);
                            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
                }
                case R.id.indicator_shuffle: {
                    Playlist.ShuffleMode mode = getShuffleMode();
                    if (mode == Playlist.ShuffleMode.SEQUENTIAL) {
                        saveShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        saveShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;
                }
                case R.id.indicator_repeat: {
                    Playlist.RepeatMode mode = getRepeatMode();
                    switch (mode) {
                        case OFF: {
                            saveRepeatMode(Playlist.RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;
                        }
                        case ONE_TRACK: {
                            saveRepeatMode(Playlist.RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;
                        }
                        case ALL_TRACKS: {
                            saveRepeatMode(Playlist.RepeatMode.OFF, getString(R.string.repeat_is_off));
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows the progress layout in place of the refresh item; with no menu item yet the request is
     * kept in startProgressPending for onCreateOptionsMenu.
     */
    private void startRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressPending = false;
        } else {
            startProgressPending = true;
        }
    }

    private void stopRefreshAnimation() {
        if (refreshMenuItem != null) {
            MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        // The pending flag is cleared even when there is no menu item, so a later menu build does
        // not start the spinner.
        startProgressPending = false;
    }

    /**
     * Syncs the seek bar, times, title and buttons with the service. While the service plays this
     * list and holds a track, the bar's maximum is the duration, a position of -1 shows 0:00, and
     * a playing service schedules progressUpdater one second out. Otherwise the controls drop to
     * the idle no-track state.
     */
    private void refreshPlayerUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            if ((audioService != null) && isCurrentPlaylistActive()) {
                seekBar.setEnabled(true);
                if (audioService.hasTrack()) {
                    int duration = audioService.getDuration();
                    seekBar.setMax(duration);
                    // The title is replaced only when no view is cached yet or it is empty or
                    // reads no_track, so a title or error set by a broadcast is kept.
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                        setTrackTitleText(audioService.getNowPlayingText());
                    }
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }
                    duration = audioService.getDuration();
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
                // Only user drags seek, and only while this list is active; the elapsed time text
                // follows the drag either way.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && audioService != null) {
                            if (isCurrentPlaylistActive()) {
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
            } else {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setTrackTitleText(getString(R.string.no_track));
                stopTimeBlink();
                RecyclerView.Adapter adapter = playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON file, passing maxAge in milliseconds; the
     * outcome arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylistFile(long maxAge) {
        Intent loadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1582184198_7785d634e9_PlaylistManager.class);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
                "Audioplayer_1582184198_7785d634e9_playlist.json");
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(loadIntent);
    }

    private void expandPlaylist() {
        // The PlaylistManager builds the playlist from the track resource arrays
        Intent loadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audioplayer_1582184198_7785d634e9_PlaylistManager.class);
        // The manager's list is seeded with an empty list carrying this screen's folder, modes and
        // id; the intent passes only resource ids and asks the manager to save the result, which
        // comes back as PLAYLIST_EXPANDED.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184198_7785d634e9/playlist_7";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        Audioplayer_1582184198_7785d634e9_PlaylistManager.setPlaylist(builder.build());
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1582184198_7785d634e9_track_files);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1582184198_7785d634e9_track_titles);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1582184198_7785d634e9_track_descriptions);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1582184198_7785d634e9_track_types);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
                "Audioplayer_1582184198_7785d634e9_playlist.json");
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(loadIntent);
        startRefreshAnimation();
    }

    /**
     * Binds the current playlist to the recycler, creating the adapter the first time and swapping
     * its list afterwards, then restores the scroll position and restarts the cache sync.
     */
    private void refreshPlaylistAdapter() {
        if (playlistView == null) {
            return;
        }

        if (playlistView.getAdapter() == null) {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this,
                    playlist, R.layout.audio_list_row_audioplayer_1582184198_7785d634e9);
            playlistView.setAdapter(adapter);
        } else {
            RecyclerView.Adapter adapter = playlistView.getAdapter();
            if (adapter != null) {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) adapter;
                playlistAdapter.setPlaylist(playlist);
            }
        }
        restoreListPosition();
        // The cache states follow the new list.
        startCacheSync();
        if ((playlist != null) && (audioService != null)) {
            // The requested track is played only if the service is stopped or paused on another
            // playlist. The request is cleared either way.
            if (autoPlayTrackIndex >= 0) {
                boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
                    playTrack(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (startFromFirst) {
                boolean isOurPlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isOurPlaylist)) {
                    playTrack(0);
                }
            } else {
                // Without either request nothing more happens and startFromFirst is left as it is.
                return;
            }
            startFromFirst = false;
        }
    }

    private void savePlaylistFile() {
        Intent saveIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_7785d634e9.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1582184198_7785d634e9_PlaylistManager.class);
        saveIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
                "Audioplayer_1582184198_7785d634e9_playlist.json");
        // The manager receives the list through its static setter before the save request starts,
        // since the intent carries only the file name.
        Audioplayer_1582184198_7785d634e9_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * The pause button shows only while playing this list and the play button otherwise, so
     * exactly one of the two is visible when both exist.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean isOurPlaylist = isPlaying && isCurrentPlaylistActive();
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (isOurPlaylist) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (isOurPlaylist) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * SHUFFLE only retints the current icon with themeColor; any other mode resets the shuffle
     * icon in accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode shuffleMode) {
        ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null) {
            switch (shuffleMode) {
                case SEQUENTIAL: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleButton.setImageDrawable(icon);
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case SHUFFLE: {
                    shuffleButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_shuffle_black_24dp);
                    shuffleButton.setImageDrawable(icon);
                    shuffleButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * ONE_TRACK has its own icon; OFF and ALL_TRACKS share the repeat icon and differ by color,
     * accentColor for off and themeColor for all.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode) {
        ImageView repeatButton = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatButton != null) {
            switch (repeatMode) {
                case OFF: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatButton.setImageDrawable(icon);
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ONE_TRACK: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_repeat_one_black_24dp);
                    repeatButton.setImageDrawable(icon);
                    repeatButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                case ALL_TRACKS: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatButton.setImageDrawable(icon);
                    int primaryColor = ThemeUtils.getAttrColor(this, R.attr.colorPrimary);
                    repeatButton.setColorFilter(primaryColor);
                    repeatButton.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
                default: {
                    Resources resources = getResources();
                    Drawable icon = resources.getDrawable(R.drawable.ic_repeat_black_24dp);
                    repeatButton.setImageDrawable(icon);
                    repeatButton.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                }
            }
        }
    }

    /**
     * One toast is reused, so quick taps replace its text instead of queueing several toasts.
     */
    private void showToastMessage(String message) {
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

    private void setTotalTimeText(String timeString) {
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(timeString);
        }
    }

    private void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * statusText is updated even when the view cannot be found, so later comparisons see the
     * intended title.
     */
    private void setTrackTitleText(String titleString) {
        statusText = titleString;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(titleString);
        }
    }

    private void stopTimeBlink() {
        // Nothing happens before the time view has been looked up; otherwise the blink stops on a
        // visible view.
        if (blinkTimer != null && currentTimeView != null) {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Repeats every 1000 ms while the service reports playing and stops rescheduling as soon as it
     * does not; it also stops once onStop drops the seek bar. A position of -1 shows 0:00.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (audioService != null) {
                if (seekBar != null) {
                    int currentPosition = audioService.getPosition();
                    if (currentPosition != -1) {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText(TimeFormatter.format(currentPosition));
                    } else {
                        seekBar.setProgress(currentPosition);
                        setCurrentTimeText("0:00");
                    }
                    if (audioService.isPlaying()) {
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                }
            }
        }
    };

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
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
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * Binds this activity to the audio playback service.
     */
    private ServiceConnection playerConnection = new ServiceConnection() {
        // Takes the service from the binder and reconciles the two playlists. A service with no
        // list or an empty one receives this screen's list without autoplay. A service whose list
        // matches is adopted, so the screen shares the service's instance and current index. A
        // different list is left playing untouched. A pending auto-play or first-track request
        // then plays without the stopped-or-paused check refreshPlaylistAdapter applies.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ServiceBinder binder = (ServiceBinder) service;
            // The reference taken from the binder may be null, which every later use checks.
            audioService = (AudioService) binder.serviceReference.get();
            serviceBound = true;
            refreshPlayerUi();
            if ((audioService != null) && isCurrentPlaylistActive() && (audioService.getPlaybackState() == AudioService.PlaybackState.Paused)) {
                startTimeBlink();
            }

            // The Activity has its own Playlist, but it needs to be checked against the AudioService playlist
            if (playlist != null && audioService != null) {
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                } else {
                    if (playlist.matches(servicePlaylist)) {
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) playlistView.getAdapter();
                        if (adapter != null) {
                            adapter.setPlaylist(servicePlaylist);
                        }
                    }
                }

                if (autoPlayTrackIndex >= 0) {
                    playTrack(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    startFromFirst = false;
                } else if (startFromFirst) {
                    playTrack(0);
                    startFromFirst = false;
                }
            }
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Only the flag is cleared; audioService keeps its last reference.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheConnection = new ServiceConnection() {

        // Switches the cache service to the shared file, merges this player's own file into it,
        // then starts a sync so the rows show the merged states.
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            ServiceBinder binder = (ServiceBinder) iBinder;
            audioCacheService = (AudioCacheService) binder.serviceReference.get();
            cacheServiceBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184198_7785d634e9_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // audioCacheService keeps its last reference here.
            cacheServiceBound = false;
            pendingLoader = null;
        }
    };

    /**
     * Reconciles cache entries with files on disk and with the service's playback on a worker
     * thread, reading the activity's fields directly. For each item with an entry: a cached flag
     * without caching enabled or without its file is cleared; a DOWNLOADED entry becomes cached
     * when allowed and present, else NONE; a QUEUED entry is downloaded when autoRemove is set; a
     * PLAYING or STREAMING entry that is not the service's current item becomes STOPPED. The
     * current item then gets STREAMING, PLAYING or PAUSED.
     */
    final class CacheStateTask extends AsyncTask {
        Audioplayer_1582184198_7785d634e9 activity;

        @Override
        protected final Object doInBackground(Object[] args) {
            Playlist currentPlaylist = activity.playlist;
            AudioService service = activity.audioService;
            boolean modified = false;
            if (currentPlaylist != null && activity.audioCacheService != null) {
                boolean autoCache = CacheSettings.isCachingEnabled();
                boolean autoRemove = CacheSettings.isAutoDownload();
                String uri;
                if (service != null) {
                    boolean serviceHasPlaylist = currentPlaylist.matches(service.getPlaylist());
                    // When the service plays another list, currentMatches is computed against an
                    // empty item and the current-item step below is skipped.
                    AudioItem currentItem = serviceHasPlaylist ? service.getCurrentItem() : AudioItem.empty();
                    int size = currentPlaylist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            boolean currentMatches = item.isSameAs(currentItem);
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    if (!(autoCache && activity.isFileCached(cacheItem.uri))) {
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        modified = true;
                                    }
                                } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                    if (autoCache && activity.isFileCached(cacheItem.uri)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    modified = true;
                                }
                                CacheItem.CacheState state = cacheItem.state;
                                if (autoRemove && (state == CacheItem.CacheState.QUEUED)) {
                                    if (item.isDownloadable() && !item.type.isLiveStream()) {
                                        activity.audioCacheService.download(item.uri);
                                    }
                                // Reset the state if the playlist doesn't match or the item is not current
                                } else if (((state == CacheItem.CacheState.PLAYING) || (state == CacheItem.CacheState.STREAMING))
                                        && (!serviceHasPlaylist || !currentMatches)) {
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    modified = true;
                                }
                            }
                            // Match to the current audio item, if it's from this playlist
                            if (serviceHasPlaylist && currentMatches) {
                                if (service.isPlaying()) {
                                    if (service.isStreaming()) {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                } else {
                                    // A current item that is neither playing nor paused keeps its
                                    // state and does not count as a change.
                                    if (!service.isPaused()) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                modified = true;
                            }
                        }
                    }
                } else {
                    // No current item, so don't change any playback states
                    int size = currentPlaylist.size();
                    for (int i = 0; i < size && !isCancelled(); i++) {
                        AudioItem item = currentPlaylist.getItem(i);
                        if (item != null) {
                            uri = item.uri;
                            if (activity.audioCacheService.hasItem(uri)) {
                                CacheItem cacheItem = activity.audioCacheService.getItem(uri);
                                if (cacheItem.cached) {
                                    // Entries still backed by a file, and uncached entries in any
                                    // state but DOWNLOADED, are skipped without marking a change.
                                    if (autoCache && activity.isFileCached(cacheItem.uri)) {
                                        continue;
                                    }
                                    activity.audioCacheService.setItemFlag(uri, false);
                                } else {
                                    if (cacheItem.state != CacheItem.CacheState.DOWNLOADED) {
                                        continue;
                                    }
                                    if (autoCache && activity.isFileCached(cacheItem.uri)) {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    } else {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                modified = true;
                            }
                        }
                    }
                }
            }
            return modified;
        }

        @Override
        protected final void onPostExecute(Object arg) {
            // The rows redraw only when the task was not cancelled and changed at least one entry.
            Boolean modified = (Boolean) arg;
            if (!isCancelled() && modified && activity.playlistView != null) {
                RecyclerView.Adapter adapter = activity.playlistView.getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected final void onCancelled() {
        }
    }

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        if (cacheStateTask != null)
            cacheStateTask.cancel(true);
        // An AsyncTask instance runs only once, so each sync builds a new one; the activity is set
        // before execute so the worker thread sees it.
        cacheStateTask = new CacheStateTask();
        cacheStateTask.activity = this;
        cacheStateTask.execute();
    }

}
