/*
 * Carries the full description of one activity as decoded by Gson: schedule strings, images,
 * counts, stage fields, groups and share data. Annotated fields read the snake_case key given in
 * @SerializedName, and unannotated ones such as cwViewNum, shareUrl, isAddWorks, group and
 * menuIndex read keys spelled exactly like the field. The two color fields start with defaults
 * that Gson keeps when their keys are absent, because the class has an implicit no-argument
 * constructor that runs the initializers. Only the two color getters change what they return;
 * every other accessor passes the field straight through.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActiveInfo {
    private String id;
    /**
     * The four time fields are kept as the raw strings from the JSON; no parsing or ordering
     * checks happen here.
     */
    @SerializedName("start_time")
    private String startTime;
    @SerializedName("stop_time")
    private String stopTime;
    @SerializedName("vote_start_time")
    private String voteStartTime;
    @SerializedName("vote_stop_time")
    private String voteStopTime;
    private String banner;
    @SerializedName("app_cover")
    private String appCover;
    private String description;
    @SerializedName("app_content")
    private String appContent;
    
    /**
     * worksNums is text even though it counts works, so callers convert it themselves before doing
     * any arithmetic.
     */
    @SerializedName("works_nums")
    private String worksNums;
    
    /**
     * step and stopDays are ints and read as 0 when their keys are missing.
     */
    private int step;
    @SerializedName("step_name")
    private String stepName;
    @SerializedName("stop_name")
    private String stopName;
    @SerializedName("stop_days")
    private int stopDays;

    private String cwViewNum; 
    private String shareUrl;
    private boolean isAddWorks;
    /**
     * The element type IdNameModel decides how each group entry is decoded; the list stays null if
     * the key is absent.
     */
    private List<IdNameModel> group;
    @SerializedName("app_work_corner_mark")
    private String  appWorkConerMark;
    
    @SerializedName("is_select_works")
    private String isSelectWorks;//方案工场 0：不是；1：是
    
    private String menuIndex;
    
    public String getMenuIndex() {
        return menuIndex;
    }

    public void setMenuIndex(String menuIndex) {
        this.menuIndex = menuIndex;
    }

    public String getIsSelectWorks() {
        return isSelectWorks;
    }

    public void setIsSelectWorks(String isSelectWorks) {
        this.isSelectWorks = isSelectWorks;
    }

    /**
     * 二维码下载按钮颜色，默认黑色
     */
    @SerializedName("app_button_color")
    private String appButtonColor="#000000";
    
    /**
     * 二维码下载按钮文字颜色，默认白色
     */
    @SerializedName("app_word_color")
    private String appWordColor="#FFFFFF";
    
    /**
     * 赛事分享信息
     */
    @SerializedName("share_description")
    private String shareDesc;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStopTime() {
        return stopTime;
    }

    public void setStopTime(String stopTime) {
        this.stopTime = stopTime;
    }

    public String getVoteStartTime() {
        return voteStartTime;
    }

    public void setVoteStartTime(String voteStartTime) {
        this.voteStartTime = voteStartTime;
    }

    public String getVoteStopTime() {
        return voteStopTime;
    }

    public void setVoteStopTime(String voteStopTime) {
        this.voteStopTime = voteStopTime;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getAppCover() {
        return appCover;
    }

    public void setAppCover(String appCover) {
        this.appCover = appCover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAppContent() {
        return appContent;
    }

    public void setAppContent(String appContent) {
        this.appContent = appContent;
    }

    public String getWorksNums() {
        return worksNums;
    }

    public void setWorksNums(String worksNums) {
        this.worksNums = worksNums;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public String getStepName() {
        return stepName;
    }

    public void setStepName(String stepName) {
        this.stepName = stepName;
    }

    public String getStopName() {
        return stopName;
    }

    public void setStopName(String stopName) {
        this.stopName = stopName;
    }

    public int getStopDays() {
        return stopDays;
    }

    public void setStopDays(int stopDays) {
        this.stopDays = stopDays;
    }

    public String getCwViewNum() {
        return cwViewNum;
    }

    public void setCwViewNum(String cwViewNum) {
        this.cwViewNum = cwViewNum;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public boolean isAddWorks() {
        return isAddWorks;
    }

    public void setAddWorks(boolean isAddWorks) {
        this.isAddWorks = isAddWorks;
    }

    public List<IdNameModel> getGroup() {
        return group;
    }

    public void setGroup(List<IdNameModel> group) {
        this.group = group;
    }

    public String getAppWorkConerMark() {
        return appWorkConerMark;
    }

    public void setAppWorkConerMark(String appWorkConerMark) {
        this.appWorkConerMark = appWorkConerMark;
    }

    public String getAppButtonColor() {
        // Trims on read rather than on write, so a value sent as " #FF0000 " comes back as
        // "#FF0000" while the field keeps the spaces.
        return appButtonColor.trim();
    }

    public void setAppButtonColor(String appButtonColor) {
        // Stores the argument untouched; trimming is left to the getter.
        this.appButtonColor = appButtonColor;
    }

    public String getAppWordColor() {
        // Same read-time trimming as getAppButtonColor; a stored "#FFFFFF " is returned as
        // "#FFFFFF".
        return appWordColor.trim();
    }

    public void setAppWordColor(String appWordColor) {
        this.appWordColor = appWordColor;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }
}
