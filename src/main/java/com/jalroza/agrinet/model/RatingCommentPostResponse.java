/*
 * Gson fills result from the "PostReadRatingCommentResult" key, the same key
 * RatingCommentAckResponse uses.
 */
package com.jalroza.agrinet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RatingCommentPostResponse {
    @Expose
    @SerializedName("PostReadRatingCommentResult")
    private String result;

    public String getResult() {
        return result;
    }
}
