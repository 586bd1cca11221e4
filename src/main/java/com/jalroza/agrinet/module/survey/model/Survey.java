/*
 * A read-only entry that Gson fills from the survey list. Its id is shown in each row's id view,
 * and its ToDate is parsed with SOURCE_FORMAT to show the end date.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the survey list.
 */
public class Survey {
    @Expose
    @SerializedName("SurveyHeadID")
    private int id;

    @Expose
    @SerializedName("SurveyHeadName")
    private String name;

    @Expose
    @SerializedName("ToDate")
    private String toDate;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getToDate() {
        return toDate;
    }
}
