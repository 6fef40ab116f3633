/*
 * Shows track info for one item using only its own title and description, with artist, album, year
 * and the shoutcast field empty, then opens a dialog.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_6206ffd8ad$18
	implements Runnable {

	final Audioplayer_1582184197_6206ffd8ad activity;
	final AudioItem item;

	Audioplayer_1582184197_6206ffd8ad$18(Audioplayer_1582184197_6206ffd8ad activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Audioplayer_1582184197_6206ffd8ad.clearTrackInfo(activity);
		// Unlike the ResultListener path, state is reset before the fields are filled.
		Audioplayer_1582184197_6206ffd8ad.resetTrackInfoState(activity);
		activity.trackInfoTitle = item.title;
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		Audioplayer_1582184197_6206ffd8ad.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
