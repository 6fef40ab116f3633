/*
 * Fills the same track-info fields as the info callback but with only the item's title and URI,
 * leaving the rest empty, then shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_3b7e34b842$18 implements Runnable {
    final Audioplayer_1582184199_3b7e34b842 player;
    final AudioItem item;

    Audioplayer_1582184199_3b7e34b842$18(Audioplayer_1582184199_3b7e34b842 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void run() {
        // Dialog 3 is closed first, as in the info callback.
        this.player.removeDialog(3);
        Audioplayer_1582184199_3b7e34b842.access$4500(this.player);
        Audioplayer_1582184199_3b7e34b842.access$4700(this.player);
        this.player.infoTitle = this.item.title;
        // No track info is available on this path, so artist, album, year and comment are all
        // cleared.
        this.player.infoArtist = "";
        this.player.infoAlbum = "";
        this.player.infoYear = "";
        this.player.infoComment = "";
        this.player.infoUri = this.item.uri;
        Audioplayer_1582184199_3b7e34b842.access$4300(this.player);
        this.player.trackInfoShown = true;
        this.player.showDialog(2);
    }
}
