package com.cydanex.meitu.model;

import java.util.List;

/**
 * The people (tlist) and organisations (olist) the user follows, offered for @-mentions.
 */
public class AtFriendListModel {
    private List<User> tlist;
    private List<User> olist;

    public List<User> getTlist() {
        return tlist;
    }

    public List<User> getOlist() {
        return olist;
    }
}
