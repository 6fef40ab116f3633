package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Reads the status of a live SHOUTcast stream from its server's 7.html page, a line like
 * {@code <html><body>current,status,peak,max,unique,bitrate,song title</body></html>}. Executed
 * with the stream's address; the page is the same server's /7.html.
 */
public class MetadataFetchTask extends AsyncTask<String, Void, TrackMetadata> implements ActiveTask {

    /**
     * Gets exactly one of onMetadataFetched or onError per fetch, on the main thread, and neither
     * once the task is cancelled.
     */
    public interface Listener {
        void onMetadataFetched(TrackMetadata metadata);

        /**
         * The fetch of url failed. code is -1 when the server gave no 7.html status line, -2 on a
         * network failure and -3 for an address that is not http. By default the info is shown
         * without metadata.
         */
        default void onError(String url, int code) {
            onMetadataFetched(TrackMetadata.empty());
        }

        /** The task was cancelled; nothing else follows. */
        default void onCancelled() {
        }
    }

    private final Listener listener;
    private String url;
    private int errorCode;

    public MetadataFetchTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        url = urls[0];
        HttpURLConnection connection = null;
        try {
            URL page = new URL(new URL(url), "/7.html");
            if (!page.getProtocol().startsWith("http")) {
                throw new MalformedURLException(url);
            }
            connection = (HttpURLConnection) page.openConnection();
            // Without a browser's agent a SHOUTcast server sends the stream instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                errorCode = -1;
                return null;
            }
            // The status line is short; a server that streams audio here is not read to its end.
            byte[] body = new byte[4096];
            int length = 0;
            try (InputStream in = connection.getInputStream()) {
                for (int count; length < body.length
                        && (count = in.read(body, length, body.length - length)) != -1; ) {
                    length += count;
                }
            }
            // The song title is all after the sixth comma, so its own commas stay.
            String[] fields = new String(body, 0, length, "UTF-8").replaceAll("<[^>]*>", "").trim().split(",", 7);
            TrackMetadata metadata = new TrackMetadata();
            metadata.currentListeners = Integer.parseInt(fields[0].trim());
            metadata.streamStatus = Integer.parseInt(fields[1].trim());
            metadata.peakListeners = Integer.parseInt(fields[2].trim());
            metadata.maxListeners = Integer.parseInt(fields[3].trim());
            metadata.uniqueListeners = Integer.parseInt(fields[4].trim());
            metadata.bitrate = Integer.parseInt(fields[5].trim());
            metadata.songTitle = fields[6];
            return metadata;
        } catch (MalformedURLException e) {
            errorCode = -3;
        } catch (IOException e) {
            errorCode = -2;
        } catch (RuntimeException e) {
            // fewer than seven fields, or counts that are not numbers
            errorCode = -1;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onMetadataFetched(metadata);
        } else {
            listener.onError(url, errorCode);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
