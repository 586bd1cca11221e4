package com.jalroza.agrinet.listener;

/**
 * Called with the number of seconds left each time a countdown changes.
 */
public interface TimeChangeListener {
    void onTimeChanged(long secondsLeft);
}
