package com.jalroza.agrinet.listener;

/**
 * Called with the server's time in milliseconds once FetchServerTimeTask has fetched it (0 when it
 * could not be fetched).
 */
public interface TimeChangeListener {
    void onTimeChanged(long serverTimeInMillis);
}
