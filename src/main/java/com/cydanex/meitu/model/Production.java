package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A work or article as listed and shown in detail. adModel and mPeopleList are set by the app
 * for ad and people rows mixed into lists.
 */
public class Production {
    private String id;
    private String uid;
    private String title;
    private String cover;
    @SerializedName("cover_m")
    private String coverM;
    @SerializedName("add_time")
    private String addTime;
    @SerializedName("view_num")
    private String viewNum;
    @SerializedName("vote_num")
    private String voteNum;
    @SerializedName("comment_num")
    private String commentNum;
    private int islikes;
    private int iscollect;
    private int is_sale;
    @SerializedName("user_info")
    private User userInfo;
    @SerializedName("show_url")
    private String showUrl;
    @SerializedName("image_data")
    private List<PublishProduct> imageData;
    private String status;
    private String logs;
    private int rank;
    private String pname;
    private String posi;
    private ActiveDetailInfo acinfo;
    @SerializedName("app_work_corner_mark")
    private String appWorkCornerMark;
    @SerializedName("v_user_location_province")
    private String locationProvince;
    @SerializedName("v_user_location_city")
    private String locationCity;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("parent_cate_id")
    private String parentCateId;
    private AdModel adModel;
    private List<User> mPeopleList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverM() {
        return coverM;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(String voteNum) {
        this.voteNum = voteNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public int getIslikes() {
        return islikes;
    }

    public void setIslikes(int islikes) {
        this.islikes = islikes;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public int getIs_sale() {
        return is_sale;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public List<PublishProduct> getImageData() {
        return imageData;
    }

    public String getStatus() {
        return status;
    }

    public String getLogs() {
        return logs;
    }

    public int getRank() {
        return rank;
    }

    public String getPname() {
        return pname;
    }

    public String getPosi() {
        return posi;
    }

    public ActiveDetailInfo getAcinfo() {
        return acinfo;
    }

    public String getAppWorkCornerMark() {
        return appWorkCornerMark;
    }

    public void setAppWorkCornerMark(String appWorkCornerMark) {
        this.appWorkCornerMark = appWorkCornerMark;
    }

    public String getLocationProvince() {
        return locationProvince;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getParentCateId() {
        return parentCateId;
    }

    public AdModel getAdModel() {
        return adModel;
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }

    public List<User> getmPeopleList() {
        return mPeopleList;
    }

    public void setmPeopleList(List<User> mPeopleList) {
        this.mPeopleList = mPeopleList;
    }
}
