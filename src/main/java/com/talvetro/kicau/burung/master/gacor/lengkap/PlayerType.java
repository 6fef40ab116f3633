package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * How the players play their tracks: streamed, the only kind the app has.
 */
public enum PlayerType {
    STREAM
}
