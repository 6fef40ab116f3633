/*
 * Drives the app's three metadata AsyncTasks against controlled sources and checks what each one
 * reports to a MetadataFetchTask.Listener. MetadataFetchTask reads a status line from the page the
 * local HTTP server serves as 7.html. AssetFetchTask and RemoteInfoTask read tags through
 * MediaMetadataRetriever, whose Robolectric shadow is primed with the results. Reports keeps every
 * callback in arrival order. finish waits for the background work and then idles the main looper,
 * so the result callback has run before any assertion.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    /**
     * No test serves this path itself; the tasks are only given this stream address, and it is the
     * address echoed back in errors.
     */
    private static final String STREAM = LocalServer.BASE + "stream";

    /** Records what a task reports. */
    private static final class Reports implements MetadataFetchTask.Listener {
        final List<Object> received = new ArrayList<>();

        @Override
        public void onMetadataFetched(TrackMetadata metadata) {
            received.add(metadata);
        }

        @Override
        public void onError(String url, int code) {
            received.add("error " + url);
        }

        @Override
        public void onCancelled() {
            received.add("cancelled");
        }
    }

    /** Waits for the task's work, then delivers its result on the main looper. */
    private static void finish(AsyncTask<?, ?, ?> task) throws Exception {
        // The timeout turns a stuck task into a TimeoutException rather than a hung test; get
        // returns once the background work ends, but the result reaches the listener only when the
        // main looper is idled.
        task.get(20, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatusComesFromTheServers7Html() throws Exception {
        // The line splits as 3 current, 1 status, 9 peak, 100 max and 5 unique listeners, then a
        // bitrate of 128; the title keeps its own comma, so only the first six commas may split.
        byte[] page = "<html><body>3,1,9,100,5,128,Dawn Chorus, Live</body></html>".getBytes(StandardCharsets.UTF_8);
        Reports reports = new Reports();
        try (LocalServer server = new LocalServer().serve("7.html", "text/html", page)) {
            MetadataFetchTask task = new MetadataFetchTask(reports);
            task.execute(STREAM);
            finish(task);
        }
        assertEquals(1, reports.received.size());
        TrackMetadata metadata = (TrackMetadata) reports.received.get(0);
        assertEquals(3, metadata.currentListeners);
        assertEquals(1, metadata.streamStatus);
        assertEquals(9, metadata.peakListeners);
        assertEquals(100, metadata.maxListeners);
        assertEquals(5, metadata.uniqueListeners);
        assertEquals(128, metadata.bitrate);
        assertEquals("Dawn Chorus, Live", metadata.getSongTitle());
    }

    @Test
    public void noStatusPageOrNoServerEndsInErrorWithTheAddress() throws Exception {
        Reports reports = new Reports();
        // In the first case a server runs with no 7.html. In the second, 7.html is answered as
        // audio with no status line. In the third, both servers are closed and nothing is
        // listening.
        try (LocalServer server = new LocalServer()) {
            MetadataFetchTask task = new MetadataFetchTask(reports);
            task.execute(STREAM);
            finish(task);
        }
        try (LocalServer server = new LocalServer()
                .serve("7.html", "audio/mpeg", "ID3,no,status,line,at,all,here".getBytes(StandardCharsets.UTF_8))) {
            MetadataFetchTask task = new MetadataFetchTask(reports);
            task.execute(STREAM);
            finish(task);
        }
        MetadataFetchTask task = new MetadataFetchTask(reports);
        task.execute(STREAM);
        finish(task);
        assertEquals(Arrays.asList("error " + STREAM, "error " + STREAM, "error " + STREAM), reports.received);

        // A listener without its own onError gets the empty result, which ends the progress dialog.
        List<TrackMetadata> fetched = new ArrayList<>();
        task = new MetadataFetchTask(fetched::add);
        task.execute(STREAM);
        finish(task);
        assertEquals(1, fetched.size());
        // assertSame requires empty() to hand back one shared instance.
        assertSame(TrackMetadata.empty(), fetched.get(0));
    }

    @Test
    public void cancelledTaskReportsNothing() throws Exception {
        // The asked latch shows the handler has been reached, and the release latch holds the
        // response back, so the cancel lands while the request is in flight.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        byte[] page = "<html><body>1,1,1,1,1,64,Song</body></html>".getBytes(StandardCharsets.UTF_8);
        Reports reports = new Reports();
        try (LocalServer server = new LocalServer().serve("7.html", exchange -> {
            asked.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        })) {
            MetadataFetchTask task = new MetadataFetchTask(reports);
            task.execute(STREAM);
            assertTrue(asked.await(10, TimeUnit.SECONDS));
            task.cancel(true);
            release.countDown();
            // finish cannot be used because get on a cancelled task throws, so the loop polls for
            // up to 10 s and idles the looper on each pass to deliver onCancelled.
            long end = System.currentTimeMillis() + 10000;
            while (reports.received.isEmpty() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        assertEquals(Arrays.asList("cancelled"), reports.received);
    }

    @Test
    public void assetTagsAreRead() throws Exception {
        AssetFileDescriptor file = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audioplayer_1582184191_a180e1ce6f/playlist_0/chirp_1.wav");
        // The shadow answers only for a data source built from the same descriptor, offset and
        // length that the task must hand to the retriever.
        ShadowMediaMetadataRetriever.addMetadata(
                DataSource.toDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength()),
                MediaMetadataRetriever.METADATA_KEY_TITLE, "Chirp");
        Reports reports = new Reports();
        AssetFetchTask task = new AssetFetchTask(reports);
        task.execute(file);
        finish(task);
        assertEquals(1, reports.received.size());
        assertEquals("Chirp", ((TrackMetadata) reports.received.get(0)).title);
    }

    @Test
    public void remoteFileTagsAreReadAndAnUnreadableFileIsAnError() throws Exception {
        String song = LocalServer.BASE + "song.wav";
        String broken = LocalServer.BASE + "broken.wav";
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Murai");
        // setDataSource on broken.wav throws IllegalArgumentException, which the task must report
        // as onError with that URL.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(broken), new IllegalArgumentException());
        Reports reports = new Reports();
        RemoteInfoTask task = new RemoteInfoTask(reports);
        task.execute(song);
        finish(task);
        // An AsyncTask can be executed only once, so each address needs a new task.
        task = new RemoteInfoTask(reports);
        task.execute(broken);
        finish(task);
        assertEquals(2, reports.received.size());
        assertEquals("Murai", ((TrackMetadata) reports.received.get(0)).artist);
        assertEquals("error " + broken, reports.received.get(1));
    }
}
