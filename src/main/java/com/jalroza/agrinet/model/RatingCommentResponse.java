/*
 * Gson fills result from "PostReadRatingCommentResult"; getResult returns that string unchanged,
 * or null when it is absent.
 */
package com.jalroza.agrinet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingCommentResponse<T> {
    @Expose
    @SerializedName("PostReadRatingCommentResult")
    private String result;

    public String getResult() {
        return result;
    }
}
