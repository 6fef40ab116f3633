/*
 * Stand-in for an ad service (not rebuilt, see README): it loads no ad and leaves the slot empty.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

    private AdLoader() {
    }

    /** Would fill the slot with a content ad; the slot stays empty. */
    public static void loadContentAd(Activity activity, LinearLayout adLayout) {
    }

    /** Would load a fresh ad; there is none. */
    public static void refresh() {
    }
}
