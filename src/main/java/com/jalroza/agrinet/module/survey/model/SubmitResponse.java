/*
 * Gson fills it from "Status" and "Message". A missing Status stays false, so NewSurveyActivity
 * treats the submit as failed and shows the message if there is one.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of PostNewSurvey: whether the answers were stored, and a message to show.
 */
public class SubmitResponse {
    @Expose
    @SerializedName("Status")
    private boolean status;

    @Expose
    @SerializedName("Message")
    private String message;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
