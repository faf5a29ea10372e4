package com.cydanex.meitu.model;

/**
 * The invited reviewer's profile.
 */
public class GuestInfo {
    private String avatar;
    private String nickname;
    private String description;
    private String small_description;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public String getDescription() {
        return description;
    }

    public String getSmall_description() {
        return small_description;
    }
}
