/*
 * A named, checkable choice whose numeric value is derived from a letter.
 */
package com.jalroza.agrinet.model;

import com.jalroza.agrinet.utils.MathUtils;

public class SelectableOption {
    int value;
    String name;
    boolean checked=false;

    public int getValue() {
       return value;
    }

    public String getName() {
        return name;
    }

    public boolean getChecked(){
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Turns a letter into an index through MathUtils.letterToIndex, the same conversion
     * AppVersion.parse uses for the revision part.
     */
    public void setValue(String value) {
        this.value = MathUtils.letterToIndex(value);
    }
    public void setName(String name) {
        this.name = name;
    }
}
