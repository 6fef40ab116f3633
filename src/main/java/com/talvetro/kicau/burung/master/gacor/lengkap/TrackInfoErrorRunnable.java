/*
 * Closes dialog 3 and shows the unable_to_get_track_info string as a long toast.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audioplayer_1582184198_7785d634e9 owner;

    TrackInfoErrorRunnable(Audioplayer_1582184198_7785d634e9 audioplayer_1582184198_7785d634e9) {
        owner = audioplayer_1582184198_7785d634e9;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        // The duration 1 is the value of Toast.LENGTH_LONG.
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
