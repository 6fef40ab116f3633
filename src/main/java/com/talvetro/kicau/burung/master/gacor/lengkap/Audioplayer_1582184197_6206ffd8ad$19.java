/*
 * Closes a dialog and tells the user that the track info could not be obtained.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184197_6206ffd8ad$19
	implements Runnable {

	final Audioplayer_1582184197_6206ffd8ad activity;

	Audioplayer_1582184197_6206ffd8ad$19(Audioplayer_1582184197_6206ffd8ad activity)
	{
		this.activity = activity;
	}

	@Override
	public final void run()
	{
		activity.removeDialog(3);
		// A duration of 1 is Toast.LENGTH_LONG.
		Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
	}
}
