/*
 * Holds whether an operation succeeded; the constructor sets the flag once and there is no setter.
 */
package com.jalroza.agrinet.model;

public class SuccessResult {
    private boolean success;

    public SuccessResult(boolean success){
        this.success=success;
    }

    public boolean getSuccess() {
        return success;
    }
}
