/*
 * Opens dialog 2 with only the item's title and description after removing dialog 3, clearing the
 * artist, album, year and shoutcast fields.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class AudioplayerActivity$18 implements Runnable {

	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$18(
		  AudioplayerActivity activity,
		  AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void run() {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		// Here prepareTrackInfoDialog runs before the fields are set, not after updateTrackInfo.
		owner.prepareTrackInfoDialog();
		owner.trackInfoTitle = this.item.title;
		owner.trackInfoArtist = "";
		owner.trackInfoAlbum = "";
		owner.trackInfoYear = "";
		owner.trackInfoShoutcast = "";
		owner.trackInfoDescription = this.item.description;
		owner.updateTrackInfo();
		owner.showingTrackInfo = true;
		owner.showDialog(2);
	}
}
