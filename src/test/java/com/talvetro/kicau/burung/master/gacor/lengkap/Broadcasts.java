/*
 * Collects local broadcasts for the tests. The constructor registers the receiver with
 * LocalBroadcastManager for the given actions, onReceive appends each intent, and await idles the
 * main looper until an intent with the action has arrived. Earlier broadcasts count as well, so
 * tests clear received when they need a new one.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Records the local broadcasts of the given actions, running the main looper while it waits. */
final class Broadcasts extends BroadcastReceiver {
    /**
     * A copy-on-write list lets tests iterate over it while deliveries add to it.
     */
    final List<Intent> received = new CopyOnWriteArrayList<>();

    Broadcasts(Context context, String... actions) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        // Makes intents that carry the DEFAULT category match too.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        LocalBroadcastManager.getInstance(context).registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        received.add(intent);
    }

    /** The first broadcast of the action, waiting up to ten seconds for it. */
    Intent await(String action) {
        long end = System.currentTimeMillis() + 10000;
        do {
            // Idling runs the deliveries posted to the main looper before each scan.
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent : received) {
                if (action.equals(intent.getAction())) {
                    return intent;
                }
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
        fail("no broadcast " + action + " among " + received);
        return null;
    }
}
