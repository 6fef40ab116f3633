/*
 * Shows the track-info dialog for the captured item with only its title and description. Dialog 3
 * is closed and the artist, album, year and shoutcast fields are cleared.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_c44495492f$18 implements Runnable {
    final AudioItem val$a;
    final Audioplayer_1582184199_c44495492f this$0;

    Audioplayer_1582184199_c44495492f$18(Audioplayer_1582184199_c44495492f audioplayer_1582184199_c44495492f, AudioItem audioItem) {
        this.this$0 = audioplayer_1582184199_c44495492f;
        this.val$a = audioItem;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        this.this$0.hideTrackInfoViews();
        // The buttons are refreshed here, before showingTrackInfo is set true, so they reflect the
        // earlier flag value.
        this.this$0.refreshTrackInfoButtons();
        this.this$0.trackInfoTitle = this.val$a.title;
        this.this$0.trackInfoArtist = "";
        this.this$0.trackInfoAlbum = "";
        this.this$0.trackInfoYear = "";
        this.this$0.trackInfoShoutcast = "";
        this.this$0.trackInfoDescription = this.val$a.description;
        this.this$0.updateTrackInfoViews();
        this.this$0.showingTrackInfo = true;
        this.this$0.showDialog(2);
    }
}
