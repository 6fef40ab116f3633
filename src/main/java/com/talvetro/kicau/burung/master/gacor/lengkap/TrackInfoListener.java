/*
 * Receives the track-info lookup result for one item and shows it in dialog 2 after removing
 * dialog 3. The title and description always come from the item, and artist, album and year come
 * from the result.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class TrackInfoListener implements ResultListener {
    final AudioItem item;
    final Audioplayer_1582184197_727fc1d2a4 owner;

    TrackInfoListener(Audioplayer_1582184197_727fc1d2a4 activity, AudioItem item) {
        this.owner = activity;
        this.item = item;
    }

    @Override
    public final void onResult(TrackInfo info) {
        owner.removeDialog(3);
        owner.clearExistingFormattedInfoFields();
        owner.trackInfoTitle = item.title;
        // A null result still opens the dialog, with artist, album and year left blank instead of
        // being treated as an error.
        if (info != null) {
            owner.trackInfoArtist = info.artist;
            owner.trackInfoAlbum = info.album;
            owner.trackInfoYear = info.year;
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.applyRelevantFormattedInfoFields();
        owner.showingTrackInfo = true;
        owner.applyTrackInfoDialogFormat();
        owner.showDialog(2);
    }
}
