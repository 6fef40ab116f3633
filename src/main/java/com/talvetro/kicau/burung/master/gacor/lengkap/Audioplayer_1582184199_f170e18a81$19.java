/*
 * Reports that track info could not be obtained by removing dialog 3 and showing a long error
 * toast.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class Audioplayer_1582184199_f170e18a81$19 implements Runnable {
    
    final Audioplayer_1582184199_f170e18a81 outer;
        
    Audioplayer_1582184199_f170e18a81$19(Audioplayer_1582184199_f170e18a81 outer)
    {
		super();
		this.outer = outer;
    }

    /**
     * This only removes dialog 3 and never shows track info dialog 2.
     */
    @Override
    public final void run()
    {
        // Remove progress dialog (id 3)
        outer.removeDialog(3);

        // Give up, toast error
        Toast.makeText(outer, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
