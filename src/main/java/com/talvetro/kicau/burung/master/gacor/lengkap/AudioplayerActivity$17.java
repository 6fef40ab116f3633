/*
 * Handles a track-info result for one audio item by closing dialog 3 and calling addtoCache. It
 * then fills the activity's station fields from the item and the result, adds the station and a
 * recent entry, and shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class AudioplayerActivity$17 implements ResultListener
{
	private final AudioplayerActivity activity;
	private final AudioItem item;
	AudioplayerActivity$17(AudioplayerActivity audioplayer, AudioItem check_hash)
	{
		super();
		this.activity = audioplayer;
		this.item = check_hash;
	}

	@Override
	public final void onResult(TrackInfo track_info)
	{
		activity.removeDialog(3);
		activity.addtoCache();
		activity.stationTitle = item.title;
		// A null result still adds the station, with empty strings for playlist title, author and
		// description rather than nulls.
		if (track_info != null)
		{
			activity.stationPlaylistTitle = track_info.playlistTitle;
			activity.stationAuthor = track_info.author;
			activity.stationDescription = track_info.description;
		} else {
			activity.stationPlaylistTitle = "";
			activity.stationAuthor = "";
			activity.stationDescription = "";
		}
		// No image is taken from the result, so the image file is always blank on this path.
		activity.stationImageFile = "";
		activity.stationUrl = item.url;
		activity.addStation();
		activity.stationAdded = true;
		activity.addRecentStation();
		activity.showDialog(2);
	}
};
