/*
 * When track info for an item arrives, replaces dialog 3 with dialog 2 after filling the outer
 * class's track-info fields. A null trackInfo blanks artist, album and year rather than leaving
 * values from a previous item. The shoutcast field is always cleared, and the title and
 * description come from the item itself. All fields and showingTrackInfo are set before
 * showDialog(2) is called.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_c64db6244c$17 implements DialogCallback {

    final Audioplayer_1582184198_c64db6244c this$0;
    final AudioItem val$item;

    Audioplayer_1582184198_c64db6244c$17(final Audioplayer_1582184198_c64db6244c this$0, final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onTrackInfoLoaded(final TrackInfo trackInfo) {
        this$0.removeDialog(3);
        Audioplayer_1582184198_c64db6244c.access$4500(this$0);
        this$0.trackInfoTitle = val$item.title;
        if (trackInfo != null) {
            this$0.trackInfoArtist = trackInfo.artist;
            this$0.trackInfoAlbum = trackInfo.album;
            this$0.trackInfoYear = trackInfo.year;
        } else {
            this$0.trackInfoArtist = "";
            this$0.trackInfoAlbum = "";
            this$0.trackInfoYear = "";
        }
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1582184198_c64db6244c.access$4300(this$0);
        this$0.showingTrackInfo = true;
        Audioplayer_1582184198_c64db6244c.access$4700(this$0);
        this$0.showDialog(2);
    }
}
