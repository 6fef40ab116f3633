/*
 * Takes looked-up track details for one audio item, fills the activity's track-info fields, and
 * shows dialog 2 after removing dialog 3.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class AudioplayerActivity$17 implements ResultListener {

	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$17(
		  AudioplayerActivity activity,
		  AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void onResult(TrackInfo info) {
		owner.removeDialog(3);
		owner.resetTrackInfo();
		owner.trackInfoTitle = this.item.title;
		// A null result still opens the dialog, with artist, album and year left empty, while the
		// title and description come from the item.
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
		owner.trackInfoDescription = this.item.description;
		owner.updateTrackInfo();
		owner.showingTrackInfo = true;
		owner.prepareTrackInfoDialog();
		owner.showDialog(2);
	}
}
