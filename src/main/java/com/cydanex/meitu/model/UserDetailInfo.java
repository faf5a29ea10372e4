package com.cydanex.meitu.model;

import java.util.List;

/**
 * The editable profile of the signed-in user.
 */
public class UserDetailInfo {
    private String nickname;
    private String avatar;
    private String username;
    private String sex;
    private String occupationId;
    private List<Location> location_arr;
    private String qq;
    private String weixin;
    private String description;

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

    public String getUsername() {
        return username;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getOccupationId() {
        return occupationId;
    }

    public void setOccupationId(String occupationId) {
        this.occupationId = occupationId;
    }

    public List<Location> getLocation_arr() {
        return location_arr;
    }

    public void setLocation_arr(List<Location> location_arr) {
        this.location_arr = location_arr;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public String getDescription() {
        return description;
    }
}
