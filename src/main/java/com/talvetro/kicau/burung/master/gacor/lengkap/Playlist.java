package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;
import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * The tracks of one player, with the current track, the play order and the repeat and shuffle
 * modes. A playlist is made by PlaylistBuilder from the player's four track arrays, or by
 * PlaylistLoader from the file that a playlist manager saved.
 */
public class Playlist {

    public enum RepeatMode { OFF, ONE_TRACK, ALL_TRACKS }

    public enum ShuffleMode { SEQUENTIAL, SHUFFLE }

    public enum LoadMode { AUTOMATIC }

    public enum AdvanceReason { MANUAL }

    /** The player's class name; two playlists with the same id are the same list. */
    public String id;
    public String title;
    /** The asset folder, such as "Audioplayer_1582184191_a180e1ce6f/playlist_0". */
    public String folder;
    public RepeatMode repeatMode = RepeatMode.OFF;
    public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
    public AudioService.PlaybackState playbackState = AudioService.PlaybackState.Stopped;
    public List<AudioItem> tracks = new ArrayList<>();

    /** Details that the playlist managers carry over from a list to its expansion. */
    public String description, author, artwork, category, version, imageUrl, url, imageFile, image,
            homePage, owner, link, genre, source, sourceUrl, sortOrder, flags, created, modified, name;
    public String[] files, titles, descriptions, trackTypes;

    private int currentIndex = -1;
    /** Track indexes in shuffled play order; used while shuffleMode is SHUFFLE. */
    private int[] shuffledOrder;

    private Playlist() {
    }

    /** True when a track of the arrays is an M3U list, which the playlist manager expands. */
    public static boolean isExpandable(Context context, int trackTypesRes, int trackFilesRes) {
        Resources res = context.getResources();
        String[] types = res.getStringArray(trackTypesRes);
        String[] files = res.getStringArray(trackFilesRes);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (AudioItem.Type.of(types[i]) == AudioItem.Type.M3U) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called by the players just before they compare their list with the service's. Playlists
     * share no state, so there is nothing to bring up to date.
     */
    public static void checkConsistency() {
    }

    public int size() {
        return tracks.size();
    }

    public boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /** The track at the index, or null. */
    public AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    public String getItemUri(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.uri : null;
    }

    /** -1 when no track is current. */
    public int getCurrentIndex() {
        return currentIndex;
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
    }

    public AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    public boolean isCurrentIndex(int index) {
        return index == currentIndex;
    }

    /** The index of this very item, or -1. */
    public int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    /** The index of the first track with the uri, or -1. */
    public int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).uri != null && tracks.get(i).uri.equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    /** Moves to the track before the current one in play order. */
    public void previous() {
        move(-1);
    }

    /** Moves to the track after the current one in play order. */
    public void advance(AdvanceReason reason) {
        move(1);
    }

    /**
     * With no current track the first in play order becomes current. Past either end the
     * current track stays, unless the repeat mode is ALL_TRACKS, which wraps around.
     */
    private void move(int step) {
        int[] order = playOrder();
        if (order.length == 0) {
            return;
        }
        int position = -1;
        for (int i = 0; i < order.length; i++) {
            if (order[i] == currentIndex) {
                position = i;
            }
        }
        if (position == -1) {
            position = 0;
        } else if (position + step >= 0 && position + step < order.length) {
            position += step;
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            position = (position + step + order.length) % order.length;
        }
        currentIndex = order[position];
    }

