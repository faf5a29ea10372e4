package com.cydanex.meitu.model;

/**
 * A category offered when publishing.
 */
public class PublishCategory {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
