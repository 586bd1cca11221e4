/*
 * Gson maps one list entry onto this class by the JSON keys named in SerializedName. With no
 * setters, the fields are filled only by deserialisation and stay null for absent keys.
 */
package com.jalroza.agrinet.module.mi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MiIntelligence implements Serializable{

    @Expose
    @SerializedName("IntelligenceHeadID")
    private String headId;

    @Expose
    @SerializedName("IntelligenceHeadName")
    private String headName;

    @Expose
    @SerializedName("ToDate")
    private String toDate;


    public String getHeadId() {
        return headId;
    }
    public String getHeadName() {
        return headName;
    }


    public String getToDate() {
        return toDate;
    }

}
