/*
 * Runs an Android service that keeps an in-memory audio cache map, one AudioCacheMap per cache
 * file name held in a static registry, and drives helper services to load, save, download and
 * update it. Requests arrive as start-command actions or as direct calls on the service returned
 * through the binder. Each helper reports back through local broadcasts, which four inner
 * receivers turn into state changes and into this service's own BROADCAST_* events. Shared fields
 * track the current, loading, saving and pending file names, the set of URIs with downloads in
 * flight and a count of foreground downloads that keeps the service in the foreground until it
 * reaches zero. Change and save timestamps decide whether a save is needed, and onCreate must run
 * before any receiver or broadcast helper is used, since it creates the broadcast manager.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import com.talvetro.kicau.burung.master.gacor.lengkap.CacheItem.CacheState;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * cacheMap is the map for currentFile; whenever it is registered, the same object sits in the
 * static cacheMaps registry under that name, so code holding only a file name reaches it through
 * getMap.
 */
public class AudioCacheService extends Service implements AudioCacheListener
{
	/**
	 * Two kinds of load share these broadcasts: a merge load, with MERGE_AND_DELETE set and
	 * started by loadAndMerge, folds another file's map into the current one, while a plain load,
	 * started by startLoad, finishes adopting the map for currentFile or loadingFile.
	 */
	public class AudioCacheLoaderReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction ();
			String fileName;
			if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.LOADED".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				// A missing or empty name is ignored, so no load state is cleared for it.
				if ((fileName != null) && (fileName.length () > 0))
					if (intent.getBooleanExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.MERGE_AND_DELETE", false))
					{
						boolean merged;
						merged = false;
						// Merging the current file into itself is skipped; merged stays false and
						// nothing is broadcast.
						if (!fileName.equals (currentFile))
						{
							// Only a map already registered under fileName can be merged; if
							// getMap returns null the broadcast is dropped.
							final AudioCacheMap map = getMap (fileName);
							if (map != null)
							{
								// The loaded map takes over this service's listeners so its later
								// deletes and status changes reach the broadcasts here.
								map.deleteListener = mapListener;
								map.statusListener = statusListener;
								// The old current map's entries are merged into the loaded map,
								// which then replaces it; the identity check keeps a map from
								// merging into itself.
								if ((map != cacheMap) && (cacheMap != null))
									map.merge (cacheMap);
								cacheMap = map;
								// the merged map now belongs to the current file
								registerMap (currentFile, cacheMap);
								// The merge source file is deleted in the background, and flagging
								// it not found keeps loadAndMerge from loading it a second time.
								final File file = getFileStreamPath (fileName);
								final String path = file.getAbsolutePath ();
								if (file.exists ())
									(new FileDeleter (new FileDeleter.DeleteCallback()
										{
											public final void onDeleted (boolean deleted)
											{
												// the result of deleting the merged file is ignored
											}
										}
									)).execute (new String[] {path});
								markNotFound (AudioCacheService.this, fileName);
								// Dropping the source's registry entry leaves the merged map
								// reachable only under currentFile.
								if ((fileName != null) && (fileName.length () > 0) && (cacheMaps != null))
									cacheMaps.remove (fileName);
								merged = true;
							}
						}
						if (merged)
						{
							// Stamping lastChangeTime makes hasUnsavedChanges true, so the merged
							// entries are written on the next saveIfChanged.
							lastChangeTime = System.currentTimeMillis ();
							broadcastLoaded (fileName);
						}
					}
					else if ((fileName.equals (currentFile)) || (fileName.equals (loadingFile)))
					{
						// selectFile with merge set finds the map just loaded in the registry and
						// merges the previous current map into it; if none is registered, the
						// current map is registered under this name instead.
						selectFile (fileName, true);
						if (fileName.equals (pendingFile))
							pendingFile = "";
						lastChangeTime = System.currentTimeMillis ();
						broadcastLoaded (fileName);
						// loadingFile is cleared only after selectFile, so startLoad inside
						// selectFile still sees this load in flight and does not start it again.
						loadingFile = "";
					}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.CANCELLED".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				// Only a cancel for the load this service is waiting on is reported.
				if ((fileName != null) && (fileName.equals (loadingFile)))
				{
					broadcastCancelled (fileName);
					loadingFile = "";
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				// A merge source that is missing is flagged in preferences so loadAndMerge skips
				// it later; a missing plain load is reported as a generic error.
				if (intent.getBooleanExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.MERGE_AND_DELETE", false))
					markNotFound (AudioCacheService.this, fileName);
				else if ((fileName != null) && (fileName.equals (loadingFile)))
				{
					broadcastError ();
					loadingFile = "";
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.ERROR".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				// Errors from merge loads are dropped without a broadcast; only an error for the
				// awaited plain load is reported.
				if (!intent.getBooleanExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.MERGE_AND_DELETE", false) && (fileName != null) && (fileName.equals (loadingFile)))
				{
					broadcastError ();
					loadingFile = "";
				}
			}
		}
	}

	/**
	 * Every outcome for savingFile clears it and then starts the load queued in pendingFile, so a
	 * load waiting on a save runs only after that save ends, whether it succeeded, was cancelled
	 * or failed.
	 */
	public class AudioCacheSaverReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction ();
			String fileName;
			if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.SAVED".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				// A result for any name other than savingFile belongs to a save no longer tracked
				// and is ignored.
				if ((fileName != null) && (fileName.equals (savingFile)))
				{
					// Setting lastSaveTime to the time this save started makes hasUnsavedChanges
					// false unless a status change happened after that.
					lastSaveTime = saveStartTime;
					broadcastSaved (fileName);
					savingFile = "";
					if ((pendingFile != null) && (pendingFile.length () > 0))
					{
						// The load that was waiting for this save starts now.
						startLoad (pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.CANCELLED".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				if ((fileName != null) && (fileName.equals (savingFile)))
				{
					// A cancelled save leaves lastSaveTime unchanged, so the changes still count
					// as unsaved.
					broadcastCancelled (fileName);
					savingFile = "";
					if ((pendingFile != null) && (pendingFile.length () > 0))
					{
						startLoad (pendingFile);
						pendingFile = "";
					}
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.ERROR".equals (action))
			{
				fileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME");
				if ((fileName != null) && (fileName.equals (savingFile)))
				{
					// A failed save also leaves lastSaveTime alone, so the next saveIfChanged
					// tries again.
					broadcastError ();
					savingFile = "";
					if ((pendingFile != null) && (pendingFile.length () > 0))
					{
						startLoad (pendingFile);
						pendingFile = "";
					}
				}
			}
		}
	}

	/**
	 * A result for a key still in pendingDownloads ends that download's share of the foreground
	 * count, in the same way the downloader receiver does.
	 */
	public class AudioCacheUpdaterReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction ();
			String key;
			if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.SAVED".equals (action))
			{
				key = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.KEY");
				if ((key != null) && (key.length () > 0))
				{
					final String path = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PATH");
					if (intent.getBooleanExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false))
					{
						final PendingIntent autoplayIntent = intent.getParcelableExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT");
						if (autoplayIntent != null)
						{
							try
							{
								// Playback is started through the caller's PendingIntent once the
								// file is recorded.
								autoplayIntent.send ();
							}
							catch(PendingIntent.CanceledException ignored)
							{
								// nothing to play once the intent is cancelled
							}
						}
					}
					// Only a pending key changes the counters; for any other key the result is
					// still broadcast as downloaded.
					if (isPending (key))
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove (key);
							// The set is dropped when it empties; markPending recreates it when
							// needed.
							if (pendingDownloads.isEmpty ())
								pendingDownloads = null;
						}
						broadcastDownloaded (key, path);
						// The count is clamped at zero; when the last download ends, the map is
						// saved if changed and the foreground notification removed. Example: with
						// two downloads running, the first end takes the count from 2 to 1 and
						// stays in the foreground, the second takes it to 0, saves and stops.
						activeDownloads--;
						if (activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveIfChanged ();
							stopForeground (true);
						}
					}
					else
						broadcastDownloaded (key, path);
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.CANCELLED".equals (action))
			{
				key = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.KEY");
				// A cancel frees a slot only for a key that is still pending.
				if ((key != null) && (key.length () > 0) && (isPending (key)))
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty ())
							pendingDownloads = null;
					}
					activeDownloads--;
					if (activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveIfChanged ();
						stopForeground (true);
					}
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.ERROR".equals (action))
			{
				key = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.KEY");
				// An error frees a slot only for a key that is still pending; no error broadcast
				// is sent from here.
				if ((key != null) && (key.length () > 0) && (isPending (key)))
				{
					if (pendingDownloads != null)
					{
						pendingDownloads.remove (key);
						if (pendingDownloads.isEmpty ())
							pendingDownloads = null;
					}
					activeDownloads--;
					if (activeDownloads <= 0)
					{
						activeDownloads = 0;
						saveIfChanged ();
						stopForeground (true);
					}
				}
			}
		}
	}

