package com.cydanex.meitu.model;

/**
 * A month tab of the day-star screen: its label, the month number, and whether it is selected or
 * can be picked.
 */
public class StarMenuModel {
    private String tile;
    private int value;
    private boolean selected;
    private boolean enable;

    public StarMenuModel(String tile, int value, boolean selected, boolean enable) {
        this.tile = tile;
        this.value = value;
        this.selected = selected;
        this.enable = enable;
    }

    public String getTile() {
        return tile;
    }

    public int getValue() {
        return value;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isEnable() {
        return enable;
    }
}
