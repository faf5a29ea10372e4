package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublicEditInfo {

    private List<PublishCopyRight> copyrights;
    private List<PublishCategory> categorys;
    private PublishUploadInfo uploadinfo;
    /**
     * Primitive int, so a missing key reads as 0 rather than as unknown. WorksData keeps the same
     * key as a String.
     */
    private int is_sale;

    public List<PublishCopyRight> getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(List<PublishCopyRight> copyrights) {
        this.copyrights = copyrights;
    }

    public List<PublishCategory> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<PublishCategory> categorys) {
        this.categorys = categorys;
    }

    private Image_type image_type;

    public PublishUploadInfo getUploadinfo() {
        return uploadinfo;
    }

    public void setUploadinfo(PublishUploadInfo uploadinfo) {
        this.uploadinfo = uploadinfo;
    }

    public Image_type getImage_type() {
        return image_type;
    }

    public void setImage_type(Image_type image_type) {
        this.image_type = image_type;
    }

    /**
     * Primitive, so it is false until set. The accessors are named isFillInfo and setFillInfo,
     * while the field keeps the is prefix.
     */
    private boolean isFillInfo;

    public boolean isFillInfo() {
        return isFillInfo;
    }

    public void setFillInfo(boolean fillInfo) {
        isFillInfo = fillInfo;
    }

    public class Image_type{
        @SerializedName("1")
        private String action1;
        @SerializedName("2")
        private String action2;
        public void setAction1(String action1) {
            this.action1 = action1;
        }

        public void setAction2(String action2) {
            this.action2 = action2;
        }
    }

    public int getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(int is_sale) {
        this.is_sale = is_sale;
    }

    private WorksData worksData;

    public WorksData getWorksData() {
        return worksData;
    }

    public void setWorksData(WorksData worksData) {
        this.worksData = worksData;
    }
}
