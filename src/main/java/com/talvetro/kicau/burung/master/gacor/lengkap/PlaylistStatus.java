package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * The state of a playlist manager's last LOAD, EXPAND or SAVE. The managers store it by name in
 * their preferences and read it back with valueOf.
 */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
