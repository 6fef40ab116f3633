package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a tick on the main thread every half second while started. The players toggle their time
 * view with it, so the time blinks.
 */
public class BlinkController {

    private static final long INTERVAL_MS = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick;
    private boolean running;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            tick.run();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkController(Runnable tick) {
        this.tick = tick;
    }

    /** Starts ticking. A start while already running changes nothing, so the rate never doubles. */
    public void start() {
        if (!running) {
            running = true;
            handler.postDelayed(repeat, INTERVAL_MS);
        }
    }

    /** Stops ticking; the caller restores the view it toggles. */
    public void stop() {
        running = false;
        handler.removeCallbacks(repeat);
    }
}
