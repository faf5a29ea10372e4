package com.cydanex.meitu.model;

/**
 * A registered user found in the phone book.
 */
public class PhoneBookFriend {
    private String uid;
    private String name;
    private String nickname;
    private String avatar;
    private int ftype;

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }
}
