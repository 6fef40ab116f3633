/*
 * Replaces dialog 3 with dialog 2, filled only from the item's title and description, with artist,
 * album, year and shoutcast cleared. Here the dialog format is applied before the fields are set,
 * whereas TrackInfoListener applies it afterwards.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class ShowTrackInfoTask implements Runnable {
    final Audioplayer_1582184197_727fc1d2a4 owner;
    final AudioItem item;

    ShowTrackInfoTask(Audioplayer_1582184197_727fc1d2a4 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.clearExistingFormattedInfoFields();
        owner.applyTrackInfoDialogFormat();
        owner.trackInfoTitle = item.title;
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.description;
        owner.applyRelevantFormattedInfoFields();
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
