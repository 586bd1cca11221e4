/*
 * Holds one validity flag, fixed at construction with no setter.
 */
package com.jalroza.agrinet.model;

public class ValidityResult {
    private boolean valid;

    public ValidityResult(boolean valid){
        this.valid=valid;
    }

    public boolean getValid() {
        return valid;
    }
}
