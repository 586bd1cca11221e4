package com.jalroza.agrinet.listener;

/**
 * Told when MonthlyQuizTask's request starts (onRequestStarted) and when it has finished
 * (onRequestFinished).
 */
public interface ConfirmationListener {
    void onRequestStarted();
    void onRequestFinished();
}
