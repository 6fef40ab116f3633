/*
 * Runs BlinkController's ticks on Robolectric's main looper clock and checks the clock-style text
 * TimeFormatter gives for millisecond counts.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TimeDisplayTest {

    @Test
    public void blinkTicksWhileRunningAndStopsOnStop() {
        AtomicInteger ticks = new AtomicInteger();
        BlinkController blinker = new BlinkController(ticks::incrementAndGet);
        blinker.start();
        // A second start must not add another tick loop, or the count after the same 1000 ms would
        // exceed 2.
        blinker.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, ticks.get());
        blinker.stop();
        // The count staying at 2 after another 2000 ms means no tick is left posted after stop.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(2, ticks.get());
    }

    @Test
    public void timesAreMinutesAndSecondsThenHours() {
        assertEquals("0:00", TimeFormatter.format(0));
        assertEquals("1:05", TimeFormatter.format(65000));
        // 3723000 ms is 3723 s, which is 1 h, 2 min and 3 s; minutes take two digits once hours
        // show, as seconds do when 65000 ms gives 1:05.
        assertEquals("1:02:03", TimeFormatter.format(3723000));
    }
}
