/*
 * Gson fills the question list from "Questions". When the list is null, NewSurveyActivity treats
 * the survey as unavailable and shows a toast instead.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A survey (or MI form) with its questions in display order.
 */
public class SurveyDetail {
    @Expose
    @SerializedName("Questions")
    private List<SurveyQuestion> questions;

    public List<SurveyQuestion> getQuestions() {
        return questions;
    }
}
