/*
 * Runnable that fills the player's info fields for one audio item with empty title, artist, album
 * and comment, keeps its source and details, and shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_eb7321678c$18 implements Runnable {
  final AudioItem val$audioItem;
  final Audioplayer_1582184197_eb7321678c this$0;

  Audioplayer_1582184197_eb7321678c$18(Audioplayer_1582184197_eb7321678c audioplayer_1582184197_eb7321678c, AudioItem audioItem) {
    this.this$0 = audioplayer_1582184197_eb7321678c;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1582184197_eb7321678c.access$4500(this.this$0);
    // Here access$4700 runs before the fields are filled, while in $17 it runs after hasTrackInfo
    // is set.
    Audioplayer_1582184197_eb7321678c.access$4700(this.this$0);
    this.this$0.infoSource = this.val$audioItem.source;
    this.this$0.infoTitle = "";
    this.this$0.infoArtist = "";
    this.this$0.infoAlbum = "";
    this.this$0.infoComment = "";
    this.this$0.infoDetails = this.val$audioItem.details;
    Audioplayer_1582184197_eb7321678c.access$4300(this.this$0);
    this.this$0.hasTrackInfo = true;
    this.this$0.showDialog(2);
  }
}
