package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;

/**
 * Theme and dimension lookups shared by the players and the launcher's grid.
 */
public final class ThemeUtils {

    private ThemeUtils() {
    }

    public static boolean hasGridWidth(Context context) {
        return getGridWidth(context) > 0;
    }

    /** The width, in pixels, that the grid's columns share. */
    public static int getGridWidth(Context context) {
        return context.getResources().getDimensionPixelSize(R.dimen.grid_width);
    }
}
