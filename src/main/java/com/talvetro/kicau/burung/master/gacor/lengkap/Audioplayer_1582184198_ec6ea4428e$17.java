/*
 * When track info for one captured item arrives, fills the activity's info fields from it, then
 * removes dialog 3 and shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_ec6ea4428e$17 implements DialogCallback {
    final Audioplayer_1582184198_ec6ea4428e outer;
    final AudioItem item;

    Audioplayer_1582184198_ec6ea4428e$17(Audioplayer_1582184198_ec6ea4428e activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo trackInfo) {
        this.outer.removeDialog(3);
        Audioplayer_1582184198_ec6ea4428e.access$4500(this.outer);
        // Title and path always come from the item, not from trackInfo.
        this.outer.infoTitle = this.item.title;
        if (trackInfo != null) {
            this.outer.infoArtist = trackInfo.artist;
            this.outer.infoAlbum = trackInfo.album;
            this.outer.infoGenre = trackInfo.genre;
        } else {
            this.outer.infoArtist = "";
            this.outer.infoAlbum = "";
            this.outer.infoGenre = "";
        }
        this.outer.infoComment = "";
        this.outer.infoPath = this.item.path;
        Audioplayer_1582184198_ec6ea4428e.access$4300(this.outer);
        this.outer.trackInfoShown = true;
        Audioplayer_1582184198_ec6ea4428e.access$4700(this.outer);
        // Dialog 2 is shown last, after every info field and trackInfoShown have been set.
        this.outer.showDialog(2);
    }
}
