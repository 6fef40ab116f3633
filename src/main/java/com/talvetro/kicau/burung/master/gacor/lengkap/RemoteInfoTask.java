package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the title, artist, album and year tags of a remote file (http or https) or a local file
 * path. Reports as MetadataFetchTask does; a file that cannot be read is onError(uri, -1).
 */
public class RemoteInfoTask extends AsyncTask<String, Void, TrackMetadata> implements ActiveTask {

    private final MetadataFetchTask.Listener listener;
    private String uri;

    public RemoteInfoTask(MetadataFetchTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... uris) {
        uri = uris[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (uri.startsWith("http:") || uri.startsWith("https:")) {
                retriever.setDataSource(uri, new HashMap<String, String>());
            } else {
                retriever.setDataSource(uri);
            }
            return AssetFetchTask.readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            AssetFetchTask.release(retriever, null);
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onMetadataFetched(metadata);
        } else {
            listener.onError(uri, -1);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
