/*
 * Forwards metadata fetched for one audio item to the owner's handleMetadata. On error it keeps
 * the HTML only for response codes -3 and -1 and ignores every other code.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class MetadataListener implements MetadataFetchTask.DownloadListener {
    final AudioItem item;
    final Audioplayer_1582184197_727fc1d2a4 owner;

    MetadataListener(Audioplayer_1582184197_727fc1d2a4 owner, AudioItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        owner.handleMetadata(item, metadata);
    }

    @Override
    public final void onError(String html, int responseCode) {
        // keep the page returned with these error codes
        if (responseCode == -3 || responseCode == -1) { owner.lastBadHtml = html; }
    }
}