	/**
	 * Each broadcast names the cache file the download was started for; isCurrent means that file
	 * is currentFile, and a URI is also handled when the current map already has an item for it,
	 * whatever file the download was tagged with.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver
	{
		public void onReceive(Context context, Intent intent)
		{
			final String action = intent.getAction ();
			String cacheFileName,
				uri,
				toPath;
			boolean isCurrent,
				stopAfter;
			isCurrent = false;
			cacheFileName = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUDIO_CACHE_FILENAME");
			if ((cacheFileName != null) && (cacheFileName.equals (currentFile)))
				isCurrent = true;
			if ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADING".equals (action))
			{
				uri = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI");
				// DOWNLOADING sets the status, adds the URI to pendingDownloads, which does
				// nothing when enqueueDownload already added it, and rebroadcasts.
				if ((uri != null) && (uri.length () > 0) && ((isCurrent) || (cacheMap.hasItem (uri))))
				{
					toPath = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH");
					cacheMap.setStatus (uri, CacheState.DOWNLOADING);
					markPending (uri);
					broadcastDownloading (uri, toPath);
				}
			}
			if ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADED".equals (action))
			{
				uri = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length () > 0))
				{
					// The map is updated only for the current file or a URI it already knows;
					// otherwise only the updater step below runs.
					if ((isCurrent) || (cacheMap.hasItem (uri)))
					{
						toPath = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH");
						cacheMap.setCached (uri, true);
						cacheMap.setStatus (uri, CacheState.DOWNLOADED);
						if (intent.getBooleanExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY", false))
						{
							final PendingIntent autoplayIntent = intent.getParcelableExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT");
							if (autoplayIntent != null)
							{
								try
								{
									autoplayIntent.send ();
								}
								catch(PendingIntent.CanceledException ignored)
								{
									// nothing to play once the intent is cancelled
								}
							}
						}
						// stopAfter decides whether this download counts against activeDownloads:
						// a download for the current file always does, one for another file only
						// if its URI is pending. It must be read before the URI is removed from
						// the set just below.
						stopAfter = true;
						if (!isCurrent && !isPending (uri))
							stopAfter = false;
						if (pendingDownloads != null)
						{
							pendingDownloads.remove (uri);
							if (pendingDownloads.isEmpty ())
								pendingDownloads = null;
						}
						broadcastDownloaded (uri, toPath);
						if (stopAfter)
						{
							activeDownloads--;
							if (activeDownloads <= 0)
							{
								activeDownloads = 0;
								saveIfChanged ();
								stopForeground (true);
							}
						}
					}
					// A download tagged with another cache file is also handed to the updater
					// service so that file records it too.
					if (!isCurrent)
						updateDownloaded (intent, cacheFileName, uri, intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH"));
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.PROGRESS".equals (action))
			{
				uri = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI");
				// Progress is shown only for downloads this service tracks.
				if ((uri != null) && (uri.length () > 0) && ((isCurrent) || (cacheMap.hasItem (uri))))
					updateProgress (intent);
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.CANCELLED".equals (action))
			{
				uri = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI");
				// A cancel is handled for the current file, a URI the map knows or one still
				// pending; the status change and the count change each check their own condition.
				if ((uri != null) && (uri.length () > 0) && ((isCurrent) || (cacheMap.hasItem (uri)) || (isPending (uri))))
				{
					if ((isCurrent) || (cacheMap.hasItem (uri)))
						cacheMap.setStatus (uri, CacheState.CANCELLED);
					if ((isCurrent) || (isPending (uri)))
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove (uri);
							if (pendingDownloads.isEmpty ())
								pendingDownloads = null;
						}
						activeDownloads--;
						if (activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveIfChanged ();
							stopForeground (true);
						}
					}
				}
			}
			else if ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.ERROR".equals (action))
			{
				uri = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI");
				if ((uri != null) && (uri.length () > 0) && ((isCurrent) || (cacheMap.hasItem (uri)) || (isPending (uri))))
				{
					if ((isCurrent) || (cacheMap.hasItem (uri)))
						cacheMap.setStatus (uri, CacheState.ERROR);
					// The downloader's message is sent on in EXTRA_FILE of the error broadcast;
					// without one, a generic error with an empty EXTRA_FILE goes out.
					final String message = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE");
					if ((message != null) && (message.length () > 0))
					{
						final Intent errorIntent = new Intent ();
						errorIntent.setAction (BROADCAST_ERROR);
						errorIntent.addCategory (Intent.CATEGORY_DEFAULT);
						errorIntent.putExtra (EXTRA_FILE, message);
						localBroadcastManager.sendBroadcast (errorIntent);
					}
					else
						broadcastError ();
					if ((isCurrent) || (isPending (uri)))
					{
						if (pendingDownloads != null)
						{
							pendingDownloads.remove (uri);
							if (pendingDownloads.isEmpty ())
								pendingDownloads = null;
						}
						activeDownloads--;
						if (activeDownloads <= 0)
						{
							activeDownloads = 0;
							saveIfChanged ();
							stopForeground (true);
						}
					}
				}
			}
		}
	}

	// cache maps by the file they are stored in
	private static Map<String, AudioCacheMap> cacheMaps;
	/**
	 * Downloads started in the foreground and not yet ended; each end decrements it, clamped at
	 * zero, and reaching zero leaves the foreground.
	 */
	private int activeDownloads;
	private AudioCacheLoaderReceiver loaderReceiver;
	private NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private AudioCacheSaverReceiver saverReceiver;
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheUpdaterReceiver updaterReceiver;
	/**
	 * lastChangeTime is stamped on each status change and merge, and lastSaveTime takes
	 * saveStartTime when a save succeeds, so changes made while a save runs stay unsaved. Example:
	 * save starts at 100, a change at 150, SAVED at 200 sets lastSaveTime to 100; 150 > 100, so
	 * hasUnsavedChanges stays true.
	 */
	private long lastChangeTime,
		lastSaveTime,
		saveStartTime;
	LocalBroadcastManager localBroadcastManager;
	/**
	 * Names of the cache file being loaded or saved, empty when none; startLoad and startSave
	 * refuse a second request for a name already in flight.
	 */
	private String loadingFile,
		savingFile;
	/**
	 * URIs with a download in flight; null rather than empty when there are none.
	 */
	private Set<String> pendingDownloads;
	/**
	 * Optional extra receiver of status changes, called after the broadcast is sent.
	 */
	private AudioCacheListener.StatusListener listener;
	/**
	 * Name of the file whose map is cacheMap; empty until selectFile sets it.
	 */
	private String currentFile = "";
	/**
	 * A file to load once the running save ends; the saver receiver starts it and clears it.
	 */
	private String pendingFile = "";
	/**
	 * Given to each map this service adopts, so a map's own file deletions come out as DELETED or
	 * as an error carrying the path.
	 */
	private AudioCacheMap.DeleteListener mapListener = new AudioCacheMap.DeleteListener ()
		{
			public final void onFileDeleted (String key, String path, boolean deleted)
			{
				if (deleted)
					broadcastDeleted (key, path);
				else
					broadcastErrorFor (key, getString (R.string.unable_to_delete_file, path));
			}
		}
		;
	/**
	 * onCreate replaces this map only when it is null or the shared EMPTY map.
	 */
	private AudioCacheMap cacheMap = new AudioCacheMap (1024, mapListener);
	/**
	 * Every status change from the current map stamps lastChangeTime, which is what marks the map
	 * as needing a save, then broadcasts and forwards the change.
	 */
	private AudioCacheListener.StatusListener statusListener = new AudioCacheListener.StatusListener ()
		{
			public final void onStatusChanged (String file, CacheState state)
			{
				lastChangeTime = System.currentTimeMillis ();
				broadcastStatus (file, state);
				if (listener != null)
					listener.onStatusChanged (file, state);
			}
		}
		;
	/**
	 * The capacity used for each map this service creates.
	 */
	static int getDefaultCapacity ()
	{
		return 1024;
	}

