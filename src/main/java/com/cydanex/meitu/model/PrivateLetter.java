package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a private conversation.
 */
public class PrivateLetter {
    @SerializedName("author_uid")
    private String authorUid;
    private String avatar;
    private String message;
    @SerializedName("update_time")
    private String updateTime;

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
}
