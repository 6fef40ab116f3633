/*
 * Receives the result of a remote lookup for one audio item on behalf of the outer class. A result
 * is passed with the item to the outer class's access$2900. A failure keeps its message in
 * lastBadHtml only when the code is -3 or -1, and other codes are ignored.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184198_c64db6244c$16 implements RemoteInfoLoader.ItemCallback {

    final Audioplayer_1582184198_c64db6244c this$0;
    final AudioItem val$item;

    Audioplayer_1582184198_c64db6244c$16(final Audioplayer_1582184198_c64db6244c this$0, final AudioItem val$item) {
        super();
        this.this$0 = this$0;
        this.val$item = val$item;
    }

    @Override
    public final void onResult(final PlaybackResult playbackResult) {
        Audioplayer_1582184198_c64db6244c.access$2900(this$0, val$item, playbackResult);
    }

    @Override
    public final void onFailure(final String s, final int n) {
        if (n == -3 || n == -1) {
            this$0.lastBadHtml = s;
        }
    }
}
