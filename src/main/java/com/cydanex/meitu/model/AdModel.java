package com.cydanex.meitu.model;

/**
 * An ad or link slot; type says where a tap leads (user, works, activity, h5, article, browser).
 */
public class AdModel {
    private String id;
    private String type;
    private String img;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
