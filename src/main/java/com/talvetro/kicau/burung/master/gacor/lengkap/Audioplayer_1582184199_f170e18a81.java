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

/**
 * The activity serves as the click listener for every control button through onClick, and as both
 * the item-click and context-menu listener of PlaylistAdapter, which is why refreshPlaylistView
 * passes this three times to the adapter constructor.
 */
public class Audioplayer_1582184199_f170e18a81 extends AndromoActivity implements View.OnClickListener, PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener
{
    /**
     * The type string is the same one analyticsEventName lower-cases to build its event name.
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Audio";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Audioplayer_1582184199_f170e18a81_activity_title);
    }

    /**
     * Overridden with an empty body and no super call, so any work the base activity would do on
     * this hint is skipped for this screen.
     */
    @Override
    protected void onUserLeaveHint()
    {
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

    /**
     * Delegates to the shared static ParentChecker with the key "material"; the answer decides
     * whether the parent screen counts as reachable.
     */
    @Override
    protected boolean isParentReachable()
    {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Inflates audio_main, the layout in which onCreate later finds the control stub, the recycler
     * and the ad container.
     */
    @Override
    protected void setContentView()
    {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected void onToolbarSwatchReady(int backgroundColor, int textColor)
    {
        // A backgroundColor of -1 means no swatch colour was found, so toolbarColor and the
        // control bar background keep their current values.
        if (backgroundColor != -1)
        {
            toolbarColor = backgroundColor;
            LinearLayout linearLayout = (LinearLayout)findViewById(R.id.music_controls);
            if (linearLayout != null)
            {
                linearLayout.setBackgroundColor(toolbarColor);
            }
        }
        // The text colour is applied whatever the background result; applyToolbarColors treats -1
        // as "use the toolbar theme's text colour".
        applyToolbarColors(textColor);

    }

    /**
     * Derives two colours and paints the control bar with them: textColor for play, pause, prev,
     * next, title and time labels, and accentColor for the shuffle and repeat indicators.
     * accentColor is the theme's inactive shade of textColor, so the indicators look switched off
     * until updateShuffleIcon or updateRepeatIcon repaints an active mode in textColor. Called
     * with -1 from onCreate and with the swatch colour from onToolbarSwatchReady.
     */
    private void applyToolbarColors(int textColor)
    {
        // -1 means: take the text color from the toolbar theme
        if (textColor == -1)
        {
            int attrTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            // When the theme has no toolbar_theme attribute the id is 0 and textColor keeps
            // whatever value it already held, which on the first call is the field's initial
            // value.
            if (attrTheme != 0)
            {
                this.textColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, attrTheme));
            }
        }
        else
        {
            this.textColor = textColor;
        }

        // accentColor starts equal to textColor so it still has a defined value when the theme
        // lookup below finds nothing.
        accentColor = this.textColor;
        int attrTheme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        // The theme is looked up a second time here because the first lookup only ran on the -1
        // path; an explicit text colour still needs the themed context to compute the inactive
        // shade.
        if (attrTheme != 0)
        {
            accentColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, attrTheme), this.textColor);
        }

