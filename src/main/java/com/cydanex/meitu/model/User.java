package com.cydanex.meitu.model;

/**
 * A person or organisation as listed and shown on home pages. ftype is the follow state: 0 none,
 * 1 following, 2 follower, 3 mutual.
 */
public class User {
    private String uid;
    private String nickname;
    private String avatar;
    private String authentication;
    private String description;
    private int ftype;
    private String occupation_name;
    private String location_address;
    private String fanNums;
    private String followNums;
    private String worksNums;
    private String topImage;
    private String rcwurl;
    private int contactStatus;

    public String getUid() {
        return uid;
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

    public String getAuthentication() {
        return authentication;
    }

    public String getDescription() {
        return description;
    }

    public int getFtype() {
        return ftype;
    }

    public void setFtype(int ftype) {
        this.ftype = ftype;
    }

    public String getOccupation_name() {
        return occupation_name;
    }

    public String getLocation_address() {
        return location_address;
    }

    public String getFanNums() {
        return fanNums;
    }

    public String getFollowNums() {
        return followNums;
    }

    public String getWorksNums() {
        return worksNums;
    }

    public String getTopImage() {
        return topImage;
    }

    public String getRcwurl() {
        return rcwurl;
    }

    public int getContactStatus() {
        return contactStatus;
    }
}
