package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of each player, through the player's own screen as a user works it, with Host doing
 * the host's part and LocalServer serving the remote data; then the rules and error paths that
 * the jobs rest on. A player joins with its row in players().
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class PlayerJobsTest {
    private static final String SONG = LocalServer.BASE + "song.wav";
    private static final String M3U = "#EXTM3U\n#EXTINF:1,Dawn Chorus\ndawn.wav\n#EXTINF:1,Night Song\nnight.wav\n";

    /**
     * The player, whether its list is expandable, whether its time blinks while paused (else while
     * not), and whether a failed track-info fetch still shows the track's info (else an error toast).
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> players() {
        return Arrays.asList(new Object[][]{
                {Audioplayer_1582184191_a180e1ce6f.class, true, true, true},
                {Audioplayer_1582184197_3ce796a7f7.class, false, true, false},
                {Audioplayer_1582184197_6206ffd8ad.class, false, true, true},
                {Audioplayer_1582184197_727fc1d2a4.class, true, true, true},
                {Audioplayer_1582184197_eb7321678c.class, false, false, true},
                {Audioplayer_1582184198_7785d634e9.class, true, true, true},
                {Audioplayer_1582184198_c64db6244c.class, false, false, true},
                {Audioplayer_1582184199_4411c8a048.class, true, true, true},
                {Audioplayer_1582184199_c44495492f.class, false, true, true},
                {Audioplayer_1582184199_f170e18a81.class, true, false, true},
        });
    }

    private final Class<? extends Activity> player;
    private final boolean expandable;
    private final boolean blinksWhilePaused;
    private final boolean infoAfterFailedFetch;
    private Host host;
    private LocalServer server;
    private String m3u = M3U;
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    public PlayerJobsTest(Class<? extends Activity> player, boolean expandable, boolean blinksWhilePaused,
                          boolean infoAfterFailedFetch) {
        this.player = player;
        this.expandable = expandable;
        this.blinksWhilePaused = blinksWhilePaused;
        this.infoAfterFailedFetch = infoAfterFailedFetch;
    }

    @Before
    public void startHostAndServer() throws Exception {
        host = new Host();
        server = new LocalServer().serve("song.wav", "audio/wav", new byte[4000])
                .serve("7.html", "text/html", "<html><body>3,1,9,100,5,128,Evening Song</body></html>".getBytes(StandardCharsets.UTF_8))
                .serve("list.m3u", exchange -> {
                    byte[] body = m3u.getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(200, body.length);
                    exchange.getResponseBody().write(body);
                    exchange.close();
                });
    }

    /** Closes the screens, whose receivers would otherwise hear the next test's services. */
    @After
    public void stop() {
        for (ActivityController<? extends Activity> screen : opened) {
            screen.pause().stop().destroy();
        }
        host.close();
        server.close();
        DataSource.reset();
    }

    // The player's data and screen.

    private String[] array(String kind) {
        Context app = host.app;
        return app.getResources().getStringArray(app.getResources().getIdentifier(
                player.getSimpleName() + "_track_" + kind, "array", app.getPackageName()));
    }

    /** The rows the list shows: the tracks of the arrays, each M3U entry replaced by the two served ones. */
    private int rowCount() {
        int rows = 0;
        for (String type : array("types")) {
            rows += "m3u".equals(type) ? 2 : 1;
        }
        return rows;
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(player, intent).setup();
        opened.add(controller);
        awaitPlaylist();
    }

    private void awaitPlaylist() {
        activity = controller.get();
        host.await("the playlist", () -> adapter() != null && adapter().getItemCount() == rowCount());
    }

    private void open() {
        open(new Intent(host.app, player));
    }

    private RecyclerView recycler() {
        return (RecyclerView) activity.findViewById(R.id.recycler);
    }

    private PlaylistAdapter adapter() {
        return (PlaylistAdapter) recycler().getAdapter();
    }

    /** The first row of the type. */
    private int rowOf(AudioItem.Type type) {
        for (int i = 0; ; i++) {
            if (adapter().getItem(i).type == type) {
                return i;
            }
        }
    }

    /** The row's view, scrolled into the laid-out list. */
    private View row(int index) {
        RecyclerView recycler = recycler();
        recycler.scrollToPosition(index);
        layOut(recycler);
        return recycler.findViewHolderForAdapterPosition(index).itemView;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        host.run();
    }

    /** Chooses the item of the toolbar's menu (or of one of its submenus). */
    private void choose(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    /** The labels of the context menu that a long-press on the row opens. */
    private List<String> contextMenu(int row) {
        assertTrue(row(row).performLongClick());
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            labels.add(items.getAdapter().getItem(i).toString());
        }
        return labels;
    }

    /** Long-presses the row and picks the context-menu item with the label. */
    private void pick(int row, int label) {
        int position = contextMenu(row).indexOf(host.app.getString(label));
        assertTrue(shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(position));
    }

    private AudioService audio() {
        return host.service(AudioService.class);
    }

    private void awaitPlaying(int row) {
        host.await("row " + row + " playing", () -> audio().isPlaying()
                && adapter().getItem(row).isSameAs(audio().getCurrentItem()));
    }

    /** The last shown dialog of the type that still shows, or null. */
    private static Dialog showing(Class<? extends Dialog> type) {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && type.isInstance(dialog)) {
                found = dialog;
            }
        }
        return found;
    }

    private static Dialog trackInfo() {
        Dialog info = showing(android.support.v7.app.AlertDialog.class);
        return info != null && info.findViewById(R.id.title_text) != null ? info : null;
    }

    /** The title of the track-info dialog, once it shows and the progress dialog has gone. */
    private String awaitTrackInfo() {
        host.await("the track info", () -> trackInfo() != null && showing(ProgressDialog.class) == null);
        return ((TextView) trackInfo().findViewById(R.id.title_text)).getText().toString();
    }

    private static View trackInfoView(int id) {
        return trackInfo().findViewById(id);
    }

    private String sharedText() {
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        return sent.getStringExtra(Intent.EXTRA_TEXT);
    }

    // The jobs.

    /** Up from the player goes back to the launcher. */
    @Test
    public void upReturnsToTheLauncher() {
        open();
        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** The playlist is shown; an expandable one is loaded, else expanded, then saved, by its manager. */
    @Test
    public void openShowsThePlaylist() {
        open();
        String[] titles = array("titles");
        assertEquals(titles[0], ((TextView) row(0).findViewById(R.id.title)).getText().toString());
        assertEquals(array("descriptions")[0], ((TextView) row(0).findViewById(R.id.description)).getText().toString());
        if (expandable) {
            assertEquals("Night Song", adapter().getItem(rowCount() - 1).title);
            File saved = host.app.getFileStreamPath(player.getSimpleName() + "_playlist.json");
            host.await("the saved list", saved::exists);
        }
    }

    /** A tapped track plays; the buttons, status line, seek bar and times follow. */
    @Test
    public void tapATrackPlaysIt() {
        open();
        row(1).performClick();
        awaitPlaying(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        assertEquals(array("titles")[1], text(R.id.track_title));
        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        assertTrue(seekBar.isEnabled());
        assertEquals(Host.TRACK_MILLIS, seekBar.getMax());
        assertEquals(TimeFormatter.format(Host.TRACK_MILLIS), text(R.id.time_total));
        assertTrue(row(1).isActivated());
        assertFalse(row(0).isActivated());
    }

    /** Pause (the time blinks as the player's code says), play, next, previous, seek and stop. */
    @Test
    public void playPauseSkipSeekAndStop() {
        open();
        row(0).performClick();
        awaitPlaying(0);

        click(R.id.pause);
        host.await("paused", audio()::isPaused);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        View time = activity.findViewById(R.id.time_current);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(blinksWhilePaused ? View.INVISIBLE : View.VISIBLE, time.getVisibility());

        click(R.id.play);
        awaitPlaying(0);
        assertEquals(View.VISIBLE, time.getVisibility());
        click(R.id.next);
        awaitPlaying(1);
        click(R.id.prev);
        awaitPlaying(0);

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 30000, true);
        host.run();
        assertEquals(30000, audio().getPosition());
        assertEquals("0:30", text(R.id.time_current));

        choose(R.id.stop);
        host.await("stopped", audio()::isStopped);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        assertEquals("0:00", text(R.id.time_current));
    }

    /** Shuffle and repeat from the indicators (with toasts) and the menu, kept in preferences. */
    @Test
    public void shuffleAndRepeat() {
        open();
        SharedPreferences prefs = host.app.getSharedPreferences(
                "com.talvetro.kicau.burung.master.gacor.lengkap.AudioActivity", Context.MODE_PRIVATE);
        ImageView repeat = (ImageView) activity.findViewById(R.id.indicator_repeat);

        click(R.id.indicator_shuffle);
        assertEquals(host.app.getString(R.string.audio_shuffle_is_on), ShadowToast.getTextOfLatestToast());
        assertEquals("SHUFFLE", prefs.getString("PLAYLIST_MODE", null));
        click(R.id.indicator_repeat);
        assertEquals(host.app.getString(R.string.repeating_current_song), ShadowToast.getTextOfLatestToast());
        assertEquals("ONE_TRACK", prefs.getString("REPEAT_MODE", null));
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());

        choose(R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", prefs.getString("REPEAT_MODE", null));
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        choose(R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", prefs.getString("PLAYLIST_MODE", null));
    }

    /** Long-press, Track info: a progress dialog, then the track's info (a live stream's from its status page). */
    @Test
    public void trackInfoShowsTheDialog() {
        open();
        pick(0, R.string.audio_context_menu_track_info);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(awaitTrackInfo().startsWith(array("titles")[0]));
        assertEquals(array("descriptions")[0], ((TextView) trackInfoView(R.id.description_text)).getText().toString());
        if (expandable) {
            ((android.support.v7.app.AlertDialog) trackInfo()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            int stream = rowOf(AudioItem.Type.STREAM);
            pick(stream, R.string.audio_context_menu_track_info);
            assertEquals(adapter().getItem(stream).title + "\n\nEvening Song", awaitTrackInfo());
            assertTrue(((TextView) trackInfoView(R.id.shoutcast_text)).getText().toString()
                    .startsWith(host.app.getString(R.string.metadata_status_online)));
        }
    }

    /** Set as notification sound, through the settings and storage permissions, by SetRingtoneService. */
    @Test
    public void setAsNotificationSound() {
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        open();
        Broadcasts broadcasts = new Broadcasts(host.app, SetRingtoneService.BROADCAST_RINGTONE_SET);
        pick(0, R.string.audio_context_menu_notification_sound);
        android.support.v7.app.AlertDialog ask = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.run();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());

        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), host.app.getPackageName(),
                AppOpsManager.MODE_ALLOWED);
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
        ShadowActivity.PermissionsRequest storage = shadowOf(activity).getLastRequestedPermission();
        shadowOf(host.app).grantPermissions(storage.requestedPermissions);
        activity.onRequestPermissionsResult(storage.requestCode, storage.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        host.run();
        broadcasts.await(SetRingtoneService.BROADCAST_RINGTONE_SET);
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(host.app, RingtoneManager.TYPE_NOTIFICATION));
    }

    /** Share from the context menu and from the toolbar. */
    @Test
    public void shareSendsTheTrack() {
        open();
        String listening = host.app.getString(R.string.listening_to, array("titles")[0]);
        pick(0, R.string.audio_context_menu_share);
        assertEquals(listening, sharedText());

        row(0).performClick();
        awaitPlaying(0);
        choose(R.id.share);
        assertEquals(listening, sharedText());
    }

    /** Refresh expands the list again, with the spinner while it runs; only expandable lists offer it. */
    @Test
    public void refreshExpandsTheListAgain() {
        open();
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        if (!expandable) {
            assertNull(refresh);
            return;
        }
        m3u = M3U + "#EXTINF:1,Third Song\nthird.wav\n";
        choose(R.id.refresh);
        assertNotNull(MenuItemCompat.getActionView(refresh));
        host.await("the longer list", () -> adapter().getItemCount() == rowCount() + 1);
        assertEquals("Third Song", adapter().getItem(rowCount()).title);
        assertNull(MenuItemCompat.getActionView(refresh));
    }

    /** Download and play caches the file through AudioCacheService and FileDownloader, then plays it. */
    @Test
    public void downloadAndPlayCachesTheTrack() {
        open();
        String download = host.app.getString(R.string.audio_context_menu_download);
        if (!expandable) {
            for (int i = 0; i < rowCount(); i++) {
                assertFalse(contextMenu(i).contains(download));
            }
            return;
        }
        int song = rowOf(AudioItem.Type.URL);
        assertTrue(contextMenu(song).contains(download));
        pick(song, R.string.audio_context_menu_download_and_play);
        AudioCacheService cache = host.service(AudioCacheService.class);
        host.await("the cached song", () -> cache.isCached(SONG));
        assertTrue(new File(cache.getFilePath(SONG)).exists());
        awaitPlaying(song);
        assertFalse(audio().isStreaming());
    }

    /**
     * The player's notification leads back to it, and an AutoPlayTrack extra plays that track,
     * once.
     */
    @Test
    public void notificationLeadsBackToThePlayer() {
        open();
        row(0).performClick();
        awaitPlaying(0);
        Notification notification = shadowOf(audio()).getLastForegroundNotification();
        Intent back = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(player.getName(), back.getComponent().getClassName());

        choose(R.id.stop);
        host.await("stopped", audio()::isStopped);
        open(new Intent(back).putExtra("AutoPlayTrack", 1));
        awaitPlaying(1);

        // A recreated screen does not take the intent's track again.
        click(R.id.pause);
        host.await("paused", audio()::isPaused);
        controller.recreate();
        awaitPlaylist();
        host.run();
        assertTrue(audio().isPaused());
    }

    /**
     * Rotation keeps the pending track-info fetch, the list position and the status line; on
     * a screen short enough that a list of two rows scrolls too.
     */
    @Test
    @Config(qualifiers = "h360dp")
    public void rotationKeepsTheState() {
        open();
        int last = rowCount() - 1;
        row(last).performClick();
        awaitPlaying(last);
        pick(1, R.string.audio_context_menu_track_info);
        row(last);
        int first = ((LinearLayoutManager) recycler().getLayoutManager()).findFirstCompletelyVisibleItemPosition();
        assertTrue(first > 0);

        controller.recreate();
        awaitPlaylist();
        assertTrue(awaitTrackInfo().startsWith(array("titles")[1]));
        layOut(recycler());
        assertEquals(first, ((LinearLayoutManager) recycler().getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        assertEquals(adapter().getItem(last).title, text(R.id.track_title));
    }

    // The rules and error paths the jobs rest on.

    /** A track whose tags cannot be read still ends the progress dialog, with the track's own info or an error toast. */
    @Test
    public void failedTrackInfoEndsTheProgressDialog() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("asset"), new IllegalArgumentException());
        open();
        pick(0, R.string.audio_context_menu_track_info);
        if (infoAfterFailedFetch) {
            assertEquals(array("titles")[0], awaitTrackInfo());
            return;
        }
        host.await("the progress dialog gone", () -> showing(ProgressDialog.class) == null);
        assertEquals(host.app.getString(R.string.error_could_not_get_selected_item), ShadowToast.getTextOfLatestToast());
        assertNull(trackInfo());
    }

    /** Cancelling the progress dialog stops the fetch: no info follows. */
    @Test
    public void cancelledTrackInfoShowsNothing() {
        open();
        List<Runnable> fetches = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        pick(0, R.string.audio_context_menu_track_info);
        ShadowDialog.getLatestDialog().cancel();
        host.run();
        fetches.forEach(Runnable::run);
        host.run();
        assertNull(trackInfo());
        assertNull(showing(ProgressDialog.class));
    }

    /** The cache actions are offered for downloadable tracks only, never for an asset. */
    @Test
    public void assetsOfferNoCacheActions() {
        open();
        List<String> menu = contextMenu(0);
        assertTrue(menu.contains(host.app.getString(R.string.audio_context_menu_share)));
        assertFalse(menu.contains(host.app.getString(R.string.audio_context_menu_download)));
    }

    /** The cache sync that runs when the list is shown clears the cached flag of a file that is gone. */
    @Test
    public void cacheSyncClearsAFlagWhoseFileIsGone() {
        AudioCacheService cache = host.service(AudioCacheService.class);
        String asset = array("files")[0];
        cache.setItemFlag(asset, true);
        open();
        host.await("the flag cleared", () -> !cache.isCached(asset));
    }
}
