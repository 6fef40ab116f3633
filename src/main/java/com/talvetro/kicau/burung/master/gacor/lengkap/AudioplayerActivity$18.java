/*
 * Adds one audio item as a station when there is no track info: it closes dialog 3, caches, and
 * takes the title and URL from the item, leaving every other station field blank. It then marks
 * the station as added and recent and shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * Same as the track-info result path, but with no metadata.
 */
final class AudioplayerActivity$18 implements Runnable
{
	private final AudioplayerActivity activity;
	private final AudioItem item;
	AudioplayerActivity$18(AudioplayerActivity audioplayer, AudioItem check_hash)
	{
		super();
		this.activity = audioplayer;
		this.item = check_hash;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		activity.addtoCache();
		activity.stationTitle = item.title;
		activity.stationPlaylistTitle = "";
		activity.stationAuthor = "";
		activity.stationDescription = "";
		activity.stationImageFile = "";
		activity.stationUrl = item.url;
		activity.addStation();
		activity.stationAdded = true;
		activity.addRecentStation();
		activity.showDialog(2);
	}
};