	/**
	 * The null checks let a repeated call leave registered receivers alone, and registering the
	 * loader or saver receiver also resets its in-flight file name to empty. Android 8.0 and later
	 * need the notification channel before any notification on it is posted.
	 */
	public void onCreate ()
	{
		super.onCreate ();
		localBroadcastManager = LocalBroadcastManager.getInstance (this);
		notificationManager = (NotificationManager) getSystemService (NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			final NotificationChannel channel = new NotificationChannel (CHANNEL_ID, getString (R.string.audio_manager_notification_channel), NotificationManager.IMPORTANCE_LOW);
			// The channel is low importance with no lock-screen content, badge, lights or
			// vibration; it carries only download progress.
			channel.setLockscreenVisibility (Notification.VISIBILITY_SECRET);
			channel.setShowBadge (false);
			channel.enableLights (false);
			channel.enableVibration (false);
			notificationManager.createNotificationChannel (channel);
		}
		if ((cacheMap == null) || (cacheMap == AudioCacheMap.EMPTY))
			cacheMap = new AudioCacheMap (1024, mapListener);
		// Without this listener the map's changes would not stamp lastChangeTime and would never
		// count as unsaved.
		cacheMap.statusListener = statusListener;
		if (downloaderReceiver == null)
		{
			final IntentFilter downloaderFilter = new IntentFilter ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADED");
			downloaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADING");
			downloaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.PROGRESS");
			downloaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.CANCELLED");
			downloaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.ERROR");
			downloaderFilter.addCategory (Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver ();
			if (downloaderReceiver != null)
				localBroadcastManager.registerReceiver (downloaderReceiver, downloaderFilter);
		}
		if (saverReceiver == null)
		{
			final IntentFilter saverFilter = new IntentFilter ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.SAVED");
			saverFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.CANCELLED");
			saverFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheSaver.broadcast.ERROR");
			saverFilter.addCategory (Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver ();
			if (saverReceiver != null)
			{
				localBroadcastManager.registerReceiver (saverReceiver, saverFilter);
				savingFile = "";
			}
		}
		if (loaderReceiver == null)
		{
			final IntentFilter loaderFilter = new IntentFilter ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.LOADED");
			loaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
			loaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.CANCELLED");
			loaderFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheLoader.broadcast.ERROR");
			loaderFilter.addCategory (Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver ();
			if (loaderReceiver != null)
			{
				localBroadcastManager.registerReceiver (loaderReceiver, loaderFilter);
				loadingFile = "";
			}
		}
		if (updaterReceiver == null)
		{
			final IntentFilter updaterFilter = new IntentFilter ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.SAVED");
			updaterFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.CANCELLED");
			updaterFilter.addAction ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.broadcast.ERROR");
			updaterFilter.addCategory (Intent.CATEGORY_DEFAULT);
			updaterReceiver = new AudioCacheUpdaterReceiver ();
			if (updaterReceiver != null)
				localBroadcastManager.registerReceiver (updaterReceiver, updaterFilter);
		}
	}

	/**
	 * START and SET_ITEM do nothing here; SAVE_CACHE and LOAD_CACHE fall back to currentFile when
	 * no file name is given, and DOWNLOAD and DELETE act on the current map. START_NOT_STICKY lets
	 * the system leave the service stopped after killing it rather than restart it.
	 */
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		final String action = intent.getAction ();
		if (!action.equals (ACTION_START))
		{
			if (action.equals (ACTION_SAVE_CACHE))
			{
				String fileName = intent.getStringExtra (EXTRA_FILENAME);
				if (((fileName == null) || (fileName.length () == 0)) && (currentFile != null) && (currentFile.length () > 0))
					fileName = currentFile;
				// With ONLY_IF_CHANGED set, the save is skipped unless a change came after the
				// last completed save.
				if (!intent.getBooleanExtra (EXTRA_ONLY_IF_CHANGED, false) || hasUnsavedChanges ())
					requestSave (fileName);
			}
			else
			{
				if (action.equals (ACTION_LOAD_CACHE))
				{
					String fileName = intent.getStringExtra (EXTRA_FILENAME);
					if (((fileName == null) || (fileName.length () == 0)) && (currentFile != null) && (currentFile.length () > 0))
						fileName = currentFile;
					startLoad (fileName);
				}
				else if (!action.equals (ACTION_SET_ITEM))
				{
					if (action.equals (ACTION_DOWNLOAD))
					{
						final String uri = intent.getStringExtra (EXTRA_FROM_URI);
						final boolean overwrite = intent.getBooleanExtra (EXTRA_OVERWRITE, false);
						final boolean autoplay = intent.getBooleanExtra (EXTRA_AUTOPLAY, false);
						final PendingIntent autoplayIntent = intent.getParcelableExtra (EXTRA_AUTOPLAY_INTENT);
						enqueueDownload (uri, overwrite, autoplay, autoplayIntent);
					}
					else if (action.equals (ACTION_DELETE))
						deleteCache (intent.getStringExtra (EXTRA_FROM_URI));
				}
			}
		}
		return START_NOT_STICKY;
	}

	public IBinder onBind (Intent intent)
	{
		// Binding hands clients a binder that wraps this service, so they can call its public
		// methods directly.
		return new ServiceBinder<> (this);
	}

	public boolean onUnbind (Intent intent)
	{
		// Returning true asks the system to call onRebind when clients bind again.
		return true;
	}

	/**
	 * Writes a notfound_ flag for the name into the service's private preferences, the key
	 * loadAndMerge reads; apply writes it in the background.
	 */
	private static void markNotFound (Context context, String fileName)
	{
		if ((fileName != null) && (fileName.length () > 0))
		{
			final SharedPreferences preferences = context.getSharedPreferences ("AudioCacheService", Context.MODE_PRIVATE);
			if (preferences != null)
			{
				final SharedPreferences.Editor editor = preferences.edit ();
				if (editor != null)
				{
					editor.putBoolean ("notfound_".concat (String.valueOf (fileName)), true);
					editor.apply ();
				}
			}
		}
	}

	private void broadcastStatus (String file, CacheState state)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_STATUS_CHANGE);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		// The state travels as its enum name.
		intent.putExtra (EXTRA_STATE, state.name ());
		intent.putExtra (EXTRA_FILE, file);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastDownloading (String uri, String path)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_DOWNLOADING);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FROM_URI, uri);
		intent.putExtra (EXTRA_TO_PATH, path);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastDownloaded (String uri, String path)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_DOWNLOADED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FROM_URI, uri);
		intent.putExtra (EXTRA_TO_PATH, path);
		localBroadcastManager.sendBroadcast (intent);
	}

	/**
	 * Sent in place of DOWNLOADED when enqueueDownload finds the file already on disk.
	 */
	private void broadcastAlreadyInCache (String uri, String path)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_ALREADY_IN_CACHE);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FROM_URI, uri);
		intent.putExtra (EXTRA_TO_PATH, path);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastSaved (String fileName)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_SAVED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastLoaded (String fileName)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_LOADED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastCancelled (String fileName)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_CANCELLED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FILENAME, fileName);
		localBroadcastManager.sendBroadcast (intent);
	}

	final void broadcastDeleted (String uri, String path)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_DELETED);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FROM_URI, uri);
		intent.putExtra (EXTRA_TO_PATH, path);
		localBroadcastManager.sendBroadcast (intent);
	}

	/**
	 * Generic error with an empty EXTRA_FILE, used when no item or message is known.
	 */
	final void broadcastError ()
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_ERROR);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_FILE, "");
		localBroadcastManager.sendBroadcast (intent);
	}

	/**
	 * Error tied to one item with a readable message, used for failed deletes.
	 */
	final void broadcastErrorFor (String file, String message)
	{
		final Intent intent = new Intent ();
		intent.setAction (BROADCAST_ERROR);
		intent.addCategory (Intent.CATEGORY_DEFAULT);
		intent.putExtra (EXTRA_ERROR_MESSAGE, message);
		intent.putExtra (EXTRA_FILE, file);
		localBroadcastManager.sendBroadcast (intent);
	}

	// records a download made for another cache file in that file
	private void updateDownloaded (Intent intent, String cacheFileName, String key, String path)
	{
		// File name, key and path must all be non-empty; otherwise nothing is sent.
		if ((cacheFileName != null) && !cacheFileName.isEmpty ())
		{
			if ((key != null) && !key.isEmpty ())
			{
				if ((path != null) && !path.isEmpty ())
				{
					final Intent updateIntent = new Intent ("com.talvetro.kicau.burung.master.gacor.lengkap.AudioCacheUpdater.action.SET_DOWNLOADED", null, getApplicationContext (), AudioCacheUpdater.class);
					// The downloader broadcast's extras, autoplay ones included, are copied first;
					// the three values set after them override any copied keys of the same name.
					if (intent != null)
						updateIntent.putExtras (intent.getExtras ());
					updateIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUDIO_CACHE_FILENAME", cacheFileName);
					updateIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.KEY", key);
					updateIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PATH", path);
					// ContextCompat calls startForegroundService on Android 8.0 and later and
					// startService before that.
					ContextCompat.startForegroundService (this, updateIntent);
				}
			}
		}
	}

	private void updateProgress (Intent intent)
	{
		// Missing extras default to 0, and both counts are cast to int for setProgress, so values
		// above Integer.MAX_VALUE lose their high bits. Example: 512000 of 1024000 bytes shows the
		// bar half full.
		final long progressBytes = intent.getLongExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.PROGRESS_BYTES", 0L);
		final long totalBytes = intent.getLongExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TOTAL_BYTES", 0L);
		final String toPath = intent.getStringExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH");
		final String name = toPath != null ? fileNameOf (toPath) : "";
		final Notification notification = getNotificationBuilder ().setContentText (name).setProgress ((int) totalBytes, (int) progressBytes, false).build ();
		// The same id as startForeground, so progress replaces the foreground notification rather
		// than adding a second one.
		notificationManager.notify (R.id.audio_download_notification, notification);
	}

	// last part of a path with either '/' or '\' separators
	private static String fileNameOf (String path)
	{
		if (path == null)
			return "";
		// '/' is tried first and '\\' only when no '/' appears. Example: "a/b\\c.mp3" gives
		// "b\\c.mp3", while "c:\\x.ogg" gives "x.ogg".
		int separator = path.lastIndexOf ('/');
		if (separator < 0)
			separator = path.lastIndexOf ('\\');
		if (separator >= 0)
			return path.substring (separator + 1);
		// A path with no separator is returned whole.
		return path;
	}

	/**
	 * The final save starts after the receivers are unregistered, so its result is not handled
	 * here; the map's listeners are then detached so any registry entry that still holds it no
	 * longer calls back into this service.
	 */
	public void onDestroy ()
	{
		if (downloaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver (downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null)
		{
			localBroadcastManager.unregisterReceiver (saverReceiver);
			saverReceiver = null;
			savingFile = "";
		}
		if (loaderReceiver != null)
		{
			localBroadcastManager.unregisterReceiver (loaderReceiver);
			loaderReceiver = null;
			loadingFile = "";
		}
		if (updaterReceiver != null)
		{
			localBroadcastManager.unregisterReceiver (updaterReceiver);
			updaterReceiver = null;
		}
		saveIfChanged ();
		if (cacheMap != null)
		{
			cacheMap.statusListener = null;
			cacheMap.deleteListener = null;
		}
		cacheMap = null;
		super.onDestroy ();
	}

	public void onTaskRemoved (Intent intent)
	{
		super.onTaskRemoved (intent);
	}

	public void onLowMemory ()
	{
		super.onLowMemory ();
	}

	/**
	 * Each started download adds one, matching the decrement when it ends; startForeground with
	 * the same id updates the single notification.
	 */
	private void startForegroundDownload (Notification notification)
	{
		activeDownloads++;
		startForeground (R.id.audio_download_notification, notification);
	}

	private void saveIfChanged ()
	{
		// startSave ignores an empty currentFile, so nothing is saved before a file is selected.
		if (hasUnsavedChanges ())
		{
			startSave (currentFile, cacheMap);
		}
	}

	private void requestSave (String fileName)
	{
		// Saves the current map under the given name with no change check.
		startSave (fileName, cacheMap);
	}

	private void startSave (String fileName, AudioCacheMap map)
	{
		// A save for the name already in savingFile is dropped. The intent carries only the name,
		// and the map is registered under it just before. saveStartTime is taken here so a
		// successful save covers only changes made before it began.
		if ((fileName != null) && (fileName.length () > 0) && (map != null) && !fileName.equals (savingFile))
		{
			final Intent intent = new Intent (this, AudioCacheSaver.class);
			registerMap (fileName, map);
			intent.putExtra (EXTRA_FILENAME, fileName);
			savingFile = fileName;
			saveStartTime = System.currentTimeMillis ();
			ContextCompat.startForegroundService (this, intent);
		}
	}

	final void startLoad (String fileName)
	{
		// A file already loading is not requested twice; a matching pendingFile is cleared once
		// the load starts.
		if ((fileName != null) && (fileName.length () > 0) && !fileName.equals (loadingFile))
		{
			final Intent intent = new Intent (this, AudioCacheLoader.class);
			intent.putExtra (EXTRA_FILENAME, fileName);
			loadingFile = fileName;
			startService (intent);
			if (fileName.equals (pendingFile))
				pendingFile = "";
		}
	}

	public static void registerMap (String fileName, AudioCacheMap map)
	{
		// Empty names are ignored. The registry is created on first use, and a null map removes
		// the entry, as ConcurrentHashMap does not accept null values.
		if ((fileName != null) && (fileName.length () > 0))
		{
			if (cacheMaps == null)
				cacheMaps = new ConcurrentHashMap<String, AudioCacheMap> ();
			if (cacheMaps != null)
			{
				if (map != null)
					cacheMaps.put (fileName, map);
				else
					cacheMaps.remove (fileName);
			}
		}
	}

	public static AudioCacheMap getMap (String fileName)
	{
		// Returns null for an empty name, a registry not yet created or an unknown name.
		if ((fileName != null) && (fileName.length () > 0) && (cacheMaps != null))
			return cacheMaps.get (fileName);
		return null;
	}

	public final void loadAndMerge (String fileName)
	{
		// fileName must not be null; an empty name does nothing.
		if (fileName.length () > 0)
		{
			boolean notFound;
			notFound = false;
			if (fileName.length () > 0)
			{
				final SharedPreferences preferences = getSharedPreferences ("AudioCacheService", Context.MODE_PRIVATE);
				if (preferences != null)
					notFound = preferences.getBoolean ("notfound_".concat (String.valueOf (fileName)), false);
			}
			// Files flagged not found and the current file are never merge-loaded; the loader
			// receiver does the merge and deletes the source.
			if (!notFound && !fileName.equals (currentFile))
			{
				final Intent intent = new Intent (this, AudioCacheLoader.class);
				intent.putExtra (EXTRA_FILENAME, fileName);
				intent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.MERGE_AND_DELETE", true);
				startService (intent);
			}
		}
	}

	/**
	 * Without a registered map, a fresh map (with merge, the current one) is registered before its
	 * load starts. Otherwise the existing map gets this service's listeners and, if merge is set,
	 * absorbs the current map.
	 */
	private void selectFile (String fileName, boolean merge)
	{
		final AudioCacheMap map = getMap (fileName);
		if (map == null)
		{
			// Without merge, or with no current map, a fresh map is made; with merge, the current
			// map itself is registered under the new name and keeps its entries.
			if ((!merge) || (cacheMap == null))
				cacheMap = new AudioCacheMap (1024, mapListener);
			cacheMap.statusListener = statusListener;
			registerMap (fileName, cacheMap);
			// startLoad does nothing when this name is already loading.
			startLoad (fileName);
		}
		else
		{
			map.deleteListener = mapListener;
			map.statusListener = statusListener;
			if ((merge) && (cacheMap != null) && (map != cacheMap))
				map.merge (cacheMap);
			cacheMap = map;
		}
		// currentFile changes in every case, after the map is chosen.
		currentFile = fileName;
	}

	/**
	 * With a named current file, its map is first registered and saved under the old name, then
	 * the new file is selected without merging. With no current name, the unnamed map's entries
	 * carry into the new file: currentFile "" holding three items, then switchFile("a"), reaches
	 * selectFile("a", true) and "a" keeps them. The same name does nothing; fileName must not be
	 * null.
	 */
	public final void switchFile (String fileName)
	{
		if (fileName.length () > 0)
		{
			if (cacheMap != null)
			{
				if (fileName.equals (currentFile))
					return;
				if ((currentFile != null) && (currentFile.length () > 0))
				{
					registerMap (currentFile, cacheMap);
					requestSave (currentFile);
				}
				else
				{
					selectFile (fileName, true);
					return;
				}
			}
			selectFile (fileName, false);
		}
	}

	private boolean hasUnsavedChanges ()
	{
		// Both times start at 0, so a new service reports no changes until a status change or
		// merge.
		return lastChangeTime > lastSaveTime;
	}

	private void markPending (String uri)
	{
		// The set is created on first use; adding a URI already present changes nothing.
		if (pendingDownloads == null)
			pendingDownloads = new ArraySet<String> ();
		pendingDownloads.add (uri);
	}

	final boolean isPending (String uri)
	{
		return (pendingDownloads != null) && (uri != null) && (pendingDownloads.contains (uri));
	}

	public final boolean download (String uri)
	{
		// A download with no overwrite or autoplay.
		return enqueueDownload (uri, false, false, null);
	}

	private NotificationCompat.Builder getNotificationBuilder ()
	{
		// Built once and reused; setOnlyAlertOnce keeps progress updates from alerting again.
		if (notificationBuilder == null)
			notificationBuilder = new NotificationCompat.Builder (getApplicationContext (), CHANNEL_ID).setContentTitle (getString (R.string.status_downloading)).setCategory (Notification.CATEGORY_SERVICE).setSmallIcon (android.R.drawable.stat_sys_download).setTicker ("").setOnlyAlertOnce (true).setOngoing (true).setShowWhen (false);
		return notificationBuilder;
	}

	/**
	 * Returns true when the URI is already pending, already on disk, or a download was started;
	 * false for a null or empty URI, no current map or an unavailable cache. A cached item whose
	 * file is gone is downloaded again.
	 */
	public final boolean enqueueDownload (String uri, boolean overwrite, boolean autoplay, PendingIntent autoplayIntent)
	{
		if (isPending (uri))
			return true;
		if ((cacheMap != null) && (uri != null) && (uri.length () > 0))
		{
			if (!overwrite && (cacheMap.isCached (uri)))
			{
				final String path = cacheMap.getFilePath (uri);
				final File file = new File (path);
				if (file.exists ())
				{
					cacheMap.setStatus (uri, CacheState.READY);
					broadcastAlreadyInCache (uri, path);
					return true;
				}
			}
			if (CacheSettings.isCacheAvailable ())
			{
				// The service enters the foreground before the downloader starts, and the count
				// rises once for each started download.
				Notification notification = getNotificationBuilder ().setContentText ("").build ();
				startForegroundDownload (notification);
				cacheMap.setStatus (uri, CacheState.QUEUED);
				// mkdirs creates the cache directory when it is missing.
				final File directory = new File (cacheMap.getDirectory ());
				directory.mkdirs ();
				// The file name is stored before the intent is built, since TO_PATH below comes
				// from getFilePath for this item.
				final String fileName = cacheMap.createFileName (uri);
				cacheMap.setFileName (uri, fileName);
				final Intent downloadIntent = new Intent (this, FileDownloader.class);
				downloadIntent.putExtra (EXTRA_FROM_URI, uri);
				downloadIntent.putExtra (EXTRA_TO_PATH, cacheMap.getFilePath (uri));
				downloadIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.ACCEPT_HEADER", "audio/*");
				downloadIntent.putExtra (EXTRA_AUTOPLAY, autoplay);
				// Tags the download with currentFile; the receiver compares the tag with
				// currentFile when results arrive.
				downloadIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUDIO_CACHE_FILENAME", currentFile);
				downloadIntent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TIMESTAMP", System.currentTimeMillis ());
				if (autoplayIntent != null)
				{
					downloadIntent.putExtra (EXTRA_AUTOPLAY_INTENT, autoplayIntent);
				}
				// The caller's overwrite flag only decides the cached check above; the downloader
				// is given false in every case.
				downloadIntent.putExtra (EXTRA_OVERWRITE, false);
				final ArrayList<String> unacceptableTypes = new ArrayList<String> ();
				unacceptableTypes.add ("text/html");
				downloadIntent.putStringArrayListExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.UNACCEPTABLE_MIME_TYPES", unacceptableTypes);
				startService (downloadIntent);
				// The URI is marked pending once the downloader is started, so a repeat call
				// returns early at the isPending check.
				markPending (uri);
				return true;
			}
		}
		return false;
	}

	public final void cancelDownload (String uri)
	{
		if ((cacheMap != null) && (uri != null) && (uri.length () > 0))
		{
			final CacheState state = cacheMap.getStatus (uri);
			// Only a QUEUED or DOWNLOADING item is cancelled; the downloader's CANCELLED broadcast
			// then updates status and counters.
			if ((state == CacheState.QUEUED) || (state == CacheState.DOWNLOADING))
			{
				final Intent intent = new Intent ("com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.action.CANCEL", null, getApplicationContext (), FileDownloader.class);
				intent.putExtra (EXTRA_FROM_URI, uri);
				intent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.TIMESTAMP", System.currentTimeMillis ());
				intent.putExtra ("com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUDIO_CACHE_FILENAME", currentFile);
				startService (intent);
			}
		}
	}

	/**
	 * Returns true for any cached item, even when the path is empty or the delete later fails; the
	 * outcome arrives as DELETED or as an error broadcast.
	 */
	public final boolean deleteCache (final String uri)
	{
		if ((cacheMap != null) && (uri != null) && (uri.length () > 0))
		{
			if (CacheSettings.isCacheAvailable ())
			{
				if (cacheMap.isCached (uri))
				{
					final String path = cacheMap.getFilePath (uri);
					if ((path != null) && (path.length () > 0))
					{
						final File file = new File (path);
						// The map is captured so the callback updates the map that held the item
						// even if cacheMap changes before the delete ends.
						final AudioCacheMap map = cacheMap;
						if (file.exists ())
							(new FileDeleter (new FileDeleter.DeleteCallback()
								{
									public final void onDeleted (boolean deleted)
									{
										if (deleted)
										{
											map.setCached (uri, false);
											map.setStatus (uri, CacheState.READY);
											broadcastDeleted (uri, path);
										}
										else
											broadcastErrorFor (uri, getString (R.string.unable_to_delete_file, path));
									}
								}
							)).execute (new String[] {path});
						else
						{
							// A file already gone is marked not cached and READY with no
							// broadcast.
							cacheMap.setCached (uri, false);
							cacheMap.setStatus (uri, CacheState.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}

	public final String getCacheDirectory ()
	{
		// These accessors use the current map and fall back to empty values when there is none, as
		// after onDestroy.
		if (cacheMap != null)
			return cacheMap.getDirectory ();
		return "";
	}

	public final CacheItem getItem (String uri)
	{
		if (cacheMap != null)
			return cacheMap.getItem (uri);
		return CacheItem.empty ();
	}

	public final boolean hasItem (String uri)
	{
		if (cacheMap != null)
			return cacheMap.hasItem (uri);
		return false;
	}

	public final boolean isCached (String uri)
	{
		if (cacheMap != null)
			return cacheMap.isCached (uri);
		return false;
	}

	public final void setItemFlag (String uri, boolean cached)
	{
		if (cacheMap != null)
			cacheMap.setCached (uri, cached);
	}

	public final void setItemSize (String uri, int size)
	{
		if (cacheMap != null)
			cacheMap.setSize (uri, size);
	}

	public final void setItemStatus (String uri, CacheState state)
	{
		if (cacheMap != null)
			cacheMap.setStatus (uri, state);
	}

	public final void setItemSizeStatus (String uri, int size, CacheState state)
	{
		if (cacheMap != null)
			cacheMap.setSizeAndStatus (uri, size, state);
	}

	public final String getFilePath (String uri)
	{
		if (cacheMap != null)
			return cacheMap.getFilePath (uri);
		return "";
	}

	public final String getTempPath (String uri)
	{
		if (cacheMap != null)
			return cacheMap.getTempPath (uri);
		return "";
	}

	/**
	 * Used both for the channel and for the notification builder.
	 */
	private static final String CHANNEL_ID = "audio_cache";
	/**
	 * Actions read by onStartCommand.
	 */
	public static final String ACTION_START = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.START";
	public static final String ACTION_SAVE_CACHE = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.LOAD_CACHE";
	public static final String ACTION_SET_ITEM = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.action.DELETE";
	/**
	 * Actions of this service's own local broadcasts.
	 */
	public static final String BROADCAST_STATUS_CHANGE = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.STATUS_CHANGE";
	public static final String BROADCAST_DOWNLOADING = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_DOWNLOADED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.ALREADY_IN_CACHE";
	public static final String BROADCAST_SAVED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_LOADED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.LOADED";
	public static final String BROADCAST_CANCELLED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_DELETED = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ERROR = "com.talvetro.kicau.burung.master.gacor.lengkap.AudioCache.broadcast.ERROR";
	/**
	 * Extra keys; several share their string with keys the receivers above read from helper
	 * broadcasts.
	 */
	public static final String EXTRA_FILENAME = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILENAME";
	public static final String EXTRA_ONLY_IF_CHANGED = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.ONLY_IF_CHANGED";
	public static final String EXTRA_FROM_URI = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH";
	public static final String EXTRA_OVERWRITE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY";
	public static final String EXTRA_AUTOPLAY_INTENT = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.AUTOPLAY_INTENT";
	public static final String EXTRA_FILE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FILE";
	public static final String EXTRA_STATE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.STATUS";
	public static final String EXTRA_ERROR_MESSAGE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE";
}
