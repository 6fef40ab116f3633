/*
 * Background intent service that loads, expands and saves one shared playlist, taking one queued
 * intent at a time on its worker thread. LOAD reads a file through a PlaylistLoader and rejects it
 * if it is older than the max age. EXPAND rebuilds the current playlist from four string-array
 * resources and can then save it. SAVE writes the current playlist to a file. Each step records a
 * PlaylistStatus in a field and in private shared preferences, which readStatus and the is-helpers
 * read. Results go out as local broadcasts, and the static currentPlaylist passes the playlist
 * between steps and callers.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Audioplayer_1582184199_3b7e34b842_PlaylistManager extends IntentService {
	/**
	 * Set through setStatus. onDestroy reads it and error broadcasts copy it. It is volatile
	 * because onStartCommand and onDestroy run on the main thread while onHandleIntent runs on the
	 * worker thread.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent. It is checked after loading and before expanding.
	 */
	private volatile boolean cancelled;
	/**
	 * The loader and the builder of the current step are kept in fields so the cancel paths on the
	 * main thread can reach them while the worker is using them.
	 */
	private volatile Playlist.PlaylistLoader playlistLoader;
	private volatile Playlist.PlaylistBuilder playlistBuilder;
	/**
	 * Static, so it outlives the service instance. LOAD and EXPAND replace it on success, and
	 * EXPAND and SAVE read it.
	 */
	private static Playlist currentPlaylist;
	private LocalBroadcastManager broadcastManager;

	final static String ACTION_PREFIX = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184199_3b7e34b842.PlaylistManager.";

	final static String ACTION_LOAD = ACTION_PREFIX + "action.LOAD";
	/**
	 * Milliseconds. LOAD uses one day when the extra is absent, and 0 turns off the staleness
	 * check.
	 */
	final static String KEY_MAX_AGE =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	final static String ACTION_PLAYLIST_LOADED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_LOADED";
	final static String ACTION_PLAYLIST_NOT_LOADED_BROADASST = ACTION_PREFIX + "broadcast.PLAYLIST_NOT_LOADED";

	final static String ACTION_EXPAND = ACTION_PREFIX + "action.EXPAND";
	final static String KEY_FILES_RES_ID =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
	final static String KEY_TITLES_RES_ID =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";
	final static String KEY_DESCRIPTIONS_RES_ID =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	final static String KEY_TRACK_TYPES_RES_ID =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	final static String KEY_SAVE_AFTER_EXPANDING =
			"com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	final static String ACTION_PLAYLIST_EXPANDED_BROADCAST =
			ACTION_PREFIX + "broadcast.PLAYLIST_EXPANDED";

	final static String ACTION_SAVE = ACTION_PREFIX + "action.SAVE";

	final static String ACTION_PLAYLIST_SAVED_BROADCAST = ACTION_PREFIX + "broadcast.PLAYLIST_SAVED";
	
	final static String ACTION_CANCEL = ACTION_PREFIX + "action.CANCEL";
	
	final static String ACTION_ERROR_BROADCAST = ACTION_PREFIX + "broadcast.ERROR";
	
	final static String KEY_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";
	final static String KEY_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";
	final static String KEY_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";

	/**
	 * The prefix without its trailing dot becomes the name of the preferences file.
	 */
	static final String PREFERENCES_NAME = ACTION_PREFIX.substring(0, ACTION_PREFIX.length() - 1);
	static final String PREFERENCES_KEY_STATUS = "STATUS";

	/**
	 * Lets callers supply the playlist that EXPAND and SAVE work on.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	public Audioplayer_1582184199_3b7e34b842_PlaylistManager() {
		super("Audioplayer_1582184199_3b7e34b842_PlaylistManager");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Must be set before onHandleIntent sends any broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// While saving, playlistLoader holds the playlist being written, so the SAVING check keeps
		// a save from being marked cancelled. Only a pending or running load is cancelled.
		if (status != PlaylistStatus.SAVING && playlistLoader != null &&
				(playlistLoader.isPending() || playlistLoader.isRunning())) {
			playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		if (playlistBuilder != null && (playlistBuilder.isPending() || playlistBuilder.isRunning())) {
			playlistBuilder.cancel();
		}

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// CANCEL is handled here on the main thread, because onHandleIntent would see it only
		// after the current intent finishes. The worker checks the flag and the loader and builder
		// states.
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			cancelled = true;

			if (playlistLoader != null) {
				playlistLoader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
			}
			if (playlistBuilder != null) {
				playlistBuilder.cancel();
			}
			
			stopSelf();
		}

		// The CANCEL intent is still queued here, and its branch in onHandleIntent does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			String action = intent.getAction();
			if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);

				final String fileName = intent.getStringExtra(KEY_FILENAME);
				// One day applies only when the extra is absent. createLoadIntent passes 0, which
				// turns the age check off.
				final long maxAge = intent.getLongExtra(KEY_MAX_AGE, DateUtils.DAY_IN_MILLIS);
				Playlist playlist = null;

				// Try to load the playlist.
				if (fileName != null && !"".equals(fileName)) {
					playlist = loadPlaylist(fileName, maxAge);
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Check for cancellation.
				if (cancelled || playlistLoader != null && playlistLoader.isCancelled() ||
						playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_LOADING);
					broadcastError(fileName, null);
					return;
				}

				// Notify about failure.
				if (playlist == null) {
					Intent failureIntent = new Intent();
					failureIntent.setAction(ACTION_PLAYLIST_NOT_LOADED_BROADASST);
					failureIntent.addCategory(Intent.CATEGORY_DEFAULT);
					failureIntent.putExtra(KEY_STATUS, status.name());
					failureIntent.putExtra(KEY_FILENAME, fileName);
					broadcastManager.sendBroadcast(failureIntent);
					return;
				}

				// Notify about success.
				if (playlist != null) {
					Intent successIntent = new Intent();
					successIntent.setAction(ACTION_PLAYLIST_LOADED_BROADCAST);
					successIntent.addCategory(Intent.CATEGORY_DEFAULT);
					// currentPlaylist is set before the broadcast, so receivers can read it
					// through getCurrentPlaylist.
					currentPlaylist = playlist;
					successIntent.putExtra(KEY_FILENAME, fileName);
					successIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(successIntent);
				}
			} else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);

				// Expand the current playlist.
				Playlist playlist = null;
				// Works on the playlist that an earlier LOAD or setCurrentPlaylist put in place.
				Playlist originalPlaylist = currentPlaylist;
				if (originalPlaylist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
					return;
				}
				String playlistId = originalPlaylist.id;

				// - Get parameters.
				int filesResId = intent.getIntExtra(KEY_FILES_RES_ID, 0);
				int titlesResId = intent.getIntExtra(KEY_TITLES_RES_ID, 0);
				int descriptionsResId = intent.getIntExtra(KEY_DESCRIPTIONS_RES_ID, 0);
				int trackTypesResId = intent.getIntExtra(KEY_TRACK_TYPES_RES_ID, 0);
				String fileName = intent.getStringExtra(KEY_FILENAME);
				// A null file name passes this check, so saving can still be requested.
				// savePlaylist then rejects the null name with ERROR_SAVING.
				boolean saveAfterExpanding = !"".equals(fileName) &&
						intent.getBooleanExtra(KEY_SAVE_AFTER_EXPANDING, false);

				// - Check for cancellation before we even started expanding.
				if (cancelled) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, originalPlaylist.id);
					return;
				} else {
					// - Actually expand the playlist.
					Resources res = getResources();
					if (res != null) {
						playlistBuilder =
								new Playlist.PlaylistBuilder(originalPlaylist.id, originalPlaylist.title);
						if (playlistBuilder != null) {
							String[] fileNames = res.getStringArray(filesResId);
							String[] titles = res.getStringArray(titlesResId);
							String[] descriptions = res.getStringArray(descriptionsResId);
							String[] trackTypes = res.getStringArray(trackTypesResId);
							playlistBuilder.description = originalPlaylist.description;
							playlistBuilder.version = originalPlaylist.version;
							playlistBuilder.author = originalPlaylist.author;
							playlistBuilder.image = originalPlaylist.image;
							playlistBuilder.folder = originalPlaylist.folder;
							playlist =
									playlistBuilder.addTracks(fileNames, titles, descriptions, trackTypes).build();
						}
					}
				}

				// - check for cancellation after we are no longer expanding.
				if (playlistBuilder != null && playlistBuilder.isCancelled()) {
					setStatus(PlaylistStatus.CANCELLED_EXPANDING);
					broadcastError(null, playlistId);
					return;
				}

				// - Check for success/failure.
				if (playlist == null) {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, playlistId);
					return;
				} else {
					setStatus(PlaylistStatus.EXPANDED);
					// AudioService is given the playlist as it was before expansion, not the
					// expanded one.
					AudioService.onPlaylistExpanded(originalPlaylist);
				}

				// Notify about success.
				if (playlist != null) {
					Intent successIntent = new Intent();
					successIntent.setAction(ACTION_PLAYLIST_EXPANDED_BROADCAST);
					successIntent.addCategory(Intent.CATEGORY_DEFAULT);
					currentPlaylist = playlist;
					successIntent.putExtra(KEY_PLAYLIST_ID, playlist.id);
					broadcastManager.sendBroadcast(successIntent);
				}

				// Save the playlist if necessary.
				if (saveAfterExpanding) {
					savePlaylist(playlist, fileName);
				}
			} else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);

				final String fileName =
						intent.getStringExtra(KEY_FILENAME);

				// Writes whatever currentPlaylist holds. If it is null, savePlaylist reports
				// ERROR_SAVING.
				savePlaylist(currentPlaylist, fileName);
			} else if (ACTION_CANCEL.equals(intent.getAction())) {
				// Cancellation is handled in onStartCommand.
			}
		}
	}

	/**
	 * Returns a playlist only when the load finished without being cancelled or failing and the
	 * file is fresh. Otherwise it returns null and leaves the reason in status. The loader is
	 * stored in the field first so a cancel can reach it during load.
	 */
	private Playlist loadPlaylist(String fileName, long maxAge) {
		Playlist playlist = null;

		playlistLoader = new Playlist.PlaylistLoader();

		// Attempt to load the playlist.
		if (playlistLoader != null) {
			try {
				// The time is taken before loading, so the age is measured from the start of the
				// call.
				long time = System.currentTimeMillis();
				playlistLoader.load(this, fileName);
				if (!playlistLoader.isCancelled() && !playlistLoader.hasFailed()) {
					// Loading successful.
					// Check for playlist staleness.
					long playlistAge = time - playlistLoader.timestamp;
					// Example: with maxAge set to one day, a file stamped 30 hours earlier gives
					// an age of 30 hours and is STALE, and a future timestamp gives a negative age
					// and is stale too. With maxAge 0, any loaded file counts as fresh.
					if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
						setStatus(PlaylistStatus.STALE);
					} else {
						playlist = playlistLoader.getPlaylist(this);
						setStatus(PlaylistStatus.FRESH);
						AudioService.onPlaylistLoaded(playlist);
					}
				}
			} catch (FileNotFoundException e) {
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return playlist;
	}

	/**
	 * Reuses the playlistLoader field for writing, which is why onDestroy checks for SAVING before
	 * cancelling it.
	 */
	private void savePlaylist(Playlist playlist, String fileName) {
		// Sanity checks.
		if (playlist == null || fileName == null || "".equals(fileName)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

		// Actually save the playlist.
		setStatus(PlaylistStatus.SAVING);
		playlistLoader = new Playlist.PlaylistLoader(playlist);
		if (playlistLoader == null) {
			return;
		}
		try {
			playlistLoader.save(this, fileName);
			setStatus(PlaylistStatus.SAVED);
			broadcastSaved(fileName);
		} catch (IOException e) {
			e.printStackTrace();
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(fileName, null);
			return;
		}

	}

	/**
	 * Keeps the field and the stored preference in step. commit writes synchronously, here on the
	 * worker thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;
		putStatusPreference(PREFERENCES_KEY_STATUS, status);
	}

	private void putStatusPreference(String key, PlaylistStatus status) {
		SharedPreferences sharedPrefs = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (sharedPrefs != null) {
			SharedPreferences.Editor editor = sharedPrefs.edit();
			if (editor != null) {
				editor.putString(key, status.name());
				editor.commit();
			}
		}
	}

	// Static methods.
	static PlaylistStatus readStatus(ContextWrapper context) {
		// Returns UNKNOWN until setStatus has stored a value. It needs only a context, so
		// components outside the service can poll it.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPrefs =
				context.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
		if (sharedPrefs != null && sharedPrefs.contains(PREFERENCES_KEY_STATUS)) {
			status = PlaylistStatus.valueOf(sharedPrefs.getString(PREFERENCES_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}

	static boolean isExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.EXPANDING;
	}

	/**
	 * LOADING and EXPANDING count as busy. Every other status reads as idle.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
	}
	
	static boolean isSavingOrExpanding(ContextWrapper context) {
		PlaylistStatus status = readStatus(context);
		return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
	}

	// Intent creation methods.
	static Intent createLoadIntent(Context context, String fileName) {
		// A max age of 0 turns off the staleness check, so a load started with this intent accepts
		// a file of any age.
		Intent intent = new Intent(ACTION_LOAD,
					     null,
					     context,
					     Audioplayer_1582184199_3b7e34b842_PlaylistManager.class);
		intent.putExtra(KEY_FILENAME, fileName);
		intent.putExtra(KEY_MAX_AGE, 0L);

		return intent;
	}

	// Broadcast methods.
	// - Saved broadcast.
	private void broadcastSaved(String fileName) {
		// Notify about success.
		Intent intent = new Intent();
		// Receivers get only the file name. The saved playlist stays in currentPlaylist.
		intent.setAction(ACTION_PLAYLIST_SAVED_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(KEY_FILENAME, fileName);
		broadcastManager.sendBroadcast(intent);
	}

	// - Error broadcast.
	private void broadcastError(String fileName, String playlistId) {
		// Notify about failure.
		Intent intent = new Intent();
		// The status comes from the field, so callers set it first. The file name and playlist id
		// are added only when they are non-null.
		intent.setAction(ACTION_ERROR_BROADCAST);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(KEY_STATUS, status.name());
		if (fileName != null) {
			intent.putExtra(KEY_FILENAME, fileName);
		}
		if (playlistId != null) {
			intent.putExtra(KEY_PLAYLIST_ID, playlistId);
		}
		broadcastManager.sendBroadcast(intent);
	}
	
	public static String getActionPrefix() {
		return ACTION_PREFIX;
	}
}
