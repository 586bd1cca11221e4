/*
 * A read-only question that Gson fills. NewSurveyActivity sends the int id as text, matches the
 * type ignoring case to pick a row and skips other types. It also copies each option into an
 * MiOption and uses the title as the row's content.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One question: its HTML title, its type ("MultipleInput", "DoubleInput") and its options.
 */
public class SurveyQuestion {
    @Expose
    @SerializedName("QuestionID")
    private int id;

    @Expose
    @SerializedName("QuestionTitle")
    private String title;

    @Expose
    @SerializedName("QuestionType")
    private String type;

    @Expose
    @SerializedName("Options")
    private List<QuestionOption> options;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {
        return type;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }
}
