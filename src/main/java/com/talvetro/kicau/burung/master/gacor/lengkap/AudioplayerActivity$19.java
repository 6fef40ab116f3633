/*
 * Failure path of a track-info request: removes dialog 3 and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable
{
	private final AudioplayerActivity activity;
	AudioplayerActivity$19(AudioplayerActivity audioplayer)
	{
		super();
		this.activity = audioplayer;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
};
