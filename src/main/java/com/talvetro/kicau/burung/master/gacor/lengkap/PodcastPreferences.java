package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.Context;

/**
 * The players' saved playback settings.
 */
public final class PodcastPreferences {

    private PodcastPreferences() {
    }

    /** Nothing chooses another player type, so it is always STREAM. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
