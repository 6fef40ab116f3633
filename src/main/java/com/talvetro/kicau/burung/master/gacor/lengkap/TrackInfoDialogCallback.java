/*
 * Receives looked-up TrackInfo for an item and shows the track-info dialog with it, falling back
 * to blank artist, album and year when the lookup returned null.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class TrackInfoDialogCallback implements DialogCallback {
    final AudioItem item;
    final Audioplayer_1582184198_7785d634e9 owner;

    TrackInfoDialogCallback(Audioplayer_1582184198_7785d634e9 audioplayer_1582184198_7785d634e9, AudioItem audioitem) {
        owner = audioplayer_1582184198_7785d634e9;
        item = audioitem;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackinfo) {
        owner.removeDialog(3);
        Audioplayer_1582184198_7785d634e9.access$4500(owner);
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, using the item's own title and description.
        if (trackinfo != null) {
            owner.trackInfoArtist = trackinfo.artist;
            owner.trackInfoAlbum = trackinfo.album;
            owner.trackInfoYear = trackinfo.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        // The shoutcast field is always blanked here, whatever the lookup returned, so an earlier
        // value is not shown.
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        Audioplayer_1582184198_7785d634e9.access$4300(owner);
        owner.showingTrackInfo = true;
        Audioplayer_1582184198_7785d634e9.access$4700(owner);
        owner.showDialog(2);
    }
}
