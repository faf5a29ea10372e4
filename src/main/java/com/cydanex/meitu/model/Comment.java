package com.cydanex.meitu.model;

/**
 * A comment in the user's comment inbox or outbox, with the work it belongs to.
 */
public class Comment {
    private String uid;
    private String nickname;
    private String avatar;
    private String content;
    private String add_time;
    private String cover;
    private String works_id;
    private String wtype;

    public String getUid() {
        return uid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getCover() {
        return cover;
    }

    public String getWorks_id() {
        return works_id;
    }

    public String getWtype() {
        return wtype;
    }
}
