/*
 * Shows one fixed playlist of audio tracks in a RecyclerView and drives playback through a bound
 * AudioService, while a bound AudioCacheService keeps a download state for each track. The
 * playlist is either built straight from resource arrays in onCreate or, when it is expandable,
 * loaded and expanded by the PlaylistManager service, whose results come back as local broadcasts
 * handled by PlaylistManagerReceiver. onStart binds both services and registers three receivers,
 * and onStop undoes all of it, so audioService and audioCacheService may be null whenever a method
 * runs. Toolbar buttons, the options menu and the per-track context menu become intents or calls
 * to these services. Ringtone actions first pass a write-settings step and a storage-permission
 * step before SetRingtoneService is started.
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

public class Audioplayer_1582184197_6206ffd8ad extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * Shared by every instance of this activity. isParentReachable asks it whether the "material"
     * parent can be reached from here.
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // This is the same literal that analyticsEventName lowercases, giving "audio_event".
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1582184197_6206ffd8ad_activity_title);
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean isParentReachable()
    {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected void onUserLeaveHint()
    {
        // Intentionally does nothing
    }

    /**
     * Steps run in this order: the control bar from the stub, button listeners, the list, the
     * restored state, then the playlist. The playlist step has to follow the restore, because its
     * cache age and needRefreshAction depend on the restored showingTrackInfo, pendingItem and
     * needRefreshAction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Must be set before onStart, which registers all three receivers through it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1582184197_6206ffd8ad_activity_title);

        final ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // NO_ID keeps the id that the inflated root has in its own layout instead of replacing
            // it with an id set on the stub.
            stub.setInflatedId(View.NO_ID);
            final View inflated = stub.inflate();
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Both play and pause are cached in fields and looked up lazily, the same way
        // updatePlayButtons does it, so whichever runs first does the findViewById.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }

        final ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
        if (prevButton != null)
        {
            prevButton.setOnClickListener(this);
        }

        final ImageButton nextButton = (ImageButton) findViewById(R.id.next);
        if (nextButton != null)
        {
            nextButton.setOnClickListener(this);
        }

        final ImageButton shuffleButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleButton != null)
        {
            shuffleButton.setOnClickListener(this);
        }

        final ImageButton repeatButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (repeatButton != null)
        {
            repeatButton.setOnClickListener(this);
        }

        // refreshAdapter, playTrack and several receivers call recycler.getAdapter() without a
        // null check, so they rely on this lookup having found the list.
        recycler = (RecyclerView) findViewById(R.id.recycler);
        // Tells RecyclerView that adapter changes never resize the list view itself, so a
        // notifyDataSetChanged does not trigger a full layout of the parent.
        recycler.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(this);
        recycler.setLayoutManager(layoutManager);

        // themeIndex stays -1 until the first onCreate fills it. The share actions later pass it
        // to AudioUtils.getStationName as a fallback text.
        if (themeIndex == -1)
        {
            themeIndex = AudioUtils.getStationId(this);
        }

        // A value of -1 makes applyToolbarTheme read the text color from the toolbar theme
        // attribute instead of taking a passed-in color.
        int oldTheme = -1;

        // Each key read here is written by onSaveInstanceState under the same string, including
        // the spelling of "LastBad7Html", so renaming one side alone loses that value.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");

            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            // Goes through setTrackTitle so both statusText and the title view get the restored
            // text.
            if (statusText != null)
                setTrackTitle(statusText);
            startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Get any parameters passed to activity
        final Intent intent = getIntent();
        // The launch extra is read only on a fresh start. A recreated activity keeps the field
        // default of -1, so it does not replay the track that was requested at launch.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }
        autoPlayPending = false;

        // When the PlaylistManager is already loading or expanding, a result broadcast is on its
        // way, so no new load or build is started here.
        if (!Audioplayer_1582184197_6206ffd8ad_PlaylistManager.isLoadingOrExpanding(this))
        {
            playlistExpandable = Playlist.isExpandable(this,
                    R.array.Audioplayer_1582184197_6206ffd8ad_track_types,
                    R.array.Audioplayer_1582184197_6206ffd8ad_track_files);

            if (playlistExpandable)
            {
                needRefreshAction = true;
                // This is the maximum age of the saved playlist file: 86400 × 1000 = 86,400,000
                // ms, one day. It is 0 while a track info dialog is showing or being fetched.
                long cacheMillis = (showingTrackInfo || pendingItem != null ? 0L : 86400L * 1000L);
                loadPlaylist(cacheMillis);
            }
            else
            {
                // A playlist that is not expandable is built directly from the four resource
                // arrays. Its folder is the assets subfolder that onPrepareDialog prefixes to
                // asset paths and that setRingtone passes on.
                Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
                builder.folder = "Audioplayer_1582184197_6206ffd8ad/playlist_5";
                Playlist.PlaylistBuilder tracksBuilder = builder.addTracks(this,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_files,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_titles,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_descriptions,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_types);
                tracksBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                tracksBuilder.shuffleMode = getShuffleMode();
                tracksBuilder.repeatMode = getRepeatMode();
                // The class name serves as the id. startPlaylistExpand gives its builder the same
                // id.
                tracksBuilder.id = getClass().getName();
                playlist = tracksBuilder.build();

                // Attaches or updates the adapter and starts a cache pass for the newly built
                // list.
                refreshAdapter();
            }
        }
        else
        {
            // Only a fresh start recomputes the flag. A restored activity keeps the values read
            // from the bundle above.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_types,
                        R.array.Audioplayer_1582184197_6206ffd8ad_track_files);
                needRefreshAction = playlistExpandable;
            }
            // Before the menu exists, startRefreshAnimation only sets startProgress.
            // onCreateOptionsMenu then shows the spinner.
            if (Audioplayer_1582184197_6206ffd8ad_PlaylistManager.isExpanding(this))
                startRefreshAnimation();
        }

        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));

        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            displayRotation = display.getRotation();
        }

        // Passing -1 makes the method take the colors from the toolbar theme.
        applyToolbarTheme(oldTheme);
    }

    /**
     * Picks themeColor (from the toolbar theme, or the passed color when it is not -1) and derives
     * accentColor as its inactive variant. Playback buttons and time texts are tinted with
     * themeColor. Shuffle and repeat start in accentColor, their "off" look, until
     * updateShuffleIcon and updateRepeatIcon switch them.
     */
    private void applyToolbarTheme(int oldTheme)
    {
        if (oldTheme == -1)
        {
            final int themeAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            // A value of 0 means the theme does not set toolbar_theme. themeColor then keeps its
            // previous value, which starts as the field default.
            if (themeAttr != 0)
            {
                themeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, themeAttr));
            }
        }
        else
        {
            themeColor = oldTheme;
        }

        // Without a toolbar_theme attribute the accent falls back to the same color as themeColor,
        // so the shuffle and repeat icons look the same on and off.
        accentColor = themeColor;
        final int accentAttr = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (accentAttr != 0)
        {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, accentAttr), themeColor);
        }

        // The play control is an ImageButton, which extends ImageView, so this cast finds the same
        // view as playButton.
        final ImageView playImage = (ImageView) findViewById(R.id.play);
        if (playImage != null)
            playImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final ImageView pauseImage = (ImageView) findViewById(R.id.pause);
        if (pauseImage != null)
            pauseImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final TextView titleText = (TextView) findViewById(R.id.track_title);
        if (titleText != null)
            titleText.setTextColor(themeColor);

        final TextView timeCurrentText = (TextView) findViewById(R.id.time_current);
        if (timeCurrentText != null)
            timeCurrentText.setTextColor(themeColor);

        final ImageView prevImage = (ImageView) findViewById(R.id.prev);
        if (prevImage != null)
            prevImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final ImageView nextImage = (ImageView) findViewById(R.id.next);
        if (nextImage != null)
            nextImage.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);

        final ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleImage != null)
            shuffleImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatImage != null)
            repeatImage.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);

        final TextView timeTotalText = (TextView) findViewById(R.id.time_total);
        if (timeTotalText != null)
            timeTotalText.setTextColor(themeColor);
    }

    /**
     * A swatchColor of -1 means no swatch color, and the control bar keeps its background.
     * swatchTextColor is passed as the old theme, so a swatch text color of -1 also falls back to
     * the theme lookup.
     */
    @Override
    protected void onToolbarSwatchReady(int swatchColor, int swatchTextColor)
    {
        if (swatchColor != -1)
        {
            toolbarColor = swatchColor;
            final LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarColor);
        }
        applyToolbarTheme(swatchTextColor);
    }

    /**
     * Example: "Audio" is lowercased and joined to "_event", giving "audio_event".
     */
    private static String analyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }

    /**
     * Binds the AudioService and the cache service, registers the three local receivers, then
     * draws the seek bar. The receivers must be registered before any service broadcast is
     * expected, and refreshSeekBar here shows the disabled "no track" state until
     * onServiceConnected draws it again.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        streamType = PodcastPreferences.getPlayerType(this);

        // Checking both flags keeps a bind that is still waiting for onServiceConnected from being
        // started a second time.
        if (!serviceBound && !serviceBinding)
        {
            // Set before bindService so that playTrack, which binds when serviceBound is false,
            // and a later onStart both see that a bind is already underway.
            serviceBinding = true;
            final Intent bindIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START",
                    null, this, AudioService.class);
            bindIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheBound)
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // Each receiver is created and registered only while its field is null. onStop unregisters
        // it and nulls the field, so every onStart registers exactly one of each.
        if (audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
                broadcastManager.registerReceiver(audioServiceReceiver, filter);
        }
        if (ringtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver();
            if (ringtoneReceiver != null)
                broadcastManager.registerReceiver(ringtoneReceiver, filter);
        }
        // Listens for the five PlaylistManager results: loaded, not loaded, saved, expanded and
        // error.
        if (playlistReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver();
            if (playlistReceiver != null)
                broadcastManager.registerReceiver(playlistReceiver, filter);
        }

        refreshSeekBar();
    }

    /**
     * Runs only for expandable playlists. If the manager last expanded the list, it expands again.
     * If the list was last saved, the saved file is reloaded as long as it is at most
     * DAY_IN_MILLIS (86,400,000 ms) old. Any other status starts nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        if (playlistExpandable)
        {
            AdLoader.refresh();

            final PlaylistStatus status = Audioplayer_1582184197_6206ffd8ad_PlaylistManager.getStatus(this);
            if (status == PlaylistStatus.EXPANDED)
            {
                startPlaylistExpand();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Saves the list position and playback fields every time the activity leaves the foreground,
     * so restoreListPosition in refreshAdapter scrolls back there.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        saveListPosition();

        retained = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        AdLoader.loadContentAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    /**
     * Order: save the playlist while it is still held here, cancel the cache pass, unbind both
     * services, unregister the receivers, then drop the cached views.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // No save is requested while the manager reports it is already saving or expanding.
        if (playlistExpandable && !Audioplayer_1582184197_6206ffd8ad_PlaylistManager.isSavingOrExpanding(this))
        {
            savePlaylist();
        }
        // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a pass still
        // running does not redraw the list once the activity is stopped.
        if (cacheTask != null)
        {
            cacheTask.cancel(true);
            cacheTask = null;
        }

        // Both binding flags are cleared together, so the next onStart binds again. A bind still
        // waiting for its connection is released too.
        if (serviceBound || serviceBinding)
        {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        if (cacheBound)
        {
            unbindService(cacheServiceConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            broadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (ringtoneReceiver != null)
        {
            broadcastManager.unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }
        if (playlistReceiver != null)
        {
            broadcastManager.unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Nulling these makes setTrackTitle and refreshSeekBar look the views up again. It also
        // ends the progressUpdater chain, which returns without reposting when seekBar is null.
        titleView = null;
        seekBar = null;

        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // Cancels a metadata fetch still in flight, so showTrackInfo is not asked to show a dialog
        // for a finished activity.
        if (currentTask != null)
        {
            currentTask.cancel(true);
            currentTask = null;
        }
        pendingItem = null;
        // The connection was already released in onStop. This only drops the last service
        // reference.
        audioService = null;

        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        retained = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate reads back under the same keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Written only when non-null. When the key is absent, getParcelable in onCreate returns
        // null, so no fetch resumes.
        if (pendingItem != null)
        {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the live dialog only while it is showing. Otherwise
        // TrackInfoScrollY is not written and onCreate reads the default of 0.
        if (showingTrackInfo && trackInfoView != null)
        {
            final View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null)
            {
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
        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Background pass over every playlist item that reconciles the cache service's records with
     * the files on disk and, when the audio service is bound, with what it is playing.
     * doInBackground returns whether any record changed, and onPostExecute redraws the list only
     * in that case.
     */
    final class CacheRefreshTask extends AsyncTask
    {
        /**
         * Must be set before execute, because doInBackground reads the playlist and both services
         * through it. startCacheSync does this.
         */
        Audioplayer_1582184197_6206ffd8ad activity;

        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean hasChanges = false;
            final Playlist currentPlaylist = activity.playlist;

            // Nothing is checked until both the playlist and the cache service exist, and the
            // result is then false.
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                // Scan sequentially for new information from cache, and post UI update if changed
                boolean erasePreviousState = CacheSettings.isCachingEnabled();
                // erasePreviousState is true only when caching is enabled. With caching off, the
                // checks below clear every cached flag and reset every DOWNLOADED record to NONE.
                boolean cancelQueuedItems = CacheSettings.isAutoDownload();
                final AudioService service = activity.audioService;
                if (service != null)
                {
                    boolean playingThisPlaylist = currentPlaylist.matches(service.getPlaylist());
                    // For another playlist, currentItem is AudioItem.empty(). "playing" is only
                    // used together with playingThisPlaylist below.
                    AudioItem currentItem = (playingThisPlaylist ? service.getCurrentItem() : AudioItem.empty());

                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount; i++)
                    {
                        if (isCancelled())
                            break;

                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }
                        final String fromUri = item.uri;
                        final boolean playing = item.isSameAs(currentItem);

                        // Items without a cache record skip the file checks but still get the
                        // playback state update further down.
                        if (activity.audioCacheService.hasItem(fromUri))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                            // A cached flag survives only when caching is enabled and the file
                            // exists. For example, a deleted file under caching gives !(true &&
                            // false), which is true, so the flag is cleared.
                            if (cacheItem.cached)
                            {
                                if (!(erasePreviousState && activity.cachedFileExists(cacheItem.fileName)))
                                {
                                    // Cached file is not usable: clear flag
                                    activity.audioCacheService.setItemFlag(fromUri, false);
                                    hasChanges = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (erasePreviousState && activity.cachedFileExists(cacheItem.fileName))
                                {
                                    activity.audioCacheService.setItemFlag(fromUri, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                }
                                hasChanges = true;
                            }

                            // status is taken from the cacheItem fetched at the top of this item's
                            // checks.
                            final CacheItem.CacheState status = cacheItem.state;
                            // With auto-download on, queued items that can be downloaded and are
                            // not live streams start downloading now.
                            if (cancelQueuedItems && status == CacheItem.CacheState.QUEUED)
                            {
                                if (item.isDownloadable() && !item.type.isLiveStream())
                                    activity.audioCacheService.download(item.uri);
                            }
                            else if (status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING)
                            {
                                if (!playingThisPlaylist || !playing)
                                {
                                    // Switched to a different playlist or track: switch state to stopped
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STOPPED);
                                    hasChanges = true;
                                }
                            }
                        }
                        // The service's current track gets its state from the service: STREAMING
                        // or PLAYING while playing, PAUSED while paused. A stopped service leaves
                        // the state untouched.
                        if (playingThisPlaylist && playing)
                        {
                            if (service.isPlaying())
                            {
                                if (service.isStreaming())
                                {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.STREAMING);
                                }
                                else
                                {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PLAYING);
                                }
                                hasChanges = true;
                            }
                            else if (service.isPaused())
                            {
                                activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.PAUSED);
                                hasChanges = true;
                            }
                        }
                    }
                }
                else
                {
                    int itemCount = currentPlaylist.size();
                    for (int i = 0; i < itemCount; i++)
                    {
                        if (isCancelled())
                            break;

                        final AudioItem item = currentPlaylist.getItem(i);
                        if (item == null)
                        {
                            continue;
                        }
                        final String fromUri = item.uri;

                        if (activity.audioCacheService.hasItem(fromUri))
                        {
                            final CacheItem cacheItem = activity.audioCacheService.getItem(fromUri);
                            if (cacheItem.cached)
                            {
                                if (!(erasePreviousState && activity.cachedFileExists(cacheItem.fileName)))
                                {
                                    // Cached file is not usable: clear flag
                                    activity.audioCacheService.setItemFlag(fromUri, false);
                                    hasChanges = true;
                                }
                            }
                            else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED)
                            {
                                if (erasePreviousState && activity.cachedFileExists(cacheItem.fileName))
                                {
                                    activity.audioCacheService.setItemFlag(fromUri, true);
                                }
                                else
                                {
                                    activity.audioCacheService.setItemStatus(fromUri, CacheItem.CacheState.NONE);
                                }
                                hasChanges = true;
                            }
                        }
                    }
                }
            }

            // Autoboxed to Boolean, which onPostExecute unboxes.
            return hasChanges;
        }

        /**
         * Runs on the main thread after the pass. A true result redraws every row so the new cache
         * states appear.
         */
        @Override
        protected void onPostExecute(Object result)
        {
            if (isCancelled())
                return;
            if ((Boolean) result)
            {
                if (activity.recycler != null)
                {
                    RecyclerView.Adapter adapter = activity.recycler.getAdapter();
                    if (adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }

        @Override
        protected void onCancelled()
        {
        }
    }

    /**
     * Runs a new cache pass in place of a running one. The pass changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync()
    {
        // Cancelling the older pass leaves only the newest one able to post a redraw, because a
        // cancelled AsyncTask skips onPostExecute.
        if (cacheTask != null)
            cacheTask.cancel(true);
        cacheTask = new CacheRefreshTask();
        cacheTask.activity = this;
        // execute() with no arguments. doInBackground ignores its params and reads everything
        // through activity.
        cacheTask.execute();
    }

    /**
     * The trackInfo fields hold the text shown in TRACK_INFO_DIALOG. Keeping them here lets
     * onSaveInstanceState carry the open dialog's content across recreation.
     */
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * The track whose info is being fetched. It is non-null while RETRIEVING_TRACK_INFO_DIALOG
     * waits, and showTrackInfo or a cancel clears it.
     */
    AudioItem pendingItem;
    /**
     * The running info fetch. The progress dialog's cancel and onDestroy cancel it.
     */
    ActiveTask currentTask;
    /**
     * Uri of the last live stream whose fetch returned no metadata. hasNewStatusText compares
     * against it, so that stream is not fetched again on the next request.
     */
    volatile String lastBadHtml;
    /**
     * playlistExpandable is true when the track arrays need the PlaylistManager to expand them
     * instead of a direct build.
     */
    private boolean playlistExpandable, autoPlayPending, retained;
    protected RecyclerView recycler;
    protected LinearLayoutManager layoutManager;
    private MenuItem refreshMenuItem;
    /**
     * startProgress records a spinner request made before the menu existed. needRefreshAction
     * decides whether the menu keeps the refresh item.
     */
    private boolean startProgress, needRefreshAction;

    /**
     * True from showTrackInfo until the dialog's OK or cancel. onPrepareDialog fills the dialog
     * only while it is true.
     */
    boolean showingTrackInfo;
    private Playlist playlist;
    private PlayerType streamType = PlayerType.STREAM;
    private LocalBroadcastManager broadcastManager;
    private CacheRefreshTask cacheTask;

    /**
     * On connect the activity and the service agree on one playlist: a service without tracks gets
     * this playlist, and a service holding a matching playlist has its copy adopted here. A
     * service playing some other list is left alone. Any pending autoplay then runs.
     */
    private ServiceConnection audioServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            // Later code checks audioService for null before using it, which also covers a
            // reference that yields no service.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            serviceBound = true;

            // Redraws the seek bar, title and play buttons now that the service can be queried.
            refreshSeekBar();

            // A paused track of this playlist makes the current time blink.
            if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                startBlink();
            }

            if (playlist != null && audioService != null)
            {
                // If the service has no playlist, give it this one.
                // If it has one, take it over only if it is the same playlist.
                Playlist copy = audioService.getPlaylist();
                if (copy == null || copy.size() == 0)
                {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                }
                else
                {
                    if (playlist.matches(copy))
                    {
                        // Adopting the service's copy makes the rows show the service's current
                        // index and state. The adapter is switched to the same object.
                        playlist = copy;
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
                        if (adapter != null)
                            adapter.setPlaylist(copy);
                    }
                }

                // A track requested at launch is played once and then marked used with -1, so a
                // later reconnect does not replay it.
                if (autoPlayTrack >= 0)
                {
                    playTrack(autoPlayTrack);
                    autoPlayTrack = -1;
                    autoPlayPending = false;
                }
                else if (autoPlayPending)
                {
                    playTrack(0);
                    autoPlayPending = false;
                }
            }

            updateModeIcons();
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Only the flag is cleared. audioService still holds the last service object.
            serviceBound = false;
        }
    };

    /**
     * The cache service switches to the shared data file first and then merges this activity's own
     * file into it. A cache pass starts right away so the rows show cache states as soon as the
     * service is bound.
     */
    private ServiceConnection cacheServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            audioCacheService = (AudioCacheService) ((ServiceBinder) service).serviceReference.get();
            cacheBound = true;
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184197_6206ffd8ad_cache.dat");
            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0)
        {
            cacheBound = false;
            loadTask = null;
        }
    };

    private boolean serviceBound;
    private AudioService audioService;
    private AudioCacheService audioCacheService;
    private boolean cacheBound;
    private AudioCacheListener loadTask;

    /**
     * Gives the manager a playlist with the same folder, modes and id but built without addTracks,
     * plus the resource array ids as extras, and asks it to expand and save to the JSON file. The
     * spinner keeps running until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it.
     */
    private void startPlaylistExpand()
    {
        final Intent expandIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.action.EXPAND", null,
                this.getApplicationContext(), Audioplayer_1582184197_6206ffd8ad_PlaylistManager.class);

        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184197_6206ffd8ad/playlist_5";
        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        // Handed over through a static setter before startService, so the manager can find it when
        // it handles the EXPAND action.
        Audioplayer_1582184197_6206ffd8ad_PlaylistManager.setPlaylist(builder.build());

        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184197_6206ffd8ad_track_files);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184197_6206ffd8ad_track_titles);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184197_6206ffd8ad_track_descriptions);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184197_6206ffd8ad_track_types);
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_6206ffd8ad_playlist.json");
        // With this set, PLAYLIST_EXPANDED needs no separate savePlaylist call from the receiver.
        expandIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(expandIntent);
        startRefreshAnimation();
    }

    /**
     * Creates the adapter on the first call and swaps the playlist in on later calls. It then
     * restores the saved scroll row, starts a cache pass for the new list, and finally runs any
     * pending autoplay, but only when the service is idle for this list: stopped, or paused on
     * another playlist.
     */
    private void refreshAdapter()
    {
        if (recycler == null)
            return;

        if (recycler.getAdapter() == null)
        {
            // The activity fills three roles for the adapter: context, ItemClickListener and
            // ContextMenuListener.
            recycler.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1582184197_6206ffd8ad));
        }
        else
        {
            PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }

        restoreListPosition();
        // The cache states follow the new list.
        startCacheSync();

        // Example: launched with AutoPlayTrack 3 while the service is paused on this same
        // playlist: samePlaylist is true, nothing plays, and autoPlayTrack still becomes -1.
        if (playlist != null && audioService != null)
        {
            if (autoPlayTrack >= 0)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(autoPlayTrack);
                }
                autoPlayTrack = -1;
                autoPlayPending = false;
            }
            else if (autoPlayPending)
            {
                boolean samePlaylist = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !samePlaylist))
                {
                    playTrack(0);
                }
                autoPlayPending = false;
            }
        }
    }

    /**
     * Negative positions, such as RecyclerView.NO_POSITION (-1) from a row that is no longer
     * bound, are ignored.
     */
    @Override
    public final void onItemClick(int position)
    {
        if (position < 0)
            return;

        playTrack(position);

        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * Moves the playlist's current index, hands the playlist to the service and sends its play
     * action with TRACK_INDEX. The item is looked up through the adapter, so nothing is sent
     * without an adapter, a row at that position, or a service object.
     */
    private void playTrack(final int position)
    {
        if (playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        PlaylistAdapter adapter = (PlaylistAdapter) recycler.getAdapter();
        AudioItem item = (adapter != null ? (AudioItem) adapter.getItem(position) : null);

        if (item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
            audioService.setPlayOnLoad(false);
            final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
            startService(playIntent);

            // Nulling titleView makes the next setTrackTitle look up the title view again and lets
            // refreshSeekBar replace the title with the new track's text.
            titleView = null;
            // When not bound yet, the play intent itself is used to bind, and onServiceConnected
            // draws the seek bar. When bound, the seek bar is redrawn now.
            if (!serviceBound)
            {
                serviceBinding = true;
                bindService(playIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                refreshSeekBar();
            }
        }
    }

    /**
     * Holds REPEAT_MODE and PLAYLIST_MODE. This is a separate file from getPreferences, which
     * holds the list position.
     */
    private SharedPreferences getAudioPrefs()
    {
        return getSharedPreferences("com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
    }

    /**
     * Applies the mode to the service and the local playlist, updates the icon, persists the enum
     * name with a synchronous commit, and shows the toast text when it is non-empty.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }

        updateRepeatIcon(repeatMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * The local playlist is reshuffled on every switch to SHUFFLE. The service's copy is
     * reshuffled only when hasSameOrder says it is not already in the local order, so a service
     * holding this very playlist, shuffled just above, is not shuffled a second time.
     */
    private void setPlaylistMode(Playlist.ShuffleMode playlistMode, String toastText)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        Playlist copy = (audioService != null ? audioService.getPlaylist() : null);
        if (copy != null)
        {
            copy.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE)
            {
                if (playlist == null || !copy.hasSameOrder(playlist))
                    copy.shuffle();
            }
        }

        updateShuffleIcon(playlistMode);
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }

        if (toastText != null && toastText.length() > 0)
            showToast(toastText);
    }

    /**
     * readSavedRepeatMode returns OFF when nothing was saved, so the playlist and service
     * fallbacks apply only when it returns null.
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = readSavedRepeatMode();
        if (repeatMode == null)
        {
            if (playlist != null)
                repeatMode = playlist.repeatMode;
            else if (audioService != null)
                repeatMode = audioService.getRepeatMode();
            else
                repeatMode = Playlist.RepeatMode.OFF;
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode getShuffleMode()
    {
        Playlist.ShuffleMode playlistMode = readSavedShuffleMode();
        if (playlistMode == null)
        {
            if (playlist != null)
                playlistMode = playlist.shuffleMode;
            else if (audioService != null)
                playlistMode = audioService.getShuffleMode();
            else
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
        }
        return playlistMode;
    }

    private Playlist.RepeatMode readSavedRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            // valueOf throws IllegalArgumentException for a string that is not a constant name.
            // The only writer, setRepeatMode, stores repeatMode.name().
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    private Playlist.ShuffleMode readSavedShuffleMode()
    {
        Playlist.ShuffleMode playlistMode = null;
        SharedPreferences prefs = getAudioPrefs();
        if (prefs != null)
        {
            // Same rule as the repeat mode: the stored value must be a ShuffleMode name, as
            // setPlaylistMode writes it.
            playlistMode = Playlist.ShuffleMode.valueOf(prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return playlistMode;
    }

    /**
     * Reads the row saved by saveListPosition from this activity's own preferences. A missing key
     * gives 0, the top of the list.
     */
    private void restoreListPosition()
    {
        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if (prefs != null)
        {
            final int listIndex = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(listIndex);
        }
    }

    /**
     * Stores the first fully visible row, plus the playlist's playback state and current index
     * when a playlist exists.
     */
    private void saveListPosition()
    {
        if (layoutManager != null)
        {
            int listIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            // NO_POSITION comes back when no row is fully visible, for example with an empty list.
            // Row 0 is saved instead.
            if (listIndex == RecyclerView.NO_POSITION)
                listIndex = 0;

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", listIndex);
                    if (playlist != null)
                    {
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * The share item is forced to always show as an action, or removed when shareActionEnabled is
     * false. The refresh item is kept only when needRefreshAction is set, and a spinner requested
     * earlier through startProgress starts now that the item exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        final MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareActionEnabled)
        {
            final MenuItem actionItem = menu.findItem(R.id.share);
            if (actionItem != null)
            {
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (actionItem != null)
            {
                actionItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                actionItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        if (needRefreshAction)
        {
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgress)
                startRefreshAnimation();
        }
        else
        {
            // Clearing refreshMenuItem makes start and stop of the refresh animation do nothing
            // for this menu.
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Checks the radio items that match the current modes each time the menu opens. Any repeat
     * mode outside the three named ones checks "off".
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        final MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null)
        {
            final SubMenu subMenu = shuffleItem.getSubMenu();
            if (subMenu != null)
            {
                int checkId = (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = subMenu.findItem(checkId);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        final MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null)
        {
            final SubMenu subMenu = repeatItem.getSubMenu();
            if (subMenu != null)
            {
                int checkId;
                switch (getRepeatMode())
                {
                    default:
                    case OFF:
                        checkId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        checkId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        checkId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = subMenu.findItem(checkId);
                if (item != null)
                {
                    item.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shuffle items return false so the superclass also sees them. Repeat items return true only
     * when a playlist exists, and otherwise go to the superclass as well.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result;

        switch (item.getItemId())
        {
            case R.id.shuffle_mode_off:
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                result = false;
                break;

            case R.id.shuffle_mode_on:
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, null);
                result = false;
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                else
                {
                    result = false;
                }
                break;

            // This action always shows the "no current track" toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;

            case R.id.stop:
                if (audioService != null)
                {
                    final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                result = true;
                break;

            case R.id.refresh:
                saveListPosition();
                startPlaylistExpand();

                analyticsEventName();
                getActivityTitleForAnalytics();

                result = true;
                break;

            // Message order: the service's now-playing text (unless it equals no_track) plus the
            // uri of a remote item, otherwise describeItem of the local current track, otherwise
            // the station name. Example: info "Song A" on a remote item gives listening_to("Song
            // A") followed by a space and the uri.
            case R.id.share:
                {
                    String message = "";
                    if (audioService != null && audioService.hasTrack())
                    {
                        String info = audioService.getNowPlayingText();
                        if (info != null && info.length() > 0 && !info.equals(getString(R.string.no_track)))
                        {
                            message = getString(R.string.listening_to, info);
                        }
                        AudioItem item1 = audioService.getCurrentItem();
                        if (item1 != null && item1.isRemote())
                        {
                            if (message.length() > 0)
                                message += " ";
                            message += item1.uri;
                        }
                    }
                    else
                    {
                        if (playlist != null && playlist.getCurrentIndex() != -1)
                        {
                            message = describeItem(playlist.getCurrentItem());
                        }
                    }
                    if (message.length() == 0)
                    {
                        message = getString(R.string.listening_to, AudioUtils.getStationName(this, themeIndex));
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, message);
                    startActivity(intent);
                    result = true;
                }
                break;

            default:
                result = false;
                break;
        }

        // An item with result false is passed to the superclass.
        return result || super.onOptionsItemSelected(item);
    }

    /**
     * Used as the gate by the service receiver, the seek bar and the prev/next buttons: true only
     * when the service's playlist matches the one shown here.
     */
    private boolean isPlayingThisPlaylist()
    {
        return (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()));
    }

    /**
     * Each entry uses the action constant as group id and the track position as item id.
     * onContextItemSelected reads both back. A position outside the playlist gets no entries.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu menu, int position)
    {
        if (playlist != null && playlist.isValidIndex(position))
        {
            final AudioItem item = playlist.getItem(position);
            if (item != null)
            {
                menu.setHeaderTitle(item.title);
                menu.add(TRACK_INFO, position, Menu.NONE, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // Ringtone is offered only on devices that hasTelephony reports as phones.
            if (ringtoneMenuEnabled && hasTelephony())
            {
                menu.add(RINGTONE, position, Menu.NONE, R.string.audio_context_menu_ringtone);
            }
            if (notificationMenuEnabled)
            {
                menu.add(NOTIFICATION, position, Menu.NONE, R.string.audio_context_menu_notification_sound);
            }
            if (alarmMenuEnabled)
            {
                menu.add(ALARM, position, Menu.NONE, R.string.audio_context_menu_alarm_sound);
            }
            if (shareMenuEnabled)
            {
                menu.add(SHARE, position, Menu.NONE, R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (item != null && item.isDownloadable() && !item.type.isLiveStream())
            {
                menu.add(DOWNLOAD, position, Menu.NONE, R.string.audio_context_menu_download_and_play);
                menu.add(ENQUEUE, position, Menu.NONE, R.string.audio_context_menu_download);
                menu.add(CANCEL, position, Menu.NONE, R.string.audio_context_menu_cancel_download);
                menu.add(PLAY_NOW, position, Menu.NONE, R.string.audio_context_menu_play_downloaded);
                menu.add(PLAY_NEXT, position, Menu.NONE, R.string.audio_context_menu_play_cached);
                menu.add(PAUSE_TRACK, position, Menu.NONE, R.string.audio_context_menu_pause);
                menu.add(STOP_TRACK, position, Menu.NONE, R.string.audio_context_menu_stop);
                menu.add(REWIND, position, Menu.NONE, R.string.audio_context_menu_stop_and_reset);
                menu.add(DELETE, position, Menu.NONE, R.string.audio_context_menu_delete_cached);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem aItem)
    {
        // The item id is the track position set in onCreateItemContextMenu. -1 belongs to no
        // track and goes to the superclass.
        final int position = aItem.getItemId();
        if (position == -1)
            return super.onContextItemSelected(aItem);

        // Ringtone, notification and alarm go through the write-settings step first and the
        // storage permission second. setRingtone runs only after both.
        switch (aItem.getGroupId())
        {
            case RINGTONE:
                if (ringtoneMenuEnabled)
                {
                    if (canWriteSettings())
                        requestStoragePermission(RINGTONE, position);
                    else
                        requestWriteSettings(RINGTONE, position);
                }
                break;

            case NOTIFICATION:
                if (notificationMenuEnabled)
                {
                    if (canWriteSettings())
                        requestStoragePermission(NOTIFICATION, position);
                    else
                        requestWriteSettings(NOTIFICATION, position);
                }
                break;

            case ALARM:
                if (alarmMenuEnabled)
                {
                    if (canWriteSettings())
                        requestStoragePermission(ALARM, position);
                    else
                        requestWriteSettings(ALARM, position);
                }
                break;

            case SHARE:
                if (shareMenuEnabled)
                {
                    Intent intent = null;
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(position);
                        if (item != null)
                        {
                            String message = describeItem(item);
                            if (message.length() == 0)
                            {
                                message = getString(R.string.listening_to, AudioUtils.getStationName(this, themeIndex));
                            }
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, message);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                    {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                    if (intent != null)
                        startActivity(intent);
                }
                break;

            case TRACK_INFO:
                if (playlist != null)
                {
                    final AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        pendingItem = item;
                        showDialog(RETRIEVING_TRACK_INFO_DIALOG);
                    }
                }
                break;

            // Builds a PendingIntent that plays this track once the download completes. It carries
            // the playlist id, the manager prefix, the title and a second PendingIntent that
            // reloads the saved playlist. The download is queued through the bound cache service,
            // or through a DOWNLOAD intent when the service is not bound.
            case DOWNLOAD:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        if (item.isDownloadable())
                        {
                            if (!item.type.isLiveStream())
                            {
                                // PendingIntents compare equal when the request code and the
                                // intent match apart from extras. A fresh id per download keeps
                                // each one's extras from being replaced by an earlier one's.
                                final int requestCode = IdGenerator.nextId();

                                // PendingIntent to play file
                                final String fromUri = item.uri;
                                final String title = item.title;
                                final Intent playIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
                                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                                if (playlist != null)
                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", playlist.id);
                                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184197_6206ffd8ad_PlaylistManager.getActionPrefix());
                                if (title != null && !title.isEmpty())
                                    playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", title);

                                // PendingIntent to reload playlist
                                final Intent loadIntent = Audioplayer_1582184197_6206ffd8ad_PlaylistManager.createLoadIntent(this,
                                        "Audioplayer_1582184197_6206ffd8ad_playlist.json");
                                final PendingIntent reloadPlaylistIntent = PendingIntent.getService(this, IdGenerator.nextId(), loadIntent, 0);
                                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", reloadPlaylistIntent);

                                // With flags 0, an existing matching PendingIntent would be
                                // reused. The unique requestCode prevents that.
                                final PendingIntent retPendingIntent = PendingIntent.getService(this, requestCode, playIntent, 0);
                                if (retPendingIntent != null)
                                {
                                    if (audioCacheService != null)
                                    {
                                        audioCacheService.enqueueDownload(fromUri, false, true, retPendingIntent);
                                    }
                                    else
                                    {
                                        final Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null,
                                                getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", fromUri);
                                        downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                        downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", retPendingIntent);
                                        startService(downloadIntent);
                                    }

                                    analyticsEventName();
                                    getActivityTitleForAnalytics();
                                }
                                else
                                {
                                    // A null PendingIntent means the download was never queued,
                                    // which the user sees as this error.
                                    Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                break;

            // Queues the download without autoplay. The fallback intent sets AUTOPLAY to false and
            // passes no PendingIntent.
            case ENQUEUE:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        if (item.isDownloadable())
                        {
                            if (!item.type.isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.download(item.uri);
                                }
                                else
                                {
                                    final Intent downloadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null,
                                            getApplicationContext(), AudioCacheService.class);
                                    downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", item.uri);
                                    downloadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                                    startService(downloadIntent);
                                }
                            }
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service. There is no intent fallback, so the action
            // does nothing while the service is unbound.
            case CANCEL:
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        audioCacheService.cancelDownload(item.uri);
                    }
                }
                break;

            // Deletes the cached file for the track, through the bound service or through a DELETE
            // intent when unbound.
            case DELETE:
                if (playlist != null)
                {
                    AudioItem item = playlist.getItem(position);
                    if (item != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(item.uri);
                        }
                        else
                        {
                            final Intent deleteIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null,
                                    getApplicationContext(), AudioCacheService.class);
                            deleteIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", item.uri);
                            startService(deleteIntent);
                        }
                    }
                }
                break;

            case PLAY_NOW:
                playTrack(position);

                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case PLAY_NEXT:
                {
                    playTrack(position);

                    analyticsEventName();
                    getActivityTitleForAnalytics();
                }
                break;

            // Pauses only when the service is playing this playlist and this row is its current
            // track. Otherwise nothing happens, and the method still returns true.
            case PAUSE_TRACK:
                {
                    boolean selected = false;
                    if (audioService != null && playlist != null)
                    {
                        boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                        if (playingThisPlaylist)
                        {
                            if (playlist.isCurrentIndex(position))
                                selected = true;
                        }
                    }
                    if (selected)
                    {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);

                        final Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(pauseIntent);
                    }
                }
                break;

            case STOP_TRACK:
                {
                    boolean selected = false;
                    if (audioService != null && playlist != null)
                    {
                        boolean playingThisPlaylist = playlist.matches(audioService.getPlaylist());
                        if (playingThisPlaylist)
                        {
                            if (playlist.isCurrentIndex(position))
                                selected = true;
                        }
                    }
                    if (selected)
                    {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);

                        final Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(stopIntent);
                    }
                }
                break;

            // On the current track of this playlist the service seeks to 0 and the cached size is
            // reset. On any other track only the cached size is reset, which needs the cache
            // service. The list is redrawn only when something changed.
            case REWIND:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                    {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                        {
                            audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        }
                        changed = true;
                    }
                    else if (audioCacheService != null)
                    {
                        audioCacheService.setItemSize(playlist.getItemUri(position), 0);
                        changed = true;
                    }
                    if (changed)
                    {
                        RecyclerView.Adapter adapter = recycler.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(aItem);
        }

        // Every handled group returns true, even when its checks let nothing happen.
        return true;
    }

    /**
     * The action group and track position waiting for a permission, or -1 for none. Every path
     * resets the two together.
     */
    private int pendingPermissionRequest = -1;
    private int pendingPermissionValue = -1;

    /**
     * Records the pending action. Without WRITE_EXTERNAL_STORAGE it shows a rationale dialog or
     * requests the permission directly, and onRequestPermissionsResult continues from there. With
     * the permission already granted, setRingtone runs at once.
     */
    private void requestStoragePermission(int aRequest, int aValue)
    {
        pendingPermissionRequest = aRequest;
        pendingPermissionValue = aValue;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                showPermissionDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton)
                            {
                                switch (whichButton)
                                {
                                    case Dialog.BUTTON_POSITIVE:
                                        // The action constant is the request code, so
                                        // onRequestPermissionsResult can switch on RINGTONE,
                                        // NOTIFICATION or ALARM.
                                        ActivityCompat.requestPermissions(Audioplayer_1582184197_6206ffd8ad.this,
                                                new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionRequest);
                                        break;

                                    case Dialog.BUTTON_NEGATIVE:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionValue = -1;
                                        break;

                                    default:
                                        pendingPermissionRequest = -1;
                                        pendingPermissionValue = -1;
                                        break;
                                }
                            }
                        }, new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                pendingPermissionRequest = -1;
                                pendingPermissionValue = -1;
                            }
                        });
            }
            else
            {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, aRequest);
            }
            return;
        }

        // Permission has already been granted
        switch (aRequest)
        {
            case RINGTONE:
                setRingtone(aValue, TYPE_RINGTONE);
                break;
            case NOTIFICATION:
                setRingtone(aValue, TYPE_NOTIFICATION);
                break;
            case ALARM:
                setRingtone(aValue, TYPE_ALARM);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionValue = -1;
    }

    /**
     * Positive and negative share one listener. The caller tells them apart by whichButton.
     */
    private void showPermissionDialog(String message, DialogInterface.OnClickListener onClick,
            DialogInterface.OnCancelListener onCancel)
    {
        android.content.DialogInterface.OnClickListener listener = onClick;
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener)
            .setOnCancelListener(onCancel).create().show();
    }

    /**
     * The track comes from pendingPermissionValue, stored before the request. Empty result arrays,
     * as on an interrupted request, count as denied. The pending values are cleared on every code,
     * including ones passed to the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case RINGTONE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionValue, TYPE_RINGTONE);
                }
                break;

            case NOTIFICATION:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionValue, TYPE_NOTIFICATION);
                }
                break;

            case ALARM:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    setRingtone(pendingPermissionValue, TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
        pendingPermissionRequest = -1;
        pendingPermissionValue = -1;
    }

    /**
     * The pending values are set before the dialog. The positive button opens the system
     * write-settings screen for this package, and onActivityResult carries on from there with the
     * values still set. Negative or cancel clears them.
     */
    private void requestWriteSettings(int request, final int value)
    {
        final DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                switch (whichButton)
                {
                    case Dialog.BUTTON_POSITIVE:
                        final Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        startActivityForResult(intent, REQUEST_WRITE_SETTINGS);
                        break;

                    case Dialog.BUTTON_NEGATIVE:
                        pendingPermissionRequest = -1;
                        pendingPermissionValue = -1;
                        break;

                    default:
                        pendingPermissionRequest = -1;
                        pendingPermissionValue = -1;
                        break;
                }
            }
        };
        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pendingPermissionRequest = -1;
                pendingPermissionValue = -1;
            }
        };

        pendingPermissionRequest = request;
        pendingPermissionValue = value;
        showPermissionDialog(getString(R.string.write_settings_permission_request), clickListener, cancelListener);
    }

    /**
     * Below API 23 the write-settings permission is granted at install, so true is returned.
     * Settings.System.canWrite exists only from API 23.
     */
    private boolean canWriteSettings()
    {
        boolean canWrite = true;
        if (Build.VERSION.SDK_INT >= 23)
        {
            canWrite = Settings.System.canWrite(this);
        }
        return canWrite;
    }

    /**
     * Clears the fetch state, then posts the dialog work to the main-thread handler, so it is fine
     * for the fetch callback to arrive on another thread. The title gets the stream's song title
     * after two line separators. The stream status block lists online state, listeners, peak, max
     * and bitrate, one per line. Artist, album and year are always emptied.
     */
    private void showTrackInfo(final AudioItem item, final TrackMetadata result)
    {
        currentTask = null;
        pendingItem = null;

        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    Audioplayer_1582184197_6206ffd8ad.this.removeDialog(Audioplayer_1582184197_6206ffd8ad.
                            RETRIEVING_TRACK_INFO_DIALOG);

                    if (result == null || result == TrackMetadata.empty())
                    {
                        trackInfoTitle = item.title;
                        trackInfoShoutcast = "";
                    }
                    else
                    {
                        String endline = System.getProperty("line.separator");
                        if (result.getSongTitle().length() > 0)
                        {
                            trackInfoTitle = item.title + endline + endline + result.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = item.title;
                        }

                        // A streamStatus of 0 picks the offline text. Any other value picks
                        // online.
                        StringBuilder scInfo = new StringBuilder(getString(result.streamStatus == 0 ?
                                R.string.metadata_status_offline : R.string.metadata_status_online));
                        scInfo.append(endline).append(getString(R.string.metadata_current_listeners,
                                result.currentListeners, result.uniqueListeners)).append(endline).append(getString(
                                        R.string.metadata_peak_listeners, result.peakListeners));
                        scInfo.append(endline).append(getString(R.string.metadata_max_listeners, result.maxListeners));
                        scInfo.append(endline).append(getString(R.string.metadata_bitrate, result.bitrate));
                        trackInfoShoutcast = scInfo.toString();
                    }

                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    trackInfoDescription = item.description;
                    trackInfoScrollY = 0;
                    Audioplayer_1582184197_6206ffd8ad.this.showingTrackInfo = true;
                    showDialog(Audioplayer_1582184197_6206ffd8ad.TRACK_INFO_DIALOG);
                    // A live stream that returned no metadata is remembered, so the next request
                    // for the same uri shows empty info without fetching.
                    if (item.type.isLiveStream() && (result == null || result == TrackMetadata.empty())
                            && hasNewStatusText(item.uri))
                    {
                        lastBadHtml = item.uri;
                    }
                }
            });
        }
    }

    private View trackInfoView;
    /**
     * True for a non-null uri that differs from the last failed live stream. Example: with
     * lastBadHtml "x", uri "x" gives false, and onPrepareDialog skips the fetch.
     */
    private boolean hasNewStatusText(String html)
    {
        return html != null && !html.equals(lastBadHtml);
    }

    /**
     * Managed dialogs. TRACK_INFO_DIALOG inflates a fresh view and keeps it in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Its OK and cancel both clear showingTrackInfo.
     * Cancelling the progress dialog cancels the running fetch.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case TRACK_INFO_DIALOG:
                trackInfoView = LayoutInflater.from(this)
                .inflate(R.layout.audio_track_info, null);

                dialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.audio_context_menu_track_info).setView(trackInfoView)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            Audioplayer_1582184197_6206ffd8ad.this.showingTrackInfo = false;
                        }
                    })
                .setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        public void onCancel(DialogInterface dialog)
                        {
                            Audioplayer_1582184197_6206ffd8ad.this.showingTrackInfo = false;
                        }
                    })
                    .create();
                break;

            case RETRIEVING_TRACK_INFO_DIALOG:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        if (currentTask != null)
                        {
                            currentTask.cancel(true);
                            currentTask = null;
                            pendingItem = null;
                            removeDialog(RETRIEVING_TRACK_INFO_DIALOG);
                        }
                    }
                });
                break;

            default:
                dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /**
     * Runs each time a managed dialog is shown. For the info dialog it fills five sections, and
     * each section's heading, line and text are hidden when its value is null or empty. For the
     * progress dialog it starts the fetch, so showDialog(RETRIEVING_TRACK_INFO_DIALOG) is what
     * begins it.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if (id == TRACK_INFO_DIALOG)
        {
            if (showingTrackInfo && trackInfoView != null)
            {
                TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleText != null)
                {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                    {
                        titleText.setText(trackInfoTitle);
                    }
                    else
                    {
                        titleText.setText(getString(R.string.track_has_no_title));
                    }
                }

                final View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                final View artistLine = trackInfoView.findViewById(R.id.artist_line);
                TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.VISIBLE);
                    if (artistLine != null) artistLine.setVisibility(View.VISIBLE);
                    if (artistText != null)
                    {
                        artistText.setText(trackInfoArtist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (artistHeading != null) artistHeading.setVisibility(View.GONE);
                    if (artistLine != null) artistLine.setVisibility(View.GONE);
                    if (artistText != null) artistText.setVisibility(View.GONE);
                }

                final View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                final View albumLine = trackInfoView.findViewById(R.id.album_line);
                TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.VISIBLE);
                    if (albumLine != null) albumLine.setVisibility(View.VISIBLE);
                    if (albumText != null)
                    {
                        albumText.setText(trackInfoAlbum);
                        albumText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (albumHeading != null) albumHeading.setVisibility(View.GONE);
                    if (albumLine != null) albumLine.setVisibility(View.GONE);
                    if (albumText != null) albumText.setVisibility(View.GONE);
                }

                final View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                final View yearLine = trackInfoView.findViewById(R.id.year_line);
                TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0)
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.VISIBLE);
                    if (yearLine != null) yearLine.setVisibility(View.VISIBLE);
                    if (yearText != null)
                    {
                        yearText.setText(trackInfoYear);
                        yearText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (yearHeading != null) yearHeading.setVisibility(View.GONE);
                    if (yearLine != null) yearLine.setVisibility(View.GONE);
                    if (yearText != null) yearText.setVisibility(View.GONE);
                }

                final View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                final View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.VISIBLE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.VISIBLE);
                    if (shoutcastText != null)
                    {
                        shoutcastText.setText(trackInfoShoutcast);
                        shoutcastText.setVisibility(View.VISIBLE);
                    }
                }
                else
                {
                    if (shoutcastHeading != null) shoutcastHeading.setVisibility(View.GONE);
                    if (shoutcastLine != null) shoutcastLine.setVisibility(View.GONE);
                    if (shoutcastText != null) shoutcastText.setVisibility(View.GONE);
                }

                final View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                final View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.VISIBLE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.VISIBLE);
                    if (descriptionText != null)
                    {
                        descriptionText.setText(trackInfoDescription);
                        descriptionText.setVisibility(View.VISIBLE);

                        // Posted so the scroll runs after layout, when the restored offset can be
                        // reached.
                        final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null)
                        {
                            scrollView.post(new Runnable()
                            {
                                public void run()
                                {
                                    scrollView.scrollTo(0, trackInfoScrollY);
                                }
                            });
                        }
                    }
                }
                else
                {
                    if (descriptionHeading != null) descriptionHeading.setVisibility(View.GONE);
                    if (descriptionLine != null) descriptionLine.setVisibility(View.GONE);
                    if (descriptionText != null) descriptionText.setVisibility(View.GONE);
                }
            }
        }
        else if (id == RETRIEVING_TRACK_INFO_DIALOG)
        {
            // Dismiss the dialog if there is no pending item
            final AudioItem item = pendingItem;
            // Live streams use MetadataFetchTask unless their last fetch already failed. Assets
            // are read from the APK. Everything else goes to RemoteInfoTask. Each path finishes in
            // showTrackInfo.
            if (item != null)
            {
                if (item.type.isLiveStream())
                {
                    if (hasNewStatusText(item.uri))
                    {
                        pendingItem = item;
                        final MetadataFetchTask.Listener callback = new MetadataFetchTask.Listener()
                        {
                            public void onMetadataFetched(TrackMetadata result)
                            {
                                showTrackInfo(item, result);
                            }
                        };
                        MetadataFetchTask loader = new MetadataFetchTask(callback);
                        currentTask = loader;
                        loader.execute(new String[] {item.uri});
                    }
                    else
                    {
                        showTrackInfo(item, TrackMetadata.empty());
                    }
                }
                else
                {
                    pendingItem = item;

                    final MetadataFetchTask.Listener callback = new MetadataFetchTask.Listener()
                        {
                            public void onMetadataFetched(TrackMetadata result)
                            {
                                showTrackInfo(item, result);
                            }
                        };

                    // Example: folder ".../playlist_5" and uri "a.mp3" open
                    // ".../playlist_5/a.mp3". AssetManager.openFd throws IOException for assets
                    // stored compressed, and that path shows the empty info.
                    if (item.isAsset())
                    {
                        AssetFetchTask loader = new AssetFetchTask(callback);
                        currentTask = loader;
                        try
                        {
                            String filePath = item.uri;
                            String folder = (playlist != null ? playlist.folder : null);
                            if (folder != null && !"".equals(folder))
                                filePath = folder + "/" + filePath;
                            loader.execute(new AssetFileDescriptor[] {getAssets().openFd(filePath)});
                        }
                        catch (IOException ioe)
                        {
                            ioe.printStackTrace();
                            currentTask = null;
                            pendingItem = null;
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        showTrackInfo(item, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                        // Returns so an asset item never also starts RemoteInfoTask.
                        return;
                    }

                    RemoteInfoTask task = new RemoteInfoTask(callback);
                    currentTask = task;
                    task.execute(new String[] {item.uri});
                }
            }
            else
            {
                // With no pending item, such as after a cancel, the progress dialog is removed in
                // a posted runnable, after this prepare call returns.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Audioplayer_1582184197_6206ffd8ad.this.removeDialog(RETRIEVING_TRACK_INFO_DIALOG);
                        }
                    });
                }
            }
        }
    }

    /**
     * Dialog ids and context-menu group ids live in separate id spaces, so TRACK_INFO_DIALOG may
     * share the value 2 with NOTIFICATION. RINGTONE, NOTIFICATION and ALARM double as permission
     * request codes.
     */
    protected static final int REQUEST_WRITE_SETTINGS = 50;
    final static int TRACK_INFO_DIALOG = 2;
    final static int RETRIEVING_TRACK_INFO_DIALOG = 3;
    final static int RINGTONE = 1;
    final static int NOTIFICATION = 2;
    final static int ALARM = 3;
    final static int SHARE = 4;
    final static int TRACK_INFO = 6;
    final static int DOWNLOAD = 11;
    final static int ENQUEUE = 12;
    final static int CANCEL = 13;
    final static int PLAY_NOW = 14;
    final static int PLAY_NEXT = 15;
    final static int PAUSE_TRACK = 16;
    final static int STOP_TRACK = 17;
    final static int REWIND = 18;
    final static int DELETE = 19;

    // Sound types passed to SetRingtoneService
    private static final int TYPE_RINGTONE = 1;
    private static final int TYPE_NOTIFICATION = 2;
    private static final int TYPE_ALARM = 4;

    /**
     * Returning from the write-settings screen: if writing is now allowed and an action is
     * pending, the storage step follows. Otherwise the pending action is dropped. The result
     * always reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == REQUEST_WRITE_SETTINGS)
        {
            if (canWriteSettings())
            {
                if (pendingPermissionRequest != -1 && pendingPermissionValue != -1)
                {
                    requestStoragePermission(pendingPermissionRequest, pendingPermissionValue);
                }
            }
            else
            {
                pendingPermissionRequest = -1;
                pendingPermissionValue = -1;
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A missing TelephonyManager counts as a phone. Only PHONE_TYPE_NONE, as on a device without a
     * phone radio, returns false.
     */
    private boolean hasTelephony()
    {
        TelephonyManager tm =
                (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return (tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
    }

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    /**
     * Checks run in order: storage mounted, playlist present, valid index, not a live stream, and
     * phone capability for the ringtone type. Only then does SetRingtoneService get the item, the
     * folder and the type. Each failure shows its own toast.
     */
    private void setRingtone(int aTrack, final int aType)
    {
        if (isExternalStorageMounted())
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(aTrack))
                    item = playlist.getItem(aTrack);

                if (item != null)
                {
                    if (item.type.isLiveStream())
                    {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, describeRingtoneType(aType)), Toast.LENGTH_LONG).show();
                    }
                    else if (!hasTelephony() && aType == TYPE_RINGTONE)
                    {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        final Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", aType);
                        startService(intent);
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, describeRingtoneType(aType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the three TYPE_ constants are accepted. Any other value throws
     * IllegalArgumentException.
     */
    private String describeRingtoneType(int aType)
    {
        switch (aType)
        {
            case TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case TYPE_ALARM:
                return getString(R.string.alarm_sound);
            default:
                throw new IllegalArgumentException("Invalid type: " + aType);
        }
    }

    /**
     * Only MEDIA_MOUNTED counts. A read-only mount reports a different state and returns false.
     */
    private static boolean isExternalStorageMounted()
    {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", album "Album" and artist "Artist" give "Song (Album, Artist)". A
     * shareable URL is appended after a space. Without a title only the URL is used. The result
     * is wrapped in the listening_to string, or empty when there is nothing to share.
     */
    private String describeItem(AudioItem item)
    {
        String desc = "";
        if (item != null)
        {
            String title = item.title;
            if (title != null && title.length() > 0)
            {
                String album = item.album, artist = item.artist, year = item.year;
                boolean hasAlbum = (album != null && album.length() > 0);
                boolean hasArtist = (artist != null && artist.length() > 0);
                boolean hasYear = (year != null && year.length() > 0);

                // More examples: year alone gives "Song (Year)", and album with year gives "Song
                // (Album, Year)".
                if (hasAlbum || hasArtist || hasYear)
                {
                    title = title + " (";
                    if (hasAlbum)
                    {
                        title = title + album;
                        if (hasArtist)
                            title = title + ", " + artist;
                        if (hasYear)
                            title = title + ", " + year;
                    }
                    else if (hasArtist)
                    {
                        title = title + artist;
                        if (hasYear)
                            title = title + ", " + year;
                    }
                    else if (hasYear)
                    {
                        title = title + year;
                    }
                    title = title + ")";
                }
                if (item.isRemote())
                {
                    if (title.length() > 0)
                        title += " ";
                    title += item.uri;
                }
                desc = title;
            }
            else
            {
                // Without a title the uri alone is used. With neither, the empty string is
                // returned, not wrapped in listening_to.
                String url = item.uri;
                if (url != null && url.length() > 0)
                    desc = item.uri;
            }
        }
        return desc.length() > 0 ? getString(R.string.listening_to, desc) : "";
    }

    /**
     * Play sends the service's play action for the playlist's current index, or 0 without a
     * playlist. Prev and next go through the service only while it plays this list, and otherwise
     * move the local index and redraw. Shuffle toggles, and repeat cycles OFF to ONE_TRACK to
     * ALL_TRACKS and back to OFF, each with a toast.
     */
    @Override
    public void onClick(View view)
    {
        if (view == null)
            return;

        final int id = view.getId();
        if (id == R.id.play)
        {
            if (audioService != null)
            {
                // The service is given this playlist before the play intent, so TRACK_INDEX refers
                // to these tracks.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                final Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                        playlist != null ? playlist.getCurrentIndex() : 0);
                playIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                startService(playIntent);

                analyticsEventName();
                getActivityTitleForAnalytics();
            }
        }
        else if (id == R.id.pause)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.stop)
        {
            if (audioService != null)
            {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
        }
        else if (id == R.id.prev)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.previous();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.next)
        {
            if (isPlayingThisPlaylist())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
            }
            else if (playlist != null)
            {
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else if (id == R.id.indicator_shuffle)
        {
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setPlaylistMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
            }
            else
            {
                setPlaylistMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
            }
        }
        else if (id == R.id.indicator_repeat)
        {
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
     * LOADED adopts the manager's playlist, reapplies the saved modes, syncs the service,
     * refreshes the list and saves. NOT_LOADED starts an expansion. EXPANDED does the same as
     * LOADED without saving, because the expansion saves itself, and then stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // Computed before playlist is replaced, so it compares the service's list with the
                // old one. A service without a playlist also counts.
                boolean playingThisPlaylist = (audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

                // Read before the replacement, since getRepeatMode and getShuffleMode can fall
                // back to the current playlist's own modes.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1582184197_6206ffd8ad_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIcons();

                    // Written to the JSON file through the manager, so the next start can load it
                    // instead of expanding.
                    savePlaylist();

                    if (playingThisPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }

                    refreshSeekBar();

                    if (audioService != null && isPlayingThisPlaylist() && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        startBlink();
                    }
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                startPlaylistExpand();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean playingThisPlaylist = (audioService != null
                        && (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist)));

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1582184197_6206ffd8ad_PlaylistManager.getPlaylist();
                if (newPlaylist != null)
                {
                    playlist = newPlaylist;

                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;

                    syncServicePlaylist(playlist);
                    refreshAdapter();
                    updateModeIcons();

                    if (playingThisPlaylist)
                    {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }

                stopRefreshAnimation();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.broadcast.ERROR".equals(action))
            {
                final String status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws IllegalArgumentException for a status that is not a
                    // PlaylistStatus name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                        case ERROR_SAVING:
                            break;

                        case ERROR_LOADING:
                            break;

                        case ERROR_EXPANDING:
                            // Expanding failed, so turn off the refresh animation
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Gives the service a new playlist with its current track carried over. If the service holds a
     * non-matching list, nothing changes. The index is the service's current index when it still
     * points at the service's current item, otherwise that item is searched in the new list, first
     * as an item and then by uri. Example: service at index 4, but the item sits at 2 in the new
     * list, so 2 is used.
     */
    private void syncServicePlaylist(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.checkConsistency();
                // Both callers pass the playlist field, so this compares the service's list with
                // the new one itself.
                if (!currentPlaylist.isIdentical(playlist))
                {
                    if (!currentPlaylist.matches(newPlaylist))
                        return;

                    // Find the track that is playing in the new playlist
                    int index = currentPlaylist.getCurrentIndex();
                    if (index == -1 || !AudioItem.areSame(currentPlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null)
                        {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.uri);
                        }
                        else
                        {
                            index = -1;
                        }
                    }

                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied even when the lists are identical, so the rows show
                // the service's state.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }

            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    private void updateModeIcons()
    {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }

    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }

    /**
     * Ignores every broadcast unless the service plays this playlist. STATE_CHANGED resets or
     * resumes the seek bar, the buttons and the blink, and then redraws the rows. POSITION_CHANGED
     * moves the bar, NOW_PLAYING_TEXT_CHANGED and ERROR set the title text.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();

            if (!isPlayingThisPlaylist())
            {
                return;
            }

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");

                // STATE must hold a PlaybackState name. Enum.valueOf throws for a null or unknown
                // string.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    case Preparing:
                        if (audioService != null)
                        {
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayButtons(true);
                        stopBlink();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    case Stopped:
                        resetSeekBar();
                        updatePlayButtons(false);
                        stopBlink();
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    case Playing:
                        // refreshSeekBar also posts progressUpdater while playing, which restarts
                        // the one-second updates.
                        refreshSeekBar();

                        updatePlayButtons(true);
                        stopBlink();
                        break;

                    case Paused:
                        updatePlayButtons(false);
                        startBlink();
                        break;

                    default:
                        break;
                }

                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action))
            {
                if (seekBar != null)
                {
                    int position = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String text = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                if (text == null || text.length() == 0)
                {
                    text = getString(R.string.no_track);
                }
                else if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped
                        && statusText != null && !statusText.equals(getString(R.string.no_track)))
                {
                    text = "";
                }
                setTrackTitle(text);
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action))
            {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action))
            {
                String text = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                if (text != null)
                    setTrackTitle(text);
            }
        }
    }

    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private PlaylistManagerReceiver playlistReceiver;

    private ImageButton playButton,
                        pauseButton;
    private SeekBar seekBar;
    private TextView currentTimeView,
                     totalTimeView,
                     titleView;

    /**
     * Created while the activity is constructed on the main thread, so its posts run on the main
     * thread.
     */
    private final Handler handler = new Handler();
    /**
     * Reposts itself every 1000 ms while the service is playing. It stops once playback stops or
     * seekBar is null, as after onStop. A position of -1 is passed to setProgress, which
     * ProgressBar clamps to its range, and the time shows "0:00".
     */
    private Runnable progressUpdater = new Runnable()
    {
        @Override
        public void run()
        {
            if (audioService != null)
            {
                if (seekBar == null)
                {
                    return;
                }

                int position = audioService.getPosition();
                if (position != -1)
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
                else
                {
                    seekBar.setProgress(position);
                    setCurrentTimeText("0:00");
                }
                if (audioService.isPlaying())
                    seekBar.postDelayed(progressUpdater, 1000L);
            }
        }
    };

    /**
     * Looks up the seek bar again on every call. When the service is absent or plays another list,
     * the bar is disabled and everything reads 0:00 and no_track. Otherwise max, position, total
     * time and title come from the service, the updater starts while playing, and a seek listener
     * is installed.
     */
    private void refreshSeekBar()
    {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            if (audioService == null || !isPlayingThisPlaylist())
            {
                seekBar.setEnabled(false);

                seekBar.setProgress(0);
                updatePlayButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");

                setTrackTitle(getString(R.string.no_track));
                stopBlink();
                RecyclerView.Adapter adapter = recycler.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
            else
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    seekBar.setMax(audioService.getDuration());
                    // The title is replaced only when the view is not looked up yet, there is no
                    // status, or it shows no_track, so a now-playing or error text set earlier
                    // stays.
                    if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    int position = audioService.getPosition();
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText("0:00");
                    }

                    if (audioService.isPlaying())
                        seekBar.postDelayed(progressUpdater, 1000L);
                }
                else
                {
                    seekBar.setProgress(0);
                }

                // Only user drags seek, and only while the service plays this list. The time text
                // follows the drag either way.
                SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener()
                {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                    {
                        if (fromUser)
                        {
                            if (audioService != null)
                            {
                                if (isPlayingThisPlaylist())
                                {
                                    audioService.seekTo(progress);
                                }
                                setCurrentTimeText(TimeFormatter.format(progress));
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar)
                    {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar)
                    {
                    }
                };
                seekBar.setOnSeekBarChangeListener(seekListener);

                updatePlayButtons(audioService.isPlaying());
            }
        }
    }

    /**
     * Keeps the bar's max and enabled state and only zeroes the progress and the time text.
     */
    private void resetSeekBar()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText("0:00");
    }

    /**
     * Asks the manager to read the JSON file if it is no older than maxAgeMillis. The answer
     * arrives as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the latter starts an expansion.
     */
    private void loadPlaylist(long maxAgeMillis)
    {
        final Intent loadIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.action.LOAD", null, this,
                Audioplayer_1582184197_6206ffd8ad_PlaylistManager.class);
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_6206ffd8ad_playlist.json");
        loadIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadIntent);
    }

    private void savePlaylist()
    {
        final Intent saveIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_6206ffd8ad.PlaylistManager.action.SAVE", null, this,
                Audioplayer_1582184197_6206ffd8ad_PlaylistManager.class);
        saveIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184197_6206ffd8ad_playlist.json");
        // Set through the static setter before startService, so the manager finds this playlist
        // when it handles SAVE.
        Audioplayer_1582184197_6206ffd8ad_PlaylistManager.setPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Exactly one of the two buttons is visible: pause only while playing this playlist, play in
     * every other case.
     */
    private void updatePlayButtons(boolean isPlaying)
    {
        final boolean shouldFlipButtons = (isPlaying && isPlayingThisPlaylist());

        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (shouldFlipButtons)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (shouldFlipButtons)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The last text passed to setTrackTitle. It is kept even when no title view exists and is
     * saved in the bundle as StatusText.
     */
    private String statusText;
    private void setTrackTitle(String text)
    {
        statusText = text;

        if (titleView == null)
        {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null)
        {
            titleView.setText(text);
        }
    }

    /**
     * themeColor and accentColor start at the same default until applyToolbarTheme replaces them.
     * The menu flags are all true here, so every context-menu action and the share action are
     * offered.
     */
    private int themeColor = 0xDFFFFFFF;
    int themeIndex = -1;
    private int accentColor = 0xDFFFFFFF;
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = true;
    private int toolbarColor;

    /**
     * Each tick shows the current time if blinkVisible is set and hides it otherwise, then flips
     * the flag, so the text alternates while paused.
     */
    private BlinkController blinkTimer = new BlinkController(new Runnable()
    {
        @Override
        public void run()
        {
            if (currentTimeView != null)
            {
                if (blinkVisible)
                    currentTimeView.setVisibility(View.VISIBLE);
                else
                    currentTimeView.setVisibility(View.INVISIBLE);

                blinkVisible = !blinkVisible;
            }
        }
    });
    private boolean blinkVisible = false;

    private void startBlink()
    {
        if (blinkTimer != null)
        {
            blinkTimer.start();
        }
    }

    private void stopBlink()
    {
        if (blinkTimer != null && currentTimeView != null)
        {
            blinkTimer.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    private void startRefreshAnimation()
    {
        // Replaces the refresh item's view with the progress layout and clears startProgress,
        // since the request is done.
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgress = false;
            return;
        }
        // Menu not created yet: start once the refresh item exists
        startProgress = true;
    }

    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            // Also clears startProgress, so a request made before the menu existed does not start
            // the spinner later.
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgress = false;
    }

    private Toast toast = null;

    /**
     * SHUFFLE tints the current drawable with themeColor. SEQUENTIAL and any other value reset the
     * drawable and tint it with accentColor.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode playlistMode)
    {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            switch (playlistMode)
            {
                case SHUFFLE:
                    shuffleIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    /**
     * ONE_TRACK switches to the repeat-one drawable. OFF and ALL_TRACKS use the plain repeat
     * drawable, with accentColor for off and themeColor for all.
     */
    private void updateRepeatIcon(Playlist.RepeatMode repeatMode)
    {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatIcon != null)
        {
            switch (repeatMode)
            {
                case OFF:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    repeatIcon.setColorFilter(themeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }

    private int displayRotation = -1;
    private boolean serviceBinding;
    /**
     * Track index from the launch intent, -1 when none. It is used and reset when the service
     * connects or when refreshAdapter runs with a bound service.
     */
    private int autoPlayTrack = -1;

    /**
     * One Toast is reused, so a quick second message replaces the text on screen instead of
     * queueing another toast.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            if (toast == null)
            toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null)
            {
                toast.setText(message);
                toast.show();
            }
        }
    }

    private void setTotalTimeText(String totalTimeString)
    {
        // Looked up once and kept. onStop does not null this view or the current time view.
        if (totalTimeView == null)
        totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
        totalTimeView.setText(totalTimeString);
    }

    private void setCurrentTimeText(String timeString)
    {
        if (currentTimeView == null)
        currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
        currentTimeView.setText(timeString);
    }

    /**
     * False without a cache service or for a null or empty name. Otherwise the file named by the
     * service's getFilePath must exist on disk.
     */
    private boolean cachedFileExists(String fileName)
    {
        return audioCacheService != null && fileName != null && fileName.length() > 0
                && new File(audioCacheService.getFilePath(fileName)).exists();
    }
}
