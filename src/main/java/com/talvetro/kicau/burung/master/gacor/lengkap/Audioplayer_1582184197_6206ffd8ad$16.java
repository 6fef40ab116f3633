/*
 * Receives the result of a metadata fetch for one audio item, and on success shows the fetched
 * metadata through the activity.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_6206ffd8ad$16
	implements MetadataFetchTask.DownloadListener {

	final Audioplayer_1582184197_6206ffd8ad activity;
	final AudioItem item;

	Audioplayer_1582184197_6206ffd8ad$16(Audioplayer_1582184197_6206ffd8ad activity, AudioItem audioItem)
	{
		this.activity = activity;
		item = audioItem;
	}

	@Override
	public final void onSuccess(final TrackMetadata metadata)
	{
		Audioplayer_1582184197_6206ffd8ad.showTrackInfo(activity, item, metadata);
	}

	@Override
	public final void onFailure(String lastBadHtml, int errorCode)
	{
		// Only codes -3 and -1 keep the HTML; other codes leave the activity's lastBadHtml as it
		// was.
		if (errorCode == -3 || errorCode == -1)
		{
			activity.lastBadHtml = lastBadHtml;
		}
	}
}
