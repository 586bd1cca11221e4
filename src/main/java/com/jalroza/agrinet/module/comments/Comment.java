package com.jalroza.agrinet.module.comments;

import c.a.c.x.a_2;
import c.a.c.x.c_2;

import java.io.Serializable;

public class Comment implements Serializable {

    @a_2
    @c_2("MasterSL")
    private String masterSl;

    @a_2
    @c_2("UserID")
    private String userId;

    @a_2
    @c_2("UserName")
    private String userName;

    @a_2
    @c_2("EntryDate")
    private String entryDate;

    @a_2
    @c_2("EvaluationValue")
    private String evaluationValue;

    @a_2
    @c_2("IsApproved")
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
