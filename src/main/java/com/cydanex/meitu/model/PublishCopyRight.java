package com.cydanex.meitu.model;

/**
 * A copyright option offered when publishing.
 */
public class PublishCopyRight {
    private String id;
    private String title;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
