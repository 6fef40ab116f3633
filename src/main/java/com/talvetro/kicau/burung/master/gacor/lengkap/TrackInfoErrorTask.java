/*
 * Removes dialog 3 and shows a long toast saying the track info could not be retrieved.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Audioplayer_1582184197_727fc1d2a4 owner;

    TrackInfoErrorTask(Audioplayer_1582184197_727fc1d2a4 owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
