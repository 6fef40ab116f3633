/*
 * Robolectric tests run FileDownloader directly with an intent naming a source URI and a target
 * path on a LocalServer, and watch its local broadcasts. Each test gets a fresh temporary folder
 * for the target file. slowServer stalls after one of four bytes until it is released, which holds
 * a download open so a cancel can arrive mid-transfer; finished tells the test when the server
 * side is done.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    private ServiceController<FileDownloader> start(Intent intent) {
        // Each download starts with start id 1; cancels sent later through the same controller use
        // 2 and 3.
        return Robolectric.buildService(FileDownloader.class, intent).create().startCommand(0, 1);
    }

    private Intent download(String uri, File to) {
        return new Intent(context, FileDownloader.class)
                .putExtra(FileDownloader.EXTRA_FROM_URI, uri)
                .putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath());
    }

    /** Serves slow.wav: one byte, then the other three once released. */
    private static LocalServer slowServer(CountDownLatch release, CountDownLatch finished) throws IOException {
        return new LocalServer().serve("slow.wav", exchange -> {
            // Announces 4 bytes, sends 1 and blocks up to ten seconds on release, then sends the
            // other 3 and closes.
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write(1);
            exchange.getResponseBody().flush();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            exchange.getResponseBody().write(new byte[3]);
            exchange.close();
            // Counted down only after the body is complete, so the test can wait until the
            // download could have finished.
            finished.countDown();
        });
    }

    @Test
    public void downloadSavesTheFileWithProgress() throws Exception {
        // 30000 bytes ending in 7, so a truncated file fails the content comparison.
        byte[] body = new byte[30000];
        body[29999] = 7;
        File to = new File(folder.getRoot(), "song.wav");
        try (LocalServer server = new LocalServer().serve("song.wav", "audio/wav", body)) {
            Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_DOWNLOADING,
                    FileDownloader.BROADCAST_PROGRESS, FileDownloader.BROADCAST_DOWNLOADED);
            start(download(LocalServer.BASE + "song.wav", to));
            broadcasts.await(FileDownloader.BROADCAST_DOWNLOADING);
            // The first progress broadcast already reports all 30000 bytes.
            assertEquals(30000L, broadcasts.await(FileDownloader.BROADCAST_PROGRESS)
                    .getLongExtra(FileDownloader.EXTRA_PROGRESS_BYTES, 0));
            assertEquals(to.getAbsolutePath(), broadcasts.await(FileDownloader.BROADCAST_DOWNLOADED)
                    .getStringExtra(FileDownloader.EXTRA_TO_PATH));
        }
        // Checked after the server has closed, once the file is fully written.
        assertArrayEquals(body, Files.readAllBytes(to.toPath()));
    }

    @Test
    public void missingFileAndMissingUriEndInError() throws Exception {
        File to = new File(folder.getRoot(), "absent.wav");
        // No handlers, so absent.wav is not found and the downloader reports an error message.
        try (LocalServer server = new LocalServer()) {
            Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_ERROR);
            start(download(LocalServer.BASE + "absent.wav", to));
            assertNotNull(broadcasts.await(FileDownloader.BROADCAST_ERROR)
                    .getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));
        }
        // A failed download leaves no file behind.
        assertFalse(to.exists());

        // A new receiver starts with an empty list, so this await is not satisfied by the earlier
        // error.
        Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_ERROR);
        // An intent with a target path but no source URI is rejected with
        // error_invalid_parameters.
        start(new Intent(context, FileDownloader.class).putExtra(FileDownloader.EXTRA_TO_PATH, to.getPath()));
        assertEquals(context.getString(R.string.error_invalid_parameters),
                broadcasts.await(FileDownloader.BROADCAST_ERROR).getStringExtra(FileDownloader.EXTRA_ERROR_MESSAGE));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        File to = new File(folder.getRoot(), "slow.wav");
        try (LocalServer server = slowServer(release, finished)) {
            String uri = LocalServer.BASE + "slow.wav";
            Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_DOWNLOADING,
                    FileDownloader.BROADCAST_CANCELLED, FileDownloader.BROADCAST_DOWNLOADED);
            ServiceController<FileDownloader> controller = start(download(uri, to));
            // The server has sent one byte and is waiting, so the download is in progress when the
            // cancel arrives.
            broadcasts.await(FileDownloader.BROADCAST_DOWNLOADING);
            // ACTION_CANCEL with the same URI reaches the running service as a second command.
            controller.withIntent(new Intent(context, FileDownloader.class)
                    .setAction(FileDownloader.ACTION_CANCEL)
                    .putExtra(FileDownloader.EXTRA_FROM_URI, uri)).startCommand(0, 2);
            assertEquals(uri, broadcasts.await(FileDownloader.BROADCAST_CANCELLED)
                    .getStringExtra(FileDownloader.EXTRA_FROM_URI));
            // Releasing the server lets it finish its side; the wait and the sleep give the
            // downloader time to broadcast DOWNLOADED if it were going to.
            release.countDown();
            finished.await(10, TimeUnit.SECONDS);
            Thread.sleep(200);
            assertFalse(broadcasts.received.stream()
                    .anyMatch(i -> FileDownloader.BROADCAST_DOWNLOADED.equals(i.getAction())));
        }
        // No file remains at the target after the cancel.
        assertFalse(to.exists());
    }

    @Test
    public void cancelWithNoUriStopsTheDownloadAndACancelOfAnotherUriIsNoError() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch finished = new CountDownLatch(1);
        File to = new File(folder.getRoot(), "slow.wav");
        try (LocalServer server = slowServer(release, finished)) {
            Broadcasts broadcasts = new Broadcasts(context, FileDownloader.BROADCAST_DOWNLOADING,
                    FileDownloader.BROADCAST_CANCELLED, FileDownloader.BROADCAST_ERROR);
            ServiceController<FileDownloader> controller = start(download(LocalServer.BASE + "slow.wav", to));
            broadcasts.await(FileDownloader.BROADCAST_DOWNLOADING);
            // A cancel for a URI that is not downloading comes first and must not cause an error.
            controller.withIntent(new Intent(context, FileDownloader.class).setAction(FileDownloader.ACTION_CANCEL)
                    .putExtra(FileDownloader.EXTRA_FROM_URI, LocalServer.BASE + "queued.wav")).startCommand(0, 2);
            // A cancel without a URI stops the running download.
            controller.withIntent(new Intent(context, FileDownloader.class).setAction(FileDownloader.ACTION_CANCEL))
                    .startCommand(0, 3);
            broadcasts.await(FileDownloader.BROADCAST_CANCELLED);
            release.countDown();
            finished.await(10, TimeUnit.SECONDS);
            Thread.sleep(200);
            // Idling delivers anything the downloader broadcast in the meantime before the check
            // that no error was sent.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(broadcasts.received.stream()
                    .anyMatch(i -> FileDownloader.BROADCAST_ERROR.equals(i.getAction())));
        }
        assertFalse(to.exists());
    }
}
