/*
 * Result listener that fills the player's info fields from track info for one audio item and then
 * shows dialog 2.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184197_eb7321678c$17 implements ResultListener {
  final AudioItem val$audioItem;
  final Audioplayer_1582184197_eb7321678c this$0;

  Audioplayer_1582184197_eb7321678c$17(Audioplayer_1582184197_eb7321678c audioplayer_1582184197_eb7321678c, AudioItem audioItem) {
    this.this$0 = audioplayer_1582184197_eb7321678c;
    this.val$audioItem = audioItem;
  }

  @Override
  public final void onResult(TrackInfo trackInfo) {
    // Dialog 3 is removed before the fields are filled.
    this.this$0.removeDialog(3);
    Audioplayer_1582184197_eb7321678c.access$4500(this.this$0);
    this.this$0.infoSource = this.val$audioItem.source;
    // A null result sets title, artist and album to empty strings, so no value from an earlier
    // item is left in them.
    if (trackInfo != null) {
      this.this$0.infoTitle = trackInfo.title;
      this.this$0.infoArtist = trackInfo.artist;
      this.this$0.infoAlbum = trackInfo.album;
    } else {
      this.this$0.infoTitle = "";
      this.this$0.infoArtist = "";
      this.this$0.infoAlbum = "";
    }
    // The comment field is cleared whether or not a result arrived.
    this.this$0.infoComment = "";
    this.this$0.infoDetails = this.val$audioItem.details;
    Audioplayer_1582184197_eb7321678c.access$4300(this.this$0);
    // hasTrackInfo is set before access$4700 and showDialog run.
    this.this$0.hasTrackInfo = true;
    Audioplayer_1582184197_eb7321678c.access$4700(this.this$0);
    this.this$0.showDialog(2);
  }
}
