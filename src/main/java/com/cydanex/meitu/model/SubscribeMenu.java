package com.cydanex.meitu.model;

/**
 * A tab of a home-screen menu.
 */
public class SubscribeMenu {
    private String tile;
    private boolean selected;

    public String getTile() {
        return tile;
    }

    public void setTile(String tile) {
        this.tile = tile;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
