/*
 * Forwards a metadata download for one audio item to the activity. On error codes -3 or -1 it only
 * stores the error text in the activity's metadataError field, and it ignores all other codes.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class AudioplayerActivity$16 implements MetadataFetchTask.DownloadListener
{
	private final AudioplayerActivity activity;
	private final AudioItem item;
	AudioplayerActivity$16(AudioplayerActivity audioplayer, AudioItem check_hash)
	{
		super();
		this.activity = audioplayer;
		this.item = check_hash;
	}

	@Override
	public final void onDownloaded(TrackMetadata track_metadata)
	{
		activity.processDownloadMetadata(item, track_metadata);
	}

	@Override
	public final void onError(String result, int error)
	{
		if (error == -3
				|| error == -1)
		{
			activity.metadataError = result;
		}
	}
};
