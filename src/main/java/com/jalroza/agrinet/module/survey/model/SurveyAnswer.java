/*
 * A write-only holder that Gson turns into {"QuestionID": ..., "Answers": [...]}.
 * NewSurveyActivity builds one per item and leaves both fields null for items that are not
 * multi-input.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The answers given to one question, as sent in PostNewSurvey's JsonString.
 */
public class SurveyAnswer {
    @Expose
    @SerializedName("QuestionID")
    private String questionId;

    @Expose
    @SerializedName("Answers")
    private List<AnswerItem> answers;

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public void setAnswers(List<AnswerItem> answers) {
        this.answers = answers;
    }
}
