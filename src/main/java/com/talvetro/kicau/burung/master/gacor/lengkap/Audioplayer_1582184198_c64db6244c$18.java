/*
 * Follows the same display path as the track-info callback, but with no track info to show:
 * artist, album, year and shoutcast are blanked, and only the item's title and description are
 * kept. Unlike that callback, access$4700 runs here before the fields are assigned, rather than
 * after access$4300.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_c64db6244c$18 implements Runnable {

    final Audioplayer_1582184198_c64db6244c this$0;
    final AudioItem val$item;

    Audioplayer_1582184198_c64db6244c$18(final Audioplayer_1582184198_c64db6244c this$0, final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Audioplayer_1582184198_c64db6244c.access$4500(this$0);
        Audioplayer_1582184198_c64db6244c.access$4700(this$0);
        this$0.trackInfoTitle = val$item.title;
        this$0.trackInfoArtist = "";
        this$0.trackInfoAlbum = "";
        this$0.trackInfoYear = "";
        this$0.trackInfoShoutcast = "";
        this$0.trackInfoDescription = val$item.description;
        Audioplayer_1582184198_c64db6244c.access$4300(this$0);
        this$0.showingTrackInfo = true;
        this$0.showDialog(2);
    }
}
