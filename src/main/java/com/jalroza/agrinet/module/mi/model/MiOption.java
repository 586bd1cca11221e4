/*
 * Mutable option with a display name, an int id and the typed value, which MiMulInpViewHolder
 * updates as text changes.
 */
package com.jalroza.agrinet.module.mi.model;

import com.jalroza.agrinet.utils.MathUtils;

public class MiOption {
    String value;
    int id;
    String name;

    public String getValue() {
        return value;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Stores the int that MathUtils.letterToIndex gives for the string, not the string itself.
     */
    public void setId(String id) {
        this.id = MathUtils.letterToIndex(id);
    }

    public void setName(String name) {
        this.name = name;
    }
}
