/*
 * Checks the playlist row adapter inside a RecyclerView hosted by a Robolectric activity. It
 * builds a two-track playlist, binds it through the adapter, and clicks and long-presses the
 * second row while each callback is recorded in a list. It then changes the current track and
 * checks which row is activated.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaylistAdapterTest {

    /**
     * Rows come from the given layout; a tap and a long-press report the row's index (a long-press
     * through the activity's context menu), the current track is the activated row, and a tap
     * while the list is being changed reports no index.
     */
    @Test
    public void rowsReportTheirIndexAndMarkTheCurrentTrack() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView recycler = new RecyclerView(activity);
        recycler.setLayoutManager(new LinearLayoutManager(activity));
        // The recycler must be the activity's content so it is measured and laid out. Without
        // that, no view holders are created and findViewHolderForAdapterPosition returns null.
        activity.setContentView(recycler);
        Playlist playlist = new Playlist.PlaylistBuilder("list", null).addTracks(new String[]{"a.wav", "b.wav"},
                new String[]{"One", "Two"}, new String[]{"First", "Second"}, new String[]{"asset", "asset"}).build();
        List<String> calls = new ArrayList<>();
        PlaylistAdapter adapter = new PlaylistAdapter(activity, position -> calls.add("tap " + position),
                (menu, position) -> menu.add("Row " + position), playlist,
                R.layout.audio_list_row_audioplayer_1582184191_a180e1ce6f);
        recycler.setAdapter(adapter);
        // Idling the main looper runs the pending layout pass that binds both rows.
        shadowOf(Looper.getMainLooper()).idle();

        View second = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Two", ((TextView) second.findViewById(R.id.title)).getText().toString());
        assertEquals("Second", ((TextView) second.findViewById(R.id.description)).getText().toString());
        assertFalse(second.isActivated());
        second.performClick();
        // The long-press menu is shown as an AlertDialog. Its first list item is the single entry
        // that the menu callback added for position 1.
        assertTrue(second.performLongClick());
        assertEquals("Row 1", ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter().getItem(0).toString());

        playlist.setCurrentIndex(1);
        adapter.setPlaylist(playlist);
        // This click reaches the old row view before the looper has run the change made by
        // setPlaylist, so the recorded position is -1, not 1.
        second.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Holders are looked up again after idling because the rows were rebound with the new
        // current index.
        assertTrue(recycler.findViewHolderForAdapterPosition(1).itemView.isActivated());
        assertFalse(recycler.findViewHolderForAdapterPosition(0).itemView.isActivated());
        assertEquals(Arrays.asList("tap 1", "tap -1"), calls);
    }
}
