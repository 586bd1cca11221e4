/*
 * Holds one option's answer value, which Gson writes under the key "Value" when the answers are
 * posted.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option's answer; "na" when the option was left blank.
 */
public class AnswerItem {
    @Expose
    @SerializedName("Value")
    private String value;

    public void setValue(String value) {
        this.value = value;
    }
}
