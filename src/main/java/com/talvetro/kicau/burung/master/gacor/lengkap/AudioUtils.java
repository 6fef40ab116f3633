package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;

/**
 * The source name that the players share ("Listening to ...") when no track text is at hand.
 * The app has one source, itself: its id is 0 and its name is the app's name.
 */
public final class AudioUtils {

    private AudioUtils() {
    }

    /** Picked once by each player, so its fallback share text stays the same. */
    public static int getStationId(Context context) {
        return 0;
    }

    public static String getStationName(Context context, int stationId) {
        return context.getString(R.string.app_name);
    }
}
