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

/**
 * An {@link IntentService} that loads, expands and saves playlists in the background and
 * reports the results through local broadcasts.
 */
public class Audioplayer_1582184197_3ce796a7f7_PlaylistManager extends IntentService {

	// key for the playlist status on preferences
	private static final String STATUS_BROADCAST_KEY = "STATUS";

	// name of the preferences holding the playlist status
	private static final String PREFERENCES_NAME = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7.PlaylistManager";
	
	// broadcast manager for notification intents
	private LocalBroadcastManager broadcastManager;
	
	
	// the loaded/unloaded playlist
	private static Playlist currentPlaylist;
	
	/**
	 * Every action and broadcast name below is built from this prefix, e.g. ACTION_LOAD is the
	 * prefix plus "action.LOAD"; senders and receivers must use the same prefix.
	 */
	public static String getActionPrefix() {
		return "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_3ce796a7f7" + ".PlaylistManager.";
	}

	// current playlist-loading/-expanding status
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	
	// playlist loader for the current process
	private volatile Playlist.PlaylistLoader loader;
	
	// playlist expander for the current process
	private volatile Playlist.PlaylistBuilder expander;
	
	// whether or not the current process has been cancelled
	private volatile boolean cancelled;
	
	/**
	 * Static, so the playlist outlives a single service instance; broadcast receivers pick up
	 * loaded or expanded playlists through getCurrentPlaylist.
	 */
	static void setCurrentPlaylist(Playlist playlist) {
		currentPlaylist = playlist;
	}
	
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	

	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Audioplayer_1582184197_3ce796a7f7_PlaylistManager() {
		super("Audioplayer_1582184197_3ce796a7f7_PlaylistManager");
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();

		// Must be set before any intent is handled, since every action ends in a broadcast.
		broadcastManager = LocalBroadcastManager.getInstance(this);
	}
	
	
	@Override
	public void onDestroy() {

		// cancel any operation in progress
		if ((status != PlaylistStatus.SAVING) &&
				(loader != null) &&
				(loader.isPending() || loader.isRunning())) {
			loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
		}
		
		if ((expander != null) &&
				(expander.isPending() || expander.isRunning())) {
			expander.cancel();
		}

		super.onDestroy();
	}
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		if (intent != null) {
	        final String action = intent.getAction();
	        // Cancel is acted on here, on the main thread, because onHandleIntent runs queued
	        // intents one at a time and would only see CANCEL after the running load or expand
	        // finished.
	        if (ACTION_CANCEL.equals(action)) {
	        	cancelled = true;
				if (loader != null) {
					loader.state = Playlist.PlaylistLoader.LoaderState.CANCELLED;
				}
				if (expander != null) {
					expander.cancel();
				}
	        	// stopSelf() without a start ID stops the service even if other intents are still
	        	// queued.
	        	stopSelf();
	        }
		}

