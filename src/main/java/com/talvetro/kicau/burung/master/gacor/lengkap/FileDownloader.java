package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Downloads a file in the background and broadcasts its progress
 */
public class FileDownloader extends IntentService {
    
    // -------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------
    
    public static final String ACTION_CANCEL = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.action.CANCEL";

    // Parameters
    public static final String EXTRA_FROM_URI = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.FROM_URI";
    public static final String EXTRA_TO_PATH = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TO_PATH";
    
    /**
     * Optional: accept header value passed on to the download
     */
    public static final String EXTRA_ACCEPT_HEADER = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.ACCEPT_HEADER";

    /**
     * Optional: ArrayList of String representing the MIME types of file content (image/gif, etc.)
     * that should not be accepted.
     */
    public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.UNACCEPTABLE_MIME_TYPES";

    /**
     * Optional: long value of a timestamp to pass in when enqueuing a download, and then include
     * when canceling. A cancel request with a timestamp older than the current download's
     * timestamp does not cancel that download.
     */
    public static final String EXTRA_TIMESTAMP = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TIMESTAMP";

    // Whether to overwrite an existing file (defaults to true)
    public static final String EXTRA_OVERWRITE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.OVERWRITE";
    
    // Fired when downloading starts
    public static final String BROADCAST_DOWNLOADING = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADING";
    
    // Fired on error
    public static final String BROADCAST_ERROR = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.ERROR";
    
    // Fired when downloading is finished
    public static final String BROADCAST_DOWNLOADED = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.DOWNLOADED";
    
    // Fired when download is canceled
    public static final String BROADCAST_CANCELLED = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.CANCELLED";
    
    // Fired when progress is made
    public static final String BROADCAST_PROGRESS = "com.talvetro.kicau.burung.master.gacor.lengkap.FileDownloader.broadcast.PROGRESS";
    
    // Parameters for progress updates
    public static final String EXTRA_PROGRESS_BYTES = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.PROGRESS_BYTES";
    public static final String EXTRA_TOTAL_BYTES = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.TOTAL_BYTES";
    
    // Parameters for failures
    public static final String EXTRA_ERROR_MESSAGE = "com.talvetro.kicau.burung.master.gacor.lengkap.extra.ERROR_MESSAGE";
    
    // -------------------------------------------------------------------------
    // Data members
    // -------------------------------------------------------------------------
    
    private volatile boolean cancelled;
    /**
     * Volatile because onHandleIntent writes these on the worker thread while onStartCommand reads
     * them on the main thread.
     */
    private volatile String fromUri;
    private volatile long timestamp;
    
    LocalBroadcastManager broadcastManager;
    
    /**
     * Replaced for every download. It stays null until the first download starts, hence the null
     * checks.
     */
    ProgressListenerImpl progressListener;
    
    public FileDownloader() {
        super("FileDownloader");
    }

