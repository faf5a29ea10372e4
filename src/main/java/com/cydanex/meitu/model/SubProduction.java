/*
 * Carries one work record: ids, text, cover fields, counters, owner, image entries, ranking,
 * activity and location fields, plus an AdModel, an ImageItem and a User list held in the same
 * object. Gson maps snake_case JSON keys onto camelCase fields through @SerializedName, and
 * unannotated fields use their own names. No accessor parses or checks a value, so counters arrive
 * as text and absent objects stay null. Getters return stored references, so lists handed out are
 * the live ones.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;
import com.cydanex.meitu.view.imageviewpager.ImageItem;

import java.util.List;

public class SubProduction {
    private String id;
    private String uid;
    private String type;

    /**
     * Key is_original is held as text, so checking it needs a string comparison. By contrast,
     * is_sale just below is an int that reads 0 when missing.
     */
    @SerializedName("is_original")
    private String isOriginal;
    private int is_sale;
    private String reprint;
    @SerializedName("reprint_url")
    private String reprintUrl;
    private String title;
    @SerializedName("category_id")
    private String categoryId;
    @SerializedName("cover_m")
    private String coverM;
    private String cover;
    /**
     * The counters view_num, collect_num, comment_num and like_num are all Strings. Parse them
     * before arithmetic: Integer.parseInt throws NumberFormatException on null or non-digit text,
     * so guard both cases.
     */
    @SerializedName("view_num")
    private String viewNum;
    @SerializedName("collect_num")
    private String collectNum;
    @SerializedName("comment_num")
    private String commentNum;
    @SerializedName("like_num")
    private String likeNum;
    @SerializedName("add_time")
    private String addTime;
    @SerializedName("update_time")
    private String updateTime;
    /**
     * islikes and iscollect are primitive ints, so an absent key gives 0 rather than null.
     */
    private int islikes;
    private int iscollect;
    private String posi;
    private String description;
    private String pname;
    /**
     * Key user_info fills a User object, which is null when the key is missing, so check it before
     * reading the owner's fields.
     */
    @SerializedName("user_info")
    private User userInfo;
    @SerializedName("show_url")
    private String showUrl;
    /**
     * Key image_data becomes a list of PublishProduct. getImageData returns this same list, so
     * changes made through it alter this object.
     */
    @SerializedName("image_data")
    private List<PublishProduct> imageData;
    private String status;
    private String logs;
    /**
     * ciid and rank are primitive ints defaulting to 0, unlike PublishInfos, where ciid is a
     * nullable Integer.
     */
    private int ciid;
    private int rank;
    /**
     * vote_num is text like the other counters and needs the same parsing before use as a number.
     */
    @SerializedName("vote_num")
    private String voteNum;
    /**
     * Unannotated, so Gson reads it from the JSON key acinfo.
     */
    private ActiveDetailInfo acinfo;
    /**
     * The keys app_work_corner_mark, v_user_location_province and v_user_location_city are bound
     * to shorter field names. The accessors follow the field names, not the JSON keys.
     */
    @SerializedName("app_work_corner_mark")
    private String appWorkCornerMark;
    @SerializedName("v_user_location_province")
    private String locationProvince;
    @SerializedName("v_user_location_city")
    private String locationCity;
    @SerializedName("parent_cate_id")
    private String parentCateId;
    private AdModel adModel;
    private ImageItem imageItem;


    public AdModel getAdModel() {
        return adModel;
    }

    public void setAdModel(AdModel adModel) {
        this.adModel = adModel;
    }


    /**
     * The m prefix carries into the accessor names getmPeopleList and setmPeopleList, and Gson
     * would look for the key mPeopleList as spelled.
     */
    private List<User> mPeopleList;

    public List<User> getmPeopleList() {
        return mPeopleList;
    }

    public void setmPeopleList(List<User> mPeopleList) {
        this.mPeopleList = mPeopleList;
    }

    public int getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(int is_sale) {
        this.is_sale = is_sale;
    }

    public String getParentCateId() {
        return parentCateId;
    }

    public void setParentCateId(String parentCateId) {
        this.parentCateId = parentCateId;
    }

    public String getLocationProvince() {
        return locationProvince;
    }

    public void setLocationProvince(String locationProvince) {
        this.locationProvince = locationProvince;
    }

    public String getLocationCity() {
        return locationCity;
    }

    public void setLocationCity(String locationCity) {
        this.locationCity = locationCity;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIsOriginal() {
        return isOriginal;
    }

    public void setIsOriginal(String isOriginal) {
        this.isOriginal = isOriginal;
    }

    public String getReprint() {
        return reprint;
    }

    public void setReprint(String reprint) {
        this.reprint = reprint;
    }

    public String getReprintUrl() {
        return reprintUrl;
    }

    public void setReprintUrl(String reprintUrl) {
        this.reprintUrl = reprintUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCoverM() {
        return coverM;
    }

    public void setCoverM(String coverM) {
        this.coverM = coverM;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getViewNum() {
        return viewNum;
    }

    public void setViewNum(String viewNum) {
        this.viewNum = viewNum;
    }

    public String getCollectNum() {
        return collectNum;
    }

    public void setCollectNum(String collectNum) {
        this.collectNum = collectNum;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public String getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(String likeNum) {
        this.likeNum = likeNum;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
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

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public String getShowUrl() {
        return showUrl;
    }

    public void setShowUrl(String showUrl) {
        this.showUrl = showUrl;
    }

    public List<PublishProduct> getImageData() {
        return imageData;
    }

    public void setImageData(List<PublishProduct> imageData) {
        this.imageData = imageData;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLogs() {
        return logs;
    }

    public void setLogs(String logs) {
        this.logs = logs;
    }

    public int getCiid() {
        return ciid;
    }

    public void setCiid(int ciid) {
        this.ciid = ciid;
    }

    public ActiveDetailInfo getAcinfo() {
        return acinfo;
    }

    public void setAcinfo(ActiveDetailInfo acinfo) {
        this.acinfo = acinfo;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getVoteNum() {
        return voteNum;
    }

    public void setVoteNum(String voteNum) {
        this.voteNum = voteNum;
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getAppWorkCornerMark() {
        return appWorkCornerMark;
    }

    public void setAppWorkCornerMark(String appWorkCornerMark) {
        this.appWorkCornerMark = appWorkCornerMark;
    }

    public String getPosi() {
        return posi;
    }

    public void setPosi(String posi) {
        this.posi = posi;
    }

    /**
     * ImageItem is imported from the view package, so this model depends on a view-layer class.
     */
    public ImageItem getImageItem() {
        return imageItem;
    }

    public void setImageItem(ImageItem imageItem) {
        this.imageItem = imageItem;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
