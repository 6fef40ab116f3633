/*
 * Closes dialog 3 and tells the user, with a long toast, that track info could not be fetched.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184199_3b7e34b842$19 implements Runnable {
    final Audioplayer_1582184199_3b7e34b842 player;

    Audioplayer_1582184199_3b7e34b842$19(Audioplayer_1582184199_3b7e34b842 player) {
        this.player = player;
    }

    @Override
    public final void run() {
        this.player.removeDialog(3);
        // A duration of 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(this.player, R.string.unable_to_get_track_info, 1).show();
    }
}
