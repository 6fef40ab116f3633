/*
 * Download listener bound to one player and audio item, which records failing URLs on the player
 * and forwards metadata together with the item.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_eb7321678c$16 implements FetchTask.DownloadListener {
  final AudioItem val$audioItem;
  final Audioplayer_1582184197_eb7321678c this$0;

  Audioplayer_1582184197_eb7321678c$16(Audioplayer_1582184197_eb7321678c audioplayer_1582184197_eb7321678c, AudioItem audioItem) {
    this.this$0 = audioplayer_1582184197_eb7321678c;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void onStatus(String url, int status) {
    // Only status -3 or -1 stores the URL; other statuses leave any earlier failedUrl as it is.
    if (status == -3 || status == -1) {
      this.this$0.failedUrl = url;
    }
  }

  @Override
  public final void onMetadata(TrackMetadata metadata) {
    // The captured audio item goes along with the metadata to access$2900.
    Audioplayer_1582184197_eb7321678c.access$2900(this.this$0, this.val$audioItem, metadata);
  }
}
