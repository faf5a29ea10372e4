package com.cydanex.meitu.model;

/**
 * A sex option of the profile form.
 */
public class Sex {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
