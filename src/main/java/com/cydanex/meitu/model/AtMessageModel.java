package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

/**
 * A comment that mentions the user.
 */
public class AtMessageModel {
    @SerializedName("sender_uid")
    private String senderUid;
    @SerializedName("sender_nickname")
    private String senderNickname;
    private String avatar;
    private String cover;
    @SerializedName("send_time")
    private String sendTime;
    private String wid;
    private String wtype;

    public String getSenderUid() {
        return senderUid;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getCover() {
        return cover;
    }

    public String getSendTime() {
        return sendTime;
    }

    public String getWid() {
        return wid;
    }

    public String getWtype() {
        return wtype;
    }
}
