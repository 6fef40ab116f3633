/*
 * Hands one audio item's loaded playback result to the owning activity, and keeps the page text
 * from certain status callbacks.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class AudioplayerActivity$16 implements RemoteInfoLoader.ItemCallback {

	final AudioplayerActivity owner;
	final AudioItem item;

	AudioplayerActivity$16(
		  AudioplayerActivity activity,
		  AudioItem item) {
		this.owner = activity;
		this.item = item;
	}

	@Override
	public final void onItemLoaded(PlaybackResult result) {
		owner.handlePlaybackResult(this.item, result);
	}

	@Override
	public final void onStatus(String html, int status) {
		// Only status codes -3 and -1 store the html; any other code is ignored.
		if (status == -3 || status == -1) {
			owner.internalLastHtml = html;
		}

	}
}
