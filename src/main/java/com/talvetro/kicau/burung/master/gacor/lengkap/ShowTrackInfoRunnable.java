/*
 * Shows the track-info dialog for an item using only the item's own title and description, with
 * every other field blank.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class ShowTrackInfoRunnable implements Runnable {
    final AudioItem item;
    final Audioplayer_1582184198_7785d634e9 owner;

    ShowTrackInfoRunnable(Audioplayer_1582184198_7785d634e9 audioplayer_1582184198_7785d634e9, AudioItem audioitem) {
        owner = audioplayer_1582184198_7785d634e9;
        item = audioitem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Audioplayer_1582184198_7785d634e9.access$4500(owner);
        Audioplayer_1582184198_7785d634e9.access$4700(owner);
        // Every field is reset so values from a previously shown track do not carry over, and
        // showingTrackInfo is set before showDialog(2).
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1582184198_7785d634e9.access$4300(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
