/*
 * Passes a remote loader's result for one AudioItem back to its owner, and on failure keeps the
 * failure text on the owner for two codes.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class MetadataCallback implements RemoteInfoLoader.ItemCallback {
    final AudioItem item;
    final Audioplayer_1582184198_7785d634e9 owner;

    MetadataCallback(Audioplayer_1582184198_7785d634e9 audioplayer_1582184198_7785d634e9, AudioItem audioitem) {
        owner = audioplayer_1582184198_7785d634e9;
        item = audioitem;
    }

    @Override
    public final void onResult(PlaybackResult result) {
        Audioplayer_1582184198_7785d634e9.access$2900(owner, item, result);
    }

    @Override
    public final void onFailure(String s, int i) {
        // Only codes -3 and -1 store the text in lastBadHtml; any other failure is ignored.
        if (i == -3 || i == -1) {
            owner.lastBadHtml = s;
        }
    }
}
