package com.jalroza.agrinet.listener;

/**
 * Receives the answer to a confirmation prompt, as onConfirm or onCancel.
 */
public interface ConfirmationListener {
    void onConfirm();
    void onCancel();
}
