/*
 * Listens for a metadata fetch for the track item it was built with. On success, the fetched
 * metadata is passed to the outer player's showTrackInfo for that item.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_c44495492f$16 implements MetadataFetchTask.DownloadListener {
    final AudioItem val$a;
    final Audioplayer_1582184199_c44495492f this$0;

    Audioplayer_1582184199_c44495492f$16(Audioplayer_1582184199_c44495492f audioplayer_1582184199_c44495492f, AudioItem audioItem) {
        this.this$0 = audioplayer_1582184199_c44495492f;
        this.val$a = audioItem;
    }

    @Override
    public final void onSuccess(TrackMetadata trackMetadata) {
        this.this$0.showTrackInfo(this.val$a, trackMetadata);
    }

    @Override
    public final void onFailure(String str, int i) {
        // Only codes -3 and -1 keep the returned string in lastHtml; any other failure code is
        // dropped.
        if (i == -3 || i == -1) {
            this.this$0.lastHtml = str;
        }
    }
}
