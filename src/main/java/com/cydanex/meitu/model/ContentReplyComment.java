package com.cydanex.meitu.model;

import java.util.List;

/**
 * A reply under a ContentComment.
 */
public class ContentReplyComment {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String content;
    private String addTime;
    private List<AtUser> at;

    public void setId(String id) {
        this.id = id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public List<AtUser> getAt() {
        return at;
    }

    public void setAt(List<AtUser> at) {
        this.at = at;
    }
}
