package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.Environment;

import com.talvetro.kicau.burung.master.gacor.lengkap.CacheItem.CacheState;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The cache entries of one index file, by uri, least recently used first. Past its capacity the
 * map drops its oldest entry and deletes that entry's file. The cached files lie in the app's
 * directory on external storage. The entries are read and changed under the map's lock: the
 * services' worker threads share the maps.
 */
public class AudioCacheMap {

    public interface DeleteListener {
        void onFileDeleted(String key, String path, boolean deleted);
    }

    /** The sentinel for "no map". */
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public DeleteListener deleteListener;
    /** Told of every status change. */
    public AudioCacheListener.StatusListener statusListener;

    private final LinkedHashMap<String, CacheItem> items;

    public AudioCacheMap(final int capacity, DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
        items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, CacheItem> eldest) {
                if (size() <= capacity) {
                    return false;
                }
                String path = getDirectory() + eldest.getValue().fileName;
                File file = new File(path);
                if (!eldest.getValue().fileName.isEmpty() && file.exists()) {
                    boolean deleted = file.delete();
                    if (AudioCacheMap.this.deleteListener != null) {
                        AudioCacheMap.this.deleteListener.onFileDeleted(eldest.getKey(), path, deleted);
                    }
                }
                return true;
            }
        };
    }

    /** The entry of the uri, made when missing. */
    private CacheItem item(String uri) {
        CacheItem item = items.get(uri);
        if (item == null) {
            item = new CacheItem();
            item.uri = uri;
            items.put(uri, item);
        }
        return item;
    }

    /** Takes in the entries of the other map; they replace entries of the same uri. */
    public void merge(AudioCacheMap other) {
        ArrayList<CacheItem> others = other.snapshot();
        synchronized (this) {
            for (CacheItem item : others) {
                items.put(item.uri, item);
            }
        }
    }

    private synchronized ArrayList<CacheItem> snapshot() {
        return new ArrayList<>(items.values());
    }

    public synchronized boolean hasItem(String uri) {
        return items.containsKey(uri);
    }

    /** The entry of the uri, or an empty one when there is none. */
    public synchronized CacheItem getItem(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized boolean isCached(String uri) {
        CacheItem item = items.get(uri);
        return item != null && item.cached;
    }

    public synchronized void setCached(String uri, boolean cached) {
        item(uri).cached = cached;
    }

    public synchronized CacheState getStatus(String uri) {
        CacheItem item = items.get(uri);
        return item != null ? item.state : CacheState.NONE;
    }

    public void setStatus(String uri, CacheState state) {
        synchronized (this) {
            item(uri).state = state;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(uri, state);
        }
    }

    public synchronized void setSize(String uri, int size) {
        item(uri).size = size;
    }

    public void setSizeAndStatus(String uri, int size, CacheState state) {
        setSize(uri, size);
        setStatus(uri, state);
    }

    public synchronized void setFileName(String uri, String name) {
        item(uri).fileName = name;
    }

    /**
     * The path of the cached file. The argument is a uri of this map or a file name in the cache
     * directory.
     */
    public synchronized String getFilePath(String uriOrName) {
        CacheItem item = items.get(uriOrName);
        if (item != null) {
            return getDirectory() + (item.fileName.isEmpty() ? createFileName(uriOrName) : item.fileName);
        }
        return getDirectory() + uriOrName;
    }

    /** Where the file of the uri is written while it downloads. */
    public String getTempPath(String uri) {
        return getFilePath(uri) + ".part";
    }

    /** The cache directory, ending with a separator. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.talvetro.kicau.burung.master.gacor.lengkap/cache/audio").getPath() + File.separator;
    }

    /** A file name of its own for each uri: a digest of the uri, with the uri's extension. */
    public String createFileName(String uri) {
        StringBuilder name = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(uri.getBytes(StandardCharsets.UTF_8))) {
                name.append(String.format("%02x", b));
            }
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        String last = uri.substring(uri.lastIndexOf('/') + 1);
        int dot = last.lastIndexOf('.');
        if (dot >= 0 && last.substring(dot + 1).matches("\\w{1,5}")) {
            name.append(last.substring(dot));
        }
        return name.toString();
    }

    /** Writes the entries, least recently used first. */
    public synchronized void write(OutputStream stream) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        out.writeInt(items.size());
        for (CacheItem item : items.values()) {
            out.writeUTF(item.uri);
            out.writeUTF(item.fileName);
            out.writeBoolean(item.cached);
            out.writeUTF(item.state.name());
            out.writeInt(item.size);
        }
        out.flush();
    }

    /** Adds the entries that {@link #write} wrote. */
    public synchronized void read(InputStream stream) throws IOException {
        DataInputStream in = new DataInputStream(stream);
        for (int count = in.readInt(); count > 0; count--) {
            CacheItem item = item(in.readUTF());
            item.fileName = in.readUTF();
            item.cached = in.readBoolean();
            try {
                item.state = CacheState.valueOf(in.readUTF());
            } catch (IllegalArgumentException e) {
                throw new IOException(e);
            }
            item.size = in.readInt();
        }
    }
}
