/*
 * Fills the activity's track-info fields from a looked-up TrackInfo for one item, then refreshes
 * the views and shows a dialog.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_6206ffd8ad$17
	implements ResultListener {

	final Audioplayer_1582184197_6206ffd8ad activity;
	final AudioItem item;

	Audioplayer_1582184197_6206ffd8ad$17(Audioplayer_1582184197_6206ffd8ad activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onResult(TrackInfo trackinfo)
	{
		activity.removeDialog(3);
		Audioplayer_1582184197_6206ffd8ad.clearTrackInfo(activity);
		activity.trackInfoTitle = item.title;
		// A null result still shows the dialog, with artist, album and year set to empty strings.
		if (trackinfo != null)
		{
			activity.trackInfoArtist = trackinfo.artist;
			activity.trackInfoAlbum = trackinfo.album;
			activity.trackInfoYear = trackinfo.year;
		} else
		{
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.description;
		// The views are refreshed only after every field is set, so they read the complete new
		// values.
		Audioplayer_1582184197_6206ffd8ad.refreshTrackInfoViews(activity);
		activity.showingTrackInfo = true;
		Audioplayer_1582184197_6206ffd8ad.resetTrackInfoState(activity);

		activity.showDialog(2);
	}

}
