/*
 * The single-object form of ApiResponse. A missing "Data" leaves getData null, which
 * NewSurveyActivity checks before reading it.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A single-object answer of the survey calls: the object sits under "Data".
 */
public class ApiResponse2<T> {
    @Expose
    @SerializedName("Data")
    private T data;

    public T getData() {
        return data;
    }
}
