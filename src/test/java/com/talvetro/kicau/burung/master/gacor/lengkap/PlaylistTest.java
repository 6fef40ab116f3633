/*
 * Checks Playlist and AudioItem rules in isolation: matching versus identical lists, which track
 * arrays can be expanded, an item's fields surviving a Parcel, and how advance, previous and
 * shuffle move the current index. build makes a list of n asset tracks named chirp_0.wav upward.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The model's rules that the players rely on. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static Playlist build(String id, int tracks) {
        String[] files = new String[tracks];
        String[] types = new String[tracks];
        for (int i = 0; i < tracks; i++) {
            files[i] = "chirp_" + i + ".wav";
            types[i] = "asset";
        }
        // The file names also serve as titles and descriptions, since only the URIs and their
        // order matter here.
        return new Playlist.PlaylistBuilder(id, null).addTracks(files, files, files, types).build();
    }

    @Test
    public void sameListIsTheSameIdAndIdenticalIsTheSameInstance() {
        Playlist list = build("birds", 2);
        Playlist rebuilt = build("birds", 2);
        // A rebuilt list with the same id matches, while isIdentical holds only for the same
        // instance, and a null list does not match.
        assertTrue(list.matches(rebuilt));
        assertFalse(list.isIdentical(rebuilt));
        assertTrue(list.isIdentical(list));
        assertFalse(list.matches(build("other", 2)));
        assertFalse(list.matches(null));
    }

    @Test
    public void onlyArraysWithAnM3uTrackAreExpandable() {
        assertTrue(Playlist.isExpandable(context, R.array.Audioplayer_1582184191_a180e1ce6f_track_types,
                R.array.Audioplayer_1582184191_a180e1ce6f_track_files));
        assertFalse(Playlist.isExpandable(context, R.array.Audioplayer_1582184197_eb7321678c_track_types,
                R.array.Audioplayer_1582184197_eb7321678c_track_files));
    }

    @Test
    public void audioItemSurvivesAParcel() {
        AudioItem item = build("birds", 1).getItem(0);
        item.artist = "Robin";
        item.year = "2020";
        item.type = AudioItem.Type.STREAM;
        Parcel parcel = Parcel.obtain();
        item.writeToParcel(parcel, 0);
        // The parcel is rewound after writing so that reading starts from its beginning.
        parcel.setDataPosition(0);
        AudioItem copy = AudioItem.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(item.uri, copy.uri);
        assertEquals("Robin", copy.artist);
        assertEquals("2020", copy.year);
        assertTrue(copy.type.isLiveStream());
        assertTrue(item.isSameAs(copy));
        assertFalse(AudioItem.empty().isSameAs(copy));
    }

    @Test
    public void previousAndAdvanceStopAtTheEndsUnlessAllTracksRepeat() {
        Playlist list = build("birds", 3);
        // On a fresh three-track list the first advance leaves the current index at 0, and
        // previous from 0 stays at 0.
        list.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        list.previous();
        assertEquals(0, list.getCurrentIndex());
        list.setCurrentIndex(2);
        list.advance(Playlist.AdvanceReason.MANUAL);
        // Without repeat, advance from the last index 2 stays at 2.
        assertEquals(2, list.getCurrentIndex());

        // With ALL_TRACKS both ends wrap: advance from 2 goes to 0, previous from 0 goes to 2, and
        // then to 1.
        list.repeatMode = Playlist.RepeatMode.ALL_TRACKS;
        list.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(0, list.getCurrentIndex());
        list.previous();
        assertEquals(2, list.getCurrentIndex());
        list.previous();
        assertEquals(1, list.getCurrentIndex());
    }

    @Test
    public void shuffledOrderStartsAtTheCurrentTrackAndPlaysEachOnce() {
        Playlist list = build("birds", 6);
        list.shuffleMode = Playlist.ShuffleMode.SHUFFLE;
        list.setCurrentIndex(4);
        // Shuffling keeps track 4 current, so the shuffled order starts at it.
        list.shuffle();
        assertEquals(4, list.getCurrentIndex());
        Set<Integer> played = new HashSet<>();
        played.add(list.getCurrentIndex());
        for (int i = 1; i < 6; i++) {
            list.advance(Playlist.AdvanceReason.MANUAL);
            played.add(list.getCurrentIndex());
        }
        // Five advances after the start visit all six indexes once, and one more advance stays on
        // the last.
        assertEquals(6, played.size());
        int last = list.getCurrentIndex();
        list.advance(Playlist.AdvanceReason.MANUAL);
        assertEquals(last, list.getCurrentIndex());
    }
}
