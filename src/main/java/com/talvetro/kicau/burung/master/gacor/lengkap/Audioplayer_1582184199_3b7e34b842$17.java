/*
 * Fills the player's track-info fields from one item and the returned info, sets trackInfoShown
 * and then shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_3b7e34b842$17 implements DialogCallback {
    final Audioplayer_1582184199_3b7e34b842 player;
    final AudioItem item;

    Audioplayer_1582184199_3b7e34b842$17(Audioplayer_1582184199_3b7e34b842 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo info) {
        // Dialog 3 is removed before the fields are set and dialog 2 is shown.
        this.player.removeDialog(3);
        Audioplayer_1582184199_3b7e34b842.access$4500(this.player);
        // Title and URI come from the item, so they are set whether or not info arrived.
        this.player.infoTitle = this.item.title;
        if(info != null) {
            this.player.infoArtist = info.artist;
            this.player.infoAlbum = info.album;
            this.player.infoYear = info.year;
        }
        else {
            // Without info these become empty strings rather than null, which also clears values
            // left from an earlier track.
            this.player.infoArtist = "";
            this.player.infoAlbum = "";
            this.player.infoYear = "";
        }

        this.player.infoComment = "";
        this.player.infoUri = this.item.uri;
        Audioplayer_1582184199_3b7e34b842.access$4300(this.player);
        this.player.trackInfoShown = true;
        Audioplayer_1582184199_3b7e34b842.access$4700(this.player);
        // Shown last, after every field and the flag are set.
        this.player.showDialog(2);
    }
}
