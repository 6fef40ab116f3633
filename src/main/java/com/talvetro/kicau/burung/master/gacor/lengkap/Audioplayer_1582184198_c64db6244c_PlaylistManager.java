/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through local broadcasts. onHandleIntent picks the work by action: a
 * load reads a file and checks its age, an expand rebuilds the shared playlist with tracks from
 * string-array resources, and a save writes the shared playlist to a file. The static
 * sharedPlaylist carries a playlist between these steps: load and expand replace it, and expand
 * and save read it. Each status change is also committed to private preferences, so other
 * components can query progress through readStatus. A cancel request arriving through
 * onStartCommand sets volatile flags that the running job checks.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1582184198_c64db6244c_PlaylistManager extends IntentService {
	private static final String ACTION_PREFIX =
			"com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184198_c64db6244c.PlaylistManager.";

	/**
	 * The preferences file name is the action prefix with its trailing dot removed.
	 */
	private static final String PREF_FILE_NAME = ACTION_PREFIX.substring(0,
			ACTION_PREFIX.length() - 1);
	private static final String STATUS_KEY="STATUS";

	private static final String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	private static final String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	private static final String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";
	private static final String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";

	private static final String EXTRA_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.";

	private static final String EXTRA_FILENAME = EXTRA_PREFIX + "PlaylistManager.extra.FILENAME";
	private static final String EXTRA_MAX_AGE = EXTRA_PREFIX + "PlaylistManager.extra.MAX_AGE_MILLISECS";
	private static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.FILES_RES_ID";
	private static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TITLES_RES_ID";
	private static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + "PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + "PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String EXTRA_STATUS = EXTRA_PREFIX + "PlaylistManager.extra.STATUS";
	private static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + "PlaylistManager.extra.PLAYLIST_ID";

	private static final String BROADCAST_PREFIX = ACTION_PREFIX + "broadcast.";
	private static final String BROADCAST_PLAYLIST_LOADED = BROADCAST_PREFIX + "PLAYLIST_LOADED";
	private static final String BROADCAST_PLAYLIST_NOT_LOADED = BROADCAST_PREFIX + "PLAYLIST_NOT_LOADED";
	private static final String BROADCAST_PLAYLIST_EXPANDED = BROADCAST_PREFIX + "PLAYLIST_EXPANDED";
	private static final String BROADCAST_PLAYLIST_SAVED = BROADCAST_PREFIX + "PLAYLIST_SAVED";
	private static final String BROADCAST_ERROR = BROADCAST_PREFIX + "ERROR";

	/**
	 * Set in onCreate; every broadcast below goes through it, so receivers must register with
	 * LocalBroadcastManager in the same process.
	 */
	private LocalBroadcastManager broadcastManager;

	/**
	 * Holds the playlist passed between load, expand and save. EXPAND and SAVE act on whatever it
	 * holds when they run, and setSharedPlaylist can replace it from outside the service.
	 */
	private static Playlist sharedPlaylist;

	static void setSharedPlaylist(Playlist playlist) {
		sharedPlaylist = playlist;
	}

	static Playlist getSharedPlaylist() {
		return sharedPlaylist;
	}

	/**
	 * These are volatile because onStartCommand and onDestroy run on the main thread while
	 * onHandleIntent runs on the worker thread. The loader is replaced on each load and on each
	 * save.
	 */
	private volatile Playlist.PlaylistLoader loader;
	private volatile Playlist.PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	private volatile boolean cancelled;

	public Audioplayer_1582184198_c64db6244c_PlaylistManager() {
		super("Audioplayer_1582184198_c64db6244c_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While status is SAVING the loader is left alone, so a running save is not marked
		// cancelled; a pending or running expander is cancelled in either case.
		if(status != PlaylistStatus.SAVING) {
			if(loader != null && (loader.isPending() || loader.isRunning())) {
				loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
		}
		if(expander != null && (expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Cancel is acted on here, on the main thread, as soon as the intent arrives, because the
		// worker handles intents one at a time and would only reach it after the current job. The
		// intent is still queued by super, where onHandleIntent matches no branch for it. Nothing
		// shown resets cancelled to false for this service instance.
		if(intent != null) {
			final String action = intent.getAction();
			if(ACTION_CANCEL.equals(action)) {
				cancelled = true;
				if(loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if(expander != null) {
					expander.cancel();
				}
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			final String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				// Without the extra, maxAge is 24*60*60*1000 = 86,400,000 ms, which is one day.
				// createLoadIntent passes 0 instead, and 0 accepts a playlist of any age.
				final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE, 24 * 60 * 60 * 1000l);
				if ((filename != null) && (!"".equals(filename))) {
					final Playlist playlist = loadPlaylist(filename, maxAge);
					// Cancellation is checked only after loadPlaylist returns, so a cancelled load
					// ends in CANCELLED_LOADING even if a playlist was read. A cancelled expander
					// left over from an earlier expand also sends the load down this path.
					if (!cancelled && (loader == null || !loader.isCancelled())
							&& (expander == null || !expander.isCancelled())) {
						if (playlist != null) {
							if (playlist != null) {
								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
								broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
								// Only a successful load replaces sharedPlaylist, which a later
								// EXPAND or SAVE then uses.
								Audioplayer_1582184198_c64db6244c_PlaylistManager.sharedPlaylist = playlist;
								broadcastIntent.putExtra(EXTRA_FILENAME, filename);
								broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlist.id);
								broadcastManager.sendBroadcast(broadcastIntent);
							}
						} else {
							// The status sent here is the one loadPlaylist left: STALE, NOT_FOUND
							// or ERROR_LOADING. It stays LOADING when the loader reported a
							// failure without throwing.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent.putExtra(EXTRA_STATUS, status.name());
							broadcastIntent.putExtra(EXTRA_FILENAME, filename);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
					} else {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
				} else {
					// A null or empty filename means nothing is read, and the error broadcast
					// carries ERROR_LOADING.
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = sharedPlaylist;
				String playlistId = null;
				if (playlist != null) {
					Playlist expandedPlaylist = null;
					playlistId = playlist.id;
					// A missing resource extra yields id 0, which is never a valid resource id, so
					// getStringArray below throws Resources.NotFoundException.
					final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
					final String filename = intent.getStringExtra(EXTRA_FILENAME);
					// A save follows only when the extra is true and the filename is not empty. A
					// null filename passes this test, and savePlaylist then reports ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename))
							&& intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
					if (cancelled) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlist.id);
						return;
					} else if (playlist != null) {
						final Resources resources = getResources();
						if (resources != null) {
							// The expanded playlist is built on a fresh builder. Id, title and the
							// metadata below come from the current playlist, while the tracks come
							// only from the four string arrays.
							expander = new Playlist.PlaylistBuilder(playlist.id, playlist.title);
							if (expander != null) {
								final String[] files = resources.getStringArray(filesResId);
								final String[] titles = resources.getStringArray(titlesResId);
								final String[] descriptions = resources.getStringArray(descriptionsResId);
								final String[] trackTypes = resources.getStringArray(trackTypesResId);
								expander.description = playlist.description;
								expander.artwork = playlist.artwork;
								expander.genre = playlist.genre;
								expander.source = playlist.source;
								expander.folder = playlist.folder;
								expandedPlaylist = expander.addTracks(files, titles, descriptions, trackTypes).build();
							}
						}
					}
					// Cancellation takes precedence over a built result, and the error broadcast
					// carries the playlist id.
					if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						// AudioService is given the playlist as it was before expansion; only
						// after that is sharedPlaylist replaced by the expanded one.
						AudioService.onPlaylistExpanded(playlist);
						if (expandedPlaylist != null) {
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							Audioplayer_1582184198_c64db6244c_PlaylistManager.sharedPlaylist = expandedPlaylist;
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.id);
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						// The save runs in this same worker call, so the EXPANDED broadcast always
						// goes out before any save result.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, playlistId);
					}
				} else {
					// With no shared playlist to expand, the error broadcast carries neither a
					// filename nor an id.
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
				// Saves whatever sharedPlaylist holds at this moment; if it is null, the result is
				// ERROR_SAVING.
				final Playlist playlist = sharedPlaylist;
				final String filename = intent.getStringExtra(EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
		}
	}

	/**
	 * Reads the file through a new loader, which is kept in the field so cancel and onDestroy can
	 * reach it. Returns the playlist only when it is fresh; otherwise it returns null and the
	 * status says why.
	 */
	private Playlist loadPlaylist(String filename, long maxAge) {
		Playlist playlist = null;
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {
			try {
				// The time is taken before the load, so age is measured from when the request
				// started. Example: with maxAge 86,400,000 and a timestamp 90,000,000 ms before
				// that time, age is 90,000,000, the result is STALE, and null is returned.
				final long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				// A cancelled or failed load skips the age check, leaves status at LOADING and
				// returns null.
				if (!loader.isCancelled() && !loader.hasFailed()) {
					final long age = currentTime - loader.timestamp;
					// a non-positive maxAge accepts a playlist of any age
					if (maxAge <= 0 || (age >= 0 && age <= maxAge)) {
						playlist = loader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					} else {
						setStatus(PlaylistStatus.STALE);
					}
				}
			} catch (FileNotFoundException e) {
				// FileNotFoundException is a subclass of IOException, so it has to be caught first
				// for NOT_FOUND to be told apart from ERROR_LOADING.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes the playlist through a loader that wraps it, and stores that loader in the field.
	 * Success sends PLAYLIST_SAVED and returns early; rejected input or an IOException falls
	 * through to ERROR_SAVING and an error broadcast.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if ((playlist != null) && (filename != null) && !"".equals(filename)) {
			setStatus(PlaylistStatus.SAVING);
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader != null) {
				try {
					loader.save(this, filename);
					setStatus(PlaylistStatus.SAVED);
					broadcastSaved(filename);
					return;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		setStatus(PlaylistStatus.ERROR_SAVING);
		broadcastError(filename, null);
	}

	/**
	 * Updates the field that the broadcasts read and persists the same value, so readStatus in
	 * other components matches the service.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusValue(STATUS_KEY, status);
	}

	private void putStatusValue(String key, PlaylistStatus value) {
		final SharedPreferences sharedPreferences = getSharedPreferences(PREF_FILE_NAME, MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString(key, value.name());
				// commit writes synchronously, so the value is stored before the worker moves on
				// and a readStatus right after sees it.
				editor.commit();
			}
		}
	}

	/**
	 * Returns UNKNOWN when the key was never written. A stored name that is not a PlaylistStatus
	 * constant makes valueOf throw IllegalArgumentException.
	 */
	static PlaylistStatus readStatus(ContextWrapper ctx) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		final SharedPreferences sharedPreferences = ctx.getSharedPreferences(PREF_FILE_NAME,
				ContextWrapper.MODE_PRIVATE);
		if (sharedPreferences != null && sharedPreferences.contains(STATUS_KEY)) {
			status = PlaylistStatus.valueOf(sharedPreferences.getString(STATUS_KEY,
					PlaylistStatus.UNKNOWN.name()));
		}
		return status;
	}

	static boolean isExpanding(ContextWrapper ctx) {
		return readStatus(ctx) == PlaylistStatus.EXPANDING;
	}

	/**
	 * These checks read the persisted value, so they report the last status the service committed,
	 * even after the service has stopped.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}

	static boolean isSavingOrExpanding(ContextWrapper ctx) {
		final PlaylistStatus status = readStatus(ctx);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	/**
	 * Builds a LOAD request with maxAge 0, so the file is accepted however old it is.
	 */
	static Intent createLoadIntent(Context appCtx, String filename) {
		final Intent intent = new Intent(ACTION_LOAD, null, appCtx,
				Audioplayer_1582184198_c64db6244c_PlaylistManager.class);
		intent.putExtra(EXTRA_FILENAME, filename);
		intent.putExtra(EXTRA_MAX_AGE, 0l);
		return intent;
	}

	private void broadcastSaved(String filename) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_PLAYLIST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_FILENAME, filename);
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * The current status name is always included; filename and playlist id are added only when
	 * they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		final Intent intent = new Intent();
		intent.setAction(BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			intent.putExtra(EXTRA_FILENAME, filename);
		}
		if (playlistId != null) {
			intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}

	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}

}
