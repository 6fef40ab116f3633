package com.talvetro.kicau.burung.master.gacor.lengkap;

import java.util.Locale;

/**
 * Formats the playback times that the players show.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * A position or duration in milliseconds, as MediaPlayer gives it, as m:ss, or h:mm:ss from an
     * hour on. 0 is "0:00".
     */
    public static String format(int milliseconds) {
        int seconds = milliseconds / 1000;
        int hours = seconds / 3600;
        int minutes = seconds / 60 % 60;
        seconds %= 60;
        return hours > 0
                ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
