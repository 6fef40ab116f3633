/*
 * Relays a remote-info result for one captured audio item back to the owning activity, and stores
 * the URL reported with status keys -3 or -1 in the activity's lastUrl.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_ec6ea4428e$16 implements RemoteInfoLoader.ItemCallback {
    final Audioplayer_1582184198_ec6ea4428e outer;
    final AudioItem item;

    Audioplayer_1582184198_ec6ea4428e$16(Audioplayer_1582184198_ec6ea4428e activity, AudioItem audioItem) {
        outer = activity;
        item = audioItem;
    }

    @Override
    public final void onResult(PlaybackResult result) {
        // The captured item goes along with the result, so the activity receives both together.
        Audioplayer_1582184198_ec6ea4428e.access$2900(this.outer, this.item, result);
    }

    @Override
    public final void onStatus(String url, int key) {
        // Any other key leaves lastUrl unchanged.
        if (key == -3 || key == -1) {
            this.outer.lastUrl = url;
        }
    }
}
