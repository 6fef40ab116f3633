/*
 * Removes dialog 3 and tells the user, with a long toast, that track info could not be fetched.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184198_ec6ea4428e$19 implements java.lang.Runnable {
    final Audioplayer_1582184198_ec6ea4428e outer;

    Audioplayer_1582184198_ec6ea4428e$19(Audioplayer_1582184198_ec6ea4428e activity) {
        outer = activity;
    }

    @Override
    public final void run() {
        this.outer.removeDialog(3);
        Toast.makeText(this.outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
