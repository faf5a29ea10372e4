package com.cydanex.meitu.model;

import java.util.List;

/**
 * The comment the server stored for comment/add; rootCommentId is 0 for a top-level comment.
 */
public class AddCommentResult {
    private int commentId;
    private int rootCommentId;
    private String content;
    private String uid;
    private String addTime;
    private String nickname;
    private String avatar;
    private List<AtUser> at;

    public int getCommentId() {
        return commentId;
    }

    public int getRootCommentId() {
        return rootCommentId;
    }

    public String getContent() {
        return content;
    }

    public String getUid() {
        return uid;
    }

    public String getAddTime() {
        return addTime;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<AtUser> getAt() {
        return at;
    }
}
