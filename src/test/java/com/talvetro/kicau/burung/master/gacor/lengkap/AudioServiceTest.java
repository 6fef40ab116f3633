/*
 * Robolectric tests bind to AudioService, hand it a Playlist and drive playback through start
 * commands, checking its state broadcasts, notification, index and position. ShadowMediaPlayer
 * gives every source 1000 ms of audio and 10 ms of preparation. runFor advances the main looper
 * clock, so each track ends 1010 ms after its preparation began. playing() is the usual entry
 * point: it installs the player's list, sends PLAY and runs 20 ms, so preparation is done.
 * states() drains the recorded broadcasts, so each check sees only what happened since the
 * previous call.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * The player activity's class name; the notification's content intent must point at it, and
     * the playlists carry it as their id.
     */
    private static final String PLAYER = "com.talvetro.kicau.burung.master.gacor.lengkap.Audioplayer_1582184197_eb7321678c";
    private static final String SONG = LocalServer.BASE + "song.wav";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every data source handed to the media player, in order, so a test can tell a stream from a
     * cached file.
     */
    private final List<DataSource> sources = new ArrayList<>();
    private ServiceController<AudioService> controller;
    private AudioService service;
    private Broadcasts broadcasts;
    private int startId;

    @Before
    public void bind() {
        // Each track lasts one second and takes 10 ms to prepare: 1010 ms from one track to the next.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sources.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 10);
        });
        // Registered before the service is created, so no broadcast from the start is missed.
        broadcasts = new Broadcasts(context, AudioService.BROADCAST_STATE_CHANGED, AudioService.BROADCAST_ERROR,
                AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED, AudioService.BROADCAST_POSITION_CHANGED);
        controller = Robolectric.buildService(AudioService.class).create();
        Intent start = new Intent(AudioService.ACTION_START, null, context, AudioService.class);
        // onBind with ACTION_START returns a ServiceBinder; the tests call the service reached
        // through it directly, while commands still go through controller.
        service = (AudioService) ((ServiceBinder<?>) controller.get().onBind(start)).serviceReference.get();
    }

    @After
    public void destroy() {
        controller.destroy();
        AudioCacheService.registerMap("audio_cache.dat", null);
    }

    /** The list the player builds from its four arrays. */
    private Playlist playerList() {
        // Files, titles, descriptions and types come from four parallel string arrays; the folder
        // and id are set afterwards on the builder.
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(context).addTracks(context,
                R.array.Audioplayer_1582184197_eb7321678c_track_files, R.array.Audioplayer_1582184197_eb7321678c_track_titles,
                R.array.Audioplayer_1582184197_eb7321678c_track_descriptions, R.array.Audioplayer_1582184197_eb7321678c_track_types);
        builder.folder = "Audioplayer_1582184197_eb7321678c/playlist_3";
        builder.id = PLAYER;
        return builder.build();
    }

    private void send(String action, int index) {
        // Every command carries EXTRA_TRACK_INDEX and a fresh start id.
        controller.withIntent(new Intent(action, null, context, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, index)).startCommand(0, ++startId);
    }

    private void runFor(int millis) {
        // Advances the main looper's clock by millis and runs whatever falls due, which is how
        // playback time passes in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The STATE extras of the STATE_CHANGED broadcasts so far, and forgets all broadcasts. */
    private List<String> states() {
        List<String> states = new ArrayList<>();
        for (Intent intent : broadcasts.received) {
            if (AudioService.BROADCAST_STATE_CHANGED.equals(intent.getAction())) {
                states.add(intent.getStringExtra(AudioService.EXTRA_STATE));
            }
        }
        // Clearing here also drops the other broadcasts, so a later await waits for new ones.
        broadcasts.received.clear();
        return states;
    }

    /** Hands the player's list over as the players do, and plays the track. */
    private Playlist playing(int index) {
        Playlist list = playerList();
        service.setPlaylist(list);
        service.startIndex = 0;
        // With play on load off, the isStopped check confirms that nothing plays until the PLAY
        // command below.
        service.setPlayOnLoad(false);
        assertTrue(service.isStopped());
        send(service.getPlayAction(), index);
        // 20 ms covers the 10 ms of preparation, so the track is playing when this returns.
        runFor(20);
        return list;
    }

    @Test
    public void playOfAnAssetTrackPreparesThenPlaysWithItsTitle() {
        Playlist list = playing(1);
        // Index 1 of the player's list is titled Evening Chirp.
        assertEquals("Evening Chirp", broadcasts.await(AudioService.BROADCAST_NOW_PLAYING_TEXT_CHANGED)
                .getStringExtra(AudioService.EXTRA_NOW_PLAYING_TEXT));
        assertEquals(Arrays.asList("Preparing", "Playing"), states());
        // An asset track plays without streaming, and its duration is the 1000 ms from the media
        // info provider.
        assertTrue(service.isPlaying() && service.hasTrack() && !service.isStreaming());
        assertEquals("Evening Chirp", service.getNowPlayingText());
        assertSame(list, service.getPlaylist());
        assertSame(list.getItem(1), service.getCurrentItem());
        assertEquals(1, list.getCurrentIndex());
        assertEquals(1000, service.getDuration());
        // The playlist itself records the playback state as well.
        assertEquals(AudioService.PlaybackState.Playing, list.playbackState);
    }

    @Test
    public void theNotificationLeadsBackToThePlayer() {
        playing(0);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The content intent reopens PLAYER with fromNotification set, and the title is that of
        // track 0.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(PLAYER, open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromNotification", false));
        assertEquals("Morning Chirp", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void pauseResumeSeekStopNextAndPrevious() {
        Playlist list = playing(0);
        // Drops the Preparing and Playing from the start.
        states();
        send(service.getPauseAction(), 0);
        assertTrue(service.isPaused());
        // A seek while paused broadcasts the new position; since the clock is not advanced, the
        // position is still 300 after resuming.
        service.seekTo(300);
        assertEquals(300, broadcasts.await(AudioService.BROADCAST_POSITION_CHANGED)
                .getIntExtra(AudioService.EXTRA_SEEK_POSITION, 0));
        // PLAY of the paused track resumes it where it stands.
        send(service.getPlayAction(), list.getCurrentIndex());
        assertEquals(Arrays.asList("Paused", "Playing"), states());
        assertEquals(300, service.getPosition());

        // Next moves from 0 to 1 and previous moves back to 0, each passing through Preparing and
        // then Playing within 20 ms.
        send(service.getNextAction(), 0);
        runFor(20);
        assertEquals(1, list.getCurrentIndex());
        send(service.getPreviousAction(), 0);
        runFor(20);
        assertEquals(0, list.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing", "Preparing", "Playing"), states());

        // Stop leaves no track, and the position reads -1 when there is none.
        send(service.getStopAction(), 0);
        assertEquals(Arrays.asList("Stopped"), states());
        assertTrue(service.isStopped() && !service.hasTrack());
        assertEquals(-1, service.getPosition());
    }

    @Test
    public void atATracksEndTheRepeatModeChoosesTheNext() {
        Playlist list = playing(0);
        // 1010 ms is the 1000 ms of track 0 plus the 10 ms of preparing track 1, which is then
        // playing.
        runFor(1010);
        assertEquals(1, list.getCurrentIndex());
        assertTrue(service.isPlaying());
        // Another 1010 ms ends track 1, and under the repeat mode playing() leaves, playback stops
        // instead of going on.
        runFor(1010);
        assertTrue(service.isStopped());

        list = playing(0);
        // ONE_TRACK replays track 0 at its end: the index stays 0 and the states show a new
        // Preparing, then Playing.
        service.setRepeatMode(Playlist.RepeatMode.ONE_TRACK);
        states();
        runFor(1010);
        assertEquals(0, list.getCurrentIndex());
        assertEquals(Arrays.asList("Preparing", "Playing"), states());

        // 2020 ms is two tracks of 1010 ms each; under ALL_TRACKS the index has wrapped back to 0
        // and playback continues.
        service.setRepeatMode(Playlist.RepeatMode.ALL_TRACKS);
        runFor(2020);
        assertEquals(0, list.getCurrentIndex());
        assertTrue(service.isPlaying());
    }

    @Test
    public void aPlayForAnotherListLoadsItThenPlays() throws Exception {
        Playlist saved = playerList();
        // The player's list is written to JSON so the playlist manager can load it again.
        new Playlist.PlaylistLoader(saved).save(context, "Audioplayer_1582184197_eb7321678c_playlist.json");
        Intent load = Audioplayer_1582184197_eb7321678c_PlaylistManager.createLoadIntent(context,
                "Audioplayer_1582184197_eb7321678c_playlist.json");
        // PLAY names a playlist id and track 1 and carries a PendingIntent that loads that list;
        // no list was handed to the service in this test.
        controller.withIntent(new Intent(AudioService.ACTION_PLAY, null, context, AudioService.class)
                .putExtra(AudioService.EXTRA_TRACK_INDEX, 1).putExtra(AudioService.EXTRA_PLAYLIST_ID, PLAYER)
                .putExtra(AudioService.EXTRA_PLAYLIST_LOAD_INTENT, PendingIntent.getService(context, 0, load, 0)))
                .startCommand(0, ++startId);
        // Robolectric records the PendingIntent's service start; the test checks that it is the
        // load intent and then runs the playlist manager with it.
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(load.getAction(), started.getAction());
        Robolectric.buildService(Audioplayer_1582184197_eb7321678c_PlaylistManager.class, started).create().startCommand(0, 1);

        // Polls for up to ten seconds, sleeping in real time for work off the main thread and
        // advancing the looper 10 ms for the player's preparation.
        long end = System.currentTimeMillis() + 10000;
        while (!service.isPlaying() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            runFor(10);
        }
        assertTrue(service.isPlaying());
        assertEquals(PLAYER, service.getPlaylist().id);
        assertEquals("Evening Chirp", service.getNowPlayingText());
    }

    @Test
    public void aCachedUrlTrackPlaysFromItsFileAndAnUnreadableTrackStopsWithAnError() throws Exception {
        Playlist.PlaylistBuilder builder = new Playlist.PlaylistBuilder(PLAYER, null);
        // Track 0 is the URL SONG, and track 1 is an asset named missing.wav.
        Playlist list = builder.addTracks(new String[]{SONG, "missing.wav"}, new String[]{"Song", "Missing"},
                new String[]{"", ""}, new String[]{"url", "asset"}).build();
        service.setPlaylist(list);
        send(service.getPlayAction(), 0);
        runFor(20);
        // With no cache map registered, the URL track is streamed.
        assertTrue(service.isStreaming());

        // A map of capacity 1024 marks SONG as cached and gets an empty file at its path;
        // registering it as audio_cache.dat lets the service find it.
        AudioCacheMap map = new AudioCacheMap(1024, null);
        map.setCached(SONG, true);
        File file = new File(map.getFilePath(SONG));
        file.getParentFile().mkdirs();
        file.createNewFile();
        AudioCacheService.registerMap("audio_cache.dat", map);
        send(service.getPlayAction(), 0);
        runFor(20);
        assertTrue(service.isPlaying() && !service.isStreaming());
        // The media player received the URL on the first play and the cached file's path on the
        // second.
        assertEquals(Arrays.asList(DataSource.toDataSource(SONG), DataSource.toDataSource(file.getPath())), sources);

        // Cleared so that the indices below count from this play.
        broadcasts.received.clear();
        send(service.getPlayAction(), 1);
        broadcasts.await(AudioService.BROADCAST_ERROR);
        // Stopped comes first, so that the player keeps the message it shows.
        assertEquals("Stopped", broadcasts.received.get(0).getStringExtra(AudioService.EXTRA_STATE));
        // The error message names the track's title, Missing.
        assertEquals(context.getString(R.string.error_playing_track, "Missing"),
                broadcasts.received.get(1).getStringExtra(AudioService.EXTRA_ERROR_MESSAGE));
        assertTrue(service.isStopped());
    }
}
