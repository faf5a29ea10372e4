package com.cydanex.meitu.model;

/**
 * An id and a name, such as a contest group.
 */
public class IdNameModel {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
