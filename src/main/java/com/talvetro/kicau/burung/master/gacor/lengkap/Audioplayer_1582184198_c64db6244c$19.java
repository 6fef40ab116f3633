/*
 * Closes dialog 3 and shows a long toast with the unable_to_get_track_info string, using the outer
 * class instance as the context.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184198_c64db6244c$19 implements Runnable {

    final Audioplayer_1582184198_c64db6244c this$0;

    Audioplayer_1582184198_c64db6244c$19(final Audioplayer_1582184198_c64db6244c this$0) {
        super();
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this$0.removeDialog(3);
        Toast.makeText(this$0, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
