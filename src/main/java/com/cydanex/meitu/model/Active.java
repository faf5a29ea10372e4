package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * A contest in the contest list and on the discover page.
 */
public class Active {
    private String id;
    private String title;
    @SerializedName("app_cover")
    private String appCover;
    @SerializedName("stop_name")
    private String stopName;
    private boolean ismore;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAppCover() {
        return appCover;
    }

    public String getStopName() {
        return stopName;
    }

    public boolean isIsmore() {
        return ismore;
    }
}