        // Each view is null-checked because the music_controls stub may not have inflated, in
        // which case none of these ids exist.
        ImageView playImageView = (ImageView) findViewById(R.id.play);
        if (playImageView != null)
        {
            playImageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        ImageView pauseImageView = (ImageView) findViewById(R.id.pause);
        if (pauseImageView != null)
        {
            pauseImageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        TextView textView = (TextView) findViewById(R.id.track_title);
        if (textView != null)
        {
            textView.setTextColor(this.textColor);
        }
        textView = (TextView) findViewById(R.id.time_current);
        if (textView != null)
        {
            textView.setTextColor(this.textColor);
        }
        ImageView imageView = (ImageView) findViewById(R.id.prev);
        if (imageView != null)
        {
            imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.next);
        if (imageView != null)
        {
            imageView.setColorFilter(this.textColor, PorterDuff.Mode.SRC_IN);
        }
        // Shuffle and repeat start in the accent colour here; updateModeIcons, run once the
        // service connects, repaints whichever mode is active.
        imageView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        imageView = (ImageView) findViewById(R.id.indicator_repeat);
        if (imageView != null)
        {
            imageView.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
        }
        textView = (TextView) findViewById(R.id.time_total);
        if (textView != null)
        {
            textView.setTextColor(this.textColor);
        }
    }

    /**
     * Sets up the controls, the list and the playlist source in a fixed order: views first, then
     * restored state, then the playlist, because the playlist branch reads showingTrackInfo and
     * the restored flags. Binding to the services is left to onStart, so audioService is normally
     * still null while this method runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get a LocalBroadcastManager
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        // Determine track info state from savedInstanceState
        boolean startWithTrackInfoVisible = false;

        // Set activity title
        setToolbarTitle(R.string.Audioplayer_1582184199_f170e18a81_activity_title);

        // Setup music player controls
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        // The stub is null once it has been inflated, so this block only runs the first time the
        // layout is set up.
        if (stub != null)
        {
            stub.setLayoutResource(R.layout.music_controls);
            // The inflated root keeps the id from its own layout.
            // onToolbarSwatchReady looks it up as R.id.music_controls.
            stub.setInflatedId(View.NO_ID);
            // inflate replaces the stub in the hierarchy; the findViewById calls below for play,
            // pause, prev, next and the indicators then search the inflated controls.
            View inflated = stub.inflate();
            // A null result leaves no controls, so the stub is hidden and every later lookup of a
            // control id returns null, which the null checks throughout the class tolerate.
            if (inflated == null)
            {
                stub.setVisibility(View.GONE);
            }
        }

        // Set up play and pause buttons
        if (playButton == null)
        {
            // The button is cached in a field; updatePlayPauseButtons repeats the lookup whenever
            // the field is still null.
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
        // Next/Prev buttons
        ImageButton imageButton = (ImageButton) findViewById(R.id.prev);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton)findViewById(R.id.next);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // Add shuffle / repeat button logic
        imageButton = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        imageButton = (ImageButton) findViewById(R.id.indicator_repeat);
        if (imageButton != null)
        {
            imageButton.setOnClickListener(this);
        }

        // Set up RecyclerView
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // The RecyclerView's own size does not depend on its contents, so adapter changes do not
        // trigger a relayout of the list container.
        recyclerView.setHasFixedSize(true);
        // Kept in a field because saveScrollPosition and restoreScrollPosition read and set the
        // first visible row through it.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // stationId is looked up once per instance and is used as the fallback share text when no
        // track text can be built.
        if (stationId == -1)
        {
            stationId = AudioUtils.getStationId(this);
        }

        Intent intent;
        // Restores what onSaveInstanceState wrote; every key read here must match the key written
        // there.
        if (savedInstanceState != null)
        {
            // Restore saved state
            startWithTrackInfoVisible = savedInstanceState.getBoolean("ShowingTrackInfo");
            // Restoring this flag lets onPrepareDialog refill the pinned track-info dialog when
            // the framework re-shows it after recreation.
            showingTrackInfo = startWithTrackInfoVisible;
            lastHtml = savedInstanceState.getString("LastBad7Html");
            // A non-null pendingTrack means a track-info fetch was still running when state was
            // saved; it forces startWithTrackInfoVisible, which below shortens the playlist cache
            // age to 0.
            pendingTrack = savedInstanceState.getParcelable("GettingTrackInfo");
            if (pendingTrack != null)
            {
                startWithTrackInfoVisible = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            // The scroll offset defaults to 0 because onSaveInstanceState only writes it while the
            // pinned dialog was showing.
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // If title was occupied by a status message, restore it here
            // so the view appears correctly until the UI is updated
            statusText = savedInstanceState.getString("StatusText");
            // Putting the saved text back into the title keeps the previous message visible until
            // a service broadcast or updatePlayerState replaces it.
            if (statusText != null)
            {
                setTrackTitle(statusText);
            }
            // These three flags drive the refresh menu item and the spinner; they are restored
            // here because the playlist manager may still be busy and the branch below would then
            // not recompute them.
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        intent = getIntent();

        // AutoPlayTrack is only read on a fresh start, so a rotation does not start the requested
        // track a second time.
        if (intent != null && savedInstanceState == null)
        {
            autoPlayTrack = intent.getIntExtra("AutoPlayTrack", -1);
        }
        // Cleared on every create; refreshPlaylistView and onServiceConnected only start index 0
        // when this is true.
        playFirstTrack = false;

        // When the manager is already loading or expanding, no second request is sent; its result
        // reaches PlaylistManagerReceiver, which is registered in onStart.
        if (!Audioplayer_1582184199_f170e18a81_PlaylistManager.isLoadingOrExpanding(this))
        {
            // There is no pending playlist action
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_f170e18a81_track_types, R.array.Audioplayer_1582184199_f170e18a81_track_files);
            if (playlistExpandable)
            {
                // needRefreshAction keeps the refresh item in the options menu so the user can
                // request a new expansion.
                needRefreshAction = true;
                // See if there is a saved playlist file that needs to be loaded.
                long maxAgeMillis = MAX_PLAYLIST_FILE_AGE;
                // With the track-info dialog showing or being restored, the cache load is given an
                // age limit of 0 instead of one day.
                if (showingTrackInfo || startWithTrackInfoVisible)
                {
                    maxAgeMillis = 0;
                }
                // The load is asynchronous, so playlist stays null here; the manager answers with
                // PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes the receiver start an
                // expansion.
                loadPlaylistFromCache(maxAgeMillis);
            }
            else
            {
                // Create static playlist
                Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
                // The folder is prefixed to asset paths when track info is read from an asset, and
                // is passed to SetRingtoneService with the item.
                expander.folder = "Audioplayer_1582184199_f170e18a81/playlist_13";
                Playlist.PlaylistBuilder withTracks = expander.addTracks(this, R.array.Audioplayer_1582184199_f170e18a81_track_files, R.array.Audioplayer_1582184199_f170e18a81_track_titles, R.array.Audioplayer_1582184199_f170e18a81_track_descriptions, R.array.Audioplayer_1582184199_f170e18a81_track_types);
                withTracks.loadMode = Playlist.LoadMode.AUTOMATIC;
                // The modes come from the preferences first, so a rebuilt playlist keeps the
                // user's last shuffle and repeat choice.
                withTracks.shuffleMode = getShuffleMode();
                withTracks.repeatMode = getRepeatMode();
                // The class name serves as the playlist id; the CacheFile action sends it as
                // PLAYLIST_ID in its play intent.
                withTracks.id = getClass().getName();
                playlist = withTracks.build();
                // Update the list with playlist data
                refreshPlaylistView();
            }
        }
        else
        {
            // Only a fresh start recomputes the flags while the manager is busy; a recreated
            // instance already took them from the bundle.
            if (savedInstanceState == null)
            {
                needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184199_f170e18a81_track_types, R.array.Audioplayer_1582184199_f170e18a81_track_files);
            }
            // The menu does not exist yet, so startRefreshAnimation only records
            // startProgressWhenReady and onCreateOptionsMenu starts the spinner later.
            if (Audioplayer_1582184199_f170e18a81_PlaylistManager.isExpanding(this))
            {
                // Start refreshing
                startRefreshAnimation();
            }
        }

        // Set up volume control so it adjusts the music volume
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The content ad is loaded into its container right away; onDelayedAdLoad repeats the same
        // call when the base activity signals a delayed load.
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, linearLayout);

        // The current display rotation is recorded in lastRotation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
        {
            lastRotation = display.getRotation();
        }

        // Runs with -1 so the control bar takes the toolbar theme's text colour until a swatch
        // colour arrives through onToolbarSwatchReady.
        applyToolbarColors(-1);
    }

    /**
     * Lower-cases "Audio" and appends a suffix, giving "audio_event".
     */
    private static String analyticsEventName()
    {
        return "Audio".toLowerCase() + "_event";
    }


    /**
     * Re-establishes everything onStop tore down: the audio and cache service bindings and the
     * three local receivers. Each step checks its own flag or null field, so a step that is
     * already in place is not repeated.
     */
    @Override
    public void onStart()
    {
        super.onStart();

        // Get the current player type preference
        playerType = PodcastPreferences.getPlayerType(this);

        // Connect this Activity to the AudioService
        if (!serviceBound && !bindPending)
        {
            // bindPending is set before bindService so a second onStart, or playTrackAt, does not
            // bind again while this connection is still being made.
            bindPending = true;
            Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected later
            // stores the service in audioService and refreshes the controls.
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (!cacheBound)
        {
            // The return value records whether the bind was accepted, and onStop calls
            // unbindService only when it was.
            cacheBound = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Start listening for AudioService updates
        if (audioServiceReceiver == null)
        {
            // These five actions are the ones AudioServiceReceiver handles; CATEGORY_DEFAULT is
            // added to the filter as a category.
            IntentFilter intentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null)
            {
                localBroadcastManager.registerReceiver(audioServiceReceiver, intentFilter);
            }
        }

        // Start listening for SetRingtoneService updates
        if (setRingtoneReceiver == null)
        {
            // Both SetRingtoneService actions are registered for SetRingtoneReceiver.
            IntentFilter intentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null)
            {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, intentFilter);
            }
        }

        // Start listening for PlaylistManager updates
        if (playlistManagerReceiver == null)
        {
            // Load, not-loaded, saved, expanded and error are the five outcomes
            // PlaylistManagerReceiver handles for requests this screen sends.
            IntentFilter intentFilter = new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_LOADED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_SAVED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            intentFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null)
            {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, intentFilter);
            }
        }

        // On a first start audioService is still null, so this shows the stopped "no track" state;
        // onServiceConnected calls it again once the service is there.
        updatePlayerState();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        // Only an expandable playlist needs to catch up after the activity was stopped, since a
        // static playlist is already complete in memory.
        if (playlistExpandable)
        {
            // Refresh ad content now that we're resuming
            AdLoader.refresh();
            // The manager's stored status selects the follow-up: EXPANDED sends a new expand
            // request, SAVED reloads the cached file with the one-day limit, and any other status
            // leaves things as they are.
            PlaylistStatus playlistStatus = Audioplayer_1582184199_f170e18a81_PlaylistManager.readStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (playlistStatus == PlaylistStatus.SAVED)
            {
                loadPlaylistFromCache(MAX_PLAYLIST_FILE_AGE);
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
        // Go with the default behavior
        super.onBackPressed();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Save the scroll position
        saveScrollPosition();
        // configChanging is set to true by onRetainCustomNonConfigurationInstance and reset here.
        configChanging = false;
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        // Load ad content now
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, linearLayout);
    }

    /**
     * Reverses onStart: saves the expandable playlist, stops the background sync, unbinds both
     * services and unregisters the receivers. The services' fields themselves are not cleared
     * here; onDestroy drops audioService.
     */
    @Override
    public void onStop()
    {
        super.onStop();

        // Disconnect from services and broadcast receivers so
        // things get cleaned up properly
        if (playlistExpandable &&
                !Audioplayer_1582184199_f170e18a81_PlaylistManager.isSavingOrExpanding(this))
        {
            // The playlist is saved only when the manager is neither saving nor expanding, so two
            // writes of the same file are never requested at once.
            savePlaylist();
        }

        // cancel(true) lets PlaylistCacheTask end its loop at the next isCancelled check, and a
        // cancelled task does not reach onPostExecute.
        if (playlistCacheTask != null)
        {
            playlistCacheTask.cancel(true);
            playlistCacheTask = null;
        }

        // Unbinds when bound or when a bind is still pending. bindPending is reset here together
        // with serviceBound.
        if (serviceBound || bindPending)
        {
            // unbindService must match the earlier bindService even if onServiceConnected never
            // ran.
            unbindService(playerConnection);
            serviceBound = false;
            bindPending = false;
        }
        // cacheBound is false both when the bind was refused and after onServiceDisconnected, and
        // in either case no unbind is attempted.
        if (cacheBound)
        {
            unbindService(cacheConnection);
            cacheBound = false;
        }

        if (audioServiceReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (setRingtoneReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
            localBroadcastManager.unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // Clearing the cached views makes the next updatePlayerState look them up again, and a
        // null trackTitleView also makes it rewrite the title from the service.
        trackTitleView = null;
        seekBar = null;
        // Removes the spinner from the refresh item and clears startProgressWhenReady.
        stopRefreshAnimation();
    }

    @Override
    public void onDestroy()
    {
        // Cancels any running track-info fetch, then drops the pending item and the service
        // reference as the activity goes away.
        if (trackInfoTask != null)
        {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        pendingTrack = null;
        audioService = null;
        super.onDestroy();
    }

    /**
     * Marks that the instance is being kept across a configuration change; onPause resets the
     * flag.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        configChanging = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    /**
     * Writes the state that onCreate reads back. The key names must stay in step with the reads
     * there.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // Save state
        if (pendingTrack != null)
        {
            // Written only when non-null; on restore getParcelable then returns null, which
            // onCreate reads as "no fetch in progress".
            outState.putParcelable("GettingTrackInfo", pendingTrack);
        }

        outState.putString("LastBad7Html", lastHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // Save scroll position for track info text
        if (showingTrackInfo && trackInfoView != null)
        {
            // The scroll offset is taken from the live ScrollView inside the pinned dialog; when
            // the dialog is not showing the key is left out and onCreate falls back to 0.
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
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

        outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        // statusText lets onCreate put the last title text back before the service reconnects and
        // updates it.
        outState.putString("StatusText", statusText);
    }

    /**
     * Only calls super; this screen reads its saved state in onCreate instead.
     */
    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }


    /**
     * Asks the playlist manager service to build the playlist from the four resource arrays. An
     * empty builder carrying the folder, modes and id is handed to the manager first, the intent
     * carries the array resource ids, the JSON file name and a save-after-expanding flag, and the
     * spinner starts. The answer arrives as PLAYLIST_EXPANDED, or as an ERROR whose
     * ERROR_EXPANDING status stops the spinner.
     */
    private void expandPlaylist()
    {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audioplayer_1582184199_f170e18a81_PlaylistManager.class);
        Playlist.PlaylistBuilder expander = new Playlist.PlaylistBuilder(this);
        expander.folder = "Audioplayer_1582184199_f170e18a81/playlist_13";
        expander.loadMode = Playlist.LoadMode.AUTOMATIC;
        expander.shuffleMode = getShuffleMode();
        expander.repeatMode = getRepeatMode();
        expander.id = getClass().getName();
        // The builder's playlist is handed over through the manager's static setter before the
        // start intent is sent.
        Audioplayer_1582184199_f170e18a81_PlaylistManager.setPlaylist(expander.build());
        // Only resource ids travel in the intent; the manager reads the arrays itself.
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID", R.array.Audioplayer_1582184199_f170e18a81_track_files);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID", R.array.Audioplayer_1582184199_f170e18a81_track_titles);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audioplayer_1582184199_f170e18a81_track_descriptions);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audioplayer_1582184199_f170e18a81_track_types);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_f170e18a81_playlist.json");
        // SAVE_AFTER_EXPANDING is set, which is why the PLAYLIST_EXPANDED handler does not call
        // savePlaylist itself.
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(intent);
        startRefreshAnimation();
    }


    /**
     * Pushes the current playlist into the list, restores the saved scroll position, restarts the
     * cache sync and, when both the playlist and the service exist, performs a pending auto-play.
     * It is called after the static build and after every load or expansion result.
     */
    private void refreshPlaylistView()
    {
        // recyclerView is only null before onCreate has looked it up.
        if (recyclerView == null)
        {
            return;
        }

        // The first call creates the adapter with this activity as item-click and context-menu
        // listener; later calls only swap the playlist into the existing adapter.
        if (recyclerView.getAdapter() == null)
        {
            recyclerView.setAdapter(new PlaylistAdapter(this, this, this, playlist, R.layout.audio_list_row_audioplayer_1582184199_f170e18a81));
        }
        else
        {
            PlaylistAdapter playlistAdapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (playlistAdapter != null)
            {
                playlistAdapter.setPlaylist(playlist);
            }
        }

        // Runs after the data is set so the saved row index refers to the new list.
        restoreScrollPosition();
        // The cache states follow the new list.
        startCacheSync();

        // Auto-play needs both objects; without the service it stays pending in autoPlayTrack for
        // onServiceConnected.
        if (playlist != null && audioService != null)
        {
            // autoPlayTrack holds the AutoPlayTrack intent extra, with -1 meaning none.
            if (autoPlayTrack >= 0)
            {
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
                // && binds tighter than ||. The track plays when nothing is playing, or when it
                // is paused on a different playlist. A service paused on this playlist is left
                // alone.
                if (audioService.isStopped() ||
                        audioService.isPaused() && !playlistsMatch)
                {
                    // If the service is playing any playlist, neither isStopped nor isPaused
                    // holds, so the requested track is not started; it is still dropped below.
                    playTrackAt(autoPlayTrack);
                }
                // The request is consumed after a single attempt, whether or not the track was
                // started.
                autoPlayTrack = -1;
            }
            else
            {
                // Without a pending first-track request the method ends here, before
                // playFirstTrack is touched.
                if (!playFirstTrack)
                {
                    return;
                }
                boolean playlistsMatch = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        audioService.isPaused() && !playlistsMatch)
                {
                    playTrackAt(0);
                }
            }
            // Reached only with both playlist and service present, so the flag is consumed once
            // the service could be asked.
            playFirstTrack = false;
        }
    }


    /**
     * Plays the tapped row. Negative positions are ignored, covering RecyclerView's -1 value for a
     * row without an adapter position.
     */
    @Override
    public final void onItemClick(int position)
    {
        // Negative positions are ignored before anything is changed.
        if (position < 0)
        {
            return;
        }

        playTrackAt(position);
        analyticsEventName();
        getActivityTitleForAnalytics();
    }


    /**
     * Makes position the current index, then asks the service to play it through a play intent.
     * The service first receives the playlist with startIndex 0 and play-on-load off, so playback
     * starts only from the intent's TRACK_INDEX and not from the playlist's own load.
     */
    private void playTrackAt(int position)
    {
        // Ensure that the current index is correct
        if (playlist != null)
        {
            // The index is set even if the steps below bail out, so the play button and next/prev
            // start from this row later.
            playlist.setCurrentIndex(position);
        }

        // Verify that we have an item at the specified index
        PlaylistAdapter playlistAdapter = ((PlaylistAdapter) recyclerView.getAdapter());
        AudioItem item = null;
        if (playlistAdapter != null)
        {
            item = (AudioItem)playlistAdapter.getItem(position);
        }

        // Without an item or a service only the current index changes and nothing is sent.
        if (item != null && audioService != null)
        {
            // Set the playlist on the AudioService and
            // indicate that it should NOT start playing
            audioService.setPlaylist(playlist);
            // startIndex 0 together with play-on-load off leaves the choice of track to the
            // TRACK_INDEX extra below.
            audioService.startIndex = 0;
            audioService.setPlayOnLoad(false);

            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
            // startService delivers the play action and index; the service then reports progress
            // through the broadcasts AudioServiceReceiver handles.
            startService(intent);

            // Forces updatePlayerState to look the title view up again and overwrite the title
            // with the service's now-playing text.
            trackTitleView = null;

            // serviceBound is false while audioService is still set after onServiceDisconnected;
            // the same play intent is used to bind again and the connection callback refreshes the
            // UI, so the method returns early.
            if (!serviceBound)
            {
                // Bind to start streaming the audio item
                bindPending = true;
                bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                return;
            }
            updatePlayerState();
        }
    }

    /**
     * Shuffle and repeat modes live in this named file, separate from the activity's own
     * getPreferences file that holds the scroll position.
     */
    private SharedPreferences getPrefs()
    {
        return getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Applies a repeat mode everywhere it is kept: service, local playlist, icon and preferences,
     * then shows a toast when a message is given. The menu passes null so menu changes are silent,
     * and the repeat button passes the matching message.
     */
    private void setRepeatMode(Playlist.RepeatMode repeatMode, String repeatStatus)
    {
        // Immediately update AudioService
        if (audioService != null)
        {
            // Updated first so the running service follows the new mode at once, even when no
            // local playlist exists yet.
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.repeatMode = repeatMode;
        }
        updateRepeatIcon(repeatMode);

        // Persist preference
        SharedPreferences sharedPrefs = getPrefs();
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PREF_REPEAT_MODE, repeatMode.name());
                // commit writes synchronously, so a getRepeatMode call right afterwards reads the
                // new value.
                prefsEditor.commit();
            }
        }

        // A null or empty status skips the toast.
        if (repeatStatus != null && repeatStatus.length() > 0)
        {
            showToast(repeatStatus);
        }
    }

    /**
     * Applies a shuffle mode to the local playlist, to the service's playlist, to the icon and to
     * the preferences, in that order. Switching to SEQUENTIAL only changes the mode fields; no
     * reordering happens in this method.
     */
    private void setShuffleMode(Playlist.ShuffleMode playlistMode, String shuffleStatus)
    {
        if (playlist != null)
        {
            playlist.shuffleMode = playlistMode;
            // Only a switch to SHUFFLE reorders the local playlist.
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE)
            {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }

        // The service may hold its own Playlist object, which needs the mode too.
        if (servicePlaylist != null)
        {
            servicePlaylist.shuffleMode = playlistMode;
            if (playlistMode == Playlist.ShuffleMode.SHUFFLE)
            {
                // The service list is shuffled when there is no local playlist, or when its order
                // differs from the local list after the local shuffle above; a list that already
                // has the local order is left as it is.
                if (playlist != null ? !servicePlaylist.hasSameOrder(playlist) : true)
                {
                    servicePlaylist.shuffle();
                }
            }
        }
        // The icon is updated before the preference is written.
        updateShuffleIcon(playlistMode);

        // Persist preference
        SharedPreferences sharedPrefs = getPrefs();
        if (sharedPrefs != null)
        {
            SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
            if (prefsEditor != null)
            {
                prefsEditor.putString(PREF_PLAYLIST_MODE, playlistMode.name());
                prefsEditor.commit();
            }
        }

        if (shuffleStatus != null && shuffleStatus.length() > 0)
        {
            showToast(shuffleStatus);
        }
    }

    /**
     * Picks the repeat mode from the preferences and only falls back to the local playlist, then
     * the service, then OFF when that gives null. loadRepeatMode returns null only when getPrefs
     * does, since the stored lookup defaults to "OFF".
     */
    private Playlist.RepeatMode getRepeatMode()
    {
        Playlist.RepeatMode repeatMode = loadRepeatMode();
        // Because the preference read has a default, this fallback chain is reached only without a
        // preferences object.
        if (repeatMode == null)
        {
            if (playlist != null)
            {
                repeatMode = playlist.repeatMode;
            }
            else if (audioService != null)
            {
                repeatMode = audioService.getRepeatMode();
            }
            else
            {
                repeatMode = Playlist.RepeatMode.OFF;
            }
        }
        return repeatMode;
    }

    /**
     * Same order as getRepeatMode for shuffle: preferences, local playlist, service, then
     * SEQUENTIAL.
     */
    private Playlist.ShuffleMode getShuffleMode()
    {
        // The stored value defaults to SEQUENTIAL, so on a first run this already returns
        // SEQUENTIAL.
        Playlist.ShuffleMode playlistMode = loadShuffleMode();
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.shuffleMode;
            }
            else if (audioService != null)
            {
                playlistMode = audioService.getShuffleMode();
            }
            else
            {
                playlistMode = Playlist.ShuffleMode.SEQUENTIAL;
            }
        }
        return playlistMode;
    }

    /**
     * Reads the stored enum name with "OFF" as default.
     */
    private Playlist.RepeatMode loadRepeatMode()
    {
        Playlist.RepeatMode repeatMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            // valueOf requires the stored string to be a RepeatMode name; any other text makes it
            // throw IllegalArgumentException.
            repeatMode = Playlist.RepeatMode.valueOf(prefs.getString(PREF_REPEAT_MODE, Playlist.RepeatMode.OFF.name()));
        }
        return repeatMode;
    }

    /**
     * Reads the stored shuffle mode with SEQUENTIAL as default; an unknown name makes valueOf
     * throw.
     */
    private Playlist.ShuffleMode loadShuffleMode()
    {
        Playlist.ShuffleMode playlistMode = null;
        SharedPreferences prefs = getPrefs();
        if (prefs != null)
        {
            playlistMode = Playlist.ShuffleMode.valueOf(prefs.getString(PREF_PLAYLIST_MODE, Playlist.ShuffleMode.SEQUENTIAL.name()));
        }
        return playlistMode;
    }

    /**
     * Scroll the list to the position saved in the activity preferences.
     */
    private void restoreScrollPosition()
    {
        // Uses the activity-private file from getPreferences, not PREFERENCES_NAME; with nothing
        // saved, index 0 scrolls to the top.
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        if (prefs != null)
        {
            // The value is the one saveScrollPosition stored under "listIndex".
            int i = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
            {
                layoutManager.scrollToPosition(i);
            }
        }
    }


    /**
     * Records the first fully visible row so restoreScrollPosition can return to it, along with
     * the playlist's playback state name and current index under their own keys in the same file.
     */
    private void saveScrollPosition()
    {
        if (layoutManager != null)
        {
            int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
            // -1 comes back when no row is fully visible, for example with an empty list, and is
            // stored as 0.
            if (firstCompletelyVisibleItemPosition == -1)
            {
                firstCompletelyVisibleItemPosition = 0;
            }
            SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
            if (prefs != null)
            {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null)
                {
                    editor.putInt("listIndex", firstCompletelyVisibleItemPosition);
                    if (playlist != null)
                    {
                        // Written in the same commit as the scroll index.
                        editor.putString("playerState", playlist.playbackState.name());
                        editor.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    editor.commit();
                }
            }
        }
    }


    /**
     * Inflates the list menu, keeps or removes the share and refresh items, and keeps
     * refreshMenuItem so startRefreshAnimation and stopRefreshAnimation can swap its action view
     * later.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        // Create menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // Configure the Share action
        if (shareOptionVisible)
        {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only while needRefreshAction is set, which happens for expandable
        // playlists.
        if (needRefreshAction)
        {
            // Cached so later spinner changes do not need the Menu.
            refreshMenuItem = menu.findItem(R.id.refresh);
            // A spinner requested before the menu existed is started now.
            if (startProgressWhenReady)
            {
                startRefreshAnimation();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(inflater, menu, false);
    }


    /**
     * Runs each time the menu opens, so the checked shuffle and repeat entries always follow the
     * current modes rather than the state when the menu was first built.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        MenuItem shuffleMode = menu.findItem(R.id.shuffle_mode);
        if (shuffleMode != null)
        {
            SubMenu shuffles = shuffleMode.getSubMenu();
            if (shuffles != null)
            {
                int selectedShuffle;
                // Any mode other than SEQUENTIAL checks the "on" entry.
                if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
                {
                    selectedShuffle = R.id.shuffle_mode_off;
                }
                else
                {
                    selectedShuffle = R.id.shuffle_mode_on;
                }

                MenuItem menuItem = shuffles.findItem(selectedShuffle);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        MenuItem repeatModeItem = menu.findItem(R.id.repeat_mode);
        if (repeatModeItem != null)
        {
            SubMenu repeatModes = repeatModeItem.getSubMenu();
            if (repeatModes != null)
            {
                Playlist.RepeatMode repeatMode = getRepeatMode();
                int selectedRepeatMode = R.id.repeat_mode_off;
                // OFF and any unknown mode keep the default "off" entry.
                switch (repeatMode)
                {
                    case ONE_TRACK:
                        selectedRepeatMode = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        selectedRepeatMode = R.id.repeat_mode_all;
                        break;

                    default:
                        break;
                }

                MenuItem menuItem = repeatModes.findItem(selectedRepeatMode);
                if (menuItem != null)
                {
                    menuItem.setChecked(true);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Handles refresh, share, current-track, stop and the shuffle and repeat entries. Anything not
     * marked handled, including the shuffle entries and repeat entries tapped with no playlist, is
     * also passed to super.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        boolean eventHandled = false;

        switch (item.getItemId())
        {
            // Refresh saves the scroll position first, so refreshPlaylistView can restore it when
            // PLAYLIST_EXPANDED arrives.
            case R.id.refresh:
                // Refresh the playlist
                saveScrollPosition();
                expandPlaylist();
                analyticsEventName();
                getActivityTitleForAnalytics();
                eventHandled = true;
                break;

            // Share builds the text from the service's now-playing text plus the URI of a remote
            // current item; without a service track it describes the local current item, and with
            // nothing at all it names the station. Example: text "T" for a remote item with uri U
            // gives the listening_to string with "T" followed by " U".
            case R.id.share:
                // Share currently playing track
                String shareText = "";

                // hasTrack decides whether the service's view of the current track is used at all.
                if (audioService != null && audioService.hasTrack())
                {
                    String title = audioService.getNowPlayingText();
                    // The no_track placeholder is the text updatePlayerState shows when idle, so
                    // it is never shared as a title.
                    if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track)))
                    {
                        shareText = getString(R.string.listening_to, title);
                    }
                    AudioItem audioItem = audioService.getCurrentItem();
                    // Only remote items add their URI to the share text.
                    if (audioItem != null && audioItem.isRemote())
                    {
                        if (shareText.length() > 0)
                        {
                            shareText += " ";
                        }
                        shareText += audioItem.uri;
                    }
                }
                else
                {
                    // getCurrentIndex returns -1 when no row has been selected, and then no item
                    // is described.
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                    {
                        AudioItem item2 = playlist.getCurrentItem();
                        shareText = describeItem(item2);
                    }
                }

                // Empty text falls back to the station name from stationId.
                if (shareText.length() == 0)
                {
                    String stationName = AudioUtils.getStationName(this, stationId);
                    shareText = getString(R.string.listening_to, stationName);
                }
                // The send intent is started directly, without a chooser.
                Intent sharedIntent = new android.content.Intent(android.content.Intent.ACTION_SEND);
                sharedIntent.setType("text/plain");
                sharedIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                startActivity(sharedIntent);
                eventHandled = true;
                break;

            // This entry only shows the no_current_track message.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                eventHandled = true;
                break;

            // Stop is sent to the service as an intent; without a service nothing happens, but the
            // item still counts as handled.
            case R.id.stop:
                if (audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                eventHandled = true;
                break;

            // The shuffle entries leave eventHandled false, so super.onOptionsItemSelected also
            // receives them.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

            // The repeat entries only apply when a playlist exists; otherwise the item falls
            // through to super.
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ONE_TRACK, null);
                    eventHandled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.ALL_TRACKS, null);
                    eventHandled = true;
                }
                break;

            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(Playlist.RepeatMode.OFF, null);
                    eventHandled = true;
                }
                break;

            default:
                break;
        }

        // super is asked only when this switch did not handle the item.
        return eventHandled || super.onOptionsItemSelected(item);
    }

    /**
     * True when the service holds a playlist that matches the local one, whether it is playing,
     * paused or stopped. Receivers and controls use it to ignore a service busy with another
     * playlist.
     */
    private boolean isPlaylistPlaying()
    {
        boolean playlistIsPlaying = audioService != null && playlist != null && playlist.matches(audioService.getPlaylist());
        return playlistIsPlaying;
    }

    /**
     * Builds the long-press menu for one row. Each entry uses its action constant as group id and
     * the row position as item id, which onContextItemSelected reads back; for example the Share
     * entry for row 3 has group 4 and id 3.
     */
    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int position)
    {
        // Invalid positions produce no entries.
        if (playlist != null && playlist.isValidIndex(position))
        {
            AudioItem audioItem = playlist.getItem(position);
            if (audioItem != null)
            {
                contextMenu.setHeaderTitle(audioItem.title);
                // The track-info entry appears only when the item exists; the header falls back to
                // the generic title otherwise.
                contextMenu.add(TrackInfo, position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry needs a device with a phone radio, as isPhoneCapable reports.
            if (ringtoneMenuEnabled && isPhoneCapable())
            {
                contextMenu.add(Ringtone, position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationMenuEnabled)
            {
                contextMenu.add(NotificationSound, position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmMenuEnabled)
            {
                contextMenu.add(AlarmSound, position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareMenuEnabled)
            {
                contextMenu.add(Share, position, 0, R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
            {
                contextMenu.add(CacheFile, position, 0, R.string.audio_context_menu_download_and_play);
                contextMenu.add(CacheDownload, position, 0, R.string.audio_context_menu_download);
                contextMenu.add(CacheCancelDownload, position, 0, R.string.audio_context_menu_cancel_download);
                contextMenu.add(CachePlayImmediately, position, 0, R.string.audio_context_menu_play_downloaded);
                contextMenu.add(CachePlayStart, position, 0, R.string.audio_context_menu_play_cached);
                contextMenu.add(CacheTogglePlayPause, position, 0, R.string.audio_context_menu_pause);
                contextMenu.add(CacheTogglePlayStop, position, 0, R.string.audio_context_menu_stop);
                contextMenu.add(CacheResetPosition, position, 0, R.string.audio_context_menu_stop_and_reset);
                contextMenu.add(CacheDeleteFile, position, 0, R.string.audio_context_menu_delete_cached);
            }
        }
    }


    /**
     * Dispatches a long-press choice. The item id carries the row position and the group id
     * carries the action; a -1 position or an unknown group goes to super. Every matched group
     * returns true, even when its conditions turn out false and nothing is done.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        // The item id holds the track position
        int position = item.getItemId();

        // Check for a valid position
        if (position == -1)
        {
            // A -1 item id does not name a row, so the item goes to super.
            return super.onContextItemSelected(item);
        }

        // Only the Share case fills this intent.
        Intent intent = null;
        // We have a valid item; what was chosen from the context menu?
        switch (item.getGroupId())
        {
            // Set the item as a ringtone
            case Ringtone:
                // Setting a sound takes two permission steps: write-settings first, through a
                // system screen and onActivityResult, then storage, through
                // requestStoragePermissionThen and onRequestPermissionsResult, and finally
                // startSetRingtone. The group value is passed as the first argument and the row
                // position as the second.
                if (ringtoneMenuEnabled)
                {
                    if (!canWriteSettings())
                    {
                        // Request WRITE_SETTINGS permission
                        requestWriteSettingsThen(Ringtone, position);
                    }
                    else
                    {
                        // Start the Ringtone setting process
                        requestStoragePermissionThen(Ringtone, position);
                    }
                }
                break;

            // Set the item as a notification sound
            case NotificationSound:
                if (notificationMenuEnabled)
                {
                    if (!canWriteSettings())
                    {
                        // Request WRITE_SETTINGS permission
                        requestWriteSettingsThen(NotificationSound, position);
                    }
                    else
                    {
                        // Start the NotificationSound setting process
                        requestStoragePermissionThen(NotificationSound, position);
                    }
                }
                break;

            // Set the item as an alarm sound
            case AlarmSound:
                if (alarmMenuEnabled)
                {
                    if (!canWriteSettings())
                    {
                        // Request WRITE_SETTINGS permission
                        requestWriteSettingsThen(AlarmSound, position);
                    }
                    else
                    {
                        // Start the AlarmSound setting process
                        requestStoragePermissionThen(AlarmSound, position);
                    }
                }
                break;

            // describeItem returns "" for an item with neither title nor URI, and the share text
            // then falls back to the station name.
            case Share:
                if (shareMenuEnabled)
                {
                    if (playlist != null)
                    {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null)
                        {
                            String sharedTrack = describeItem(audioItem);
                            if (sharedTrack.length() == 0)
                            {
                                String stationName = AudioUtils.getStationName(this, stationId);
                                sharedTrack = getString(R.string.listening_to, stationName);
                            }
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, sharedTrack);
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
                    {
                        startActivity(intent);
                    }
                }
                break;

            // Storing pendingTrack and showing the progress dialog makes onPrepareDialog start the
            // fetch that fills the pinned track-info dialog.
            case TrackInfo:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        pendingTrack = audioItem;
                        showDialog(DialogID.DIALOG_TRACK_INFO);
                    }
                }
                break;

            // Download-and-play builds a PendingIntent to AudioService's PLAY action carrying the
            // row index, player type, playlist id, manager prefix, title and a nested
            // PendingIntent that loads the playlist file, and hands it to the cache service to
            // fire when the download is done. Live streams and items that are not downloadable are
            // skipped.
            case CacheFile:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        // Each PendingIntent gets a fresh request code; PendingIntents with equal
                        // intents and the same request code are treated as one, so distinct codes
                        // keep every download's extras apart.
                        int pendingIntentId = IdGenerator.nextId();
                        // This local copy shadows the field for the rest of the case.
                        Playlist playlist = this.playlist;
                        String chosenTrackTitle = audioItem.title;
                        Intent ei = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this, AudioService.class);
                        ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", position);
                        ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        if (playlist != null)
                        {
                            // Used to set current track after download completes
                            ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", playlist.id);
                        }
                        // The manager prefix and the load intent tell the service how to reach
                        // this screen's playlist manager after the download.
                        ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184199_f170e18a81_PlaylistManager.getActionPrefix());
                        if (chosenTrackTitle != null && !chosenTrackTitle.isEmpty())
                        {
                            ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", chosenTrackTitle);
                        }
                        // The nested intent loads the same JSON file that savePlaylist writes.
                        Intent playlistIntent = Audioplayer_1582184199_f170e18a81_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184199_f170e18a81_playlist.json");
                        ei.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT", PendingIntent.getService(this, IdGenerator.nextId(), playlistIntent, 0));
                        // Flags 0 is passed to getService.
                        PendingIntent pi = PendingIntent.getService(this, pendingIntentId, ei, 0);
                        if (pi != null)
                        {
                            if (audioCacheService != null)
                            {
                                // With the cache service bound the request goes straight to it;
                                // otherwise the DOWNLOAD intent below carries the same uri and
                                // callback with AUTOPLAY set.
                                audioCacheService.enqueueDownload(audioItem.uri, false, true, pi);
                            }
                            else
                            {
                                // Started on the application context with AUTOPLAY true and the
                                // PendingIntent as AUTOPLAY_INTENT.
                                Intent intent2 = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                                intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", pi);
                                startService(intent2);
                            }
                            analyticsEventName();
                            getActivityTitleForAnalytics();
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;

            // Download-only uses the same two paths as above but without a callback, and the
            // intent path sets AUTOPLAY to false.
            case CacheDownload:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null && audioItem.isDownloadable() && !audioItem.type.isLiveStream())
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.download(audioItem.uri);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                            intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                            startService(intent2);
                        }
                    }
                }
                break;

            // Cancelling needs the bound cache service; there is no intent path for it.
            case CacheCancelDownload:
                if (playlist != null && audioCacheService != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        audioCacheService.cancelDownload(audioItem.uri);
                    }
                }
                break;

            // Both play entries simply play the row through playTrackAt, as a tap would.
            case CachePlayImmediately:
                playTrackAt(position);
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            case CachePlayStart:
                playTrackAt(position);
                analyticsEventName();
                getActivityTitleForAnalytics();
                break;

            // Pause applies only when the service holds this playlist and this row is its current
            // item; otherwise the choice is silently ignored.
            case CacheTogglePlayPause:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    Intent intent2 = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                break;

            // Stop has the same precondition as pause.
            case CacheTogglePlayStop:
                if (audioService != null && playlist != null && playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(position))
                {
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    Intent intent2 = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent2);
                }
                break;

            // Reset seeks to 0 when the row is playing in the service, and resets the cached size
            // to 0 when the cache service is bound; the list is redrawn if either happened.
            case CacheResetPosition:
                if (audioService != null && playlist != null)
                {
                    boolean changed = false;
                    // seekTo only makes sense for the track the service has loaded, so other rows
                    // only get their cache size reset.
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
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                        {
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

            // Deleting goes straight to the bound cache service or, when unbound, through a DELETE
            // intent for the item's uri.
            case CacheDeleteFile:
                if (playlist != null)
                {
                    AudioItem audioItem = playlist.getItem(position);
                    if (audioItem != null)
                    {
                        if (audioCacheService != null)
                        {
                            audioCacheService.deleteCache(audioItem.uri);
                        }
                        else
                        {
                            Intent intent2 = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                            intent2.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", audioItem.uri);
                            startService(intent2);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every matched group reports the item as handled.
        return true;
    }


    /**
     * Runs a sound-setting action once storage permission is held. resultCode is the menu group
     * and requestCode the row position; both are stored in fields because a later dialog or
     * permission callback needs them. The group doubles as the permission request code that
     * onRequestPermissionsResult switches on.
     */
    private void requestStoragePermissionThen(final int resultCode, int requestCode)
    {
        // Both fields return to -1 once the flow ends, whichever way it ends.
        this.permissionRequestCode = resultCode;
        this.pendingRingtoneType = requestCode;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        int permissionGranted = ContextCompat.checkSelfPermission(this, permission);
        // Without the permission the user may first get an explanation dialog, then the system
        // request.
        if (permissionGranted != PackageManager.PERMISSION_GRANTED)
        {
            // Permission is not granted
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
            {
                // Show an explanation to the user; after the user
                // sees the explanation, try again to request the permission.
                showConfirmDialog(getString(R.string.file_save_permission_request), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        switch (whichButton)
                        {
                            // permissionRequestCode still holds the group here, so the request
                            // code matches one of the cases in onRequestPermissionsResult.
                            case DialogInterface.BUTTON_POSITIVE:       // Allow
                                // Callback will be handled below in onRequestPermissionsResult()
                                ActivityCompat.requestPermissions(Audioplayer_1582184199_f170e18a81.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        permissionRequestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:       // Deny
                            default:
                                // Declining the explanation ends the flow and clears the pending
                                // action.
                                permissionRequestCode = -1;
                                pendingRingtoneType = -1;
                                break;
                        }
                    }
                }, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        // Dismissing the dialog clears the pending action the same way as
                        // declining.
                        permissionRequestCode = -1;
                        pendingRingtoneType = -1;
                    }
                });
            }
            else
            {
                // No explanation needed, we can request the permission.
                // Callback will be handled below in onRequestPermissionsResult()
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, resultCode);
            }
        }
        else
        {
            // Permission is granted
            switch (resultCode)
            {
                // Each group maps to its RingtoneManager type; an unknown group does nothing.
                case Ringtone:
                    startSetRingtone(requestCode, RingtoneManager.TYPE_RINGTONE);
                    break;

                case NotificationSound:
                    startSetRingtone(requestCode, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case AlarmSound:
                    startSetRingtone(requestCode, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // With permission already held the action runs at once and the pending state is
            // cleared.
            this.permissionRequestCode = -1;
            this.pendingRingtoneType = -1;
        }
    }

    /**
     * One listener handles both buttons and tells them apart by the button value, while back or an
     * outside tap goes to the cancel listener.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener clickListener, DialogInterface.OnCancelListener cancelListener)
    {
        // show a confirmation dialog
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                .setPositiveButton(android.R.string.ok, clickListener)
                .setNegativeButton(android.R.string.cancel, clickListener)
                .setOnCancelListener(cancelListener)
                .create()
                .show();
    }


    /**
     * The request code is the menu group given to requestPermissions, and pendingRingtoneType
     * still holds the row position. An empty result array means the request was cancelled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Only groups 1 to 3 are handled here; other codes go to super.
        switch (requestCode)
        {
            // The sound is set only if the first result is a grant.
            case Ringtone:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    startSetRingtone(pendingRingtoneType, RingtoneManager.TYPE_RINGTONE);
                }
                break;

            case NotificationSound:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    startSetRingtone(pendingRingtoneType, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;

            case AlarmSound:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // permission was granted
                    startSetRingtone(pendingRingtoneType, RingtoneManager.TYPE_ALARM);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
        // Cleared after every result, granted or not, so a stale position cannot reach a later
        // request.
        permissionRequestCode = -1;
        pendingRingtoneType = -1;
    }

    /**
     * Stores the group and row, then asks the user to grant write-settings. Allow opens the system
     * screen for this package, and onActivityResult continues the flow when it returns; deny and
     * cancel clear the pending action.
     */
    private void requestWriteSettingsThen(final int resultCode, int requestCode)
    {
        this.permissionRequestCode = resultCode;
        this.pendingRingtoneType = requestCode;

        // The same confirm dialog as the storage step is used, with its own message.
        showConfirmDialog(getString(R.string.write_settings_permission_request), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                switch (whichButton)
                {
                    case DialogInterface.BUTTON_POSITIVE:       // Allow
                        // Result will be handled in onActivityResult()
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        // The result is handled by onActivityResult under request code 50.
                        startActivityForResult(intent, CODE_WRITE_SETTINGS_PERMISSION);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:       // Deny
                    default:
                        permissionRequestCode = -1;
                        pendingRingtoneType = -1;
                        break;
                }
            }
        }, new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                permissionRequestCode = -1;
                pendingRingtoneType = -1;
            }
        });
    }


    /**
     * Reports whether the app may change system settings, which setting a sound requires.
     */
    private boolean canWriteSettings()
    {
        boolean permitted;
        // The runtime check exists from API 23; below that the method returns true.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M)
        {
            permitted = android.provider.Settings.System.canWrite(this);

        }
        else
        {
            permitted = true;
        }
        return permitted;
    }


    /**
     * Turns a fetch result into the strings the pinned track-info dialog shows, then opens that
     * dialog. All UI work is posted to handler, which was created with the activity on the main
     * thread, so the listener calling this may run on another thread.
     */
    private void loadTrackInfo(final AudioItem audioItem, final TrackMetadata playbackResult)
    {
        // Cleared at once, so onSaveInstanceState no longer records a fetch in progress and a new
        // one can start.
        trackInfoTask = null;
        pendingTrack = null;

        // handler is final and created with the activity, so it is never null here.
        if (handler != null)
        {
            handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Dismiss the progress dialog
                    removeDialog(DialogID.DIALOG_TRACK_INFO);

                    // Set the title
                    if (playbackResult != null && playbackResult != TrackMetadata.empty())
                    {
                        String crlf = System.getProperty("line.separator");
                        // Example: item title "Radio" and song title "Song" give "Radio", two line
                        // separators, then "Song".
                        if (playbackResult.getSongTitle().length() > 0)
                        {
                            trackInfoTitle = audioItem.title + crlf + crlf + playbackResult.getSongTitle();
                        }
                        else
                        {
                            trackInfoTitle = audioItem.title;
                        }
                        StringBuilder sb = new StringBuilder();
                        // A non-zero streamStatus selects the online text. The block then holds
                        // five lines: status, current and unique listeners, peak, maximum and
                        // bitrate, joined by the platform line separator.
                        sb.append(getString(playbackResult.streamStatus != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)).append(crlf);
                        sb.append(getString(R.string.metadata_current_listeners, playbackResult.currentListeners, playbackResult.uniqueListeners)).append(crlf);
                        sb.append(getString(R.string.metadata_peak_listeners, playbackResult.peakListeners)).append(crlf);
                        sb.append(getString(R.string.metadata_max_listeners, playbackResult.maxListeners)).append(crlf);
                        sb.append(getString(R.string.metadata_bitrate, playbackResult.bitrate));
                        trackInfoShoutcast = sb.toString();
                    }
                    else
                    {
                        trackInfoTitle = audioItem.title;
                        trackInfoShoutcast = "";
                    }
                    // Artist, album and year are always blank from this path, so onPrepareDialog
                    // hides those sections.
                    trackInfoArtist = "";
                    trackInfoAlbum = "";
                    trackInfoYear = "";
                    // The description comes from the playlist item, not from the fetch.
                    trackInfoDescription = audioItem.description;

                    // A new result always starts scrolled to the top.
                    trackInfoScrollY = 0;
                    showingTrackInfo = true;
                    // onPrepareDialog runs on every show and fills the views from the fields just
                    // set.
                    showDialog(DialogID.DIALOG_PINNED_TRACK_INFO);
                    // A live stream whose fetch came back empty records its URI in lastHtml, so
                    // the next request for that URI skips the fetch through hasNewHtml.
                    if (audioItem.type.isLiveStream()
                            && (playbackResult == null || playbackResult == TrackMetadata.empty())
                            && hasNewHtml(audioItem.uri))
                    {
                        lastHtml = audioItem.uri;
                    }
                }
            });
        }
    }


    /**
     * False for a null URI or one equal to lastHtml. Example: with lastHtml "u1", "u1" gives false
     * and "u2" gives true.
     */
    private boolean hasNewHtml(String uri)
    {
        boolean newHtml = uri != null && !uri.equals(lastHtml);
        return newHtml;
    }


    /**
     * Builds the two managed dialogs: the pinned track-info dialog and the progress dialog shown
     * while a fetch runs. The framework calls this once per id and caches the dialog, and
     * onPrepareDialog refills it on each show.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
            case DialogID.DIALOG_PINNED_TRACK_INFO:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in a field because onPrepareDialog fills it and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(this).setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // OK and cancel both clear showingTrackInfo, so
                                // onSaveInstanceState stops recording the dialog as open.
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            @Override
                            public void onCancel(DialogInterface dialog)
                            {
                                showingTrackInfo = false;
                            }
                        });

                dialog = b.create();
                break;

            // The progress dialog is indeterminate because the fetch reports no progress.
            case DialogID.DIALOG_TRACK_INFO:
                ProgressDialog progressDialog;
                progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Cancelling stops the fetch and removes the dialog, so the next showDialog builds
                // it afresh.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dialog)
                    {
                        // With no task running, cancelling only closes the dialog.
                        if (trackInfoTask != null)
                        {
                            trackInfoTask.cancel(true);
                            trackInfoTask = null;
                            pendingTrack = null;
                            // Dismiss the progress dialog
                            removeDialog(DialogID.DIALOG_TRACK_INFO);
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

    // onPrepareDialog() is called each time the dialog is shown, even after a rotation.
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        // The pinned dialog is filled from the trackInfo fields, and the progress dialog starts
        // the fetch for pendingTrack.
        switch (id)
        {
            // Each section (artist, album, year, stream statistics, description) has a heading, a
            // divider line and a text view; all three show when the field is non-empty and are set
            // to GONE otherwise.
            case DialogID.DIALOG_PINNED_TRACK_INFO:
                // Nothing is filled once showingTrackInfo has been cleared, for example after OK.
                if (showingTrackInfo && trackInfoView != null)
                {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null)
                    {
                        // An empty title shows the track_has_no_title text instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            titleText.setText(trackInfoTitle);
                        }
                        else
                        {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        // Artist
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // No Artist
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        // Album
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // No album
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        // Year
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // No year
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        // ShoutCast info
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        // No ShoutCast info
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        // Description
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // Since TextView is within a ScrollView,
                            // we need to wait until it's been resized to the full text view
                            // so scrolling will work properly
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The post waits for layout, so the restored trackInfoScrollY applies
                            // to the full text height.
                            if (scrollView != null)
                            {
                                scrollView.post(new Runnable()
                                {
                                    @Override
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
                        // No description
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
                break;

            // Starts the fetch that suits the item: MetadataFetchTask for a live stream whose URI
            // is not in lastHtml, AssetFetchTask for an asset, and RemoteInfoTask otherwise; each
            // reports back through loadTrackInfo. pendingTrack survives in the saved state, so a
            // recreated activity that shows this dialog again restarts the fetch here.
            case DialogID.DIALOG_TRACK_INFO:
                // Read into a final local so the listeners below capture the item even after
                // pendingTrack is cleared.
                final AudioItem audioItem = pendingTrack;
                // With no pending item, the code at the end only dismisses the dialog.
                if (audioItem != null)
                {
                    // Live streams use MetadataFetchTask only when the URI differs from lastHtml.
                    // Otherwise an empty result shows just the title and description.
                    if (audioItem.type.isLiveStream())
                    {
                        // For live streams, fetch the ShoutCast info unless it failed last time
                        if (hasNewHtml(audioItem.uri))
                        {
                            pendingTrack = audioItem;
                            MetadataFetchTask.Listener listener = new MetadataFetchTask.Listener()
                            {
                                @Override
                                public void onMetadataFetched(final TrackMetadata playbackResult)
                                {
                                    loadTrackInfo(audioItem, playbackResult);
                                }
                            };
                            // The task is kept in trackInfoTask so cancel and onDestroy can stop
                            // it.
                            MetadataFetchTask task = new MetadataFetchTask(listener);
                            trackInfoTask = task;
                            task.execute(new String[]{audioItem.uri});
                            break;
                        }
                        // A live stream already listed in lastHtml gets the empty result at once,
                        // showing title and description only.
                        loadTrackInfo(audioItem, TrackMetadata.empty());
                        break;
                    }

                    // Non-live items always start a fetch.
                    pendingTrack = audioItem;
                    MetadataFetchTask.Listener backgroundTaskListener = new MetadataFetchTask.Listener()
                    {
                        @Override
                        public void onMetadataFetched(final TrackMetadata playbackResult)
                        {
                            loadTrackInfo(audioItem, playbackResult);
                        }
                    };
                    // Assets are opened from the APK's asset folder, prefixed with the playlist
                    // folder when one is known.
                    if (audioItem.isAsset())
                    {
                        AssetFetchTask task = new AssetFetchTask(backgroundTaskListener);
                        trackInfoTask = task;
                        try
                        {
                            // Example: folder "f" and uri "a.mp3" give the asset path "f/a.mp3"; a
                            // null or empty folder leaves the uri unchanged.
                            String uri = audioItem.uri;
                            // After a recreation an expandable list may not be back yet, and
                            // the uri stays bare.
                            String folder = (playlist != null ? playlist.folder : null);
                            // Prepend folder name
                            String path = folder != null && !"".equals(folder) ? folder + "/" + uri : uri;
                            // openFd throws IOException when the asset cannot be opened as a file
                            // descriptor, which leads to the catch block.
                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{afd});
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // The failed fetch is cleared before the empty result is shown.
                            trackInfoTask = null;
                            pendingTrack = null;

                            // The empty result is posted rather than shown directly, because this
                            // code runs while the dialog is being prepared.
                            if (handler != null)
                            {
                                handler.post(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        // Show "Not Available" message
                                        loadTrackInfo(audioItem, TrackMetadata.empty());
                                    }
                                });
                            }
                        }
                        break;
                    }

                    // Any other item is read from its URI by RemoteInfoTask.
                    RemoteInfoTask localTrackTask = new RemoteInfoTask(backgroundTaskListener);
                    // Kept so it can be cancelled like the other tasks.
                    trackInfoTask = localTrackTask;
                    localTrackTask.execute(new String[]{audioItem.uri});
                    break;
                }
                // With nothing to fetch, closing the progress dialog is posted so it happens after
                // the current show finishes.
                if (handler != null)
                {
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Nothing to show; dismiss the progress dialog
                            removeDialog(DialogID.DIALOG_TRACK_INFO);
                        }
                    });
                }
                break;

            default:
                break;

        }
    }

    /**
     * Handles the return from the system write-settings screen. The screen's result code is not
     * used; canWriteSettings is asked again instead.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case CODE_WRITE_SETTINGS_PERMISSION:
                // Only with the permission now granted and a pending action does the flow continue
                // to the storage step.
                if (canWriteSettings())
                {
                    // Permission granted
                    if (permissionRequestCode != -1 && pendingRingtoneType != -1)
                    {
                        // permissionRequestCode holds the group and pendingRingtoneType the row,
                        // matching the parameter order of requestStoragePermissionThen.
                        requestStoragePermissionThen(permissionRequestCode, pendingRingtoneType);
                    }
                }
                else
                {
                    // Permission denied
                    permissionRequestCode = -1;
                    // A refusal ends the flow.
                    pendingRingtoneType = -1;
                }
                break;

            default:
                break;
        }
        // super is called for every request code, including the one handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Determine if the device is phone capable.
     * If not, any attempt to set it as a cell phone ringtone will fail.
     *
     * @return true if phone capable, false otherwise;
     */
    private boolean isPhoneCapable()
    {
        // Assumes a phone when no TelephonyManager is available.
        boolean yesOrNo = true;
        // Determine if device is phone capable
        TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (telMgr != null)
        {
            int phoneType = telMgr.getPhoneType();
            // PHONE_TYPE_NONE marks a device without a phone radio.
            yesOrNo = phoneType != TelephonyManager.PHONE_TYPE_NONE;
        }
        return yesOrNo;
    }

    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * item is not a live stream and, for TYPE_RINGTONE only, that the device has a phone radio;
     * each failure shows its own toast. On success SetRingtoneService receives the item, folder
     * and type. Example: on a device without a phone radio, TYPE_NOTIFICATION proceeds while
     * TYPE_RINGTONE shows the wifi message.
     */
    private void startSetRingtone(int trackIndex, int ringtoneType)
    {
        AudioItem audioItem;

        // Check for external storage
        if (isExternalStorageMounted())
        {
            // A null playlist falls through to the no-playlist toast after this block.
            if (playlist != null)
            {
                // Get the AudioItem from the specified index
                if (playlist.isValidIndex(trackIndex))
                {
                    // isValidIndex guards getItem against out-of-range positions.
                    audioItem = playlist.getItem(trackIndex);
                }
                else
                {
                    audioItem = null;
                }
                if (audioItem != null)
                {
                    // A live stream has no file that could become a sound, so the user is told
                    // instead.
                    if (audioItem.type.isLiveStream())
                    {
                        // Inform user ringtone cannot be set from LiveStream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                        return;
                    }

                    // We have an audio file
                    if (isPhoneCapable() || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                    {
                        // Start the service; service will broadcast status
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        // The folder lets the service find an asset item's file.
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", audioItem);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(intent);
                        return;
                    }

                    // Inform user ringtone cannot be set on Wi-Fi device
                    Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    // Reached only for TYPE_RINGTONE on a device without a phone radio.
                    return;
                }
                else
                {
                    // Inform user that the item could not be obtained
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                    return;
                }
            }

            // Inform user that there is no playlist for ringtone
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            return;
        }

        // Inform user that no ringtone could be set because there is no external storage
        Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
    }

    /**
     * Maps a RingtoneManager type to its display name for toasts.
     */
    private String getRingtoneTypeName(int ringtoneType)
    {
        String name;
        switch (ringtoneType)
        {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                // Every caller in this class passes one of the three types above, so this branch
                // is reached only if a new type is added without a name.
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return name;
    }

    /**
     * Only MEDIA_MOUNTED counts; a read-only mount reports a different state and is treated as
     * unavailable.
     */
    private static boolean isExternalStorageMounted()
    {
        // Check to determine if external storage is available
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Build the share text for an item: title with any artist, album and year
     * details, followed by the URI for remote items.
     */
    private String describeItem(AudioItem audioItem)
    {
        // Example: title "T", artist "A", no album and year "Y" give "T (A, Y)"; a remote item
        // then adds a space and its URI. Without a title the URI alone is used, and the whole text
        // goes into the listening_to string, or "" when nothing is available so callers can fall
        // back.
        String text = "";
        if (audioItem != null)
        {
            String title = audioItem.title;
            if (title != null && title.length() > 0)
            {
                String artist = audioItem.artist;
                String album = audioItem.album;
                String year = audioItem.year;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;
                // The parentheses are added only when at least one detail is present, and the
                // details are joined by ", ".
                if (hasArtist || hasAlbum || hasYear)
                {
                    String details = title + " (";
                    if (hasArtist)
                    {
                        details = details + artist;
                        if (hasAlbum)
                        {
                            details = details + ", " + album;
                        }
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasAlbum)
                    {
                        details = details + album;
                        if (hasYear)
                        {
                            details = details + ", " + year;
                        }
                    }
                    else if (hasYear)
                    {
                        details = details + year;
                    }
                    title = details + ")";
                }
                // Remote items add their URI after the title.
                text = audioItem.isRemote() ? (title.length() > 0 ? title + " " : title) + audioItem.uri : title;
            }
            else
            {
                // The untitled branch uses the URI whether or not the item is remote.
                String uri = audioItem.uri;
                if (uri != null && uri.length() > 0)
                {
                    text = audioItem.uri;
                }
            }
        }
        // Callers test for "" to fall back to the station name.
        return text.length() > 0 ? getString(R.string.listening_to, text) : "";
    }


    /**
     * Handles every control in the bar. Play and pause act on the service directly; prev and next
     * go to the service when it holds this playlist and otherwise only move the local selection;
     * the shuffle and repeat indicators cycle their modes.
     */
    @Override
    public void onClick(View view)
    {
        // Framework calls always pass a view; the check only guards direct calls.
        if (view == null)
        {
            return;
        }
        int id = view.getId();
        // Ids are compared with if-else, not a switch.
        if (id == R.id.play)
        {
            // Play needs the service; without it the tap does nothing.
            if (audioService != null)
            {
                // Each press hands the local playlist to the service again, even if it is already
                // there.
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                // The track is the playlist's current index, or 0 when there is no playlist.
                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                startService(intent);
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
            // When the service holds this playlist, stepping is left to the service and its
            // broadcasts update the UI.
            if (isPlaylistPlaying())
            {
                startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                // Otherwise only the local selection moves and the rows are redrawn, without
                // playing anything.
                playlist.previous();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.next)
        {
            if (isPlaylistPlaying())
            {
                startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                return;
            }
            if (playlist != null)
            {
                // MANUAL marks the step as a user action for Playlist.advance.
                playlist.advance(Playlist.AdvanceReason.MANUAL);
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
                return;
            }
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
        else if (id == R.id.indicator_shuffle)
        {
            // Any non-SEQUENTIAL mode counts as on, so a tap switches it off.
            if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL)
            {
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                return;
            }
            setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
        }
        else if (id == R.id.indicator_repeat)
        {
            // Each tap cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast for the
            // new mode.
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
     * Shows the progress layout in place of the refresh icon. Before onCreateOptionsMenu has run,
     * the request is kept in startProgressWhenReady, which is also saved across recreation.
     */
    private void startRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            // The action view replaces the icon until stopRefreshAnimation clears it.
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
            return;
        }
        // The menu item is not available yet; start once the menu is created
        startProgressWhenReady = true;
    }


    /**
     * Clears the action view so the normal refresh icon returns, and drops any spinner still
     * waiting for the menu.
     */
    private void stopRefreshAnimation()
    {
        if (refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }


    /**
     * A ServiceConnection used to connect the Activity to
     * an underlying AudioService.
     */
    private ServiceConnection playerConnection = new ServiceConnection()
    {
        // Called when the connection to the Service has been established
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // The binder is cast to ServiceBinder and its serviceReference is read with get(); the
            // code below checks audioService for null before relying on it.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();
            // bindPending is not cleared here; onStop resets it together with serviceBound.
            serviceBound = true;

            // Update the Player UI
            updatePlayerState();

            // A service paused on this playlist stops the title blink.
            if (audioService != null && isPlaylistPlaying()
                    && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
            {
                stopTitleBlink();
            }

            // Reconciles the two playlists: an empty service gets the local playlist without
            // starting playback, and a service already holding a matching playlist has its object
            // adopted locally, so both share one current index and state.
            if (playlist != null && audioService != null)
            {
                Playlist servicePlaylist = audioService.getPlaylist();
                // A null or empty service playlist is taken as "nothing loaded".
                if (servicePlaylist == null || servicePlaylist.size() == 0)
                {
                    // Notify service of the playlist
                    audioService.setPlaylist(playlist);
                    // startIndex 0 with play-on-load off hands over the list without starting a
                    // track.
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                }
                else
                {
                    // A service playing a non-matching playlist is left untouched.
                    if (playlist.matches(servicePlaylist))
                    {
                        // From here on the local field and the service refer to the same Playlist
                        // object.
                        playlist = servicePlaylist;
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        // Update playlist in PlaylistAdapter
                        PlaylistAdapter playlistAdapter = ((PlaylistAdapter) recyclerView.getAdapter());
                        // The adapter must get the adopted object too, or rows would show the old
                        // object's state.
                        if (playlistAdapter != null)
                        {
                            playlistAdapter.setPlaylist(servicePlaylist);
                        }
                    }
                }
                // A requested track takes precedence over playing the first track, and both
                // requests are consumed here.
                if (autoPlayTrack >= 0)
                {
                    playTrackAt(autoPlayTrack);
                    autoPlayTrack = -1;
                    playFirstTrack = false;
                }
                else if (playFirstTrack)
                {
                    // Runs only when no specific track was requested.
                    playTrackAt(0);
                    playFirstTrack = false;
                }
            }
            // Icons are refreshed once the service is known.
            updateModeIcons();
        }

        // Called when disconnected abnormally
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag changes; audioService keeps its value, and playTrackAt rebinds when it
            // sees serviceBound false.
            serviceBound = false;
        }
    };


    /**
     * Binds the cache service used for downloads and per-item cache state. On connection the
     * service switches to its shared cache file, merges this screen's own cache file into it, and
     * the sync task then checks every row against the files on disk.
     */
    private ServiceConnection cacheConnection = new ServiceConnection()
    {
        // Called when the connection to the Service has been established
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder)
        {
            // Stored in a field that PlaylistCacheTask reads from its background thread.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();
            cacheBound = true;
            // The shared file is selected first, and this screen's file is merged into it after.
            audioCacheService.switchFile("audio_cache.dat");
            audioCacheService.loadAndMerge("Audioplayer_1582184199_f170e18a81_cache.dat");
            // Run here because, until now, any sync exited without a cache service to check
            // against.
            startCacheSync();
        }

        // Called when disconnected abnormally
        @Override
        public void onServiceDisconnected(ComponentName className)
        {
            // Only the flag and currentTask are cleared; audioCacheService keeps its value, and
            // onStop then skips unbindService.
            cacheBound = false;
            currentTask = null;
        }
    };


    /**
     * Rebuilds the control bar from the service. When the service holds this playlist it sets the
     * seek range and position, the time labels and the title, starts the one-second progress
     * updates while playing and attaches the seek listener. Otherwise it disables seeking, zeroes
     * everything, shows the no_track title and starts the blink.
     */
    private void updatePlayerState()
    {
        // Looked up on each call, since onStop clears the field.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null)
        {
            // A service busy with another playlist is shown as stopped here.
            if (audioService != null && isPlaylistPlaying())
            {
                seekBar.setEnabled(true);
                if (audioService.hasTrack())
                {
                    // The seek range is the duration, in the same units as getPosition and seekTo.
                    seekBar.setMax(audioService.getDuration());

                    // Update title line when activity is first started
                    if (trackTitleView == null || statusText == null || statusText.equals(getString(R.string.no_track)))
                    {
                        // The title is taken from the service when the view was not cached, no
                        // status is set, or the status is the placeholder; after playTrackAt
                        // clears trackTitleView this shows the new track's text.
                        setTrackTitle(audioService.getNowPlayingText());
                    }

                    // -1 means the position is unknown.
                    int seekPosition = audioService.getPosition();
                    // Example: position 65000 shows as formatted by TimeFormatter, while -1 shows
                    // START_TIME "0:00".
                    if (seekPosition != -1)
                    {
                        seekBar.setProgress(seekPosition);
                        setCurrentTimeText(TimeFormatter.format(seekPosition));
                    }
                    else
                    {
                        seekBar.setProgress(0);
                        setCurrentTimeText(START_TIME);
                    }
                    // An unknown duration also shows "0:00".
                    int duration = audioService.getDuration();
                    if (duration != -1)
                    {
                        setTotalTimeText(TimeFormatter.format(duration));
                    }
                    else
                    {
                        setTotalTimeText(START_TIME);
                    }

                    if (audioService.isPlaying())
                    {
                        // progressUpdater reposts itself every second for as long as the service
                        // keeps playing.
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
                else
                {
                    seekBar.setProgress(0);
                }


                // Track the user seeking using the seek bar
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
                {
                    // The listener is replaced on every call.
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int position, boolean fromUser)
                    {
                        // Only drags by the user are handled, so setProgress calls from
                        // progressUpdater never seek.
                        if (fromUser && audioService != null)
                        {
                            // Seeking applies only to this playlist in the service, but the time
                            // label follows the drag either way.
                            if (isPlaylistPlaying())
                            {
                                // This is a seek operation and we're playing
                                audioService.seekTo(position);
                            }
                            // Update the progress position
                            setCurrentTimeText(TimeFormatter.format(position));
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
                });

                // Play and pause visibility follow the service's playing state.
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
            else
            {
                // Seeking is disabled when the service does not hold this playlist.
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                updatePlayPauseButtons(false);
                setCurrentTimeText(START_TIME);
                setTotalTimeText(START_TIME);
                // setTrackTitle also stores the placeholder in statusText, which other methods
                // compare against no_track.
                setTrackTitle(getString(R.string.no_track));
                // The blink only runs once currentTimeView has been looked up, which
                // setCurrentTimeText just did.
                startTitleBlink();
                RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Asks the manager to load the saved JSON playlist if it is no older than maxAgeMillis. The
     * answer arrives asynchronously as PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
     */
    private void loadPlaylistFromCache(long maxAgeMillis)
    {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.action.LOAD", null, this, Audioplayer_1582184199_f170e18a81_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_f170e18a81_playlist.json");
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }


    /**
     * Writes the current playlist to the JSON file through the manager; PLAYLIST_SAVED, the reply,
     * needs no action.
     */
    private void savePlaylist()
    {
        Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.action.SAVE", null, this, Audioplayer_1582184199_f170e18a81_PlaylistManager.class);
        intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184199_f170e18a81_playlist.json");
        // The playlist is handed over statically because it travels outside the intent.
        Audioplayer_1582184199_f170e18a81_PlaylistManager.setPlaylist(playlist);
        startService(intent);
    }


    /**
     * Shows exactly one of play and pause. Pause shows only when isPlaying is true and the service
     * holds this playlist; for example, while the service plays another playlist the play button
     * is shown.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        // Both conditions are needed, because isPlaying alone also holds while the service plays
        // another playlist.
        boolean playingMatchingPlaylist = isPlaying && isPlaylistPlaying();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null)
        {
            if (playingMatchingPlaylist)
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
            if (playingMatchingPlaylist)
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
     * SHUFFLE tints the icon with textColor; every other mode resets the drawable and uses
     * accentColor, the inactive look.
     */
    private void updateShuffleIcon(Playlist.ShuffleMode playlistMode)
    {
        ImageButton shuffleIcon = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null)
        {
            // A null mode would throw here; callers pass getShuffleMode or a constant.
            switch (playlistMode)
            {
                case SEQUENTIAL:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;

                // The drawable is left as is; only the tint marks the active state.
                case SHUFFLE:
                    shuffleIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }


    /**
     * ONE_TRACK switches to the repeat-one drawable, ALL_TRACKS uses the plain repeat drawable in
     * textColor, and OFF or any other mode uses the plain drawable in accentColor.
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

                // Only this mode changes the drawable shape.
                case ONE_TRACK:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(ThemeUtils.getAttrColor(this, R.attr.colorPrimary));
                    // setColorFilter replaces any filter set before it, so this call decides the
                    // final tint.
                    repeatIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatIcon.setColorFilter(accentColor, PorterDuff.Mode.SRC_IN);
                    break;
            }
        }
    }


    /**
     * Both icons follow the effective modes, which come from the preferences first.
     */
    private void updateModeIcons()
    {
        updateShuffleIcon(getShuffleMode());
        updateRepeatIcon(getRepeatMode());
    }


    /**
     * Shows a short status message through one reused Toast, so a new message replaces the text of
     * the previous one instead of queuing a second toast.
     */
    private void showToast(String message)
    {
        if (message != null && message.length() > 0)
        {
            // Created on first use with an empty text that setText then overwrites.
            if (statusToast == null)
            {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (statusToast != null)
            {
                statusToast.setText(message);
                statusToast.show();
            }
        }
    }


    /**
     * The view is looked up lazily and cached; a missing view means the text is dropped.
     */
    private void setTotalTimeText(String timeText)
    {
        if (totalTimeView == null)
        {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null)
        {
            totalTimeView.setText(timeText);
        }
    }


    /**
     * Besides setting the text, this lookup also provides the view the blink toggles.
     */
    private void setCurrentTimeText(String timeText)
    {
        if (currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null)
        {
            currentTimeView.setText(timeText);
        }
    }


    /**
     * Sets the title text and records it in statusText, which is saved across recreation and
     * compared against the no_track placeholder elsewhere.
     */
    private void setTrackTitle(String title)
    {
        // Stored even when the view is missing, so the text is not lost.
        statusText = title;
        if (trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null)
        {
            trackTitleView.setText(title);
        }
    }


    /**
     * Blinks the current-time label through blinkRunner and makes the label visible at once;
     * nothing happens until currentTimeView has been looked up.
     */
    private void startTitleBlink()
    {
        // blinkRunner is created with the activity, so only the view check can fail here.
        if (blinkRunner != null && currentTimeView != null)
        {
            blinkRunner.start();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Stopping leaves the label at whatever visibility the last toggle set.
     */
    private void stopTitleBlink()
    {
        if (blinkRunner != null)
        {
            blinkRunner.stop();
        }
    }


    /**
     * Zeroes the seek bar and time label, looking the seek bar up again if onStop cleared it.
     */
    private void resetProgress()
    {
        if (seekBar == null)
        {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null)
        {
            seekBar.setProgress(0);
        }
        setCurrentTimeText(START_TIME);
    }


    /**
     * Asks the cache service to resolve the path and checks that the file exists; a null or empty
     * path or no cache service gives false. Called from the PlaylistCacheTask background thread.
     */
    private boolean isCachedFileAvailable(String path)
    {
        return audioCacheService != null && path != null && path.length() > 0
                && new File(audioCacheService.getFilePath(path)).exists();
    }


    /**
     * Hand the given playlist to the AudioService, keeping the service's current
     * track and playback state when its playlist holds the same tracks.
     */
    private void syncServicePlaylist(Playlist playlist)
    {
        // Hands over only when both exist.
        if (audioService != null && playlist != null)
        {
            // A service with no playlist simply receives this one below.
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null)
            {
                Playlist.checkConsistency();
                // Callers pass the field itself, so the identity check and the match check compare
                // against the same list.
                if (!servicePlaylist.isIdentical(this.playlist))
                {
                    // A service holding a different playlist keeps it, and the method returns
                    // before handing anything over.
                    if (!servicePlaylist.matches(playlist))
                    {
                        return;
                    }
                    // Restore existing state, if available
                    int index = servicePlaylist.getCurrentIndex();
                    // The stored index is kept only if it still points at the service's current
                    // item; for example, index 2 holding a different item triggers a search by
                    // item, then by URI.
                    if (index == -1 || !AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem()))
                    {
                        AudioItem audioItem = audioService.getCurrentItem();
                        if (audioItem != null)
                        {
                            // indexOf is tried before indexOfUri.
                            index = playlist.indexOf(audioItem);
                            if (index == -1)
                            {
                                // Falls back to matching by URI when the item itself is not found.
                                index = playlist.indexOfUri(audioItem.uri);
                            }
                        }
                        else
                        {
                            index = -1;
                        }
                    }
                    // An invalid index, including -1, leaves the playlist's current index as it
                    // was.
                    if (playlist.isValidIndex(index))
                    {
                        playlist.setCurrentIndex(index);
                    }
                }
                // The service's playback state is copied so the rows show it.
                playlist.playbackState = audioService.getPlaybackState();
            }
            // startIndex 0 with the new playlist; play-on-load is not changed here.
            audioService.setPlaylist(playlist);
            audioService.startIndex = 0;
        }
    }


    /**
     * Shown whenever a position or duration is unknown.
     */
    private final static String START_TIME = "0:00";
    /**
     * File name for the shuffle and repeat preferences read by loadShuffleMode and loadRepeatMode.
     */
    private final static String PREFERENCES_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity";
    /**
     * Each key stores an enum name that load methods turn back with valueOf.
     */
    private final static String PREF_REPEAT_MODE = "REPEAT_MODE";
    private final static String PREF_PLAYLIST_MODE = "PLAYLIST_MODE";


    /**
     * Created and registered in onStart, unregistered and nulled in onStop.
     */
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Applies the service's broadcasts to the control bar, but only while the service holds this
     * playlist, so another screen's playback leaves this UI alone.
     */
    public class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // Every action is ignored when the service holds a different playlist.
            if (!isPlaylistPlaying())
            {
                return;
            }
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action))
            {
                // Got a state change; update the UI
                String state = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                // The STATE extra must carry a PlaybackState name; a missing or unknown name makes
                // valueOf throw.
                switch (AudioService.PlaybackState.valueOf(state))
                {
                    // A new track is loading: show its title and the pause button, start the blink
                    // and zero the progress.
                    case Preparing:
                        if (audioService != null)
                        {
                            // Display the new track title
                            setTrackTitle(audioService.getNowPlayingText());
                        }
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText(START_TIME);
                        break;

                    // Stop resets progress and shows play; a leftover title other than the
                    // placeholder is cleared.
                    case Stopped:
                        resetProgress();
                        updatePlayPauseButtons(false);
                        startTitleBlink();
                        // Example: a title showing an error message becomes "", while a no_track
                        // title stays.
                        if (statusText != null && !statusText.equals(getString(R.string.no_track)))
                        {
                            setTrackTitle("");
                        }
                        break;

                    // updatePlayerState restarts the one-second progress updates.
                    case Playing:
                        updatePlayerState();
                        updatePlayPauseButtons(true);
                        startTitleBlink();
                        break;

                    // A paused track stops blinking.
                    case Paused:
                        updatePlayPauseButtons(false);
                        stopTitleBlink();
                        break;

                    default:
                        break;
                }

                // Rows are redrawn so their state icons follow the new state.
                RecyclerView.Adapter playlistAdapter = recyclerView.getAdapter();
                if (playlistAdapter != null)
                {
                    playlistAdapter.notifyDataSetChanged();
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates need the seek bar; without it they are dropped.
                if (seekBar != null)
                {
                    // The SEEK_POSITION extra defaults to 0.
                    int position = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(position);
                    setCurrentTimeText(TimeFormatter.format(position));
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                // The now-playing text replaces the title.
                String status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                // Empty text shows the no_track placeholder.
                if (status == null || status.length() == 0)
                {
                    status = getString(R.string.no_track);
                }
                else
                {
                    // Clear a message that was placed in the title while stopped
                    if (audioService != null && audioService.getPlaybackState() == AudioService.PlaybackState.Stopped && statusText != null && !statusText.equals(getString(R.string.no_track)))
                    {
                        // While stopped, a non-placeholder message in the title is cleared rather
                        // than replaced by the new text.
                        status = "";
                    }
                }
                setTrackTitle(status);
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action))
            {
                // Nothing to do
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action))
            {
                // Error text from the service appears in the title line.
                String errorMessage = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    setTrackTitle(errorMessage);
                }
            }
        }
    }


    /**
     * Registered in onStart and removed in onStop, like the other receivers.
     */
    private PlaylistManagerReceiver playlistManagerReceiver;
    /**
     * Applies the manager's answers. A loaded or expanded playlist replaces the local one, takes
     * the saved modes, is synced with the service and redrawn; a missing file triggers an
     * expansion; an expansion error stops the spinner.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Starts true and becomes false when the service should not receive the new playlist.
            boolean re_init_service = true;
            // The load branch also saves the playlist back and refreshes the player, which the
            // expand branch does not.
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // The test reads (no service) or (service has a playlist that does not match the
                // current one); for example, a service whose playlist is null keeps the flag true
                // and gets the new list below. It compares against the playlist held before this
                // answer.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(Audioplayer_1582184199_f170e18a81.this.playlist))
                {
                    re_init_service = false;
                }
                // The modes are read before the swap, so the loaded list takes the user's saved
                // choices rather than those stored in the file.
                Playlist.RepeatMode repeatMode = Audioplayer_1582184199_f170e18a81.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1582184199_f170e18a81.this.getShuffleMode();

                // The result comes through the manager's static holder, not the intent.
                Playlist playlist = Audioplayer_1582184199_f170e18a81_PlaylistManager.getPlaylist();
                // Check for valid playlist as a result of loading playlist file
                if (playlist != null)
                {
                    // The loaded playlist becomes the screen's playlist only when one was
                    // returned.
                    Audioplayer_1582184199_f170e18a81.this.playlist = playlist;
                    Audioplayer_1582184199_f170e18a81.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1582184199_f170e18a81.this.playlist.shuffleMode = shuffleMode;
                    // syncServicePlaylist may hand the list to the service already; the flagged
                    // step below does so too when allowed.
                    syncServicePlaylist(Audioplayer_1582184199_f170e18a81.this.playlist);
                    refreshPlaylistView();
                    updateModeIcons();

                    // Update the playlist cache so it always contains recent data
                    savePlaylist();

                    // audioService cannot be null here, because a null service set the flag to
                    // false.
                    if (re_init_service)
                    {
                        audioService.setPlaylist(Audioplayer_1582184199_f170e18a81.this.playlist);
                        audioService.startIndex = 0;
                    }

                    // The control bar is rebuilt against the new playlist.
                    updatePlayerState();

                    // A service paused on this playlist stops the title blink, as in
                    // onServiceConnected.
                    if (audioService != null && isPlaylistPlaying()
                            && audioService.getPlaybackState() == AudioService.PlaybackState.Paused)
                    {
                        stopTitleBlink();
                    }
                }
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                // Playlist file cannot be loaded or does not exist. Expand playlist to generate a new file
                expandPlaylist();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                // Same test as for a loaded playlist, made before the playlist is replaced.
                if (audioService == null || audioService.getPlaylist() != null && !audioService.getPlaylist().matches(Audioplayer_1582184199_f170e18a81.this.playlist))
                {
                    re_init_service = false;
                }
                Playlist.RepeatMode repeatMode = Audioplayer_1582184199_f170e18a81.this.getRepeatMode();
                Playlist.ShuffleMode shuffleMode = Audioplayer_1582184199_f170e18a81.this.getShuffleMode();

                // The expansion was asked to save its result, so no savePlaylist call follows.
                Playlist playlist = Audioplayer_1582184199_f170e18a81_PlaylistManager.getPlaylist();
                if (playlist != null)
                {
                    Audioplayer_1582184199_f170e18a81.this.playlist = playlist;
                    Audioplayer_1582184199_f170e18a81.this.playlist.repeatMode = repeatMode;
                    Audioplayer_1582184199_f170e18a81.this.playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(Audioplayer_1582184199_f170e18a81.this.playlist);
                    refreshPlaylistView();
                    updateModeIcons();

                    // As above, a true flag implies a bound service.
                    if (re_init_service)
                    {
                        audioService.setPlaylist(Audioplayer_1582184199_f170e18a81.this.playlist);
                        audioService.startIndex = 0;
                    }
                }

                // The spinner stops even when no playlist came back.
                stopRefreshAnimation();
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
                // Nothing to do
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_f170e18a81.PlaylistManager.broadcast.ERROR".equals(action))
            {
                // The STATUS extra must be a PlaylistStatus name; a null value skips the switch.
                String status = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws on an unknown name.
                    PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
                    switch (playlistStatus)
                    {
                        case ERROR_LOADING:
                            break;

                        case ERROR_SAVING:
                            break;

                        // Only an expansion error has a visible effect: the spinner stops.
                        case ERROR_EXPANDING:
                            stopRefreshAnimation();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }


    public class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
        }
    }


    private SetRingtoneReceiver setRingtoneReceiver;

    public class SetRingtoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }


    /**
     * Reconciles each row's cache record with the files on disk and with the service's playback,
     * on a background thread. Records flagged as cached lose the flag when their file is gone or
     * caching is off, downloaded records gain it or drop to NONE, queued records start downloading
     * when auto-download is on, and playing or streaming states move to the service's current
     * item. Returns whether any record changed, so onPostExecute knows to redraw.
     */
    final class PlaylistCacheTask extends AsyncTask
    {
        /**
         * Set by startCacheSync before execute.
         */
        Audioplayer_1582184199_f170e18a81 activity;

        @Override
        protected final Object doInBackground(Object[] params)
        {
            // Becomes true as soon as any record changes.
            boolean updateListView = false;
            // The fields are copied to locals once so the loop keeps working on the same objects
            // even if the activity swaps them meanwhile.
            Playlist currentPlaylist = activity.playlist;
            AudioService service = activity.audioService;

            // Without both the playlist and the cache service nothing is checked.
            if (currentPlaylist != null && activity.audioCacheService != null)
            {
                // Sync the item cache flags with the cached files
                boolean cacheEnabled = CacheSettings.isCachingEnabled();
                // Settings are read once per run.
                boolean autoDownload = CacheSettings.isAutoDownload();

                // The playback states can only be updated with a bound service.
                if (service != null)
                {
                    // Whether the service holds this playlist decides whether any row may count as
                    // current.
                    boolean playlistIsPlaying = currentPlaylist.matches(service.getPlaylist());
                    // When another playlist plays, a placeholder item stands in so that no row is
                    // treated as current.
                    AudioItem audioItem = playlistIsPlaying ? service.getCurrentItem() : AudioItem.empty();

                    int count = currentPlaylist.size();
                    // isCancelled is checked on every row, so startCacheSync or onStop can stop a
                    // long loop early.
                    for (int i = 0; i < count && !isCancelled(); ++i)
                    {
                        AudioItem item2 = currentPlaylist.getItem(i);
                        if (item2 != null)
                        {
                            String uri = item2.uri;
                            // Computed before the record checks and used again for the
                            // current-item update at the end.
                            boolean isCurrent = item2.isSameAs(audioItem);
                            // Rows without a cache record skip the reconciliation and only get the
                            // current-item update.
                            if (activity.audioCacheService.hasItem(uri))
                            {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                // A cached flag stands only if caching is enabled and the file
                                // exists.
                                if (item.cached)
                                {
                                    // Item is flagged; clear the flag if the file is gone or caching is off
                                    if (!(cacheEnabled && activity.isCachedFileAvailable(item.fileName)))
                                    {
                                        // Clearing the flag is a change that the list must show.
                                        activity.audioCacheService.setItemFlag(uri, false);
                                        updateListView = true;
                                    }
                                }
                                else if (item.state == CacheItem.CacheState.DOWNLOADED)
                                {
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else
                                    {
                                        // A downloaded record whose file is gone, or with caching
                                        // off, drops back to NONE.
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                    updateListView = true;
                                }
                                // The status is read from the record fetched above, after the flag
                                // updates.
                                CacheItem.CacheState status = item.state;
                                // Queued records download now only when auto-download is on, and
                                // only if downloadable and not a live stream.
                                if (autoDownload && status == CacheItem.CacheState.QUEUED)
                                {
                                    // Live streams are never downloaded.
                                    if (item2.isDownloadable() && !item2.type.isLiveStream())
                                    {
                                        activity.audioCacheService.download(item2.uri);
                                    }
                                }
                                else if ((status == CacheItem.CacheState.PLAYING || status == CacheItem.CacheState.STREAMING) && (!playlistIsPlaying || !isCurrent))
                                {
                                    // Only the current item may be left in the playing/streaming state
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STOPPED);
                                    updateListView = true;
                                }
                            }
                            // The current row gets STREAMING or PLAYING while the service plays
                            // and PAUSED while it is paused.
                            if (playlistIsPlaying && isCurrent)
                            {
                                // See if icon needs changing for current item
                                if (service.isPlaying())
                                {
                                    // isStreaming separates playback from the network from
                                    // playback of a cached file.
                                    if (service.isStreaming())
                                    {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.STREAMING);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PLAYING);
                                    }
                                }
                                else
                                {
                                    // A current row that is neither playing nor paused is left
                                    // alone and does not trigger a redraw.
                                    if (!service.isPaused())
                                    {
                                        continue;
                                    }
                                    // Pausing keeps the row marked as current.
                                    activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.PAUSED);
                                }
                                updateListView = true;
                            }
                        }
                    }
                }
                else
                {
                    // Audio service is not bound
                    int count = currentPlaylist.size();
                    // Without the audio service only the cached flags are checked; playback states
                    // are left as they are.
                    for (int i = 0; i < count && !isCancelled(); ++i)
                    {
                        AudioItem audioItem = currentPlaylist.getItem(i);
                        if (audioItem != null)
                        {
                            String uri = audioItem.uri;
                            if (activity.audioCacheService.hasItem(uri))
                            {
                                CacheItem item = activity.audioCacheService.getItem(uri);
                                if (item.cached)
                                {
                                    // A record that is already consistent is skipped without a
                                    // redraw.
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        continue;
                                    }
                                    // Flagged but with no file, or with caching off, the flag is
                                    // cleared.
                                    activity.audioCacheService.setItemFlag(uri, false);
                                }
                                else
                                {
                                    // Only downloaded records can need a flag, so others are
                                    // skipped.
                                    if (item.state != CacheItem.CacheState.DOWNLOADED)
                                    {
                                        continue;
                                    }
                                    if (cacheEnabled && activity.isCachedFileAvailable(item.fileName))
                                    {
                                        activity.audioCacheService.setItemFlag(uri, true);
                                    }
                                    else
                                    {
                                        activity.audioCacheService.setItemStatus(uri, CacheItem.CacheState.NONE);
                                    }
                                }
                                // Any change in this branch asks for a redraw.
                                updateListView = true;
                            }
                        }
                    }
                }
            }
            else
            {
                if (activity.playlist != null)
                {
                    AudioCacheService audioCacheService = activity.audioCacheService;
                }
            }
            // Autoboxed to Boolean and cast back in onPostExecute.
            return updateListView;
        }


        @Override
        protected final void onCancelled()
        {
        }


        /**
         * Runs on the main thread, so it may touch the adapter.
         */
        @Override
        protected final void onPostExecute(Object result)
        {
            // doInBackground always returns a Boolean, so the cast holds.
            Boolean needsUpdate = (Boolean) result;
            // A cancelled task or a missing list leaves the rows as they are.
            if (!isCancelled() && needsUpdate && activity.recyclerView != null)
            {
                RecyclerView.Adapter adapter = activity.recyclerView.getAdapter();
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }


    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync()
    {
        // A new sync supersedes the running one, which is cancelled and left to end at its next
        // isCancelled check.
        if (playlistCacheTask != null)
        {
            playlistCacheTask.cancel(true);
        }
        // A new task object is needed each time because an AsyncTask runs only once; with the
        // default serial executor of API 11 and later it starts after the cancelled one ends.
        playlistCacheTask = new PlaylistCacheTask();
        // The activity reference must be set before execute, since doInBackground reads it at
        // once.
        playlistCacheTask.activity = this;
        playlistCacheTask.execute();
    }


    /**
     * Toggles the visibility of the current time text on each run.
     */
    private BlinkController blinkRunner = new BlinkController(new Runnable()
    {
        // Each run flips the current-time label between visible and invisible. blinkVisible starts
        // false, so the first run hides the label and the second shows it again.
        @Override
        public void run()
        {
            // Nothing blinks until currentTimeView has been looked up.
            if (currentTimeView != null)
            {
                if (blinkVisible)
                {
                    currentTimeView.setVisibility(View.VISIBLE);
                }
                else
                {
                    currentTimeView.setVisibility(View.INVISIBLE);
                }
                // The flag is flipped after applying it, so the next run does the opposite.
                blinkVisible = !blinkVisible;
            }
        }
    });


    /**
     * Updates the seek bar and the current time once a second while audio is playing.
     */
    private Runnable progressUpdater = new Runnable()
    {
        // Each run copies the service's position into the seek bar and time label and, while the
        // service is playing, schedules itself again a second later.
        @Override
        public void run()
        {
            // A cleared service ends the chain.
            if (audioService != null)
            {
                // Set the progress bar
                if (seekBar != null)
                {
                    // -1 means the position is not known.
                    int position = audioService.getPosition();
                    // A known position also updates the time label.
                    if (position != -1)
                    {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormatter.format(position));
                    }
                    else
                    {
                        // The seek bar receives -1 here, which it clamps to its minimum of 0, and
                        // the label shows "0:00".
                        seekBar.setProgress(position);
                        setCurrentTimeText(START_TIME);
                    }
                    // Once playback stops no further run is scheduled; updatePlayerState starts a
                    // new chain when playing resumes.
                    if (audioService.isPlaying())
                    {
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                }
            }
        }
    };


    /**
     * Ids for showDialog and removeDialog; onCreateDialog passes any other id to super.
     */
    private class DialogID
    {
        /**
         * Pinned track-info dialog, filled by onPrepareDialog from the trackInfo fields.
         */
        private final static int DIALOG_PINNED_TRACK_INFO = 2;
        private final static int DIALOG_TRACK_INFO = 3;
    }


    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the age limit for the cached playlist file.
     */
    private static final long MAX_PLAYLIST_FILE_AGE = 24 * 60 * 60 * 1000L;   // Milliseconds in a day
    /**
     * Request code for the write-settings screen, matched in onActivityResult.
     */
    private static final int CODE_WRITE_SETTINGS_PERMISSION = 50;

    // Context menu groups
    private static final int Ringtone = 1;
    /**
     * Groups 1 to 3 (Ringtone, this one and AlarmSound) also serve as storage permission request
     * codes, so they must stay distinct from each other and from the codes
     * onRequestPermissionsResult passes to super.
     */
    private static final int NotificationSound = 2;
    private static final int AlarmSound = 3;
    private static final int Share = 4;
    private static final int TrackInfo = 6;
    /**
     * Groups 11 to 19 are the cache actions, offered only for downloadable items that are not live
     * streams.
     */
    private static final int CacheFile = 11;
    private static final int CacheDownload = 12;
    private static final int CacheCancelDownload = 13;
    private static final int CachePlayImmediately = 14;
    private static final int CachePlayStart = 15;
    private static final int CacheTogglePlayPause = 16;
    private static final int CacheTogglePlayStop = 17;
    private static final int CacheResetPosition = 18;
    private static final int CacheDeleteFile = 19;


    /**
     * -1 until onCreate looks it up; used for the station-name share text.
     */
    int stationId = -1;
    private AudioCacheListener currentTask;
    /**
     * -1 means no sound-setting action is pending; it is set and cleared together with
     * pendingRingtoneType.
     */
    private int permissionRequestCode = -1;
    private int pendingRingtoneType = -1;
    /**
     * When true, the next moment with both playlist and service starts track 0.
     */
    private boolean playFirstTrack;
    private LocalBroadcastManager localBroadcastManager;


    /**
     * Set when the cache service connects; the background sync reads it.
     */
    private AudioCacheService audioCacheService;
    /**
     * Refreshed from the preferences in each onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * Set in onServiceConnected and cleared only in onDestroy, so it can outlive the binding.
     */
    private AudioService audioService;
    private Toast statusToast = null;
    /**
     * True only while a cache bind is in effect; onStop unbinds only then.
     */
    private boolean cacheBound;
    /**
     * True while the pinned track-info dialog is open; saved across recreation.
     */
    boolean showingTrackInfo;
    private int toolbarColor;
    /**
     * Replaced by applyToolbarColors when the toolbar theme or swatch supplies a colour.
     */
    private int textColor = -536870913;
    private int accentColor = -536870913;

    /**
     * serviceBound is true between onServiceConnected and onServiceDisconnected or onStop.
     */
    private boolean serviceBound = false;
    /**
     * Set before each bindService call and cleared only in onStop, so onStart does not bind twice.
     */
    private boolean bindPending = false;
    /**
     * These flags decide which context-menu entries are added and whether their handlers act.
     */
    private boolean ringtoneMenuEnabled = true;
    private boolean notificationMenuEnabled = true;
    private boolean alarmMenuEnabled = true;
    private boolean shareMenuEnabled = true;
    private boolean shareOptionVisible = true;
    private boolean blinkVisible = false;
    /**
     * Created with the activity on the main thread, so runnables posted to it run there.
     */
    private final Handler handler = new Handler();
    private int lastRotation = -1;
    /**
     * -1 means no requested track; otherwise the row to play once playlist and service are both
     * ready.
     */
    private int autoPlayTrack = -1;
    /**
     * The sync task currently running, if any; onStop cancels it.
     */
    private PlaylistCacheTask playlistCacheTask;


    private boolean configChanging;
    private static boolean sEnabled = true;
    private static AndromoActivity.ParentChecker activityHelper = new AndromoActivity.ParentChecker();
    /**
     * Used by saveScrollPosition and restoreScrollPosition.
     */
    protected LinearLayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Null until the static build or a manager answer sets it; onServiceConnected may replace it
     * with the service's matching object.
     */
    private Playlist playlist;
    /**
     * Selects the manager-driven load, save and expand path over the static build.
     */
    private boolean playlistExpandable;
    /**
     * Keeps the refresh item in the options menu.
     */
    private boolean needRefreshAction;
    /**
     * Null when the menu has no refresh item or has not been built yet.
     */
    private MenuItem refreshMenuItem;
    /**
     * Set when a spinner is requested before the menu exists; onCreateOptionsMenu starts it and
     * clears the flag.
     */
    private boolean startProgressWhenReady;
    /**
     * These views are looked up lazily and cached; onStop clears the title view and seek bar so
     * they are looked up again.
     */
    private TextView trackTitleView;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private SeekBar seekBar;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Mirrors the title text and is saved across recreation.
     */
    private String statusText;


    /**
     * Inflated once by onCreateDialog and reused whenever the pinned dialog is shown.
     */
    private View trackInfoView;
    /**
     * These strings hold what the pinned dialog shows; loadTrackInfo sets them and
     * onSaveInstanceState preserves them.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The item whose info is being fetched; non-null while the progress dialog's fetch runs.
     */
    AudioItem pendingTrack;
    /**
     * The fetch in progress, kept so it can be cancelled from the dialog or onDestroy.
     */
    ActiveTask trackInfoTask;
    /**
     * URI of the last live stream whose fetch came back empty; volatile makes a write on one
     * thread visible to reads on another.
     */
    volatile String lastHtml;

}
