/*
 * Gson wrapper for a response whose comment list arrives under "GetCommentResult". T gives the
 * element type.
 */
package com.jalroza.agrinet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CommentListResponse<T> {
    @Expose
    @SerializedName("GetCommentResult")
    private List<T> comments;

    public List<T> getComments() {
        return comments;
    }
}
