package com.cydanex.meitu.model;

import java.util.List;

/**
 * One page of organisations, with the categories used as tabs.
 */
public class FindOrgListModel {
    private List<User> list;
    private List<Occupation> categorys;
    private int page;

    public List<User> getList() {
        return list;
    }

    public List<Occupation> getCategorys() {
        return categorys;
    }

    public int getPage() {
        return page;
    }
}
