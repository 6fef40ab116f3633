/*
 * Runnable that removes dialog 3 and shows a long toast saying track info could not be obtained.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184197_eb7321678c$19 implements Runnable {
  final Audioplayer_1582184197_eb7321678c this$0;

  Audioplayer_1582184197_eb7321678c$19(Audioplayer_1582184197_eb7321678c audioplayer_1582184197_eb7321678c) {
    this.this$0 = audioplayer_1582184197_eb7321678c;
  }

  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    // The duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
