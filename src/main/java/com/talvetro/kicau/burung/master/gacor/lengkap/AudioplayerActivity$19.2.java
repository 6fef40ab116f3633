/*
 * Removes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class AudioplayerActivity$19 implements Runnable {
	final AudioplayerActivity owner;

	/// Constructor.
	AudioplayerActivity$19(AudioplayerActivity outerInstance) {
		owner = outerInstance;
	}

	/// Runnable implementation.
	@Override
	public final void run() {
		owner.removeDialog(3);
		Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
	}
}
