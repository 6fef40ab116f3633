package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.Closeable;
import java.io.IOException;

/**
 * Reads the title, artist, album and year tags of an asset, opened with openFd (so stored
 * uncompressed), and closes the descriptor. Reports as MetadataFetchTask does; a failure is
 * onError(null, -1).
 */
public class AssetFetchTask extends AsyncTask<AssetFileDescriptor, Void, TrackMetadata> implements ActiveTask {

    private final MetadataFetchTask.Listener listener;

    public AssetFetchTask(MetadataFetchTask.Listener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(AssetFileDescriptor... files) {
        AssetFileDescriptor file = files[0];
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever, file);
        }
    }

    /** The tags of the retriever's data source. */
    static TrackMetadata readTags(MediaMetadataRetriever retriever) {
        TrackMetadata metadata = new TrackMetadata();
        metadata.title = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        metadata.artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metadata.album = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metadata.year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        return metadata;
    }

    /** Releases the retriever and closes the file, if any. */
    static void release(MediaMetadataRetriever retriever, Closeable file) {
        try {
            retriever.release();
            if (file != null) {
                file.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (metadata != null) {
            listener.onMetadataFetched(metadata);
        } else {
            listener.onError(null, -1);
        }
    }

    @Override
    protected void onCancelled() {
        listener.onCancelled();
    }
}
