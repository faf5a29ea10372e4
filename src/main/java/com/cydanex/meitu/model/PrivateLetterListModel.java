/*
 * Holds one entry of a private-message list as a mutable bean that Gson or the setters fill and
 * the getters return unchanged. No accessor computes or checks anything, so a field missing from
 * the JSON stays null.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * 私信列表
 */
public class PrivateLetterListModel {

    private String id;
    private String message;
    @SerializedName("author_user")
    private User authorUser;
    @SerializedName("to_user")
    private User toUser;
    @SerializedName("for_uid")
    private String forUid;
    /**
     * Unannotated, so with Gson's default naming this field and newNums use their own names as
     * JSON keys. Both are kept as text, so any numeric meaning has to be parsed by the caller.
     */
    private  String isNew;
    @SerializedName("update_time")
    private  String updateTime;
    private String newNums;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public User getAuthorUser() {
        return authorUser;
    }

    public void setAuthorUser(User authorUser) {
        this.authorUser = authorUser;
    }

    public User getToUser() {
        return toUser;
    }

    public void setToUser(User toUser) {
        this.toUser = toUser;
    }

    public String getForUid() {
        return forUid;
    }

    public void setForUid(String forUid) {
        this.forUid = forUid;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNewNums() {
        return newNums;
    }

    public void setNewNums(String newNums) {
        this.newNums = newNums;
    }
}
