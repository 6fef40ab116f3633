/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184199_c44495492f$19 implements Runnable {
    final Audioplayer_1582184199_c44495492f this$0;

    Audioplayer_1582184199_c44495492f$19(Audioplayer_1582184199_c44495492f audioplayer_1582184199_c44495492f) {
        this.this$0 = audioplayer_1582184199_c44495492f;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
