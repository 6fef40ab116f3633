/*
 * Fills the outer player's track-info fields from a lookup result and opens dialog 2. Dialog 3 is
 * closed first. The item's own title and description are always used, while artist, album and year
 * come from the result, or are blank when the result is null.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_c44495492f$17 implements ResultListener {
    final AudioItem val$a;
    final Audioplayer_1582184199_c44495492f this$0;

    Audioplayer_1582184199_c44495492f$17(Audioplayer_1582184199_c44495492f audioplayer_1582184199_c44495492f, AudioItem audioItem) {
        this.this$0 = audioplayer_1582184199_c44495492f;
        this.val$a = audioItem;
    }

    @Override
    public final void onResult(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        this.this$0.hideTrackInfoViews();
        this.this$0.trackInfoTitle = this.val$a.title;
        if (trackInfo != null) {
            this.this$0.trackInfoArtist = trackInfo.artist;
            this.this$0.trackInfoAlbum = trackInfo.album;
            this.this$0.trackInfoYear = trackInfo.year;
        } else {
            this.this$0.trackInfoArtist = "";
            this.this$0.trackInfoAlbum = "";
            this.this$0.trackInfoYear = "";
        }
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$a.description;
        // The fields are set before the views are updated so the views show the new values, and
        // showingTrackInfo is set before the buttons are refreshed.
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.refreshTrackInfoButtons();
        this.this$0.showDialog(2);
    }
}
