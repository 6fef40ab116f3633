package com.talvetro.kicau.burung.master.gacor.lengkap;

/**
 * A running track-info task, held by the players only to cancel it. AsyncTask's own cancel
 * implements it.
 */
public interface ActiveTask {
    boolean cancel(boolean mayInterruptIfRunning);
}
