/*
 * Holds one activity entry decoded from JSON by Gson. Annotated fields take their value from the
 * snake_case key named in @SerializedName, and the rest from a key spelled like the field.
 * Instances are plain data: each getter returns the stored field and each setter overwrites it,
 * with no checks or conversions.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

public class ActiveDetailInfo {

    /**
     * "app_cover": "app_cover地址",
     * "rank": "活动指数",
     * "vote_num": "票数",
     * "app_works_detail_cover": "详情页图",
     * "title": "活动名称",
     */
    private String id;
    @SerializedName("app_cover")
    private String appCover;
    /**
     * step and rank are ints, so a missing key leaves them at 0, while the String fields stay
     * null.
     */
    private int step;
    @SerializedName("vote_num")
    private String voteNum;
    private int rank;
    private String title;
    /**
     * Filled from the app_works_detail_cover key, so the JSON name and the Java name differ;
     * renaming either side breaks the mapping.
     */
    @SerializedName("app_works_detail_cover")
    private String detailActiveThumb;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppCover() {
        return appCover;
    }

    public void setAppCover(String appCover) {
        this.appCover = appCover;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(String voteNum) {
        this.voteNum = voteNum;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetailActiveThumb() {
        return detailActiveThumb;
    }

    public void setDetailActiveThumb(String detailActiveThumb) {
        this.detailActiveThumb = detailActiveThumb;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
