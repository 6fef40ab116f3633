/*
 * Runs one audio player screen: it shows a playlist in a RecyclerView, binds AudioService and
 * AudioCacheService, and drives the bottom controls (seek bar, time labels, status line,
 * play/pause, shuffle and repeat) from the service's local broadcasts and from a one-second
 * polling runnable. onCreate builds the views and either builds the playlist from resource arrays
 * or asks the playlist manager service to load or expand it. The answer arrives as a broadcast to
 * PlaylistManagerReceiver. onStart binds both services and registers three receivers; onStop
 * saves, unbinds and unregisters them in turn. When the connection arrives, the screen's list and
 * the service's list are reconciled and any pending auto-play is started. CacheSyncTask reconciles
 * per-track cache states off the main thread, and a per-track context menu offers track info,
 * system sounds behind a two-step permission chain, sharing and download actions.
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

/**
 * The activity is its own click listener for the bottom buttons and the playlist adapter's
 * item-click and context-menu listener; refreshPlaylistAdapter passes `this` for those roles when
 * it creates the adapter.
 */
public class Audioplayer_1582184191_a180e1ce6f extends AndromoActivity implements View.OnClickListener,
        PlaylistAdapter.ItemClickListener, PlaylistAdapter.ContextMenuListener {

    // Context-menu groups.
    private static final int MENU_CATEGORY_TRACK_INFO = 6;
    /**
     * These group ids are also permission request codes. ensureStoragePermission passes the group
     * to requestPermissions, and onRequestPermissionsResult switches on the same values 1, 2 and
     * 3. Each context entry's item id is the playlist index, so the group alone tells which action
     * was picked.
     */
    private static final int MENU_CATEGORY_SET_RINGTONE = 1;
    private static final int MENU_CATEGORY_SET_NOTIFICATION_SOUND = 2;
    private static final int MENU_CATEGORY_SET_ALARM_SOUND = 3;
    private static final int MENU_CATEGORY_SHARE = 4;
    /**
     * Groups 11 to 19 are added only for downloadable tracks that are not live streams, and
     * onContextItemSelected checks those conditions again for the download groups before acting.
     */
    private static final int MENU_CATEGORY_DOWNLOAD_AND_PLAY = 11;
    private static final int MENU_CATEGORY_DOWNLOAD = 12;
    private static final int MENU_CATEGORY_CANCEL_DOWNLOAD = 13;
    private static final int MENU_CATEGORY_PLAY_DOWNLOADED = 14;
    private static final int MENU_CATEGORY_PLAY_CACHED = 15;
    private static final int MENU_CATEGORY_PAUSE = 16;
    private static final int MENU_CATEGORY_STOP = 17;
    private static final int MENU_CATEGORY_STOP_AND_RESET = 18;
    private static final int MENU_CATEGORY_DELETE_CACHED = 19;

    // Dialog ids.
    private static final int DIALOG_ID_TRACK_INFO = 2;
    /**
     * Ids for the managed dialog calls showDialog and removeDialog. onCreateDialog builds each
     * dialog once and onPrepareDialog refills it before each show. Preparing DIALOG_ID_PROGRESS is
     * what starts the track info fetch.
     */
    private static final int DIALOG_ID_PROGRESS = 3;

    /**
     * Static, so one checker serves every instance of this activity; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.ParentChecker navigationHelper = new AndromoActivity.ParentChecker();

    // Receiver registration.
    private AudioServiceReceiver audioServiceReceiver;
    /**
     * Each receiver field is non-null exactly while its receiver is registered. onStart creates
     * and registers it only when the field is null, and onStop unregisters it and sets it back to
     * null, so a second onStart cannot register the same receiver twice.
     */
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * Receives broadcasts from the AudioService.
     */
    public class AudioServiceReceiver extends BroadcastReceiver {
        /**
         * The first check drops every broadcast while the service plays another list or either
         * side is missing, so playback from a different list never moves this screen's seek bar,
         * buttons or status.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (! isPlayingCurrentPlaylist())
                return;

            // valueOf needs the exact name of a PlaybackState constant: a missing extra throws
            // NullPointerException, and an unknown name throws IllegalArgumentException.
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATE");
                switch (AudioService.PlaybackState.valueOf(stateStr)) {
                    case Stopped:
                        // onStop clears seekBar, and updateSeekBar may not have run yet, so the
                        // view is looked up again before it is reset to 0.
                        if (seekBar == null) {
                            seekBar = (SeekBar) findViewById(R.id.seekbar);
                        }
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        setPlayPauseButtons(false);
                        stopBlinkTimer();
                        // A null statusText is left alone as well, so a status of no_track or null
                        // survives a stop, while a track title or an error text is blanked.
                        if (statusText != null && ! statusText.equals(getString(R.string.no_track))) {
                            setStatusText(""); // Don't clear status if set to No track
                        }
                        break;

                    // The time label blinks only in the Paused state. Every other state calls
                    // stopBlinkTimer, which also makes the label visible again in case a tick left
                    // it hidden.
                    case Paused:
                        setPlayPauseButtons(false);
                        if (blinkController != null)
                            blinkController.start();
                        break;

                    // Preparing already counts as playing for the buttons, so the pause button
                    // shows while the track loads. The position is reset to 0:00, and the status
                    // takes the service's now-playing text when the service is known.
                    case Preparing:
                        if (audioService != null)
                            setStatusText(audioService.getNowPlayingText());
                        setPlayPauseButtons(true);
                        stopBlinkTimer();
                        if (seekBar != null) {
                            seekBar.setProgress(0);
                        }
                        setCurrentTimeText("0:00");
                        break;

                    // updateSeekBar rereads duration, position and status from the service and,
                    // while it is playing, schedules progressRunnable one second later.
                    case Playing:
                        updateSeekBar();
                        setPlayPauseButtons(true);
                        stopBlinkTimer();
                        break;

                    default:
                        break;
                }
                // Update the playlist UI to reflect the new playing status.
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                // The rows are rebound so each can read the new playback state. recyclerView needs
                // no null check here because onCreate sets it before onStart registers this
                // receiver.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED".equals(action)) {
                if (seekBar != null) {
                    // The position uses the same unit as the bar's maximum, which updateSeekBar
                    // takes from getDuration, and TimeFormatter turns it into the label text. A
                    // missing extra counts as 0.
                    int seekPosition = intent.getIntExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.SEEK_POSITION", 0);
                    seekBar.setProgress(seekPosition);
                    setCurrentTimeText(TimeFormatter.format(seekPosition));
                }

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // The "now playing" text extracted by the AudioService.
                String txt = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.NOW_PLAYING_TEXT");
                // A missing or empty text shows no_track. A real title is blanked only when the
                // service is stopped and the status is neither null nor no_track, the same rule as
                // the Stopped branch, so a stopped player keeps an empty status line instead of
                // the last title.
                if (txt == null || txt.length() == 0) {
                    txt = getString(R.string.no_track);
                } else {
                    if (audioService != null) {
                        if ((audioService.getPlaybackState() == AudioService.PlaybackState.Stopped)
                                && statusText != null
                                && ! statusText.equals(getString(R.string.no_track))) {
                            txt = "";
                        }
                    }
                }
                setStatusText(txt);

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do.

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR".equals(action)) {
                // This is called when an error prevents playback.
                String msg = intent.getStringExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
                // A missing message leaves the status line unchanged.
                if (msg != null)
                    setStatusText(msg);
            }
        }
    }

    /**
     * Null until cacheServiceConnection connects. While it is null, the download and delete
     * actions in the context menu send intents to AudioCacheService instead of calling it.
     */
    private AudioCacheService audioCacheService;
    /**
     * Holds the result of bindService in onStart and is set again on connect. A disconnect or
     * onStop clears it, so the next onStart binds again.
     */
    private boolean cacheServiceBound;
    private AudioCacheListener cacheListener;

    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /**
     * Brings the cache states of the playlist's items in line with the
     * cached files and with the state of the player.
     */
    private CacheSyncTask cacheSyncTask;

    /**
     * The task has no constructor argument: startCacheSync sets player before execute, and
     * doInBackground reads the activity's fields through it on a worker thread. The Boolean result
     * tells onPostExecute whether any cache flag or state was written, and only then are the rows
     * rebound.
     */
    final class CacheSyncTask extends AsyncTask<Object, Object, Object> {

        /**
         * Must be set before execute(), because doInBackground reads player's fields on its first
         * line.
         */
        Audioplayer_1582184191_a180e1ce6f player;

        @Override
        protected Object doInBackground(Object[] params) {
            // Becomes true as soon as any item's flag or state is written; items that need no
            // change leave it as it is.
            boolean matched = false;
            Playlist currentPlaylist = player.playlist;
            AudioService service = player.audioService;

            // Without a playlist or a bound cache service there is nothing to compare, and false
            // means no rebinding.
            if (currentPlaylist == null || player.audioCacheService == null) {
                return false;
            }

            // File existence is checked only when caching is enabled. With caching off, exists
            // stays false, so every cached item loses its flag and every DOWNLOADED item drops to
            // NONE.
            boolean streamingEnabled = CacheSettings.isCachingEnabled();
            boolean downloadingEnabled = CacheSettings.isAutoDownload();

            // Compare cache state with playlist.  If a track in the
            // cache matches a track in the playlist, update the cache info.
            if (service != null) {
                // Items count as currently playing only when this list matches the service's list.
                // Otherwise every item is compared with AudioItem.empty().
                AudioItem playingItem = null;
                boolean sameList = currentPlaylist.matches(service.getPlaylist());
                if (sameList)
                    playingItem = service.getCurrentItem();
                else
                    playingItem = AudioItem.empty();

                // Cancellation is checked once per item, so cancel(true) from startCacheSync stops
                // an outdated pass before its next item.
                int totalTracks = currentPlaylist.size();
                for (int i = 0; i < totalTracks; ++i) {
                    if (isCancelled())
                        break;
                    AudioItem item = currentPlaylist.getItem(i);
                    if (item != null) {
                        String uriStr = item.uri;
                        boolean isCurrentItem = item.isSameAs(playingItem);
                        if (player.audioCacheService.hasItem(uriStr)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(uriStr);
                            // The two checks exclude each other: a cached item whose file is gone
                            // loses its cached flag, and an uncached item in DOWNLOADED state gets
                            // the flag when its file exists or returns to NONE when it does not.
                            if (cacheItem.cached) {
                                boolean exists = false;
                                if  (streamingEnabled && player.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    File file = new File(player.audioCacheService.getFilePath(cacheItem.fileName));
                                    if (file.exists()) {
                                        exists = true;
                                    }
                                }

                                if (! exists) {
                                    // Reset the cache flag when the cache file doesn't exist.
                                    player.audioCacheService.setItemFlag(uriStr, false);
                                    matched = true;
                                }

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = false;
                                if  (streamingEnabled && player.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    File file = new File(player.audioCacheService.getFilePath(cacheItem.fileName));
                                    if (file.exists()) {
                                        exists = true;
                                    }
                                }

                                if (exists) {
                                    // Download to disk is finished and the file exists.
                                    player.audioCacheService.setItemFlag(uriStr, true);
                                } else {
                                    // Download to disk is finished, but the file has been deleted.
                                    player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.NONE);
                                }
                                matched = true;
                            }
                            // The state used below is the one on the CacheItem read before the
                            // writes above.
                            CacheItem.CacheState cacheState = cacheItem.state;

                            // A queued item is handed to the downloader only with auto-download on
                            // and only when it is downloadable and not a live stream.
                            if (downloadingEnabled && cacheState == CacheItem.CacheState.QUEUED) {
                                if (item.isDownloadable() && ! item.type.isLiveStream()) {
                                    // This item is queued, but the service isn't yet active on it.
                                    player.audioCacheService.download(item.uri);
                                }

                            } else if (cacheState == CacheItem.CacheState.PLAYING || cacheState == CacheItem.CacheState.STREAMING) {
                                // A PLAYING or STREAMING mark on anything other than the service's
                                // current track of this same list does not match the player, so it
                                // becomes STOPPED.
                                if ((! sameList) || ! isCurrentItem) {
                                    // This item is marked for playing,
                                    // but it's not the current track.
                                    player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.STOPPED);
                                    matched = true;
                                }
                            }
                        }

                        // The service's current track then gets the live state: STREAMING or
                        // PLAYING while it plays, PAUSED while paused. In any other service state,
                        // continue skips the matched flag for this item.
                        if (sameList && isCurrentItem) {
                            if (service.isPlaying()) {
                                if (service.isStreaming()) {
                                    player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.STREAMING);
                                } else {
                                    player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.PLAYING);
                                }
                            } else if (service.isPaused()) {
                                // The player is paused on this item.
                                player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.PAUSED);
                            } else {
                                continue;
                            }
                            matched = true;
                        }
                    }
                }

            } else {
                // With no AudioService reference, only the file checks run. QUEUED, PLAYING and
                // STREAMING states are not touched on this path.
                int totalTracks = currentPlaylist.size();
                for (int i = 0; i < totalTracks; ++i) {
                    if (isCancelled())
                        break;
                    AudioItem item = currentPlaylist.getItem(i);
                    if (item != null) {
                        String uriStr = item.uri;
                        if (player.audioCacheService.hasItem(uriStr)) {
                            CacheItem cacheItem = player.audioCacheService.getItem(uriStr);
                            if (cacheItem.cached) {
                                boolean exists = false;
                                if  (streamingEnabled && player.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    File file = new File(player.audioCacheService.getFilePath(cacheItem.fileName));
                                    if (file.exists()) {
                                        exists = true;
                                    }
                                }

                                // A cached item whose file still exists needs no write and does
                                // not count as a change.
                                if (exists)
                                    continue;

                                // Reset the cache flag when the cache file doesn't exist.
                                player.audioCacheService.setItemFlag(uriStr, false);

                            } else if (cacheItem.state == CacheItem.CacheState.DOWNLOADED) {
                                boolean exists = false;
                                if  (streamingEnabled && player.audioCacheService != null && cacheItem.fileName != null && cacheItem.fileName.length() > 0) {
                                    File file = new File(player.audioCacheService.getFilePath(cacheItem.fileName));
                                    if (file.exists()) {
                                        exists = true;
                                    }
                                }

                                if (exists) {
                                    // Download to disk is finished and the file exists.
                                    player.audioCacheService.setItemFlag(uriStr, true);
                                } else {
                                    // Download to disk is finished, but the file has been deleted.
                                    player.audioCacheService.setItemStatus(uriStr, CacheItem.CacheState.NONE);
                                }
                            } else {
                                // Items that are neither cached nor DOWNLOADED are left alone and
                                // do not count as a change.
                                continue;
                            }
                            matched = true;
                        }
                    }
                }

            }
            // An early cancel still returns whatever matched was up to that point, but a cancelled
            // task gets onCancelled instead of onPostExecute.
            return matched;
        }

        @Override
        protected void onPostExecute(Object r) {
            // The cast works because every return in doInBackground is an autoboxed boolean.
            // onPostExecute runs on the main thread, where the adapter may be touched.
            boolean matched = (Boolean)r;
            if (! isCancelled() && matched) {
                if (player.recyclerView != null) {
                    // Signal change in playing status.
                    RecyclerView.Adapter adapter = player.recyclerView.getAdapter();
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        protected void onCancelled() {
        }
    }

    /**
     * Runs a new cache sync in place of a running one. The sync changes nothing until both the
     * playlist and the cache service are there.
     */
    private void startCacheSync() {
        // cancel(true) makes the older pass stop at its next per-item check and skip its
        // onPostExecute, so a stale result cannot rebind the list after the new pass starts. Each
        // pass gets a fresh task, since an AsyncTask runs at most once.
        if (cacheSyncTask != null)
            cacheSyncTask.cancel(true);
        cacheSyncTask = new CacheSyncTask();
        cacheSyncTask.player = this;
        cacheSyncTask.execute();
    }

    /**
     * -1 means not fetched yet. onCreate fills it once from AudioUtils.getStationId, and the share
     * actions use it for the station name when no track text is available.
     */
    int sourceId = -1;

    // Track the permissions request to set a ringtone, etc.
    private int pendingPermissionType = -1;
    /**
     * Both are -1 when no sound request is pending. They carry the menu group and track index
     * across the explanation dialog, the system settings screen and the permission result
     * callbacks, and every ending path resets them to -1.
     */
    private int pendingPermissionIndex = -1;
    
    /**
     * Request code for the system write-settings screen. onActivityResult continues the permission
     * chain when this code comes back. It differs from the groups 1 to 3 used as permission
     * request codes.
     */
    private final int REQUEST_CODE_PERMISSION_ACTIVITY = 50;

    private LocalBroadcastManager localBroadcastManager;

    /**
     * Read again from PodcastPreferences in every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The list the adapter shows. onServiceConnected may replace it with the service's own
     * instance when the two match, after which changes to this field's object reach the service's
     * list as well.
     */
    private Playlist playlist;

    // Controllable UI elements in the top Toolbar.
    private MenuItem refreshMenuItem;
    /**
     * True when the playlist is built by expanding files. onCreateOptionsMenu keeps the refresh
     * item only then, and the value is saved across recreation.
     */
    private boolean needRefreshAction;

    // Controllable UI elements in the Bottom Toolbar.
    private SeekBar seekBar;
    private TextView currentTimeView;
    private TextView totalTimeView;
    private TextView titleView;
    /**
     * Holds the text setStatusText last wrote. The receivers and updateSeekBar compare it with
     * no_track to tell the placeholder from a title, an error or an empty status.
     */
    private String statusText;
    private ImageButton playButton;
    private ImageButton pauseButton;

    // Display of TrackInfo data.
    private View trackInfoView;
    /**
     * These fields hold the track info dialog's contents and visibility. onSaveInstanceState
     * writes them and onCreate reads them back, so the dialog can be refilled after the activity
     * is recreated.
     */
    boolean showingTrackInfo;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoArtist;
    String trackInfoAlbum;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    // The item whose track info is being fetched.
    AudioItem pendingTrackItem;
    // The task fetching the track info.
    ActiveTask activeTask;

    /**
     * URI of the last live stream whose metadata came back empty; isNewHtml compares against it so
     * that stream is not fetched again. It is saved under the key LastBad7Html.
     */
    volatile String lastHtml;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * there. fetchTrackInfo and the asset error path rely on that to show dialogs after background
     * work.
     */
    private final Handler handler = new Handler();
    
    /**
     * -1 until onCreate reads the default display's rotation.
     */
    private int displayRotation = -1;
    private boolean playlistExpandable;
    /**
     * Cleared in onCreate. When set, it asks for track 0 in the same way that autoPlayTrackIndex
     * asks for a given track.
     */
    private boolean pendingAutoPlay;
    /**
     * Taken from the AutoPlayTrack extra on a fresh start; -1 means no request. onServiceConnected
     * or refreshPlaylistAdapter, whichever first has both a playlist and a service, uses it and
     * resets it to -1.
     */
    private int autoPlayTrackIndex = -1;
    /**
     * Set true when the activity keeps state across a configuration change, and false again in
     * every onPause.
     */
    private boolean retainingConfig;
    /**
     * Set in onCreate. updateSeekBar, playTrackAt, onClick and the receivers call getAdapter on it
     * without a null check, so they depend on onCreate having run.
     */
    protected RecyclerView recyclerView;
    protected LinearLayoutManager layoutManager;

    private AudioService audioService;
    /**
     * serviceBinding is set when bindService is called and serviceBound when the connection
     * arrives. onStart binds only when both are false, so a second onStart does not bind again
     * while a connection is still pending. onStop clears both.
     */
    private boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Switches for the context menu entries. All start true, and onContextItemSelected checks them
     * again before acting.
     */
    private boolean ringtoneEnabled = true;
    private boolean notificationSoundEnabled = true;
    private boolean alarmSoundEnabled = true;
    private boolean shareEnabled = true;
    /**
     * Decides in onCreateOptionsMenu whether the share item stays as an always-shown action or is
     * removed.
     */
    private boolean showShareAction = true;

    /**
     * Created in the constructor; the Paused state starts it and stopBlinkTimer stops it.
     */
    private BlinkController blinkController;

    /**
     * Read and then flipped on each blink tick: true shows the time label and false hides it.
     */
    private boolean blinkVisible = false;

    private ServiceConnection playlistServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {

            // audioService may still be null after this; the code below checks it before every
            // use.
            audioService = (AudioService) ((ServiceBinder) binder).serviceReference.get();

            serviceBound = true;
            // Runs even when audioService is null, in which case updateSeekBar shows the idle
            // no_track state.
            updateSeekBar();

            // Make sure the time display blinks while paused.
            if (audioService != null && isPlayingCurrentPlaylist()) {
                if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                    if (blinkController != null)
                        blinkController.start();
                }
            }

            // If the service has no list or an empty one, it gets this screen's list without
            // starting playback. If its list matches, this screen takes over the service's
            // instance, so both share the current index and playback state, and the adapter is
            // pointed at it. A different non-empty service list is left in place.
            if (playlist != null && audioService != null) {
                // Make sure that the current view is in sync with the service.
                Playlist servicePlaylist = audioService.getPlaylist();
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    audioService.setPlaylist(playlist);
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                } else if (playlist.matches(servicePlaylist)) {
                    playlist = servicePlaylist;
                    audioService.startIndex = 0;
                    audioService.setPlayOnLoad(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }

                // Auto-play when a track is selected, or when a playlist is loaded.
                if (autoPlayTrackIndex >= 0) {
                    playTrackAt(autoPlayTrackIndex);
                    autoPlayTrackIndex = -1;
                    pendingAutoPlay = false;
                } else if (pendingAutoPlay) {
                    playTrackAt(0);
                    pendingAutoPlay = false;
                }

            }
            // The icons are refreshed last, after the playlist may have been replaced above.
            updateShuffleIcon(getShuffleMode());
            updateRepeatIcon(getRepeatMode());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Only the flag is cleared; audioService keeps its reference until onDestroy.
            serviceBound = false;
        }
    };

    private ServiceConnection cacheServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The cast assumes the binder is a ServiceBinder. The order here is switchFile, then
            // loadAndMerge, then startCacheSync, so the sync runs after both loading calls.
            audioCacheService = (AudioCacheService) ((ServiceBinder) binder).serviceReference.get();

            cacheServiceBound = true;

            audioCacheService.switchFile("audio_cache.dat");

            audioCacheService.loadAndMerge("Audioplayer_1582184191_a180e1ce6f_cache.dat");

            startCacheSync();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Clearing the flag lets the next onStart bind again.
            cacheServiceBound = false;
            cacheListener = null;
        }
    };

    public Audioplayer_1582184191_a180e1ce6f() {
        // The runnable hides and shows the time label in turn. With no label yet it does nothing
        // and blinkVisible is not flipped. Building it in the constructor makes blinkController
        // available before any callback can reach it.
        blinkController = new BlinkController(new Runnable() {
            @Override
            public void run() {
                if (currentTimeView != null) {
                    if (blinkVisible) {
                        currentTimeView.setVisibility(View.VISIBLE);
                    } else {
                        currentTimeView.setVisibility(View.INVISIBLE);
                    }
                    blinkVisible = ! blinkVisible;
                }
            }
        });
    }

    /**
     * Registered in onStart and removed in onStop, but both recognised actions lead to empty
     * branches, so the ringtone results do not change this screen.
     */
    public class SetRingtoneReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The first branch is for the RINGTONE_SET action and the second for ERROR.
            if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    /**
     * Receives broadcasts from the playlist manager.
     */
    public class PlaylistManagerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // The decision is made against the old playlist, before it is replaced: true when
                // the service has no list or its list matches the old one. Here it only hands the
                // new list to the service with startIndex 0; it does not start playback.
                boolean autoPlay = false;
                if (audioService != null)  {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))
                        autoPlay = true;
                }

                // getRepeatMode and getShuffleMode prefer the saved preferences, so the user's
                // modes are copied onto the loaded list rather than taken from the file.
                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist loadedPlaylist = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.getCurrentPlaylist();
                if (loadedPlaylist != null) {
                    // The loaded list becomes this screen's playlist before syncing, so
                    // syncServicePlaylist's isIdentical check compares the service's list with the
                    // new one.
                    playlist = loadedPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    // Sync runs first so the new list carries the service's current index and
                    // playback state before the adapter shows it.
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());

                    // Saving goes through the manager, which takes the list from its static
                    // current playlist set in savePlaylistFile.
                    savePlaylistFile();

                    // audioService is not checked for null here; autoPlay can only be true when it
                    // was non-null above.
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                    updateSeekBar();
                    if (audioService != null) {
                        if (isPlayingCurrentPlaylist()) {
                            if (audioService.getPlaybackState() == AudioService.PlaybackState.Paused) {
                                if (blinkController != null)
                                    blinkController.start();
                            }
                        }
                    }
                }

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // A playlist was not loaded.  Expand a new one.
                expandPlaylist();

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

                // Same swap as PLAYLIST_LOADED, but without saving here, since expandPlaylist
                // already sends SAVE_AFTER_EXPANDING. The refresh spinner stops whether or not a
                // list came back.
                boolean autoPlay = false;
                if (audioService != null)  {
                    if (audioService.getPlaylist() == null || audioService.getPlaylist().matches(playlist))
                        autoPlay = true;
                }

                Playlist.RepeatMode repeatMode = getRepeatMode();
                Playlist.ShuffleMode shuffleMode = getShuffleMode();

                Playlist newPlaylist = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.getCurrentPlaylist();
                if (newPlaylist != null) {
                    playlist = newPlaylist;
                    playlist.repeatMode = repeatMode;
                    playlist.shuffleMode = shuffleMode;
                    syncServicePlaylist(playlist);
                    refreshPlaylistAdapter();
                    updateShuffleIcon(getShuffleMode());
                    updateRepeatIcon(getRepeatMode());
                    if (autoPlay) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                    }
                }
                // Stops the spinner that expandPlaylist started.
                hideRefreshAction();

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

            } else if ("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status extra is read under a key with the PlaylistManager prefix, not the
                // activity-specific one used for the actions.
                String statusStr = intent.getStringExtra(
                        "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS");
                // Only ERROR_EXPANDING changes the screen, by stopping the refresh spinner.
                // valueOf throws for a name that is not a PlaylistStatus constant.
                if (statusStr != null)
                    switch (PlaylistStatus.valueOf(statusStr)) {
                        case ERROR_LOADING:
                            break;
                        case ERROR_EXPANDING:
                            hideRefreshAction();
                            break;
                        case ERROR_SAVING:
                            break;
                    }
            }
        }
    }

    /**
     * Carries the playback position and state of the service's playlist
     * over to a newly loaded playlist, and hands that playlist to the service.
     */
    private void syncServicePlaylist(Playlist newPlaylist) {
        // Does nothing without a service or a new list. With no service list, the new list is
        // simply handed over. A service list that is neither identical to the screen's list nor
        // matching the new one makes the method return early, and the service keeps its own list.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.checkConsistency();
                // The check uses the playlist field, which both receivers have already set to
                // newPlaylist, so in practice the service list is compared with the new list.
                if (! servicePlaylist.isIdentical(playlist)) {
                    if (! servicePlaylist.matches(newPlaylist))
                        return;
                    // Example: the service's list has current index 3 and index 3 holds the
                    // service's current item, so the new list gets index 3. If index 3 holds
                    // something else, the item is searched in the new list first with indexOf,
                    // then by URI. Found at 5, the new list's current index becomes 5.
                    int index = servicePlaylist.getCurrentIndex();
                    if (index == -1 || ! AudioItem.areSame(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(currentItem.uri);
                        } else {
                            index = -1;
                        }
                    }
                    // An index that is invalid for the new list, including -1, leaves the new
                    // list's current index as it was.
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The playback state is copied whenever the service has a list, even when the
                // index copy was skipped above.
                newPlaylist.playbackState = audioService.getPlaybackState();
            }
            audioService.setPlaylist(newPlaylist);
            audioService.startIndex = 0;
        }
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // The key "material" is passed as given to the shared checker.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources()
                .getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Audioplayer_1582184191_a180e1ce6f_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Audio";
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.audio_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The broadcast manager must exist before onStart, which registers all three receivers
        // with it.
        super.onCreate(savedInstanceState);
        // Get broadcasts from local services.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);

        setToolbarTitle(R.string.Audioplayer_1582184191_a180e1ce6f_activity_title);

        // The controls stub is replaced by the music_controls layout.
        ViewStub bufferControls = (ViewStub) findViewById(R.id.music_controls);
        if (bufferControls != null) {
            bufferControls.setLayoutResource(R.layout.music_controls);
            // With NO_ID the inflated root keeps the id from its own layout instead of taking the
            // stub's id. inflate() removes the stub from the tree, so this happens once per view
            // hierarchy.
            bufferControls.setInflatedId(View.NO_ID);
            View buffer = bufferControls.inflate();
            if (buffer == null) {
                bufferControls.setVisibility(View.GONE);
            }
        }

        // The button fields are cached here, and setPlayPauseButtons looks them up itself if they
        // are still null.
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        final ImageButton prev = (ImageButton) findViewById(R.id.prev);
        if (prev != null)
            prev.setOnClickListener(this);

        final ImageButton next = (ImageButton) findViewById(R.id.next);
        if (next != null)
            next.setOnClickListener(this);

        final ImageButton indicatorShuffle = (ImageButton) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
            indicatorShuffle.setOnClickListener(this);

        final ImageButton indicatorRepeat = (ImageButton) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
            indicatorRepeat.setOnClickListener(this);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        // setHasFixedSize(true) says item changes never resize the RecyclerView itself, which lets
        // notifyDataSetChanged skip a layout of the whole view.
        recyclerView.setHasFixedSize(true);
        // Set a layout manager, before setting an adapter.
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        // Fetched once per instance; a recreated activity starts again at -1 and fetches it again.
        if (sourceId == -1) {
            sourceId = AudioUtils.getStationId(this);
        }

        // Becomes true when a track info fetch was pending when the activity was recreated. It
        // changes the playlist file's max age below.
        boolean gettingTrackInfo = false;

        // The track info strings come back here so that onPrepareDialog can refill the dialog when
        // the managed dialog is shown again after recreation.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            pendingTrackItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = (pendingTrackItem != null);

            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            // Written straight to the title view, so the previous status shows before any service
            // broadcast arrives.
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setStatusText(statusText);
            }

            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        Intent intent = getIntent();
        // The extra is read only on a fresh start. After a recreation autoPlayTrackIndex stays -1,
        // so rotating the screen does not restart the track.
        if (intent != null && savedInstanceState == null) {
            autoPlayTrackIndex = intent.getIntExtra("AutoPlayTrack", -1);
        }
        pendingAutoPlay = false;
        // When the manager is not loading, an expandable playlist is requested from the manager
        // file and arrives later as a broadcast; any other playlist is built at once from the
        // resource arrays.
        if (! Audioplayer_1582184191_a180e1ce6f_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audioplayer_1582184191_a180e1ce6f_track_types, R.array.Audioplayer_1582184191_a180e1ce6f_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // 24 * 60 * 60 * 1000 = 86,400,000 ms, one day, passed as the file's maximum age.
                // With the track info dialog showing or its fetch pending, 0 is passed instead.
                long maxAge = ((!showingTrackInfo && ! gettingTrackInfo) ? 24 * 60 * 60 * 1000 : 0);
                loadPlaylistFile(maxAge);
            } else {
                // Build the playlist from the resources and configure the list adapter.
                final Playlist.PlaylistBuilder baseBuilder = new Playlist.PlaylistBuilder(this);
                // The same folder is set in expandPlaylist; fillTrackInfo's asset lookup and
                // setSystemSound read it back through playlist.folder.
                baseBuilder.folder = "Audioplayer_1582184191_a180e1ce6f/playlist_0";
                final Playlist.PlaylistBuilder playlistBuilder = baseBuilder.addTracks(this,
                                R.array.Audioplayer_1582184191_a180e1ce6f_track_files, R.array.Audioplayer_1582184191_a180e1ce6f_track_titles,
                                R.array.Audioplayer_1582184191_a180e1ce6f_track_descriptions, R.array.Audioplayer_1582184191_a180e1ce6f_track_types);
                // The builder takes the current shuffle and repeat modes, so the built list starts
                // in the saved modes, and the class name as its id.
                playlistBuilder.loadMode = Playlist.LoadMode.AUTOMATIC;
                playlistBuilder.shuffleMode = getShuffleMode();
                playlistBuilder.repeatMode = getRepeatMode();
                playlistBuilder.id = getClass().getName();
                playlist = playlistBuilder.build();
                refreshPlaylistAdapter();
            }

        } else {
            // While the manager is still loading, the list arrives later by broadcast. Only the
            // refresh flags are set here, and only on a fresh start, because after a recreation
            // they come from the saved bundle.
            if (savedInstanceState == null) {
                needRefreshAction = Playlist.isExpandable(this,
                        R.array.Audioplayer_1582184191_a180e1ce6f_track_types, R.array.Audioplayer_1582184191_a180e1ce6f_track_files);
                playlistExpandable = needRefreshAction;
            }

            // The spinner is shown now if the menu exists, or is remembered through
            // startProgressWhenReady until onCreateOptionsMenu runs.
            if (Audioplayer_1582184191_a180e1ce6f_PlaylistManager.isExpanding(this)) {
                // Show the progress animation while expanding playlist files.
                showRefreshAction();
            }
        }

        // The hardware volume keys control the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);

        // getDefaultDisplay may return null, in which case displayRotation stays -1.
        WindowManager window = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        if (display != null)
            displayRotation = display.getRotation();

        // -1 asks applyToolbarColors for the toolbar theme's text color; onToolbarSwatchReady
        // calls it again later with a concrete color.
        applyToolbarColors(-1);
    }

    /**
     * Both colors start with this value until applyToolbarColors replaces them.
     */
    private int activeColor = -536870913;
    private int inactiveColor = -536870913;
    private int toolbarBackgroundColor;

    // A color of -1 means: take the color from the toolbar theme.
    private void applyToolbarColors(int textColor) {
        // -1 means the toolbar theme's text color; without a theme, activeColor keeps its old
        // value. Opaque white, 0xFFFFFFFF, is also -1 as an int, so a white textColor takes the
        // theme path too.
        if (textColor == -1) {
            int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
            if (theme != 0)
                activeColor = ThemeUtils.getTextColor(ThemeUtils.getThemedContext(this, theme));
        } else {
            activeColor = textColor;
        }

        // The inactive color is derived from the active one through the toolbar theme, and equals
        // it when no theme is set.
        inactiveColor = activeColor;
        int theme = ThemeUtils.getThemeResId(this, R.attr.toolbar_theme);
        if (theme != 0)
            inactiveColor = ThemeUtils.getInactiveColor(ThemeUtils.getThemedContext(this, theme), activeColor);

        // The play and transport buttons, the title and both time labels take the active color.
        // The shuffle and repeat indicators start inactive, and updateShuffleIcon and
        // updateRepeatIcon choose their color per mode afterwards.
        ImageView play = (ImageView) findViewById(R.id.play);
        if (play != null)
            play.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView pause = (ImageView) findViewById(R.id.pause);
        if (pause != null)
            pause.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        TextView status = (TextView) findViewById(R.id.track_title);
        if (status != null) {
            status.setTextColor(activeColor);
        }

        TextView currentTime = (TextView) findViewById(R.id.time_current);
        if (currentTime != null) {
            currentTime.setTextColor(activeColor);
        }

        ImageView prev = (ImageView) findViewById(R.id.prev);
        if (prev != null)
            prev.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView next = (ImageView) findViewById(R.id.next);
        if (next != null)
            next.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);

        ImageView indicatorShuffle = (ImageView) findViewById(R.id.indicator_shuffle);
        if (indicatorShuffle != null)
            indicatorShuffle.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        ImageView indicatorRepeat = (ImageView) findViewById(R.id.indicator_repeat);
        if (indicatorRepeat != null)
            indicatorRepeat.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);

        TextView totalTime = (TextView) findViewById(R.id.time_total);
        if (totalTime != null) {
            totalTime.setTextColor(activeColor);
        }
    }
    @Override
    protected void onToolbarSwatchReady(int backColor, int textColor) {
        // -1 leaves the controls' background as it was; any other value is stored and painted on
        // the controls layout.
        if (backColor != -1) {
            toolbarBackgroundColor = backColor;
            LinearLayout layout = (LinearLayout) findViewById(R.id.music_controls);
            if (layout != null)
                layout.setBackgroundColor(toolbarBackgroundColor);
        }

        // The text color is applied even when the background is left unchanged.
        applyToolbarColors(textColor);
    }

    private static String analyticsEventName() {
        // Returns "audio_event".
        return "Audio".toLowerCase() + "_event";
    }

    @Override
    public void onStart() {
        super.onStart();
        // The player type is read from preferences on every start.
        playerType = PodcastPreferences.getPlayerType(this);

        // The bind intent carries the START action and player type 0, and BIND_AUTO_CREATE creates
        // the service if needed. The cache service bind below stores bindService's result, so a
        // failed bind is tried again on the next onStart.
        if ((!  serviceBound) && (! serviceBinding)) {
            // Start and bind to the AudioService.
            serviceBinding = true;
            Intent intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
            bindService(intent, playlistServiceConnection, Context.BIND_AUTO_CREATE);
        }
        // The cache service is bound beside the AudioService, and unbound beside it in onStop.
        if (! cacheServiceBound)
            cacheServiceBound = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);

        // The receivers are registered with LocalBroadcastManager, so only broadcasts sent inside
        // this app's process reach them.
        if (audioServiceReceiver == null) {
            IntentFilter broadcastFilter =
                    new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.STATE_CHANGED");
            broadcastFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.NOW_PLAYING_TEXT_CHANGED");
            broadcastFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.POSITION_CHANGED");
            broadcastFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.TRACK_CHANGED");
            broadcastFilter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.broadcast.ERROR");
            broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver();
            if (audioServiceReceiver != null) {
                // AudioServiceReceiver is an inner class, so it reaches the activity's fields
                // directly.
                localBroadcastManager.registerReceiver(audioServiceReceiver, broadcastFilter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new SetRingtoneReceiver();
            if (setRingtoneReceiver != null) {
                localBroadcastManager.registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter =
                    new IntentFilter("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new PlaylistManagerReceiver();
            if (playlistManagerReceiver != null) {
                localBroadcastManager.registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // On a restart, audioService still holds the old reference because only onDestroy clears
        // it, so the bar may show the service's state before the new connection arrives; on a
        // first start it shows the idle state.
        updateSeekBar();
    }

    @Override protected void onRestart() {
        // Only expandable playlists react to a restart.
        super.onRestart();

        if (playlistExpandable) {
            AdLoader.refresh();
            // The manager's saved status chooses the path: EXPANDED expands the list again, SAVED
            // reloads the file with a one-day max age, and any other status does nothing.
            PlaylistStatus status = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylistFile(1000 * 60 * 60 * 24); // 1 day
            }
        }
    }

    @Override public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // The list position is saved on every pause, and restoreListScroll reads it back each time
        // the adapter is refreshed.
        super.onPause();

        // Store the state of this list.
        saveListState();
        // Cleared so that only a retain between this pause and the next one counts.
        retainingConfig = false;
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadContentAd(this, contentAdLayout);
    }

    @Override
    public void onStop() {
        // An expandable list is saved unless the manager is already saving.
        super.onStop();
        // The saving check keeps a second SAVE request from being queued while one is still
        // running.
        if (playlistExpandable && ! Audioplayer_1582184191_a180e1ce6f_PlaylistManager.isBusySaving(this)) {
            savePlaylistFile();
        }

        // Cancelling the task makes AsyncTask skip onPostExecute, so a pass still running cannot
        // rebind the list after stop.
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }

        // Unbinds when bound or when a bind is still pending. serviceBinding is cleared so the next
        // onStart binds again.
        if (serviceBound || serviceBinding) {
            // Unbinding also covers a bind whose connection has not arrived yet, which is why
            // serviceBinding counts too.
            unbindService(playlistServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        // The cache service is unbound next to the AudioService, matching the pair of binds in
        // onStart.
        if (cacheServiceBound) {
            unbindService(cacheServiceConnection);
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

        // Dropped so they are looked up again after a restart. Because titleView is null, the next
        // updateSeekBar also rewrites the status with the now-playing text.
        titleView = null;
        seekBar = null;
        // Also clears startProgressWhenReady, so a spinner that was waiting for the menu is
        // forgotten.
        hideRefreshAction();
    }

    @Override
    public void onDestroy() {

        // The running track info task is cancelled and released together with the item it was
        // fetching.
        if (activeTask != null) {
            activeTask.cancel(true);
            activeTask = null;
        }
        // audioService is cleared only here; onStop keeps the reference.
        pendingTrackItem = null;
        audioService = null;
        super.onDestroy();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // Marks that the activity is being kept across a configuration change; onPause clears it
        // again.
        retainingConfig = true;
        return super.onRetainCustomNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Every key written here must match a key read in onCreate.
        super.onSaveInstanceState(outState);

        if (pendingTrackItem != null)
            outState.putParcelable("GettingTrackInfo", pendingTrackItem);
        outState.putString("LastBad7Html", lastHtml);

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog's scroll view only while it shows. Otherwise
        // the key is missing and onCreate reads the default 0.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                trackInfoScrollY = scrollview.getScrollY();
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
     * Asks the playlist manager to expand the playlist file.
     * The manager broadcasts the result to PlaylistManagerReceiver.
     */
    private void expandPlaylist() {
        // The intent is built against the application context, so the request does not hold on to
        // this activity.
        final Intent mgrIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.action.EXPAND",
                null, getApplicationContext(),
                Audioplayer_1582184191_a180e1ce6f_PlaylistManager.class);

        // An empty list with the folder, modes and class name as id is set as the manager's
        // current playlist before the EXPAND intent goes out.
        final Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(this);
        builder.folder = "Audioplayer_1582184191_a180e1ce6f/playlist_0";

        builder.loadMode = Playlist.LoadMode.AUTOMATIC;
        builder.shuffleMode = getShuffleMode();
        builder.repeatMode = getRepeatMode();
        builder.id = getClass().getName();
        // The four resource array ids and the json file name travel as extras. The result comes
        // back as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING.
        Audioplayer_1582184191_a180e1ce6f_PlaylistManager.setCurrentPlaylist(builder.build());

        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID",
                R.array.Audioplayer_1582184191_a180e1ce6f_track_files);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID",
                R.array.Audioplayer_1582184191_a180e1ce6f_track_titles);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                R.array.Audioplayer_1582184191_a180e1ce6f_track_descriptions);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                R.array.Audioplayer_1582184191_a180e1ce6f_track_types);
        mgrIntent.putExtra(
                "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME",
                "Audioplayer_1582184191_a180e1ce6f_playlist.json");
        // With this flag set, the PLAYLIST_EXPANDED handler does not have to save the list itself.
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(mgrIntent);
        // The spinner runs until PLAYLIST_EXPANDED or an ERROR_EXPANDING status stops it, or
        // onStop hides it.
        showRefreshAction();
    }

    private void refreshPlaylistAdapter() {
        // Returns quietly before onCreate has set the view.
        if (recyclerView == null) {
            return;
        }

        // The adapter is created once. Later calls only swap its playlist, so the RecyclerView
        // keeps the same adapter and listeners.
        if (recyclerView.getAdapter() == null)  {
            PlaylistAdapter adapter = new PlaylistAdapter(this, this, this, playlist,
                    R.layout.audio_list_row_audioplayer_1582184191_a180e1ce6f);

            recyclerView.setAdapter(adapter);
        } else {
            // The cast assumes the installed adapter is always the PlaylistAdapter created above.
            PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
            if (adapter != null)
                adapter.setPlaylist(playlist);
        }
        // Runs on every list change, so the list jumps back to the last saved first visible row.
        restoreListScroll();
        // The cache states follow the new list.
        startCacheSync();

        // Auto-play waits until both a playlist and a service exist; without them the requests
        // stay for onServiceConnected.
        if (playlist != null && audioService != null) {
            if (autoPlayTrackIndex >= 0) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                // Worked cases: service stopped, so it plays; paused on another list, so it plays;
                // paused on this list or playing anything, so the request is dropped but still
                // cleared.
                if (audioService.isStopped() ||
                        (audioService.isPaused() && ! sameList)) {
                    // Start playing only if nothing is playing,
                    // or the player is paused on another list.
                    playTrackAt(autoPlayTrackIndex);
                }
                autoPlayTrackIndex = -1;
            } else if (pendingAutoPlay) {
                boolean sameList = playlist.matches(audioService.getPlaylist());
                if (audioService.isStopped() ||
                        (audioService.isPaused() && ! sameList)) {
                    playTrackAt(0);
                }
            } else {
                // With neither request, the early return skips the final clear of pendingAutoPlay,
                // which is already false.
                return;
            }
            pendingAutoPlay = false;
        }
    }

    @Override
    public final void onItemClick(int index) {
        // A negative position, such as RecyclerView's NO_POSITION of -1, is ignored.
        if (index < 0)
            return;
        playTrackAt(index);
        logItemSelected();
    }

    private void logItemSelected() {
        analyticsEventName();
        getActivityTitleForAnalytics();
    }

    /**
     * The playlist's current index moves first, even when there is no service to play the track.
     */
    private void playTrackAt(int index) {
        if (playlist != null)
                playlist.setCurrentIndex(index);
        // The item comes from the adapter, so the index must be a row position of the adapter's
        // list.
        PlaylistAdapter adapter = (PlaylistAdapter) recyclerView.getAdapter();
        AudioItem item = null;
        if (adapter != null)
            item = (AudioItem) adapter.getItem(index);
        if (item != null) {
            // The service gets this list before the play intent, so tapping a row also switches
            // the service to this list. The track index travels in the intent, and the action is
            // whatever getPlayAction returns.
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.startIndex = 0;
                audioService.setPlayOnLoad(false);
                Intent svc = new Intent(audioService.getPlayAction(), null, this,
                        audioService.getClass());
                svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", index);
                startService(svc);
                // With titleView null, the next updateSeekBar replaces the status with the
                // service's now-playing text.
                titleView = null;

                // If the connection was lost, the same play intent is used to bind again;
                // otherwise the bar is refreshed at once.
                if (! serviceBound) {
                    serviceBinding = true;
                    bindService(svc, playlistServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    updateSeekBar();
                }
            }

        }
    }

    private SharedPreferences getPrefs() {
        // REPEAT_MODE and PLAYLIST_MODE live in this named preferences file. The list scroll uses
        // getPreferences, a separate per-activity file.
        SharedPreferences prefs = getSharedPreferences(
                "com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity",
                Context.MODE_PRIVATE);
        return prefs;
    }

    /**
     * The mode goes to the service, the playlist, the icon and the preferences. commit() writes
     * synchronously, so the next getRepeatMode already reads the new value.
     */
    private void setRepeatMode(Playlist.RepeatMode mode, String toast) {
        if (audioService != null)
            audioService.setRepeatMode(mode);

        if (playlist != null)
            playlist.repeatMode = mode;

        updateRepeatIcon(mode);
        // A null or empty toast text shows nothing.
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("REPEAT_MODE", mode.name());
                ed.commit();
            }
        }
        if (toast != null && toast.length() > 0)
            showToast(toast);
    }

    /**
     * SHUFFLE shuffles this list at once. SEQUENTIAL only changes the mode field and does not
     * reorder anything here.
     */
    private void setShuffleMode(Playlist.ShuffleMode mode, String toast) {
        if (playlist != null) {
            playlist.shuffleMode = mode;
            if (mode == Playlist.ShuffleMode.SHUFFLE)
                playlist.shuffle();
        }

        // Update the service's copy of the playlist too.
        Playlist serviceWorkingPlaylist = (audioService != null ? audioService.getPlaylist() : null);
        // The service's list gets the same mode. It is shuffled only for SHUFFLE and only when
        // there is no screen list or the service list's order differs from the screen list's.
        if (serviceWorkingPlaylist != null) {
            serviceWorkingPlaylist.shuffleMode = mode;

            // With no screen list, needsShuffle is true.
            boolean needsShuffle = (playlist != null ? (! serviceWorkingPlaylist.hasSameOrder(playlist)) : true);
            if (mode == Playlist.ShuffleMode.SHUFFLE && needsShuffle) {
                serviceWorkingPlaylist.shuffle();
            }
        }

        // The icon and the preferences follow even when neither list exists.
        updateShuffleIcon(mode);
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            final SharedPreferences.Editor ed = prefs.edit();
            if (ed != null) {
                ed.putString("PLAYLIST_MODE", mode.name());
                ed.commit();
            }
        }
        if (toast != null && toast.length() > 0)
            showToast(toast);
    }

    private Playlist.RepeatMode getRepeatMode() {
        // loadRepeatMode returns null only when getPrefs returns null. With preferences it returns
        // the stored mode or OFF, so the playlist and service fallbacks are reached only without
        // preferences.
        Playlist.RepeatMode mode = loadRepeatMode();
        if (mode == null) {
            if (playlist != null)
                mode = playlist.repeatMode;
            else if (audioService != null)
                mode = audioService.getRepeatMode();
            else
                mode = Playlist.RepeatMode.OFF;
        }
        return mode;
    }

    private Playlist.ShuffleMode getShuffleMode() {
        // Same order as getRepeatMode: stored preference, then the playlist, then the service,
        // then SEQUENTIAL.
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

    private Playlist.RepeatMode loadRepeatMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // valueOf throws when the stored name is not a RepeatMode constant.
            String stateStr = prefs.getString("REPEAT_MODE", Playlist.RepeatMode.OFF.name());
            return Playlist.RepeatMode.valueOf(stateStr);
        }
        return null;
    }
    
    private Playlist.ShuffleMode loadShuffleMode() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            String stateStr = prefs.getString("PLAYLIST_MODE", Playlist.ShuffleMode.SEQUENTIAL.name());
            return Playlist.ShuffleMode.valueOf(stateStr);
        }
        return null;
    }

    private void restoreListScroll() {
        // A missing listIndex scrolls to row 0.
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            int index = prefs.getInt("listIndex", 0);
            if (layoutManager != null)
                layoutManager.scrollToPosition(index);
        }
    }

    /**
     * Save the state of the list so we can restore its position later.
     */
    private void saveListState() {
        if (layoutManager != null) {
            // Gives -1 when no row is fully visible, for example with an empty list or a row
            // taller than the view; 0 is stored then.
            int firstVisibleItemIndex = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItemIndex == -1)
                firstVisibleItemIndex = 0;
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                final SharedPreferences.Editor ed = prefs.edit();
                if (ed != null) {
                    ed.putInt("listIndex", firstVisibleItemIndex);
                    if (playlist != null) {
                        // The playback state and current index are stored only when a playlist
                        // exists.
                        ed.putString("playerState", playlist.playbackState.name());
                        ed.putInt("currentTrack", playlist.getCurrentIndex());
                    }
                    ed.commit();
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // When sharing is on, the share item is pinned to the toolbar with the share icon.
        if (showShareAction) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        // The refresh item stays only for expandable lists, and refreshMenuItem keeps it so
        // showRefreshAction can swap in the progress view. A spinner requested before the menu
        // existed starts now.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady) {
                showRefreshAction();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        // The base class gets the inflater and menu with false as its third argument.
        return super.onCreateOptionsMenu(inflater, menu, false);
    }

    /**
     * Prepare the Menu each time a menu is opened.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Runs each time the menu opens, so the checked entries follow modes changed by the
        // toolbar buttons.
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if (shuffleItem != null) {
            SubMenu shuffleSubMenu = shuffleItem.getSubMenu();
            if (shuffleSubMenu != null) {
                Playlist.ShuffleMode shuffleMode = getShuffleMode();
                // SEQUENTIAL checks the off entry and every other shuffle mode checks the on
                // entry.
                int itemId = (shuffleMode == Playlist.ShuffleMode.SEQUENTIAL ?
                        R.id.shuffle_mode_off : R.id.shuffle_mode_on);
                MenuItem item = shuffleSubMenu.findItem(itemId);
                if (item != null)
                    item.setChecked(true);
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if (repeatItem != null) {
            SubMenu repeatSubMenu = repeatItem.getSubMenu();
            if (repeatSubMenu != null) {
                // The off entry is the default before the switch picks the entry for the current
                // repeat mode.
                int id = R.id.repeat_mode_off;

                Playlist.RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        id = R.id.repeat_mode_off;
                        break;

                    case ONE_TRACK:
                        id = R.id.repeat_mode_single;
                        break;

                    case ALL_TRACKS:
                        id = R.id.repeat_mode_all;
                        break;
                }
                MenuItem item = repeatSubMenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays false for the shuffle cases, so those selections are also passed to the base class
        // at the end.
        boolean handled = false;

        switch (item.getItemId()) {
            // Shuffle entries act even without a playlist, while the repeat entries below need
            // one.
            case R.id.shuffle_mode_on:
                setShuffleMode(Playlist.ShuffleMode.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, null);
                break;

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

            // The go-to-current-track entry only shows the no_current_track toast.
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG)
                        .show();
                handled = true;
                break;

            case R.id.share:
                // The share text is built in steps, and an empty result falls back to the station
                // name.
                String msg = "";
                // With a service track: title "X" and a remote item with URI U give
                // listening_to("X") followed by " U". The no_track text is never shared as a
                // title.
                if (audioService != null && audioService.hasTrack()) {
                    String title = audioService.getNowPlayingText();
                    if (title != null && title.length() > 0 && (! title.equals(getString(R.string.no_track)))) {
                        msg = getString(R.string.listening_to, title);
                    }
                    AudioItem currentItem = audioService.getCurrentItem();
                    // Only a remote item adds its URI; the space is added only after a title.
                    if (currentItem != null && currentItem.isRemote()) {
                        int priorLength = msg.length();
                        if (priorLength > 0)
                            msg += " ";
                        msg += currentItem.uri;
                    }
                } else {
                    // Without a service track, the playlist's current track is described instead,
                    // when there is one.
                    if (playlist != null && playlist.getCurrentIndex() != -1)
                        msg = describeTrack(playlist.getCurrentItem());
                }

                // Falls back to the station named by sourceId.
                if (msg.length() == 0) {
                    // sourceId comes from AudioUtils in onCreate.
                    msg = getString(R.string.listening_to, AudioUtils.getStationName(this, sourceId));
                }

                // An ACTION_SEND plain-text intent is started directly, without a chooser.
                Intent intent  = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, msg);
                startActivity(intent);
                handled = true;
                break;

            // The list position is saved before the list is rebuilt, so restoreListScroll can
            // bring it back.
            case R.id.refresh:
                saveListState();
                expandPlaylist();
                logItemSelected();
                handled = true;
                break;

            // Stop goes through a service intent with the service's stop action; it does nothing
            // without a service.
            case R.id.stop:
                if (audioService != null) {
                    Intent startIntent = new Intent(audioService.getStopAction(), null, this,
                            audioService.getClass());
                    startService(startIntent);
                }
                handled = true;
                break;
        }

        // Any unhandled id goes to the base class.
        return handled || super.onOptionsItemSelected(item);
    }

    /**
     * Whether the service is bound and playing this activity's playlist.
     */
    private boolean isPlayingCurrentPlaylist() {
        // Only compares the lists with matches(); it does not check whether the service is
        // actually playing, so a paused or stopped service on a matching list also counts.
        if (audioService != null && playlist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            boolean isCurrent = playlist.matches(servicePlaylist);
            return isCurrent;

        } else {
            return false;
        }
    }

    @Override
    public final void onCreateItemContextMenu(ContextMenu contextMenu, int index) {

        // An invalid index or a missing playlist adds no entries at all.
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = (AudioItem) playlist.getItem(index);
            // A null item still gets the sound and share entries but no track info entry and no
            // cache entries.
            if (item == null)
                contextMenu.setHeaderTitle(R.string.audio_context_menu_title);

            else {
                contextMenu.setHeaderTitle(item.title);
                contextMenu.add(MENU_CATEGORY_TRACK_INFO, index, 0, R.string.audio_context_menu_track_info);
            }

            // The ringtone entry also needs a phone-capable device; a missing TelephonyManager
            // counts as capable.
            if (ringtoneEnabled && isPhoneCapable()) {
                contextMenu.add(MENU_CATEGORY_SET_RINGTONE, index, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationSoundEnabled) {
                contextMenu.add(MENU_CATEGORY_SET_NOTIFICATION_SOUND, index, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmSoundEnabled) {
                contextMenu.add(MENU_CATEGORY_SET_ALARM_SOUND, index, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                contextMenu.add(MENU_CATEGORY_SHARE, index, 0, R.string.audio_context_menu_share);
            }

            // The cache actions are offered for items that can be downloaded.
            if (item != null && item.isDownloadable() && ! item.type.isLiveStream()) {
                // Every cache entry is offered regardless of the item's current cache state.
                contextMenu.add(MENU_CATEGORY_DOWNLOAD_AND_PLAY, index, 0, R.string.audio_context_menu_download_and_play);
                contextMenu.add(MENU_CATEGORY_DOWNLOAD, index, 0, R.string.audio_context_menu_download);
                contextMenu.add(MENU_CATEGORY_CANCEL_DOWNLOAD, index, 0, R.string.audio_context_menu_cancel_download);
                contextMenu.add(MENU_CATEGORY_PLAY_DOWNLOADED, index, 0, R.string.audio_context_menu_play_downloaded);
                contextMenu.add(MENU_CATEGORY_PLAY_CACHED, index, 0, R.string.audio_context_menu_play_cached);
                contextMenu.add(MENU_CATEGORY_PAUSE, index, 0, R.string.audio_context_menu_pause);
                contextMenu.add(MENU_CATEGORY_STOP, index, 0, R.string.audio_context_menu_stop);
                contextMenu.add(MENU_CATEGORY_STOP_AND_RESET, index, 0, R.string.audio_context_menu_stop_and_reset);
                contextMenu.add(MENU_CATEGORY_DELETE_CACHED, index, 0, R.string.audio_context_menu_delete_cached);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // An id of -1 carries no track index, so it goes to the base class.
        int index = item.getItemId();
        if (index == -1)
            return super.onContextItemSelected(item);

        // The group says which action was picked; unknown groups reach the default branch and the
        // base class.
        int category = item.getGroupId();
        String target = null;
        Intent intent = null;
        switch (category) {
            case MENU_CATEGORY_TRACK_INFO:
                // Only records the item and shows the progress dialog. The fetch itself starts in
                // onPrepareDialog for DIALOG_ID_PROGRESS.
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        // Shows a progress dialog while the track info is fetched.
                        pendingTrackItem = track;
                        showDialog(DIALOG_ID_PROGRESS);
                    }
                }
                break;

            // Two-step permission chain. Without the write-settings grant, the settings screen is
            // offered first and onActivityResult continues with the storage check; with it, the
            // storage permission is checked directly. Both paths end in setSystemSound. The
            // notification and alarm groups below follow the same chain.
            case MENU_CATEGORY_SET_RINGTONE:
                if (ringtoneEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(MENU_CATEGORY_SET_RINGTONE, index);
                    } else {
                        ensureWriteSettingsPermission(MENU_CATEGORY_SET_RINGTONE, index);
                    }
                }
                break;

            case MENU_CATEGORY_SET_NOTIFICATION_SOUND:
                if (notificationSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(MENU_CATEGORY_SET_NOTIFICATION_SOUND, index);
                    } else {
                        ensureWriteSettingsPermission(MENU_CATEGORY_SET_NOTIFICATION_SOUND, index);
                    }
                }
                break;

            case MENU_CATEGORY_SET_ALARM_SOUND:
                if (alarmSoundEnabled) {
                    if (canWriteSettings()) {
                        ensureStoragePermission(MENU_CATEGORY_SET_ALARM_SOUND, index);
                    } else {
                        ensureWriteSettingsPermission(MENU_CATEGORY_SET_ALARM_SOUND, index);
                    }
                }
                break;

            // Shares one row's track, unlike the toolbar share, which uses the playing track.
            case MENU_CATEGORY_SHARE:
                if (shareEnabled) {
                    if (playlist != null) {
                        AudioItem shareTrack = playlist.getItem(index);
                        if (shareTrack != null) {
                            // describeTrack returns an empty string for a track with neither title
                            // nor URI, and the station name is used then.
                            target = describeTrack(shareTrack);
                            if (target.length() == 0)
                                target = getString(R.string.listening_to,
                                        AudioUtils.getStationName(this, sourceId));
                            intent = new Intent(Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            intent.putExtra(Intent.EXTRA_TEXT, target);
                        } else {
                            Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG)
                                .show();
                    }
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            // Builds a PLAY intent for AudioService carrying the index, player type 0, the
            // playlist id, the manager's action prefix, the title and a PendingIntent that loads
            // this screen's playlist json. It wraps the intent in a PendingIntent that is handed
            // to the cache service with the download.
            case MENU_CATEGORY_DOWNLOAD_AND_PLAY:
                if (playlist != null) {
                    final AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && ! track.type.isLiveStream()) {
                        // Each PendingIntent gets a new IdGenerator request code, so with flags 0
                        // it does not reuse an earlier PendingIntent built from equal intent data.
                        int requestCode = IdGenerator.nextId();
                        PendingIntent intentPlay = null;
                        Playlist selectedPlaylist = playlist;
                        String title = track.title;
                        Intent svc = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.audio.action.PLAY", null, this,
                                AudioService.class);
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX", index);
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        // selectedPlaylist is never null here, since the case checked playlist
                        // above.
                        if (selectedPlaylist != null)
                            svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_ID", selectedPlaylist.id);
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_MANAGER_PREFIX", Audioplayer_1582184191_a180e1ce6f_PlaylistManager.getActionPrefix());
                        if (title != null && ! title.isEmpty())
                            svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TITLE", title);

                        // Lets the AudioService load this activity's playlist file when it needs it.
                        Intent intentLoad = Audioplayer_1582184191_a180e1ce6f_PlaylistManager.createLoadIntent(this, "Audioplayer_1582184191_a180e1ce6f_playlist.json");
                        // The load PendingIntent also gets its own request code.
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYLIST_LOAD_INTENT",
                                PendingIntent.getService(this,
                                        IdGenerator.nextId(), intentLoad, 0));

                        // getService with flags 0 returns an existing matching PendingIntent or
                        // creates one.
                        intentPlay = PendingIntent.getService(this, requestCode, svc, 0);
                        if (intentPlay != null) {
                            // With the cache service bound, the download is queued directly.
                            // Otherwise a DOWNLOAD intent with AUTOPLAY true starts the cache
                            // service and carries the play PendingIntent.
                            if (audioCacheService != null) {
                                audioCacheService.enqueueDownload(track.uri, false, true, intentPlay);
                            } else {
                                intent = new Intent(
                                        "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null,
                                        getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", track.uri);
                                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", true);
                                intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT", intentPlay);
                                startService(intent);
                            }
                            logItemSelected();
                        } else {
                            Toast.makeText(this, R.string.error_unable_to_start_audio_service,
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    }
                }
                break;

            case MENU_CATEGORY_DOWNLOAD:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null && track.isDownloadable() && ! track.type.isLiveStream()) {
                        if (audioCacheService != null) {
                            audioCacheService.download(track.uri);
                        } else {
                            intent = new Intent(
                                    "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD", null,
                                    getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", track.uri);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false);
                            startService(intent);
                        }
                    }
                }
                break;

            case MENU_CATEGORY_CANCEL_DOWNLOAD:
                // Cancelling needs the bound cache service; without it nothing happens and no
                // intent is sent.
                if (playlist != null && audioCacheService !=  null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        audioCacheService.cancelDownload(track.uri);
                    }
                }

                break;

            // Playing the downloaded or cached copy goes through the same playTrackAt as a row
            // tap.
            case MENU_CATEGORY_PLAY_DOWNLOADED:
                playTrackAt(index);
                logItemSelected();
                break;

            case MENU_CATEGORY_PLAY_CACHED:
                playTrackAt(index);
                logItemSelected();
                break;

            // Pause and stop act only when the chosen row is the current track of the list the
            // service is on; otherwise the entry is ignored.
            case MENU_CATEGORY_PAUSE:
                if (audioService != null && playlist != null) {
                    // The stop and reset entry below uses the same test.
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        startService(new Intent(audioService.getPauseAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;

            case MENU_CATEGORY_STOP:
                if (audioService != null && playlist != null) {
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        startService(new Intent(audioService.getStopAction(), null,
                                this, audioService.getClass()));
                    }
                }
                break;

            // No stop intent is sent here. For the current track the service seeks to 0 and the
            // cached size becomes 0; for another track only the size is reset, and only with the
            // cache service bound. The rows are rebound when anything changed.
            case MENU_CATEGORY_STOP_AND_RESET:
                if (audioService != null && playlist != null) {
                    boolean stopped = false;
                    if (playlist.matches(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                        audioService.startIndex = 0;
                        audioService.setPlayOnLoad(false);
                        // seekTo(0) runs while the service keeps its state.
                        audioService.seekTo(0);
                        if (audioCacheService != null)
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                        stopped = true;
                    } else {
                        // Without the cache service, another track is left unchanged and stopped
                        // stays false.
                        if (audioCacheService != null) {
                            audioCacheService.setItemSize(playlist.getItemUri(index), 0);
                            stopped = true;
                        }
                    }

                    if (stopped) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }
                break;

            // Deletion calls the bound cache service, or otherwise sends a DELETE intent to
            // AudioCacheService.
            case MENU_CATEGORY_DELETE_CACHED:
                if (playlist != null) {
                    AudioItem track = playlist.getItem(index);
                    if (track != null) {
                        if (audioCacheService != null) {
                            audioCacheService.deleteCache(track.uri);
                        } else {
                            intent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE",
                                    null, getApplicationContext(), AudioCacheService.class);
                            intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI", track.uri);
                            startService(intent);
                        }
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        // Every handled group returns true, whether or not an action actually ran.
        return true;
    }

    /**
     * Records the pending request first, so the dialog and result callbacks know which sound and
     * track to set. Three outcomes: granted, so the sound is set now and the request is cleared;
     * rationale needed, so an explanation dialog asks first; otherwise the permission is requested
     * directly.
     */
    private void ensureStoragePermission(int menuCategory, int index) {
        pendingPermissionType = menuCategory;
        pendingPermissionIndex = index;

        // WRITE_EXTERNAL_STORAGE is checked through the support library's compat helpers.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String msg = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener buttonListener =
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                switch (id) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // The request code is the pending menu group, which
                                        // onRequestPermissionsResult switches on.
                                        ActivityCompat.requestPermissions(Audioplayer_1582184191_a180e1ce6f.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                pendingPermissionType);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE: // Cancel
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;

                                    default:
                                        pendingPermissionType = -1;
                                        pendingPermissionIndex = -1;
                                        break;
                                }
                            }
                        };
                DialogInterface.OnCancelListener cancelListener =
                        new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                pendingPermissionType = -1;
                                pendingPermissionIndex = -1;
                            }
                        };
                // OK requests the permission; Cancel, other buttons and back all clear the pending
                // request.
                showPermissionDialog(msg, buttonListener, cancelListener);

            } else {
                // Without a rationale, the request goes straight to the system with the menu group
                // as request code.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        menuCategory);
            }
        } else {
            // Permission has already been granted.
            switch (menuCategory) {
                // Each group maps to its RingtoneManager type.
                case MENU_CATEGORY_SET_RINGTONE:
                    setSystemSound(index, RingtoneManager.TYPE_RINGTONE);
                    break;

                case MENU_CATEGORY_SET_NOTIFICATION_SOUND:
                    setSystemSound(index, RingtoneManager.TYPE_NOTIFICATION);
                    break;

                case MENU_CATEGORY_SET_ALARM_SOUND:
                    setSystemSound(index, RingtoneManager.TYPE_ALARM);
                    break;

                default:
                    break;
            }
            // Cleared after acting, since no callback will follow.
            pendingPermissionType = -1;
            pendingPermissionIndex = -1;
        }
    }

    /**
     * OK and Cancel share one listener, which tells them apart by the button id.
     */
    private void showPermissionDialog(
            String msg, DialogInterface.OnClickListener buttonListener,
            DialogInterface.OnCancelListener cancelListener) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok, buttonListener)
                .setNegativeButton(android.R.string.cancel, buttonListener)
                .setOnCancelListener(cancelListener);
        alertDialogBuilder.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Uses the index from pendingPermissionIndex; a denied or empty result sets nothing.
        switch (requestCode) {
            case MENU_CATEGORY_SET_RINGTONE: {
                // If the request is canceled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_RINGTONE);
                }
                break;
            }

            case MENU_CATEGORY_SET_NOTIFICATION_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_NOTIFICATION);
                }
                break;
            }

            case MENU_CATEGORY_SET_ALARM_SOUND: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setSystemSound(pendingPermissionIndex, RingtoneManager.TYPE_ALARM);
                }
                break;
            }

            default:
                super.onRequestPermissionsResult(requestCode,
                        permissions, grantResults);
                break;
        }
        // The pending pair is cleared after any result, granted or not, including codes passed to
        // the base class.
        pendingPermissionType = -1;
        pendingPermissionIndex = -1;
    }

    /**
     * Always shows the explanation dialog first. OK opens the system write-settings screen for
     * this package, and the answer comes back in onActivityResult with
     * REQUEST_CODE_PERMISSION_ACTIVITY.
     */
    private void ensureWriteSettingsPermission(int menuCategory, int index) {
        pendingPermissionType = menuCategory;
        pendingPermissionIndex = index;
        String msg = getString(R.string.write_settings_permission_request);
        DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                switch (id) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // The data URI names this app's package, so the settings screen opens on
                        // its own entry.
                        Intent grantIntent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        grantIntent.setData(Uri.parse("package:com.talvetro.kicau.burung.master.gacor.lengkap"));
                        // The pending pair stays set while the settings screen is open, so
                        // onActivityResult can continue with it.
                        startActivityForResult(grantIntent, REQUEST_CODE_PERMISSION_ACTIVITY);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE: // Cancel
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                        break;

                    default:
                        pendingPermissionType = -1;
                        pendingPermissionIndex = -1;
                        break;
                }
            }
        };
        DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                pendingPermissionType = -1;
                pendingPermissionIndex = -1;
            }
        };
        showPermissionDialog(msg, buttonListener, cancelListener);
    }

    /**
     * Before API 23 there is no runtime write-settings grant, so it counts as granted.
     */
    private boolean canWriteSettings() {
        return (Build.VERSION.SDK_INT >= 23)
                ? Settings.System.canWrite(this)
                : true;
    }

    private void fetchTrackInfo(final AudioItem item, final TrackMetadata metadata) {

        // The task and pending item are cleared at once, so a later progress-dialog cancel finds
        // no task.
        activeTask = null;
        pendingTrackItem = null;
        // The dialog work is posted to the handler, so it runs on the main thread whichever thread
        // calls this.
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {

                    // Hide the progress dialog.
                    removeDialog(DIALOG_ID_PROGRESS);

                    // The scroll offset is reset so a new track info dialog opens at the top.
                    fillTrackInfo(item, metadata);
                    trackInfoScrollY = 0;

                    showingTrackInfo = true;
                    showDialog(DIALOG_ID_TRACK_INFO);

                    // A live stream whose fetch failed is remembered, so it is not fetched again.
                    if (item.type.isLiveStream() && (metadata == null || metadata == TrackMetadata.empty())
                            && isNewHtml(item.uri)) {
                        // Only live streams are remembered. Metadata counts as empty when it is
                        // null or the same object as TrackMetadata.empty(), since the comparison
                        // is by reference.
                        lastHtml = item.uri;
                    }
                }
            });
        }
    }

    /**
     * Fills the fields shown by the track info dialog.
     */
    private void fillTrackInfo(AudioItem item, TrackMetadata metadata) {
        // TrackMetadata.empty() is compared by reference, like the check in fetchTrackInfo.
        if (metadata != null && metadata != TrackMetadata.empty()) {

            String lineSeparator = System.getProperty("line.separator");

            // Example: item title "Radio" and song title "Tune" give "Radio", two line separators,
            // then "Tune". With an empty song title, only "Radio".
            if (metadata.getSongTitle().length() > 0) {
                trackInfoTitle = item.title +
                        lineSeparator + lineSeparator +
                        metadata.getSongTitle();
            } else {
                trackInfoTitle = item.title;
            }
            // The stream block: online when streamStatus is non-zero, otherwise offline; then
            // current and unique listeners, peak, maximum and bitrate, one per line.
            StringBuilder shoutcast = new StringBuilder(
                    getString(metadata.streamStatus != 0
                            ? R.string.metadata_status_online
                            : R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners, metadata.currentListeners, metadata.uniqueListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners, metadata.peakListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners, metadata.maxListeners))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate, metadata.bitrate));
            trackInfoShoutcast = shoutcast.toString();

        } else {
            trackInfoTitle = item.title;
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always emptied here, so their sections stay hidden in the
        // dialog.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.description;
    }

    // Whether the given address differs from the last one seen.
    private boolean isNewHtml(final String html) {
        // A null address is never new, so a live item with a null URI skips the metadata fetch.
        return html != null && ! html.equals(lastHtml);
    }

    /**
     * Creates the track info dialog and the progress dialog.
     */
    @Override
    protected Dialog onCreateDialog(final int dialogId) {
        Dialog dialog = null;
        // The managed dialog calls create each dialog once per id and keep it until removeDialog;
        // onPrepareDialog runs before every show.
        switch (dialogId) {
            case DIALOG_ID_TRACK_INFO:
                final LayoutInflater factory = LayoutInflater.from(this);
                // The view is inflated without a parent and kept in trackInfoView, which
                // onPrepareDialog and onSaveInstanceState read.
                trackInfoView = factory.inflate(R.layout.audio_track_info, null);
                android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
                        .setTitle(R.string.audio_context_menu_track_info)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showingTrackInfo = false;
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                showingTrackInfo = false;
                            }
                        });
                // OK and cancel both clear showingTrackInfo, so onSaveInstanceState stops saving
                // the scroll offset.
                dialog = alertDialogBuilder.create();
                break;

            case DIALOG_ID_PROGRESS:
                // The message is fixed and the progress indeterminate, since the fetch reports no
                // progress.
                final ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // Backing out cancels the fetch and removes the dialog; with no active task, the
                // cancel does nothing more.
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (activeTask != null) {
                            activeTask.cancel(true);
                            activeTask = null;
                            pendingTrackItem = null;
                            removeDialog(DIALOG_ID_PROGRESS);
                        }
                    }
                });
                dialog = progressDialog;
                break;

            default:
                dialog = super.onCreateDialog(dialogId);
                break;
        }

        return dialog;
    }

    @Override
    protected void onPrepareDialog(final int dialogId, final Dialog dialog) {
        // The fetch starts when the progress dialog is prepared, so a recreated activity that
        // shows the dialog again also starts a new fetch for the restored pendingTrackItem.
        super.onPrepareDialog(dialogId, dialog);
        switch (dialogId) {
            case DIALOG_ID_PROGRESS:
                // Without a pending item, the progress dialog is simply removed.
                if (pendingTrackItem != null) {
                    // Live streams fetch stream metadata by URI; other tracks read their tags from
                    // an asset or a remote source.
                    if (pendingTrackItem.type.isLiveStream()) {
                        // A URI equal to lastHtml, the last stream that returned nothing, is not
                        // fetched again, and the dialog opens at once with empty metadata.
                        if (isNewHtml(pendingTrackItem.uri)) {
                            final AudioItem item = pendingTrackItem;
                            pendingTrackItem = item;
                            // The listener hands the result to fetchTrackInfo, which posts the
                            // dialog work to the main thread.
                            MetadataFetchTask metadataTask = new MetadataFetchTask(new MetadataFetchTask.Listener() {
                                @Override
                                public void onMetadataFetched(TrackMetadata metadata) {
                                    fetchTrackInfo(item, metadata);
                                }
                            });
                            // activeTask is kept so the progress dialog's cancel listener and
                            // onDestroy can cancel it.
                            activeTask = metadataTask;
                            metadataTask.execute(pendingTrackItem.uri);
                        } else {
                            // Empty metadata here leaves lastHtml unchanged, since it already
                            // equals this URI.
                            fetchTrackInfo(pendingTrackItem, TrackMetadata.empty());
                        }

                    } else {
                        // A failed read ends through the listener's onError.
                        final AudioItem item = pendingTrackItem;
                        pendingTrackItem = item;

                        // For a non-live track the tags end the fetch. A failed read ends it
                        // through the listener's onError, without metadata.
                        MetadataFetchTask.Listener listener = new MetadataFetchTask.Listener() {
                            @Override
                            public void onMetadataFetched(TrackMetadata metadata) {
                                fetchTrackInfo(item, metadata);
                            }
                        };

                        // Asset tracks are opened from the app's assets; all other tracks go to
                        // the remote task.
                        if (pendingTrackItem.isAsset()) {
                            AssetFileDescriptor localAfd = null;
                            // This track is a local audio file in the app's assets.
                            AssetFetchTask fileTask = new AssetFetchTask(listener);
                            activeTask = fileTask;
                            try {
                                String name = pendingTrackItem.uri;
                                // The folder comes from the playlist. After a recreation an
                                // expandable list may not be back yet, and the name stays bare.
                                String path = (playlist != null ? playlist.folder : null);
                                // Example: folder F and URI "a.mp3" open "F/a.mp3". A null or
                                // empty folder leaves the bare URI.
                                if (path != null && ! "".equals(path))
                                    name = path + "/" + name;
                                // openFd fails for a missing asset and for one stored compressed
                                // in the package, which leads to the IOException branch.
                                localAfd = getAssets().openFd(name);
                                fileTask.execute(localAfd);
                            } catch (IOException e) {
                                // On failure the dialog still opens, with the title and
                                // description but no metadata.
                                e.printStackTrace();
                                activeTask = null;
                                pendingTrackItem = null;
                                if (handler != null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Hide the progress dialog and show what is known of the track.
                                            removeDialog(DIALOG_ID_PROGRESS);
                                            fillTrackInfo(item, TrackMetadata.empty());
                                            trackInfoScrollY = 0;
                                            showingTrackInfo = true;
                                            showDialog(DIALOG_ID_TRACK_INFO);
                                        }
                                    });
                                }
                            }

                        } else {
                            // The remote task takes the URI and reports through the same listener.
                            RemoteInfoTask remoteTask = new RemoteInfoTask(listener);
                            activeTask = remoteTask;
                            // Remote items are fetched by URI.
                            remoteTask.execute(pendingTrackItem.uri);
                        }
                    }
                } else {
                    // Removal is posted, since this runs while the dialog is being prepared.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Hide the progress dialog.
                                removeDialog(DIALOG_ID_PROGRESS);
                            }
                        });
                    }
                }
                break;

            case DIALOG_ID_TRACK_INFO:
                // Refilled only while the dialog is meant to show and its view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    View view;

                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty or missing title shows the track_has_no_title text.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    view = trackInfoView.findViewById(R.id.artist_heading);
                    View lineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    // Each section's heading, rule and text are shown or hidden together, and only
                    // a non-empty text shows them. Artist, album and year stay hidden here, since
                    // fillTrackInfo empties them.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (artistText != null)
                            artistText.setVisibility(View.GONE);
                    }

                    view = trackInfoView.findViewById(R.id.album_heading);
                    lineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (albumText != null)
                            albumText.setVisibility(View.GONE);
                    }

                    view = trackInfoView.findViewById(R.id.year_heading);
                    lineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (yearText != null)
                            yearText.setVisibility(View.GONE);
                    }

                    view = trackInfoView.findViewById(R.id.shoutcast_heading);
                    lineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (shoutcastText != null)
                            shoutcastText.setVisibility(View.GONE);
                    }

                    view = trackInfoView.findViewById(R.id.description_heading);
                    lineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (view != null)
                            view.setVisibility(View.VISIBLE);
                        if (lineView != null)
                            lineView.setVisibility(View.VISIBLE);
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            // Restore the saved scroll position.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            // The scroll is posted so it runs after layout; before layout the
                            // scroll view has no content height to scroll into. Only the
                            // description section restores it.
                            if (scrollView != null) {
                                scrollView.post(new Runnable() {
                                    public void run() {
                                        scrollView.scrollTo(0, trackInfoScrollY);
                                    }
                                });
                            }
                        }
                    } else {
                        if (view != null)
                            view.setVisibility(View.GONE);
                        if (lineView != null)
                            lineView.setVisibility(View.GONE);
                        if (descriptionText != null)
                            descriptionText.setVisibility(View.GONE);
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the write-settings request code is handled here, and every result still reaches the
        // base class afterwards.
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION_ACTIVITY:
                // The result code is not used; the grant is checked again with canWriteSettings.
                boolean canWrite = canWriteSettings();
                if (canWrite) {
                    if (pendingPermissionType != -1 && pendingPermissionIndex != -1) {
                        // Now check the storage permission.
                        ensureStoragePermission(pendingPermissionType, pendingPermissionIndex);
                    }
                } else {
                    pendingPermissionType = -1;
                    pendingPermissionIndex = -1;
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private boolean isPhoneCapable() {
        // A missing TelephonyManager counts as phone-capable; only PHONE_TYPE_NONE reports no
        // phone.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    private void setSystemSound(int position, final int soundType) {

        // Checks in order: storage mounted, playlist present, valid index, not a live stream, and
        // a phone-capable device for a ringtone. Each failure shows its own toast.
        if (isExternalStorageMounted()) {
            if (playlist == null) {
                Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this, R.string.error_no_playlist, 
                        Toast.LENGTH_LONG).show();
                return;
            }
            // An invalid position gives a null item and the could-not-get-item toast.
            AudioItem item = (playlist.isValidIndex(position)) ?
                    playlist.getItem(position) : null;

            if (item != null) {
                // A live stream cannot become a system sound; the toast names the sound type.
                if (item.type.isLiveStream()) {
                    String labelStr = getRingtoneTypeLabel(soundType);
                    Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this,
                            getString(R.string.unable_to_set_live_stream, labelStr),
                            Toast.LENGTH_LONG).show();

                } else if (! isPhoneCapable() && soundType == RingtoneManager.TYPE_RINGTONE) {
                    // Only the ringtone type needs telephony; notification and alarm sounds are
                    // still allowed.
                    Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this,
                            R.string.unable_to_set_ringtone_on_wifi,
                            Toast.LENGTH_LONG).show();
                } else {
                    // SetRingtoneService gets the item, the playlist folder and the sound type.
                    // Its results come back as broadcasts to SetRingtoneReceiver.
                    Intent intent = new Intent(this, SetRingtoneService.class);
                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_ITEM", item);
                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.AUDIO_FOLDER", playlist.folder);
                    intent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.SetRingtoneService.RINGTONE_TYPE", soundType);
                    startService(intent);
                }
            } else {
                Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this,
                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
            }

        } else {
            // The toast names the sound type that could not be set.
            Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getRingtoneTypeLabel(soundType)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Callers pass only the three RingtoneManager types used in this class.
     */
    private String getRingtoneTypeLabel(int soundType) {
        switch (soundType) {
            case RingtoneManager.TYPE_RINGTONE:
                return getString(R.string.ringtone);
            case RingtoneManager.TYPE_NOTIFICATION:
                return getString(R.string.notification_sound);
            case RingtoneManager.TYPE_ALARM:
                return getString(R.string.alarm_sound);
        }
        // Any other type throws IllegalArgumentException.
        throw new IllegalArgumentException("Invalid type: " + soundType);
    }

    private static boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount does not.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Example: title "Song", artist "A", no date, album "B" gives "Song (A, B)". The URI follows
     * after a space when showsUri() is true. With no title, the URI is used alone regardless of
     * showsUri(). The result is wrapped in the listening_to string, or empty when there is nothing
     * to share.
     */
    private String describeTrack(AudioItem track) {
        // The tag starts empty; an empty tag makes the method return "".
        String track_tag = "";

        if (track != null) {

            String trackDesc = track.title;
            String artistName = track.artist;
            String recordingDate = track.year;
            String albumName = track.album;

            // With a title, the details in brackets or the bare title come first; without a title,
            // the URI alone is used.
            if ((trackDesc != null && trackDesc.length() > 0)) {
                boolean addArtist = (artistName != null && artistName.length() > 0);
                boolean addDate = (recordingDate != null && recordingDate.length() > 0);
                boolean addAlbum = (albumName != null && albumName.length() > 0);
                // More examples: no artist, date "1999", album "B" give "Song (1999, B)"; only an
                // album gives "Song (B)"; no details give the bare "Song".
                if (addArtist || addDate || addAlbum) {
                    // Format: "Title (Artist, Date, Album)"
                    track_tag = trackDesc + " (";
                    if (addArtist) {
                        track_tag += artistName;
                        if (addDate) {
                            track_tag += ", " + recordingDate;
                        }
                        if (addAlbum) {
                            track_tag += ", " + albumName;
                        }
                    } else if (addDate) {
                        track_tag += recordingDate;
                        if (addAlbum) {
                            track_tag += ", " + albumName;
                        }
                    } else if (addAlbum) {
                        track_tag += albumName;
                    }
                    track_tag += ")";
                    trackDesc = null;
                }
                // trackDesc was nulled above when brackets were built, so this assigns only the
                // bare title.
                if (trackDesc != null) {
                    track_tag = trackDesc;
                }
                // Remote tracks get their URI after a space, for example "Song (A) U".
                if (track.isRemote()) {
                    if (track_tag.length() > 0)
                        track_tag += " ";
                    track_tag += track.uri;
                }
            } else {
                // Without a title, an empty or null URI leaves the tag empty.
                String uri = track.uri;
                if (uri != null && uri.length() > 0)
                    track_tag = track.uri;
            }
        }
        // The tag is wrapped in the listening_to string, and an empty tag returns "" so callers
        // can fall back to the station name.
        return track_tag.length() > 0 ? getString(R.string.listening_to, track_tag) : "";
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.play:
                    // The service gets this list first, so play always switches the service to
                    // this list, starting at the list's current index or 0 without a list.
                    if (audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.startIndex = 0;
                        Intent svc = new Intent(audioService.getPlayAction(), null, this,
                                audioService.getClass());
                        // The index comes from the playlist, not from the service's own position.
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TRACK_INDEX",
                                (playlist != null ? playlist.getCurrentIndex() : 0));
                        svc.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PLAYER_TYPE", 0);
                        startService(svc);
                        logItemSelected();
                    }
                    break;

                case R.id.pause:
                    // Pause and stop need a service; with none they do nothing.
                    if (audioService != null) {
                        Intent svc = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(svc);
                    }
                    break;

                case R.id.stop:
                    if (audioService != null) {
                        Intent svc = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(svc);
                    }
                    break;

                case R.id.prev:
                    // When the service is on this list, prev and next go to the service. Otherwise
                    // only the current index moves in the local list and the rows are rebound,
                    // without any playback.
                    if (isPlayingCurrentPlaylist()) {
                        Intent svc = new Intent(audioService.getPreviousAction(), null, this,
                                audioService.getClass());
                        startService(svc);
                    } else if (playlist != null) {
                        playlist.previous();
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.next:
                    // advance uses the MANUAL reason, as for a user step.
                    if (isPlayingCurrentPlaylist()) {
                        Intent svc = new Intent(audioService.getNextAction(), null, this,
                                audioService.getClass());
                        startService(svc);
                    } else if (playlist != null) {
                        playlist.advance(Playlist.AdvanceReason.MANUAL);
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(Audioplayer_1582184191_a180e1ce6f.this, R.string.error_no_playlist,
                                Toast.LENGTH_LONG).show();
                    }
                    break;

                case R.id.indicator_shuffle:
                    // The toggle flips between the two modes, and each direction shows its own
                    // toast text.
                    if (getShuffleMode() == Playlist.ShuffleMode.SEQUENTIAL) {
                        setShuffleMode(Playlist.ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                    } else {
                        setShuffleMode(Playlist.ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                    }
                    break;

                case R.id.indicator_repeat:
                    // Cycle through the repeat modes.
                    Playlist.RepeatMode repeatMode = getRepeatMode();
                    // The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
                    // with a toast for each step.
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
                    break;
            }
        }
    }
    //=================================================================
    //=========== Progress bar & seek bar updates
    //=================================================================

    /**
     * Shows the progress animation on the refresh menu item, or remembers
     * to do so once the menu has been created.
     */
    private boolean startProgressWhenReady;
    /**
     * The flag is cleared once the progress view is set. It is also saved across recreation, so a
     * rebuilt menu can start the spinner.
     */
    private void showRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, R.layout.refresh_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    /**
     * Setting a null action view restores the plain refresh icon.
     */
    private void hideRefreshAction() {
        if (refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.setActionView(refreshMenuItem, (View) null);
        }
        startProgressWhenReady = false;
    }

    private	void updateSeekBar() {
        // Looked up on every call, because onStop clears the field.
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null) {
            // Idle branch: with no service, or with the service on another list, the bar is
            // disabled and reset to 0:00 and no_track, blinking stops and the rows are rebound.
            if (audioService == null || (! isPlayingCurrentPlaylist())) {
                seekBar.setEnabled(false);
                seekBar.setProgress(0);
                setPlayPauseButtons(false);
                setCurrentTimeText("0:00");
                setTotalTimeText("0:00");
                setStatusText(getString(R.string.no_track));
                stopBlinkTimer();
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
                return;
            }

            seekBar.setEnabled(true);
            // With a track loaded, the maximum is the duration and the progress the position;
            // without one, the progress is 0 and the maximum is left as it was.
            if (audioService.hasTrack()) {
                seekBar.setMax(audioService.getDuration());

                // The status is replaced only when there is no title view yet, no status, or the
                // no_track text, so an error message set by the receiver stays visible.
                if (titleView == null || statusText == null || statusText.equals(getString(R.string.no_track))) {
                    setStatusText(audioService.getNowPlayingText());
                }
                // A position of -1 shows 0:00.
                int seekMax = audioService.getPosition();
                if (seekMax != -1) {
                    seekBar.setProgress(seekMax);
                    String timeStr = TimeFormatter.format(seekMax);
                    setCurrentTimeText(timeStr);
                } else {
                    seekBar.setProgress(0);
                    setCurrentTimeText("0:00");
                }
                // A duration of -1 shows 0:00 as the total.
                seekMax = audioService.getDuration();
                if (seekMax != -1) {
                    String timeStr = TimeFormatter.format(seekMax);
                    setTotalTimeText(timeStr);
                } else {
                    setTotalTimeText("0:00");
                }
                // Delay and repeat.
                if (audioService.isPlaying()) {
                    // The runnable posts itself again every 1000 ms while the service plays and
                    // stops by itself when playback stops.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                seekBar.setProgress(0);
            }
            // The listener is set on every call and replaces the previous one.
            seekBar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {
                        public void onProgressChanged(SeekBar seekBar, int progress,
                                                      boolean fromTouch) {
                            // Only user drags seek, and only while the service is on this list;
                            // with any service, the time label follows the thumb at once.
                            if (fromTouch) {
                                if (audioService != null) {
                                    if (isPlayingCurrentPlaylist())
                                        audioService.seekTo(progress);

                                    // Reflect the change immediately.
                                    setCurrentTimeText(TimeFormatter.format(progress));
                                }
                            }
                        }

                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    });
            // setPlayPauseButtons checks isPlayingCurrentPlaylist again, so this shows pause only
            // for this list.
            setPlayPauseButtons(audioService.isPlaying());
        }
    }

    /**
     * Reads the position straight from the service each tick instead of waiting for
     * POSITION_CHANGED broadcasts.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the chain without reposting when the service or the bar is gone, for example
            // after onStop cleared seekBar.
            if (audioService == null)
                return;
            if (seekBar == null)
                return;

            // A position of -1 shows 0:00 on the label.
            int seekPosition = audioService.getPosition();
            if (seekPosition != -1) {
                seekBar.setProgress(seekPosition);
                setCurrentTimeText(TimeFormatter.format(seekPosition));
            } else {
                seekBar.setProgress(seekPosition);
                setCurrentTimeText("0:00");
            }
            // Posts itself again only while playing, so pausing ends the polling.
            if (audioService.isPlaying()) {
                seekBar.postDelayed(progressRunnable, 1000);
            }
        }
    };

    private void loadPlaylistFile(long expire_mills) {
        // Asynchronous: the manager answers with PLAYLIST_LOADED, PLAYLIST_NOT_LOADED or ERROR.
        // expire_mills is sent as MAX_AGE_MILLISECS.
        Intent mgrIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.action.LOAD",
                null, this, Audioplayer_1582184191_a180e1ce6f_PlaylistManager.class);
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184191_a180e1ce6f_playlist.json");
        // onCreate passes one day, or 0 while track info is involved; onRestart passes one day.
        mgrIntent.putExtra("com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS", expire_mills);
        startService(mgrIntent);
    }

    private void savePlaylistFile() {
        // The SAVE action and the json file name go to the manager service.
        Intent mgrIntent = new Intent("com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184191_a180e1ce6f.PlaylistManager.action.SAVE",
                null, this, Audioplayer_1582184191_a180e1ce6f_PlaylistManager.class);
        mgrIntent.putExtra(
                "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME", "Audioplayer_1582184191_a180e1ce6f_playlist.json");
        // The manager's static current playlist is set before startService, so it holds this list
        // when the intent is handled.
        Audioplayer_1582184191_a180e1ce6f_PlaylistManager.setCurrentPlaylist(playlist);
        startService(mgrIntent);
    }

    private void setPlayPauseButtons(boolean playing) {
        // A true argument is turned into false when the service is on another list. Exactly one of
        // play and pause is visible afterwards, as long as both views exist.
        playing = (playing && isPlayingCurrentPlaylist());
        if (playButton == null) {
            playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    private void updateShuffleIcon(Playlist.ShuffleMode mode) {
        // Configure the shuffle button.
        final ImageButton shuffleBtn = (ImageButton)findViewById(R.id.indicator_shuffle);
        if (shuffleBtn != null) {
            // SHUFFLE only changes the tint to the active color and keeps whatever icon is set;
            // SEQUENTIAL and any other value reset the icon and use the inactive color.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleBtn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case SHUFFLE:
                    shuffleBtn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    shuffleBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_shuffle_black_24dp));
                    shuffleBtn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }

    }

    private void updateRepeatIcon(Playlist.RepeatMode mode) {
        // Update the icon on the repeat button.
        final ImageView repeatBtn = (ImageView)findViewById(R.id.indicator_repeat);
        if (repeatBtn != null) {
            // ONE_TRACK uses the repeat-one icon; OFF and ALL_TRACKS share the plain icon and
            // differ only in tint, inactive for OFF and active for ALL_TRACKS.
            switch (mode) {
                case OFF:
                    repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatBtn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ONE_TRACK:
                    repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_black_24dp));
                    repeatBtn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                case ALL_TRACKS:
                    repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatBtn.setColorFilter(ThemeUtils.getAttrColor(Audioplayer_1582184191_a180e1ce6f.this, R.attr.colorPrimary));
                    repeatBtn.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                    break;

                default:
                    repeatBtn.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_black_24dp));
                    repeatBtn.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * One Toast is reused, so quick toggles change the text of the same toast instead of queuing
     * several.
     */
    private Toast toast = null;
    private void showToast(String msg) {
        if (msg != null && msg.length() > 0) {
            // Created with an empty text and filled in below on every call.
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    private void setTotalTimeText(String totalTimeStr) {
        // The time labels are looked up lazily and cached; a missing view makes the call do
        // nothing.
        if (totalTimeView == null) {
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeView != null) {
            totalTimeView.setText(totalTimeStr);
        }
    }

    private void setCurrentTimeText(String timeStr) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeView != null) {
            currentTimeView.setText(timeStr);
        }
    }

    private void setStatusText(String txt) {
        // statusText is stored even when the view is missing, so later checks against no_track
        // still see the latest text.
        statusText = txt;
        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }
        if (titleView != null) {
            titleView.setText(txt);
        }
    }

    private void stopBlinkTimer() {
        // With no time label yet, the controller is not stopped either.
        if (blinkController != null && currentTimeView != null) {
            blinkController.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The override has an empty body and does not call the base method, so the base class's
     * handling of leaving the app does not run here.
     */
    @Override
    protected void onUserLeaveHint() {
    }
}