		// The cancel intent is still queued, so onHandleIntent must treat CANCEL as a no-op.
		return super.onStartCommand(intent, flags, startId);
	}
	

	@Override
	protected void onHandleIntent(Intent intent) {
		
		if (intent != null) {
	        final String action = intent.getAction();
	        if (ACTION_LOAD.equals(action)) {
				setStatus(PlaylistStatus.LOADING);
	        	final String in = intent.getStringExtra(EXTRA_FILENAME);
	        	// Without the extra, the limit is one day; createLoadIntent passes 0, which
	        	// disables the age check.
	        	final long maxAge = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
	            handleActionLoad(in, maxAge);
	        } else if (ACTION_EXPAND.equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				// Expansion works on whatever the last load left in currentPlaylist; with none,
				// ERROR_EXPANDING is broadcast without a playlist ID.
				final Playlist loaded = currentPlaylist;
				if (loaded != null) {
		        	final String playlistId = loaded.id;
		        	final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
		        	final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
		        	final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
		        	final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
		        	final String saveAfterName = intent.getStringExtra(EXTRA_FILENAME);
		        	// A null name passes this test; savePlaylist then rejects it and reports
		        	// ERROR_SAVING.
		        	final boolean saveAfterExpand = (!"".equals(saveAfterName) &&
		        			intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false));
		            Playlist expanded = handleActionExpand(loaded, filesResId, titlesResId, descriptionsResId, trackTypesResId);
		            // A cancel before the expansion began has already been reported there.
		            if (status == PlaylistStatus.CANCELLED_EXPANDING) {
		            	return;
		            }
		            // Cancellation is checked before the result, so a cancelled expansion reports
		            // CANCELLED_EXPANDING rather than ERROR_EXPANDING.
		            if (expander != null && expander.isCancelled()) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
			    		sendErrorBroadcast(null, playlistId);
						return;
		            }
		            if (expanded != null) {
						setStatus(PlaylistStatus.EXPANDED);
				        // AudioService receives the source playlist, not the expanded one.
				        AudioService.onPlaylistExpanded(loaded);
						if (expanded != null) {
							
							// broadcast operation succeeded
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

							// save expanded playlist for later processing when the broadcast is received
							currentPlaylist = expanded;
							
							// broadcast playlist ID
							broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expanded.id);

							// Receivers fetch the playlist through getCurrentPlaylist, so
							// currentPlaylist is replaced before sending.
							broadcastManager.sendBroadcast(broadcastIntent);
						}
						
						// Saving runs after the EXPANDED broadcast, so listeners see EXPANDED
						// before SAVED or the save error.
						if (saveAfterExpand) {
							savePlaylist(expanded, saveAfterName);
						}
		            } else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
			    		sendErrorBroadcast(null, playlistId);
		            }
	            } else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
		    		sendErrorBroadcast(null, null);
	            }
	        } else if (ACTION_SAVE.equals(action)) {
				setStatus(PlaylistStatus.SAVING);
	        	final String out = intent.getStringExtra(EXTRA_FILENAME);
	            // Saves whatever currentPlaylist holds; if it is null the result is ERROR_SAVING.
	            handleActionSave(currentPlaylist, out);
	        } else if (ACTION_CANCEL.equals(action)) {
	        	// cancellation is handled in onStartCommand
	        }
		}
	}
	
	/**
	 * Handle playlist loading action
	 * @param maxAge age in milliseconds before current playlist is considered stale, or 0 to always load
	 */
	private void handleActionLoad(String in, long maxAge) {

		// a playlist file name is required
		if (in == null || "".equals(in)) {
			// A null or empty name is rejected before any loader is created; the error broadcast
			// carries the name only when it is not null.
			setStatus(PlaylistStatus.ERROR_LOADING);
			sendErrorBroadcast(in, null);
			return;
		}
		
		final Playlist loaded = loadPlaylist(in, maxAge);
		// The cancel flag may be set by onStartCommand while the load runs; the volatile fields
		// make that change visible on this worker thread.
		if (cancelled ||
				(loader != null && loader.isCancelled()) ||
				(expander != null && expander.isCancelled())) {
			
			setStatus(PlaylistStatus.CANCELLED_LOADING);
    		sendErrorBroadcast(in, null);
			return;
		}

		if (loaded != null) {
			if (loaded != null) {
				
				// broadcast operation succeeded
				final Intent broadcastIntent = new Intent();
				broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_LOADED);
				broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

				// save extracted playlist for later processing when the LOAD broadcast is received
				currentPlaylist = loaded;

				// broadcast playlist ID
				broadcastIntent.putExtra(EXTRA_FILENAME, in);
				broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, loaded.id);

				broadcastManager.sendBroadcast(broadcastIntent);
			}
		} else {
			
			// The status extra tells the causes apart: STALE, NOT_FOUND, ERROR_LOADING, or still
			// LOADING when the loader reports failure.
			final Intent broadcastIntent = new Intent();
			broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_NOT_LOADED);
			broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
			broadcastIntent.putExtra(EXTRA_STATUS, status.name());
			broadcastIntent.putExtra(EXTRA_FILENAME, in);
			broadcastManager.sendBroadcast(broadcastIntent);
		}
	}
	
	/**
	 * Handle playlist saving action
	 */
	private void handleActionSave(Playlist toSave, String label) {
		savePlaylist(toSave, label);		
	}

	/**
	 * Handle playlist expansion
	 * @param toExpand playlist to expand
	 * @param filesResId array resource ID for files
	 * @param titlesResId array resource ID for titles
	 * @param descriptionsResId array resource ID for descriptions
	 * @param trackTypesResId array resource ID for track types
	 */
	private Playlist handleActionExpand(Playlist toExpand, int filesResId, int titlesResId, int descriptionsResId, int trackTypesResId) {
		
		// Callers pass a non-null playlist; if already cancelled, this method broadcasts the
		// cancellation itself and returns null.
		Playlist expanded = null;
		if (cancelled) {

			setStatus(PlaylistStatus.CANCELLED_EXPANDING);
    		sendErrorBroadcast(null, toExpand.id);
		} else if (toExpand != null) {
			final Resources r = getResources();
			if (r != null) {

				// Kept in a field so onStartCommand and onDestroy can cancel it.
				expander = new Playlist.PlaylistBuilder(toExpand.id, toExpand.title);

				if (expander != null) {
	    	    	// All four IDs must name string arrays; the default 0 from a missing extra
	    	    	// makes getStringArray throw Resources.NotFoundException.
	    	    	final String[] files = r.getStringArray(filesResId);
	    	    	final String[] titles = r.getStringArray(titlesResId);
	    	    	final String[] descriptions = r.getStringArray(descriptionsResId);
	    	    	final String[] trackTypes = r.getStringArray(trackTypesResId);
	    	    	expander.description = toExpand.description;
	    	    	expander.sourceUrl = toExpand.sourceUrl;
	    	    	expander.imageUrl = toExpand.imageUrl;
	    	    	// Metadata and existing tracks are carried over before the entries from the
	    	    	// arrays are added.
	    	    	expander.tracks = toExpand.tracks;
	    	    	expander.folder = toExpand.folder;
	    	        expanded = expander.addTracks(files, titles, descriptions, trackTypes)
	    	        		.build();
				}			
			}
		}
		
		return expanded;
	}

	/**
	 * Loads the given playlist file. The playlist is returned only if the file is not older
	 * than the maximum age; a non-positive maximum age disables the check.
	 * 
	 * @return playlist object on success; null on failure
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMilliSecs) {

		Playlist p = null;
		
		// Kept in a field so a cancel request can mark it CANCELLED.
		loader = new Playlist.PlaylistLoader();
		if (loader != null) {

			try {

				// load current time so we can determine playlist age later
				final long currentTime = System.currentTimeMillis();
				loader.load(this, filename);
				if (loader.isCancelled() || loader.hasFailed()) {
					// skip processing
					return null;
				}

				// check for cache staleness
				final long age = (currentTime - loader.timestamp);
				// Example: with a one-day limit of 86,400,000 ms, a file modified 90,000,000 ms
				// ago is STALE and is not parsed; a modification time in the future gives a
				// negative age and is STALE too.
				if (maxAgeMilliSecs > 0 && (age < 0 || age > maxAgeMilliSecs)) {
					setStatus(PlaylistStatus.STALE);
				} else {
					p = loader.getPlaylist(this);

					setStatus(PlaylistStatus.FRESH);
					
					AudioService.onPlaylistLoaded(p);
				}
			} catch (FileNotFoundException e) {
				// This catch must stay before IOException, which is its superclass.
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}
		
		return p;
	}

	/**
	 * Saves the given playlist to the named file.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		
		// must have a playlist and a file label to save
		if (playlist != null && filename != null && !"".equals(filename)) {
			
			setStatus(PlaylistStatus.SAVING);

			// Reuses the loader field; because the status is SAVING, onDestroy will not cancel it.
			loader = new Playlist.PlaylistLoader(playlist);
			if (loader == null) {
				return;
			}

			try {
				loader.save(this, filename);
				setStatus(PlaylistStatus.SAVED);
				sendSavedBroadcast(filename);
				return;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Reached on a missing playlist, an empty or null name, or an IOException.
		setStatus(PlaylistStatus.ERROR_SAVING);
		sendErrorBroadcast(filename, null);
	}

	/**
	 * Saves current status to application preferences
	 */
	private void setStatus(PlaylistStatus status) {
		
		// Kept both in the field and in preferences; commit() writes synchronously, so the static
		// getStatus readers see it at once.
		this.status = status;
		saveStatus(STATUS_BROADCAST_KEY, status);
	}
	
	/**
	 * Save value for key
	 */
	private void saveStatus(String key, PlaylistStatus val) {

		final SharedPreferences prefs = getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null) {
			final SharedPreferences.Editor edit = prefs.edit();
			if (edit != null) {

				// Stored by enum name; renaming a constant makes valueOf in getStatus throw
				// IllegalArgumentException for a value already saved.
				edit.putString(key, val.name());
				edit.commit();
			}
		}
	}

	/**
	 * Retrieve current status
	 */
	static PlaylistStatus getStatus(ContextWrapper c) {
		
		// UNKNOWN until a status has ever been written.
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences prefs = c.getSharedPreferences(
				PREFERENCES_NAME, MODE_PRIVATE);
		if (prefs != null && prefs.contains(STATUS_BROADCAST_KEY)) {
			status = PlaylistStatus.valueOf(
					prefs.getString(STATUS_BROADCAST_KEY, PlaylistStatus.UNKNOWN.name()));
		}

		return status;
	}
	
	/**
	 * Check if playlist expander is busy
	 */
	static boolean isExpanding(ContextWrapper c) {
		return (getStatus(c) == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Check if playlist loader is busy
	 */
	static boolean isLoading(ContextWrapper c) {
		final PlaylistStatus status = getStatus(c);
		// EXPANDING also counts as busy here and in isSaving.
		return (status == PlaylistStatus.LOADING ||
			status == PlaylistStatus.EXPANDING);
	}
	
	/**
	 * Check if playlist saver is busy
	 */
	static boolean isSaving(ContextWrapper c) {
		final PlaylistStatus status = getStatus(c);
		return (status == PlaylistStatus.SAVING ||
			status == PlaylistStatus.EXPANDING);
	}
	
	
	private static final String ACTION_LOAD = getActionPrefix() + "action.LOAD";

	private static final String EXTRA_MAX_AGE_MILLISECS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.MAX_AGE_MILLISECS";
	
	private static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILENAME";

	private static final String EXTRA_PLAYLIST_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.PLAYLIST_ID";
	
	private static final String EXTRA_FILES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.FILES_RES_ID";
	
	private static final String EXTRA_TITLES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TITLES_RES_ID";

	private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.DESCRIPTIONS_RES_ID";

	private static final String EXTRA_TRACK_TYPES_RES_ID = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	
	private static final String EXTRA_STATUS = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.STATUS";
	
	private static final String ACTION_SAVE = getActionPrefix() + "action.SAVE";

	private static final String EXTRA_SAVE_AFTER_EXPANDING = "com.talvetro.kicau.burung.master.gacor.lengkap.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	
	private static final String ACTION_EXPAND = getActionPrefix() + "action.EXPAND";
	
	private static final String ACTION_CANCEL = getActionPrefix() + "action.CANCEL";
	
	private static final String ACTION_BROADCAST_PLAYLIST_LOADED = getActionPrefix() + "broadcast.PLAYLIST_LOADED";
	
	private static final String ACTION_BROADCAST_PLAYLIST_NOT_LOADED = getActionPrefix() + "broadcast.PLAYLIST_NOT_LOADED";
	
	private static final String ACTION_BROADCAST_PLAYLIST_SAVED = getActionPrefix() + "broadcast.PLAYLIST_SAVED";
	
	private static final String ACTION_BROADCAST_PLAYLIST_EXPANDED = getActionPrefix() + "broadcast.PLAYLIST_EXPANDED";
	
	private static final String ACTION_BROADCAST_PLAYLIST_ERROR = getActionPrefix() + "broadcast.ERROR";
	
	private void sendSavedBroadcast(String filename) {
		
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_SAVED);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// broadcast filename associated with playlist
		broadcastIntent.putExtra(EXTRA_FILENAME, filename);

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	private void sendErrorBroadcast(String filename, String playlistId) {
		
		// The status extra is the field at call time, so setStatus must run before this method.
		final Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(ACTION_BROADCAST_PLAYLIST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);

		// broadcast status and in case of ERROR_LOADING, filename used to associate with
		// a playlist
		broadcastIntent.putExtra(EXTRA_STATUS, status.name());
		if (filename != null) {
			broadcastIntent.putExtra(EXTRA_FILENAME, filename);
		}

		// in case of ERROR_EXPANDING, playlist ID used to associate with
		// the playlist object
		if (playlistId != null) {
			broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
		}

		broadcastManager.sendBroadcast(broadcastIntent);
	}

	/**
	 * Creates an intent that loads the given playlist file without an age limit
	 */
	static Intent createLoadIntent(Context c, String filename) {
		// A max age of 0 disables the staleness check, so the file is loaded whatever its age.
		final Intent loadIntent = new Intent(ACTION_LOAD, null, c, Audioplayer_1582184197_3ce796a7f7_PlaylistManager.class);
		loadIntent.putExtra(EXTRA_FILENAME, filename);
		loadIntent.putExtra(EXTRA_MAX_AGE_MILLISECS, 0L);
		return loadIntent;
	}
}
