/*
 * Groups a titled list of app entries under a rank type string; a plain holder filled through its
 * setters with no defaults, so every field is null until set.
 */
package com.norvinor.website.data.entity;

import java.io.Serializable;
import java.util.List;

public class RankEntity implements Serializable {
    private List<AppEntity> Data;

    private String RankType;

    private String Title;

    public List<AppEntity> getData() {
        return Data;
    }

    public String getRankType() {
        return RankType;
    }

    public String getTitle() {
        return Title;
    }

    public void setData(List<AppEntity> Data) {
        this.Data = Data;
    }

    public void setRankType(String RankType) {
        this.RankType = RankType;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

}
