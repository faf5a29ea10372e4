package com.cydanex.meitu.model;

import com.contrarywind.interfaces.IPickerViewData;

/**
 * A region from set/get-region: provinces have pid "100000", cities the id of their province.
 */
public class Location implements IPickerViewData {
    private String id;
    private String pid;
    private String shortTitle;

    public String getId() {
        return id;
    }

    public String getPid() {
        return pid;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    /**
     * The text the city picker shows for this region.
     */
    @Override
    public String getPickerViewText() {
        return shortTitle;
    }
}
