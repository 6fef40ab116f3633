/*
 * Runs every playlist manager service through save, load, expand and cancel requests, once per row
 * of managers(). The manager class is found by name, and its static members are reached by
 * reflection through staticMethod: the action prefix, the current playlist getter and setter, and
 * the status. Each test seeds the static current playlist, starts the service with an intent built
 * from the prefix, and waits on a Broadcasts receiver for the answer. It then reads the status and
 * the current playlist back. setUp clears that playlist first because it is static and outlives a
 * single test.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each playlist manager, started as the host starts it, with the extras the players send. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * The manager and player classes sit in this package, and the same string plus a player name
     * is the id the players give their lists.
     */
    private static final String PACKAGE = "com.talvetro.kicau.burung.master.gacor.lengkap.";
    /**
     * Extra keys do not use the manager's prefix; all managers share this one fixed root.
     */
    private static final String EXTRA = PACKAGE + "PlaylistManager.extra.";
    private static final String FILE = "test_playlist.json";

    /** The manager, and the expandable player whose arrays and asset folder it expands. */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> managers() {
        // Each row holds a manager name, the player whose track arrays and asset folder that
        // manager expands, and that player's playlist folder. Most managers reuse the arrays of
        // this one player.
        String a180 = "Audioplayer_1582184191_a180e1ce6f";
        return Arrays.asList(new Object[][]{
                {a180, a180, "playlist_0"},
                {"Audioplayer_1582184197_3ce796a7f7", a180, "playlist_0"},
                {"Audioplayer_1582184197_6206ffd8ad", a180, "playlist_0"},
                {"Audioplayer_1582184197_727fc1d2a4", "Audioplayer_1582184197_727fc1d2a4", "playlist_4"},
                {"Audioplayer_1582184197_eb7321678c", a180, "playlist_0"},
                {"Audioplayer_1582184198_7785d634e9", "Audioplayer_1582184198_7785d634e9", "playlist_7"},
                {"Audioplayer_1582184198_c64db6244c", a180, "playlist_0"},
                {"Audioplayer_1582184198_ec6ea4428e", a180, "playlist_0"},
                {"Audioplayer_1582184199_3b7e34b842", a180, "playlist_0"},
                {"Audioplayer_1582184199_4411c8a048", "Audioplayer_1582184199_4411c8a048", "playlist_11"},
                {"Audioplayer_1582184199_c44495492f", a180, "playlist_0"},
                {"Audioplayer_1582184199_f170e18a81", "Audioplayer_1582184199_f170e18a81", "playlist_13"},
        });
    }

    private final String manager;
    private final String player;
    private final String folder;
    private final Context context = RuntimeEnvironment.getApplication();
    private Class<? extends Service> service;
    private String prefix;

    public PlaylistManagerTest(String manager, String player, String playlistFolder) {
        this.manager = manager;
        this.player = player;
        // Tracks of the list live under this asset path, player/playlistFolder.
        this.folder = player + "/" + playlistFolder;
    }

    @Before
    public void setUp() throws Exception {
        // The manager class is the manager name plus _PlaylistManager, and asSubclass fails at
        // once if it is not a Service.
        service = Class.forName(PACKAGE + manager + "_PlaylistManager").asSubclass(Service.class);
        // The static no-argument String method is taken as the prefix that actions and broadcasts
        // are built from.
        prefix = (String) staticMethod(String.class).invoke(null);
        setCurrent(null);
    }

    /** The manager's static method of this signature: prefix, status, get and set playlist. */
    private Method staticMethod(Class<?> returns, Class<?>... parameters) {
        // The first declared static method whose return and parameter types match exactly is
        // taken, so each signature looked up must be unique in the manager. setAccessible lets
        // private methods be called.
        for (Method method : service.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getReturnType() == returns
                    && Arrays.equals(method.getParameterTypes(), parameters)) {
                method.setAccessible(true);
                return method;
            }
        }
        throw new AssertionError("no static " + returns.getSimpleName() + " method in " + service);
    }

    private void setCurrent(Playlist playlist) throws Exception {
        staticMethod(void.class, Playlist.class).invoke(null, playlist);
    }

    private Playlist current() throws Exception {
        return (Playlist) staticMethod(Playlist.class).invoke(null);
    }

    private PlaylistStatus status() throws Exception {
        // The status lookup takes a ContextWrapper, so the application context is passed.
        return (PlaylistStatus) staticMethod(PlaylistStatus.class, ContextWrapper.class).invoke(null, context);
    }

    private Intent intent(String action) {
        // This is an explicit intent to the manager, with an action such as prefix +
        // "action.SAVE".
        return new Intent(prefix + "action." + action, null, context, service);
    }

    private <S extends Service> ServiceController<S> start(Class<S> type, Intent intent) {
        // Creates the service and delivers the intent as a start command with flags 0 and start id
        // 1. Later commands go through the returned controller with a new start id.
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    private Broadcasts broadcasts(String... names) {
        String[] actions = new String[names.length];
        for (int i = 0; i < names.length; i++) {
            actions[i] = prefix + "broadcast." + names[i];
        }
        return new Broadcasts(context, actions);
    }

    private int array(String kind) {
        // getIdentifier returns 0 when the player has no array of that name.
        return context.getResources().getIdentifier(player + "_track_" + kind, "array", context.getPackageName());
    }

    /** The list with no tracks that a player hands to its manager before EXPAND. */
    private Playlist base() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context);
        builder.folder = folder;
        builder.id = PACKAGE + player;
        // Only folder and id are set, so every track after EXPAND comes from the arrays.
        return builder.build();
    }

    private Intent expand(boolean save) {
        // These are the four array ids the players send. SAVE_AFTER_EXPANDING decides whether
        // PLAYLIST_SAVED follows PLAYLIST_EXPANDED.
        return intent("EXPAND").putExtra(EXTRA + "FILES_RES_ID", array("files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array("titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array("descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array("types"))
                .putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    private static List<String> uris(Playlist playlist) {
        List<String> uris = new ArrayList<>();
        for (AudioItem item : playlist.tracks) {
            uris.add(item.uri);
        }
        return uris;
    }

    private List<String> remoteUris(String... entries) {
        // These are the tracks the arrays yield besides the m3u entries: two asset chirps, then
        // song.wav and a stream on the local server. Each entry passed in is appended as a server
        // URI, in order.
        List<String> uris = new ArrayList<>(Arrays.asList("chirp_1.wav", "chirp_2.wav",
                LocalServer.BASE + "song.wav", LocalServer.BASE + "stream"));
        for (String entry : entries) {
            uris.add(LocalServer.BASE + entry);
        }
        return uris;
    }

    private Playlist twoChirps() {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(PACKAGE + player, null);
        builder.folder = folder;
        return builder.addTracks(new String[]{"chirp_1.wav", "chirp_2.wav"}, new String[]{"One", "Two"},
                new String[]{"First", "Second"}, new String[]{"asset", "asset"}).build();
    }

    @Test
    public void saveThenLoadReadsTheSameListBackFresh() throws Exception {
        setCurrent(twoChirps());
        Broadcasts broadcasts = broadcasts("PLAYLIST_SAVED", "PLAYLIST_LOADED");
        // The list saved is the static current one; the intent only names the file.
        start(service, intent("SAVE").putExtra(EXTRA + "FILENAME", FILE));
        broadcasts.await(prefix + "broadcast.PLAYLIST_SAVED");
        assertEquals(PlaylistStatus.SAVED, status());

        // Clearing the current list proves that the list checked next was read from the file.
        setCurrent(null);
        start(service, intent("LOAD").putExtra(EXTRA + "FILENAME", FILE));
        assertEquals(FILE, broadcasts.await(prefix + "broadcast.PLAYLIST_LOADED").getStringExtra(EXTRA + "FILENAME"));
        assertEquals(PlaylistStatus.FRESH, status());
        Playlist loaded = current();
        assertEquals(PACKAGE + player, loaded.id);
        assertEquals(folder, loaded.folder);
        assertEquals(Arrays.asList("chirp_1.wav", "chirp_2.wav"), uris(loaded));
        assertEquals("Two", loaded.getItem(1).title);
    }

    @Test
    public void staleAndMissingFilesAreNotLoaded() throws Exception {
        new Playlist.PlaylistLoader(twoChirps()).save(context, FILE);
        // Sleeping 20 ms makes the file older than the 10 ms MAX_AGE_MILLISECS, so the load
        // reports STALE.
        Thread.sleep(20);
        Broadcasts broadcasts = broadcasts("PLAYLIST_NOT_LOADED", "PLAYLIST_LOADED");
        start(service, intent("LOAD").putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "MAX_AGE_MILLISECS", 10L));
        broadcasts.await(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        assertEquals(PlaylistStatus.STALE, status());

        // Emptying the record lets the count below see only the answer to the second load.
        broadcasts.received.clear();
        start(service, intent("LOAD").putExtra(EXTRA + "FILENAME", "absent.json"));
        broadcasts.await(prefix + "broadcast.PLAYLIST_NOT_LOADED");
        assertEquals(PlaylistStatus.NOT_FOUND, status());
        assertEquals(1, broadcasts.received.size());
        // Neither load set a list, so the one cleared in setUp is still null.
        assertNull(current());
    }

    @Test
    public void expandAddsOneTrackPerM3uEntryAndSaves() throws Exception {
        // The m3u yields two tracks. The #EXTM3U and #EXTINF lines and the blank line give none.
        // blackbird.wav is relative and resolves against the server base, robin.wav is absolute,
        // and the EXTINF text becomes the title of the entry after it.
        byte[] m3u = ("#EXTM3U\n#EXTINF:12,Blackbird\nblackbird.wav\n\n" + LocalServer.BASE + "robin.wav\n")
                .getBytes(StandardCharsets.UTF_8);
        try (LocalServer server = new LocalServer().serve("list.m3u", "audio/x-mpegurl", m3u)) {
            setCurrent(base());
            Broadcasts broadcasts = broadcasts("PLAYLIST_EXPANDED", "PLAYLIST_SAVED");
            // Both answers are awaited inside the try so that the server is still up while the
            // manager fetches the m3u.
            start(service, expand(true));
            broadcasts.await(prefix + "broadcast.PLAYLIST_EXPANDED");
            broadcasts.await(prefix + "broadcast.PLAYLIST_SAVED");
        }
        assertEquals(PlaylistStatus.SAVED, status());
        Playlist expanded = current();
        // The six tracks in order are chirp_1, chirp_2, song.wav, stream, blackbird.wav and
        // robin.wav. So index 3 is the stream, 4 carries the EXTINF title and 5 is a plain URL.
        assertEquals(remoteUris("blackbird.wav", "robin.wav"), uris(expanded));
        assertEquals(AudioItem.Type.STREAM, expanded.getItem(3).type);
        assertEquals(AudioItem.Type.URL, expanded.getItem(5).type);
        assertEquals("Blackbird", expanded.getItem(4).title);
        // The players open an asset track as folder + "/" + uri.
        context.getAssets().open(expanded.folder + "/" + expanded.getItem(0).uri).close();

        // A fresh loader reading the saved file must yield the same URIs in the same order.
        Playlist.PlaylistLoader loader = new Playlist.PlaylistLoader();
        loader.load(context, FILE);
        assertEquals(uris(expanded), uris(loader.getPlaylist(context)));
    }

    @Test
    public void expandWithTheServerDownKeepsTheOtherTracks() throws Exception {
        setCurrent(base());
        Broadcasts broadcasts = broadcasts("PLAYLIST_EXPANDED");
        start(service, expand(false));
        broadcasts.await(prefix + "broadcast.PLAYLIST_EXPANDED");
        assertEquals(PlaylistStatus.EXPANDED, status());
        // No server runs, so the m3u track is dropped while the other four stay and the status is
        // still EXPANDED.
        assertEquals(remoteUris(), uris(current()));
    }

    @Test
    public void cancelDuringExpandEndsCancelled() throws Exception {
        CountDownLatch requested = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // The handler signals that the request arrived, then blocks until released, so the cancel
        // is sent while the expand is in progress. After 10 s it answers anyway.
        try (LocalServer server = new LocalServer().serve("list.m3u", exchange -> {
            requested.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            byte[] body = "robin.wav\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        })) {
            Playlist base = base();
            setCurrent(base);
            Broadcasts broadcasts = broadcasts("PLAYLIST_EXPANDED", "ERROR");
            ServiceController<? extends Service> controller = start(service, expand(true));
            assertTrue(requested.await(10, TimeUnit.SECONDS));
            // CANCEL reaches the same running service as start id 2.
            controller.withIntent(intent("CANCEL")).startCommand(0, 2);
            // The server is released only after the cancel, so the download completes and the
            // manager must still drop its result.
            release.countDown();
            assertNotNull(broadcasts.await(prefix + "broadcast.ERROR"));
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
            // The current list is still equal to the base list, with no tracks added.
            assertEquals(base, current());
            assertFalse(broadcasts.received.stream()
                    .anyMatch(i -> (prefix + "broadcast.PLAYLIST_EXPANDED").equals(i.getAction())));
        }
    }

    @Test
    public void expandAfterACancelEndsCancelledWithOneError() throws Exception {
        setCurrent(base());
        Broadcasts broadcasts = broadcasts("PLAYLIST_EXPANDED", "ERROR");
        ServiceController<? extends Service> controller = start(service, intent("CANCEL"));
        controller.withIntent(expand(false)).startCommand(0, 2);
        broadcasts.await(prefix + "broadcast.ERROR");
        // Waiting and idling gives any later broadcast time to arrive. The single received
        // broadcast then shows that no PLAYLIST_EXPANDED or second ERROR followed the cancel sent
        // before EXPAND.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlaylistStatus.CANCELLED_EXPANDING, status());
        assertEquals(1, broadcasts.received.size());
    }
}