    // -------------------------------------------------------------------------
    // Service overrides
    // -------------------------------------------------------------------------
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }
    
    @Override
    public void onDestroy() {
        // Marks the running download as cancelled so that stopSelf or a system stop also ends the
        // progress loop.
        cancelled = true;
        if(progressListener != null) progressListener.cancelled = true;
        
        super.onDestroy();
    }

    /**
     * Cancels are handled here on the main thread because IntentService queues intents. A cancel
     * reaching onHandleIntent would only run after the current download had finished.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String action = intent.getAction();
            if(action != null && action.equals(ACTION_CANCEL)) {
                
                // Only cancel the requested URI if there are no timestamps to compare (old-style calls)
                // or if the timestamp passed in is not older than our current timestamp.
                // Basically, don't cancel a download that was enqueued after the cancel request.
                String cancelFromUri = intent.getStringExtra(FileDownloader.EXTRA_FROM_URI);
                long cancelTimestamp = intent.getLongExtra(FileDownloader.EXTRA_TIMESTAMP, 0);
                // Example: a download enqueued with timestamp 200 is cancelled by a request
                // stamped 200 or 250 but not by one stamped 150. If either timestamp is 0, nothing
                // is compared.
                boolean safeURIToCancel =
                    (cancelTimestamp == 0 || this.timestamp == 0) ||
                    (cancelTimestamp >= this.timestamp);
                
                // A cancel with no URI stops whatever is running, whatever its timestamp. An empty
                // URI never matches.
                if(cancelFromUri == null || (cancelFromUri.length() > 0 &&
                    cancelFromUri.equals(this.fromUri) &&
                    safeURIToCancel)) {
                    
                    cancelled = true;
                    if(progressListener != null) progressListener.cancelled = true;
                    
                    sendCancelled(fromUri, intent);
                    
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        // Cancels were already handled in onStartCommand
        if(ACTION_CANCEL.equals(intent.getAction())) {
            return;
        }
        fromUri = intent.getStringExtra(EXTRA_FROM_URI);
        // 0 when absent, which turns off the timestamp check for cancels of this download.
        timestamp = intent.getLongExtra(EXTRA_TIMESTAMP, 0);
        String toPath = intent.getStringExtra(EXTRA_TO_PATH);
        String acceptHeader = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
        // Defaults to true, so an existing file is replaced unless the caller says otherwise.
        boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
        
        // Send an error message if we're missing parameters
        if(fromUri == null || toPath == null) {
            sendError(fromUri, getString(R.string.error_invalid_parameters), intent);
        }
        else {
            File result = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite, intent);
            // Checked before the result, so a cancelled download reports CANCELLED even when a
            // file was returned.
            if(cancelled) {
                sendCancelled(fromUri, intent);
            }
            else if(result != null) {
                sendDownloaded(fromUri, result.getAbsolutePath(), intent);
            }
        }
    }
    
    // -------------------------------------------------------------------------
    // Event helpers
    // -------------------------------------------------------------------------
    
    /**
     * Downloads a file from a given remote URI and saves it to a local file
     *
     * @param fromUri The URI to download from
     * @param toPath The local file path to save the downloaded file to
     * @param acceptHeader Optional: accept header value
     * @param unacceptableMimeTypes Optional: List of MIME types that should not be accepted
     * @param overwrite if true, perform a normal download. If false, then skip it if it already exists.
     * @param originalIntent Intent with which this instance was started
     * @return the downloaded file, or null if not successful
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeader, Collection<String> unacceptableMimeTypes, boolean overwrite, Intent originalIntent) {
        File result = null;
        
        // If toPath names a directory, the file name is derived from the URI.
        if(fromUri != null && toPath != null)
        {
            File to = new File(toPath);
            if(to.isDirectory()) {
                String filename = URLUtil.guessFileName(fromUri, null, null);
                if (filename != null) {
                    to = new File(to, filename);
                }
                else {
                    // Thrown before the Wi-Fi lock is created, and it is not an IOException, so it
                    // leaves this method without an error broadcast.
                    throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
                }
            }
            
            // If we're not overwriting and the file exists, don't bother downloading
            if(!overwrite && to.exists()) {
                // An existing file counts as success: no DOWNLOADING is sent, but the caller still
                // sends DOWNLOADED for it.
                return to;
            }
            
            WifiManager.WifiLock wifiLock = ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).
                createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            try {
                if (wifiLock != null) {
                    // Not reference counted, so the single release in finally frees the lock
                    // whatever happened to acquire.
                    wifiLock.setReferenceCounted(false);
                    try {
                        wifiLock.acquire();
                    }
                    catch (UnsupportedOperationException e) {
                        // Acquiring the lock can fail; continue the download without it
                        e.printStackTrace();
                    }
                }

                String absolutePath = to.getAbsolutePath();
                sendDownloading(fromUri, absolutePath, originalIntent);

                // A copy of the intent, so progress updates do not share an extras object with the
                // original intent.
                progressListener = new ProgressListenerImpl(fromUri, new Intent(originalIntent));

                FileDownloadTask.download(fromUri, to, acceptHeader, unacceptableMimeTypes, progressListener);
                // Set only when no IOException occurred. On error it stays null, and the caller
                // sends neither DOWNLOADED nor CANCELLED unless a cancel flag was set.
                result = to;
            }
            catch (IOException e) {
                e.printStackTrace();
                
                sendError(fromUri, e.getMessage(), originalIntent);
            }
            finally {
                // Acquire may have failed or been skipped, so release only when the lock is
                // actually held.
                if (wifiLock != null && wifiLock.isHeld()) {
                    wifiLock.release();
                }
            }
        }
        
        return result;
    }

    /**
     * Copies the caller's extras first, then overwrites FROM_URI and TO_PATH so the values this
     * service used take priority.
     */
    private void sendDownloading(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendError(String fromUri, String errorMessage, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_ERROR_MESSAGE, errorMessage);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendDownloaded(String fromUri, String toPath, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_DOWNLOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_TO_PATH, toPath);
        broadcastManager.sendBroadcast(intent);
    }

    private void sendCancelled(String fromUri, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_CANCELLED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null && originalIntent.getExtras() != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        broadcastManager.sendBroadcast(intent);
    }
    
    // -------------------------------------------------------------------------
    // Helper classes
    // -------------------------------------------------------------------------
    
    /**
     * Broadcasts progress updates and handles request cancellations
     */
    final class ProgressListenerImpl implements FileDownloadTask.DownloadProgressListener
    {
        private String fromUri;
        private long totalBytes;
        private Intent originalIntent;
        
        /**
         * Set from the main thread by a cancel or onDestroy. The download thread reads it on each
         * progress call.
         */
        volatile boolean cancelled;
        
        ProgressListenerImpl(String fromUri, Intent originalIntent) {
            this.fromUri = fromUri;
            this.originalIntent = originalIntent;
        }
        
        /**
         * Example: a 100 MB file gives 5 MB chunks. Below 40 MiB, where 5% is 2,097,152 bytes, the
         * 2 MB floor applies. Before setTotalBytes is called, totalBytes is 0, so 2 MB is used.
         */
        @Override
        public final int getChunkSize() {
            // Return the larger of 2MB and 5% of the file size as our chunk size
            return Math.max((int)(0.05 * totalBytes), 2097152);
        }
        
        @Override
        public final void setTotalBytes(long value) {
            totalBytes = value;
        }
        
        @Override
        public final boolean onProgress(long progressBytes) {
            // Once cancelled, no more progress is sent. The flag is returned so the caller can see
            // the cancel.
            if(!cancelled) {
                FileDownloader.this.sendProgress(fromUri, progressBytes, totalBytes, originalIntent);
            }
            return cancelled;
        }
    }
    
    private void sendProgress(String fromUri, long progressBytes, long totalBytes, Intent originalIntent) {
        Intent intent = new Intent();
        intent.setAction(BROADCAST_PROGRESS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        if(originalIntent != null) {
            intent.putExtras(originalIntent.getExtras());
        }
        intent.putExtra(EXTRA_FROM_URI, fromUri);
        intent.putExtra(EXTRA_PROGRESS_BYTES, progressBytes);
        intent.putExtra(EXTRA_TOTAL_BYTES, totalBytes);
        broadcastManager.sendBroadcast(intent);
    }
}
