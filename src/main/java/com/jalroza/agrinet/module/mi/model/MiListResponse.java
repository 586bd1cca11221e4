/*
 * Gson wrapper whose result list is read from the GetMarketIntelligenceListResult key; it is null
 * when that key is absent.
 */
package com.jalroza.agrinet.module.mi.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MiListResponse<T> implements Serializable{
    @Expose
    @SerializedName("GetMarketIntelligenceListResult")
    private List<T> result;
    public List<T> getResult() {
        return result;
    }
}
