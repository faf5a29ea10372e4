/*
 * Holds three separate string lists, tags, unTags and utags, each stored and returned by reference
 * with no link between them. Any list is null until set.
 */
package com.cydanex.meitu.model;

import java.util.List;

public class SubscribeTag {
    private List<String> tags;

    private List<String> unTags;

    private List<String> utags;

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public void setUnTags(List<String> unTags) {
        this.unTags = unTags;
    }

    public List<String> getUnTags() {
        return this.unTags;
    }

    public void setUtags(List<String> utags) {
        this.utags = utags;
    }

    public List<String> getUtags() {
        return this.utags;
    }

}
