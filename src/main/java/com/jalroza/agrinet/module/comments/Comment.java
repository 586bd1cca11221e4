/*
 * Gson model of one comment as the comments service returns it, with each field mapped to its JSON
 * key. Every field carries @Expose because the Gson built in RetrofitProvider skips fields without
 * it. All values, including the date and the approval flag, stay strings; date formatting and the
 * approval check happen in CommentsViewHolder.
 */
package com.jalroza.agrinet.module.comments;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so an instance can be stored in a Bundle or Intent extra.
 */
public class Comment implements Serializable {

    @Expose
    @SerializedName("MasterSL")
    private String masterSl;

    @Expose
    @SerializedName("UserID")
    private String userId;

    @Expose
    @SerializedName("UserName")
    private String userName;

    @Expose
    @SerializedName("EntryDate")
    private String entryDate;

    @Expose
    @SerializedName("EvaluationValue")
    private String evaluationValue;

    /**
     * Compared case-insensitively against "No" in CommentsViewHolder to decide whether the author
     * may still edit or delete.
     */
    @Expose
    @SerializedName("IsApproved")
    private String approved;

    public String getEvaluationValue() {
        return evaluationValue;
    }

    public String getEntryDate() {
        return entryDate;
    }

    public String getApproved() {
        return approved;
    }

    public String getMasterSl() {
        return masterSl;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setPosition(int position) {}

    public void setEvaluationValue(String evaluationValue) {
        this.evaluationValue = evaluationValue;
    }

    public void setEntryDate(String entryDate) {
        this.entryDate = entryDate;
    }

    public void setApproved(String approved) {
        this.approved = approved;
    }

    public void setMasterSl(String masterSl) {
        this.masterSl = masterSl;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
