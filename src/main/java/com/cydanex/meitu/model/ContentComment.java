package com.cydanex.meitu.model;

import java.util.List;

/**
 * A top-level comment on a work or article, with its replies.
 */
public class ContentComment {
    private String id;
    private String uid;
    private String nickname;
    private String avatar;
    private String content;
    private String addTime;
    private List<AtUser> at;
    private List<ContentReplyComment> replyList;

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

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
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

    public String getAddTime() {
        return addTime;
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

    public List<ContentReplyComment> getReplyList() {
        return replyList;
    }

    public void setReplyList(List<ContentReplyComment> replyList) {
        this.replyList = replyList;
    }
}
