/*
 * A generic wrapper that Gson fills when "Data" holds a list. If that key is absent, data stays
 * null.
 */
package com.jalroza.agrinet.module.survey.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A list answer of the survey calls: the items sit under "Data".
 */
public class ApiResponse<T> {
    @Expose
    @SerializedName("Data")
    private List<T> data;

    public List<T> getData() {
        return data;
    }
}
