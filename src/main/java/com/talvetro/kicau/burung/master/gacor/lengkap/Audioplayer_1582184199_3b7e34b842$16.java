/*
 * Binds one player and one audio item to an item callback: the final result is handed to the
 * player together with that item, and status messages for two codes are stored on the player.
 */
package com.talvetro.kicau.burung.master.gacor.lengkap;

final class Audioplayer_1582184199_3b7e34b842$16 implements RemoteInfoLoader.ItemCallback {
    final Audioplayer_1582184199_3b7e34b842 player;
    final AudioItem item;

    Audioplayer_1582184199_3b7e34b842$16(Audioplayer_1582184199_3b7e34b842 player, AudioItem item) {
        this.player = player;
        this.item = item;
    }

    @Override
    public final void onResult(PlaybackResult result) {
        // The item captured at construction is passed along because the callback itself receives
        // only the result.
        Audioplayer_1582184199_3b7e34b842.access$2900(this.player, this.item, result);
    }

    @Override
    public final void onStatus(String message, int code) {
        // Pesan hanya disimpan untuk kode -3 dan -1
        if (code == -3 || code == -1) {
            // Other codes are dropped, and a later matching code overwrites an earlier message.
            this.player.loadErrorMessage = message;
        }
    }
}
