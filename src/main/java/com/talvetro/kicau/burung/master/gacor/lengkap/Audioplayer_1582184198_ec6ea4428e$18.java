/*
 * Fallback that shows dialog 2 for one captured item with only its title and path and every other
 * info field blank.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_ec6ea4428e$18 implements java.lang.Runnable {
    final Audioplayer_1582184198_ec6ea4428e outer;
    final AudioItem item;

    Audioplayer_1582184198_ec6ea4428e$18(Audioplayer_1582184198_ec6ea4428e activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        // Unlike the TrackInfo callback, access$4700 is called here before the fields are filled
        // and before trackInfoShown is set.
        Audioplayer_1582184198_ec6ea4428e.access$4500(this.outer);
        Audioplayer_1582184198_ec6ea4428e.access$4700(this.outer);
        this.outer.infoTitle = this.item.title;
        this.outer.infoArtist = "";
        this.outer.infoAlbum = "";
        this.outer.infoGenre = "";
        this.outer.infoComment = "";
        this.outer.infoPath = this.item.path;
        Audioplayer_1582184198_ec6ea4428e.access$4300(this.outer);
        this.outer.trackInfoShown = true;
        // Dialog 2 opens only after all fields are assigned.
        this.outer.showDialog(2);
    }
}
