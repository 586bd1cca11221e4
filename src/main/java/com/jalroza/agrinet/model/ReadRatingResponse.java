/*
 * Gson fills result from the "GetReadRatingResult" key; getResult returns null when the key is
 * absent.
 */
package com.jalroza.agrinet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReadRatingResponse {
    @Expose
    @SerializedName("GetReadRatingResult")
    private String result;

    public String getResult() {
        return result;
    }
}
