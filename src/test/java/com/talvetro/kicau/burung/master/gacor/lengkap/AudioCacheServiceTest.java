/*
 * Robolectric tests drive AudioCacheService through start commands and check the local broadcasts,
 * notifications, files and cache entries it produces. Robolectric only records the workers the
 * service starts, so startWorker takes the next recorded start, checks its class and runs
 * FileDownloader, AudioCacheSaver or AudioCacheLoader by hand. Most tests therefore follow the
 * order command, then startWorker, then Broadcasts.await. Every controller built is kept in
 * services so the @After method can destroy it, and the registration under test_cache.dat is reset
 * there too. LocalServer serves song.wav, or nothing at all, so a download can succeed, stall or
 * end in a 404.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.talvetro.kicau.burung.master.gacor.lengkap.CacheItem.CacheState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * The URI every test caches; it points at LocalServer, so a download gets whatever the test's
     * server serves under song.wav.
     */
    private static final String SONG = LocalServer.BASE + "song.wav";

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Every controller that cacheService or startWorker builds, so that none outlives its test.
     */
    private final List<ServiceController<? extends Service>> services = new ArrayList<>();
    /**
     * Start ids handed out by command; each command takes the next one, so no two commands in a
     * test share an id.
     */
    private int startId;

    @Before
    public void mountStorage() {
        // Each test starts with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void destroyServices() {
        for (ServiceController<? extends Service> service : services) {
            service.destroy();
        }
        // Registers null under test_cache.dat, so a map that one test saved, loaded or switched to
        // is not seen by the next test.
        AudioCacheService.registerMap("test_cache.dat", null);
    }

    private ServiceController<AudioCacheService> cacheService() {
        // Only create has run; the service gets no start command until command or a test sends
        // one.
        ServiceController<AudioCacheService> service = Robolectric.buildService(AudioCacheService.class).create();
        services.add(service);
        return service;
    }

    private AudioCacheService command(ServiceController<AudioCacheService> service, String action, String extra, String value) {
        // Sends the action with one string extra as a new start command and returns the same
        // service instance, so the test can then query its state directly.
        return service.withIntent(new Intent(context, AudioCacheService.class).setAction(action).putExtra(extra, value))
                .startCommand(0, ++startId).get();
    }

    /** Does the host's part for the worker that the app started last. */
    private void startWorker(Class<? extends Service> type) {
        // Takes the next recorded service start and fails at once if it is of another class than
        // expected.
        Intent intent = shadowOf(context).getNextStartedService();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The worker runs with the very intent the service sent, using start id 1, and is kept so
        // @After destroys it.
        services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1));
    }

    /** Downloads the served SONG into the cache. */
    private String download(ServiceController<AudioCacheService> service, Broadcasts broadcasts) {
        // The command has to come first, because startWorker needs the downloader's start to be
        // recorded already; the returned path comes from the DOWNLOADED broadcast.
        command(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, SONG);
        startWorker(FileDownloader.class);
        return broadcasts.await(AudioCacheService.BROADCAST_DOWNLOADED).getStringExtra(AudioCacheService.EXTRA_TO_PATH);
    }

    @Test
    public void downloadCachesTheFileWithProgressThenAutoplays() throws Exception {
        // Holds 2097152 bytes the server sends at once plus 100 it holds back, 2097252 in all; the
        // last byte is 7, so a short or zero-filled file fails the content check.
        byte[] body = new byte[2097152 + 100];
        body[body.length - 1] = 7;
        CountDownLatch release = new CountDownLatch(1);
        // Announces the full length in the headers, flushes the first 2097152 bytes, then blocks
        // up to ten seconds on release before the last 100, so the download stays open at a known
        // byte count.
        try (LocalServer server = new LocalServer().serve("song.wav", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body, 0, 2097152);
                out.flush();
                release.await(10, TimeUnit.SECONDS);
                out.write(body, 2097152, 100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        })) {
            Broadcasts broadcasts = new Broadcasts(context, AudioCacheService.BROADCAST_STATUS_CHANGE,
                    AudioCacheService.BROADCAST_DOWNLOADED, FileDownloader.BROADCAST_PROGRESS);
            ServiceController<AudioCacheService> service = cacheService();
            // Autoplay is requested with a PendingIntent for the broadcast test.PLAY; the test
            // checks whether it was sent both before and after the download ends.
            service.withIntent(new Intent(context, AudioCacheService.class).setAction(AudioCacheService.ACTION_DOWNLOAD)
                    .putExtra(AudioCacheService.EXTRA_FROM_URI, SONG)
                    .putExtra(AudioCacheService.EXTRA_AUTOPLAY, true)
                    .putExtra(AudioCacheService.EXTRA_AUTOPLAY_INTENT,
                            PendingIntent.getBroadcast(context, 0, new Intent("test.PLAY"), 0)))
                    .startCommand(0, 1);
            startWorker(FileDownloader.class);

            // The first progress broadcast arrives while the server waits, so the notification
            // shows 2097152 of 2097252 bytes.
            broadcasts.await(FileDownloader.BROADCAST_PROGRESS);
            Notification progress = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .getNotification(R.id.audio_download_notification);
            assertEquals(context.getString(R.string.status_downloading), progress.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(body.length, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
            assertEquals(2097152, progress.extras.getInt(Notification.EXTRA_PROGRESS));
            // No autoplay yet, because the file is still incomplete.
            assertTrue(shadowOf(context).getBroadcastIntents().stream().noneMatch(i -> "test.PLAY".equals(i.getAction())));

            // Releasing the server lets the last 100 bytes through, so the download can finish.
            release.countDown();
            File file = new File(broadcasts.await(AudioCacheService.BROADCAST_DOWNLOADED)
                    .getStringExtra(AudioCacheService.EXTRA_TO_PATH));
            // getCacheDirectory ends in a separator, which is why one is appended to the parent.
            assertEquals(service.get().getCacheDirectory(), file.getParent() + File.separator);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            CacheItem item = service.get().getItem(SONG);
            assertTrue(item.cached);
            assertEquals(CacheState.DOWNLOADED, item.state);
            // Only the status broadcasts are kept, in order of arrival: queued, then downloading,
            // then downloaded.
            assertEquals(Arrays.asList("QUEUED", "DOWNLOADING", "DOWNLOADED"), broadcasts.received.stream()
                    .filter(i -> AudioCacheService.BROADCAST_STATUS_CHANGE.equals(i.getAction()))
                    .map(i -> i.getStringExtra(AudioCacheService.EXTRA_STATE)).collect(Collectors.toList()));
            // After the download completes, the autoplay broadcast has been sent.
            assertTrue(shadowOf(context).getBroadcastIntents().stream().anyMatch(i -> "test.PLAY".equals(i.getAction())));
        }
    }

    @Test
    public void secondDownloadIsAlreadyInCacheAndDeleteRemovesTheFile() throws Exception {
        // Serves a 1000-byte body of zeros as song.wav.
        try (LocalServer server = new LocalServer().serve("song.wav", "audio/wav", new byte[1000])) {
            Broadcasts broadcasts = new Broadcasts(context, AudioCacheService.BROADCAST_DOWNLOADED,
                    AudioCacheService.BROADCAST_ALREADY_IN_CACHE, AudioCacheService.BROADCAST_DELETED);
            ServiceController<AudioCacheService> service = cacheService();
            String path = download(service, broadcasts);

            // A second download of the same URI is answered with ALREADY_IN_CACHE for the same
            // path, the state READY and no foreground notification.
            AudioCacheService cache = command(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, SONG);
            assertEquals(path, broadcasts.await(AudioCacheService.BROADCAST_ALREADY_IN_CACHE)
                    .getStringExtra(AudioCacheService.EXTRA_TO_PATH));
            assertEquals(CacheState.READY, cache.getItem(SONG).state);
            assertNull(shadowOf(cache).getLastForegroundNotification());

            // ACTION_DELETE removes both the file and the cached flag, and the DELETED broadcast
            // carries the path that was removed.
            command(service, AudioCacheService.ACTION_DELETE, AudioCacheService.EXTRA_FROM_URI, SONG);
            assertEquals(path, broadcasts.await(AudioCacheService.BROADCAST_DELETED)
                    .getStringExtra(AudioCacheService.EXTRA_TO_PATH));
            assertFalse(new File(path).exists());
            assertFalse(cache.isCached(SONG));
        }
    }

    @Test
    public void failingDownloadEndsInError() throws Exception {
        // A server with no handlers, so a request for song.wav gets a 404.
        try (LocalServer server = new LocalServer()) {
            Broadcasts broadcasts = new Broadcasts(context, AudioCacheService.BROADCAST_ERROR);
            ServiceController<AudioCacheService> service = cacheService();
            AudioCacheService cache = command(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, SONG);
            startWorker(FileDownloader.class);
            // The error broadcast's EXTRA_FILE text mentions the 404; the item ends in ERROR,
            // uncached, with no file at its path.
            assertTrue(broadcasts.await(AudioCacheService.BROADCAST_ERROR)
                    .getStringExtra(AudioCacheService.EXTRA_FILE).contains("404"));
            assertEquals(CacheState.ERROR, cache.getItem(SONG).state);
            assertFalse(cache.isCached(SONG));
            assertFalse(new File(cache.getFilePath(SONG)).exists());
        }
    }

    @Test
    public void savedCacheLoadsIntoAFreshService() {
        Broadcasts broadcasts = new Broadcasts(context, AudioCacheService.BROADCAST_SAVED, AudioCacheService.BROADCAST_LOADED);
        ServiceController<AudioCacheService> service = cacheService();
        AudioCacheService first = service.get();
        // Entries are set directly on the service, marking SONG as cached, 42 bytes and
        // DOWNLOADED, without any download.
        first.setItemFlag(SONG, true);
        first.setItemSizeStatus(SONG, 42, CacheState.DOWNLOADED);
        String path = first.getFilePath(SONG);
        // The SAVED broadcast only comes after the saver worker has been run by hand.
        command(service, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        startWorker(AudioCacheSaver.class);
        broadcasts.await(AudioCacheService.BROADCAST_SAVED);
        // A new process holds no maps.
        AudioCacheService.registerMap("test_cache.dat", null);

        ServiceController<AudioCacheService> fresh = cacheService();
        AudioCacheService second = command(fresh, AudioCacheService.ACTION_LOAD_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        // Before the loader worker runs, the fresh service knows nothing of SONG, so the loading
        // happens in the worker and not in the command.
        assertFalse(second.hasItem(SONG));
        startWorker(AudioCacheLoader.class);
        broadcasts.await(AudioCacheService.BROADCAST_LOADED);
        // After LOADED the entry is back with its flag, state, size of 42 and the same file path
        // as before.
        CacheItem item = second.getItem(SONG);
        assertTrue(item.cached);
        assertEquals(CacheState.DOWNLOADED, item.state);
        assertEquals(42, item.size);
        assertEquals(path, second.getFilePath(SONG));
    }

    @Test
    public void aChangeDuringASaveIsLeftUnsavedForTheNextSave() throws Exception {
        Broadcasts broadcasts = new Broadcasts(context, AudioCacheService.BROADCAST_SAVED);
        ServiceController<AudioCacheService> service = cacheService();
        // The save is requested before the change, but its worker only runs after the change.
        AudioCacheService cache = command(service, AudioCacheService.ACTION_SAVE_CACHE, AudioCacheService.EXTRA_FILENAME, "test_cache.dat");
        // The sleep separates the save request from the change in time.
        Thread.sleep(5);
        cache.setItemSizeStatus(SONG, 42, CacheState.DOWNLOADED);
        startWorker(AudioCacheSaver.class);
        broadcasts.await(AudioCacheService.BROADCAST_SAVED);

        // With EXTRA_ONLY_IF_CHANGED the service is expected to start a saver only when something
        // is unsaved; a recorded start shows that the change made after the earlier request was
        // not counted as saved.
        service.withIntent(new Intent(context, AudioCacheService.class).setAction(AudioCacheService.ACTION_SAVE_CACHE)
                .putExtra(AudioCacheService.EXTRA_FILENAME, "test_cache.dat")
                .putExtra(AudioCacheService.EXTRA_ONLY_IF_CHANGED, true)).startCommand(0, ++startId);
        assertNotNull(shadowOf(context).peekNextStartedService());
        startWorker(AudioCacheSaver.class);
    }

    @Test
    public void aDownloadFailingAfterASwitchToAnotherFileCanBeRequestedAgain() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_ERROR);
            ServiceController<AudioCacheService> service = cacheService();
            AudioCacheService cache = service.get();
            // The first switch to test_cache.dat may record a service start of its own; clearing
            // the starts makes the next recorded one the downloader.
            cache.switchFile("test_cache.dat");
            shadowOf(context).clearStartedServices();
            command(service, AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, SONG);
            // The switch comes after the download is requested but before its worker runs and
            // fails on the 404.
            cache.switchFile("other_cache.dat");
            startWorker(FileDownloader.class);
            broadcasts.await(FileDownloader.BROADCAST_ERROR);
            // After the error, the foreground state has been stopped.
            assertTrue(shadowOf(cache).isForegroundStopped());

            // A new request for SONG is accepted and records another FileDownloader start, so the
            // failure under the old file did not leave SONG blocked.
            assertTrue(cache.download(SONG));
            assertTrue(shadowOf(context).getAllStartedServices().stream()
                    .anyMatch(i -> FileDownloader.class.getName().equals(i.getComponent().getClassName())));
        } finally {
            // other_cache.dat is cleared here because @After only clears test_cache.dat.
            AudioCacheService.registerMap("other_cache.dat", null);
        }
    }

    @Test
    public void firstSwitchFileKeepsTheEntriesGatheredBeforeIt() {
        // The download command queues SONG before any switchFile has happened.
        AudioCacheService cache = command(cacheService(), AudioCacheService.ACTION_DOWNLOAD, AudioCacheService.EXTRA_FROM_URI, SONG);
        cache.switchFile("test_cache.dat");
        // After the first switch, the queued entry is still present.
        assertEquals(CacheState.QUEUED, cache.getItem(SONG).state);
    }

    @Test
    public void mapPastItsCapacityDropsTheLeastRecentlyUsedEntryAndItsFile() throws Exception {
        List<String> deleted = new ArrayList<>();
        // Capacity 2; the callback records each evicted key and appends "not deleted" when its
        // done flag is false, so a clean eviction of b records just b.
        AudioCacheMap map = new AudioCacheMap(2, (key, path, done) -> deleted.add(key + (done ? "" : " not deleted")));
        // The map's directory has to exist before files can be created in it.
        new File(map.getDirectory()).mkdirs();
        for (String uri : Arrays.asList("a", "b")) {
            map.setFileName(uri, map.createFileName(uri));
            assertTrue(new File(map.getFilePath(uri)).createNewFile());
        }
        String pathOfB = map.getFilePath("b");
        // Reading a makes it the more recently used entry, so b becomes the eldest.
        map.getItem("a");
        // A third key exceeds the capacity of 2 and evicts b together with its file, while a and
        // its file stay.
        map.setStatus("c", CacheState.QUEUED);
        assertEquals(Arrays.asList("b"), deleted);
        assertFalse(new File(pathOfB).exists());
        assertFalse(map.hasItem("b"));
        assertTrue(map.hasItem("a") && map.hasItem("c"));
        assertTrue(new File(map.getFilePath("a")).exists());
    }
}
