/*
 * Read-only after Gson fills it from "OptionID" and "OptionName". NewSurveyActivity copies both
 * values into an MiOption for display.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One option of a question; the id is a letter ("A", "B", ...).
 */
public class QuestionOption {
    @Expose
    @SerializedName("OptionID")
    private String id;

    @Expose
    @SerializedName("OptionName")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