    /**
     * Draws a new play order, which starts at the current track. The tracks keep their indexes;
     * the order is followed while shuffleMode is SHUFFLE.
     */
    public void shuffle() {
        List<Integer> rest = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            if (i != currentIndex) {
                rest.add(i);
            }
        }
        Collections.shuffle(rest);
        if (isValidIndex(currentIndex)) {
            rest.add(0, currentIndex);
        }
        shuffledOrder = new int[rest.size()];
        for (int i = 0; i < shuffledOrder.length; i++) {
            shuffledOrder[i] = rest.get(i);
        }
    }

    private int[] playOrder() {
        if (shuffleMode == ShuffleMode.SHUFFLE && shuffledOrder != null
                && shuffledOrder.length == tracks.size()) {
            return shuffledOrder;
        }
        int[] order = new int[tracks.size()];
        for (int i = 0; i < order.length; i++) {
            order[i] = i;
        }
        return order;
    }

    private List<String> playOrderUris() {
        List<String> uris = new ArrayList<>();
        for (int index : playOrder()) {
            uris.add(tracks.get(index).uri);
        }
        return uris;
    }

    /** The same list: the same id (null gives false). */
    public boolean matches(Playlist other) {
        return other != null && (other == this || (id != null && id.equals(other.id)));
    }

    /** The same instance. */
    public boolean isIdentical(Playlist other) {
        return other == this;
    }

    /** The same tracks in the same play order. */
    public boolean hasSameOrder(Playlist other) {
        return other != null && playOrderUris().equals(other.playOrderUris());
    }

    /**
     * Saves a playlist as JSON in the app's files directory, with the time it was saved, and
     * loads it back. A playlist manager sets {@code state} to CANCELLED from another thread.
     */
    public static class PlaylistLoader {

        public enum LoaderState { PENDING, RUNNING, DONE, FAILED, CANCELLED }

        public volatile LoaderState state = LoaderState.PENDING;
        private static final AtomicReferenceFieldUpdater<PlaylistLoader, LoaderState> STATE =
                AtomicReferenceFieldUpdater.newUpdater(PlaylistLoader.class, LoaderState.class, "state");
        /** When the loaded file was saved, in milliseconds since the epoch. */
        public long timestamp;

        private final Playlist playlist;
        private JSONObject json;

        /** A loader for load. */
        public PlaylistLoader() {
            this(null);
        }

        /** A loader for save. */
        public PlaylistLoader(Playlist playlist) {
            this.playlist = playlist;
        }

        public boolean isPending() {
            return state == LoaderState.PENDING;
        }

        public boolean isRunning() {
            return state == LoaderState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoaderState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoaderState.FAILED;
        }

        /**
         * Reads the file and the time it was saved; getPlaylist then makes the playlist. Does
         * nothing once cancelled.
         *
         * @throws java.io.FileNotFoundException when no such file was saved
         */
        public void load(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            try (InputStream in = context.openFileInput(filename)) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
                timestamp = json.getLong("timestamp");
            } catch (IOException | JSONException e) {
                state = LoaderState.FAILED;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            end();
        }

        /** The loaded playlist, or null when none was loaded or the file does not hold one. */
        public Playlist getPlaylist(Context context) {
            if (json == null) {
                return null;
            }
            try {
                Playlist loaded = new Playlist();
                loaded.id = json.optString("id", null);
                loaded.title = json.optString("title", null);
                loaded.folder = json.optString("folder", null);
                loaded.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
                loaded.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
                JSONArray items = json.getJSONArray("tracks");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    AudioItem track = new AudioItem(item.optString("uri", null), item.optString("title", null),
                            item.optString("description", null), AudioItem.Type.valueOf(item.getString("type")));
                    track.artist = item.optString("artist", null);
                    track.album = item.optString("album", null);
                    track.year = item.optString("year", null);
                    loaded.tracks.add(track);
                }
                return loaded;
            } catch (JSONException | IllegalArgumentException e) {
                return null;
            }
        }

        /** Writes the playlist given to the constructor, with the current time. */
        public void save(Context context, String filename) throws IOException {
            if (!begin()) {
                return;
            }
            try (OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                JSONArray items = new JSONArray();
                for (AudioItem track : playlist.tracks) {
                    items.put(new JSONObject().put("uri", track.uri).put("title", track.title)
                            .put("description", track.description).put("artist", track.artist)
                            .put("album", track.album).put("year", track.year).put("type", track.type.name()));
                }
                JSONObject saved = new JSONObject().put("timestamp", System.currentTimeMillis())
                        .put("id", playlist.id).put("title", playlist.title).put("folder", playlist.folder)
                        .put("repeatMode", playlist.repeatMode.name())
                        .put("shuffleMode", playlist.shuffleMode.name()).put("tracks", items);
                out.write(saved.toString().getBytes(StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                state = LoaderState.FAILED;
                throw e instanceof IOException ? (IOException) e : new IOException(e);
            }
            end();
        }

        private boolean begin() {
            LoaderState current;
            do {
                current = state;
                if (current == LoaderState.CANCELLED) {
                    return false;
                }
            } while (!STATE.compareAndSet(this, current, LoaderState.RUNNING));
            return true;
        }

        private void end() {
            STATE.compareAndSet(this, LoaderState.RUNNING, LoaderState.DONE);
        }
    }

    /**
     * Makes a playlist from the four parallel track arrays (files, titles, descriptions, types).
     * build() replaces each M3U track with one URL track per entry of the list, fetched over HTTP.
     * A playlist manager cancels it from another thread; build() then returns null.
     */
    public static class PlaylistBuilder {

        public String id;
        public String title;
        public String folder;
        public LoadMode loadMode;
        public RepeatMode repeatMode = RepeatMode.OFF;
        public ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
        /** The tracks so far; addTracks adds to them. */
        public List<AudioItem> tracks = new ArrayList<>();

        /** As in Playlist: carried over to the built playlist. */
        public String description, author, artwork, category, version, imageUrl, url, imageFile, image,
                homePage, owner, link, genre, source, sourceUrl, sortOrder, flags, created, modified, name;
        public String[] files, titles, descriptions, trackTypes;

        private volatile boolean running;
        private volatile boolean done;
        private volatile boolean cancelled;

        /** A builder for a player, which sets id, folder and the modes. */
        public PlaylistBuilder(Context context) {
        }

        /** A builder for a playlist manager, which expands the list with this id. */
        public PlaylistBuilder(String id, String title) {
            this.id = id;
            this.title = title;
        }

        /** Adds the tracks of the four array resources. */
        public PlaylistBuilder addTracks(Context context, int filesRes, int titlesRes, int descriptionsRes,
                                         int typesRes) {
            Resources res = context.getResources();
            return addTracks(res.getStringArray(filesRes), res.getStringArray(titlesRes),
                    res.getStringArray(descriptionsRes), res.getStringArray(typesRes));
        }

        public PlaylistBuilder addTracks(String[] fileArray, String[] titleArray, String[] descriptionArray,
                                         String[] typeArray) {
            List<AudioItem> added = new ArrayList<>(tracks);
            for (int i = 0; i < fileArray.length; i++) {
                added.add(new AudioItem(fileArray[i], titleArray[i], descriptionArray[i], AudioItem.Type.of(typeArray[i])));
            }
            tracks = added;
            return this;
        }

        /** The playlist, or null when cancelled. */
        public Playlist build() {
            running = true;
            Playlist playlist = new Playlist();
            playlist.id = id;
            playlist.title = title;
            playlist.folder = folder;
            playlist.repeatMode = repeatMode;
            playlist.shuffleMode = shuffleMode;
            for (AudioItem track : tracks) {
                if (cancelled) {
                    break;
                }
                if (track.type == AudioItem.Type.M3U) {
                    playlist.tracks.addAll(fetchEntries(track));
                } else {
                    playlist.tracks.add(track);
                }
            }
            playlist.description = description;
            playlist.author = author;
            playlist.artwork = artwork;
            playlist.category = category;
            playlist.version = version;
            playlist.imageUrl = imageUrl;
            playlist.url = url;
            playlist.imageFile = imageFile;
            playlist.image = image;
            playlist.homePage = homePage;
            playlist.owner = owner;
            playlist.link = link;
            playlist.genre = genre;
            playlist.source = source;
            playlist.sourceUrl = sourceUrl;
            playlist.sortOrder = sortOrder;
            playlist.flags = flags;
            playlist.created = created;
            playlist.modified = modified;
            playlist.name = name;
            playlist.files = files;
            playlist.titles = titles;
            playlist.descriptions = descriptions;
            playlist.trackTypes = trackTypes;
            done = true;
            running = false;
            return cancelled ? null : playlist;
        }

        /**
         * One URL track per entry of the M3U list, titled by its #EXTINF line or else by its file
         * name. A list that cannot be fetched gives no tracks.
         */
        private static List<AudioItem> fetchEntries(AudioItem list) {
            List<AudioItem> entries = new ArrayList<>();
            try {
                URL base = new URL(list.uri);
                HttpURLConnection connection = (HttpURLConnection) base.openConnection();
                try (BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
                    String title = null;
                    String line;
                    while ((line = reader.readLine()) != null) {
                        line = line.trim();
                        if (line.startsWith("#EXTINF:")) {
                            title = line.substring(line.indexOf(',') + 1).trim();
                        } else if (!line.isEmpty() && !line.startsWith("#")) {
                            String uri = new URL(base, line).toString();
                            entries.add(new AudioItem(uri, title != null ? title : uri.substring(uri.lastIndexOf('/') + 1),
                                    list.description, AudioItem.Type.URL));
                            title = null;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return Collections.emptyList();
            }
            return entries;
        }

        public void cancel() {
            cancelled = true;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /** Not yet building. */
        public boolean isPending() {
            return !running && !done && !cancelled;
        }

        public boolean isRunning() {
            return running;
        }
    }
}
