package com.cydanex.meitu.model;

import java.util.List;

/**
 * One page of people, with the occupations used as tabs.
 */
public class FindPeopleListModel {
    private List<User> lists;
    private List<Occupation> occupations;
    private int page;

    public List<User> getLists() {
        return lists;
    }

    public List<Occupation> getOccupations() {
        return occupations;
    }

    public int getPage() {
        return page;
    }
}
