/*
 * Collects the id, title, message, sale value, upload settings and option lists for a publish step
 * in one mutable bean. Values are stored and returned as given, with no validation. The upload
 * info is reachable through two accessor pairs that share one field, so a write through either
 * pair is seen by both.
 */
package com.cydanex.meitu.model;

import java.util.List;

/**
 * 发布信息
 */
public class PublishInfos {

    /**
     * Boxed Integer, so it stays null when unset, unlike the int ciid in SubProduction, which
     * defaults to 0.
     */
    private Integer ciid;
    private String ci_msg;
    private String ci_title;
    private int is_sale;
    private PublishUploadInfo uploadinfo;
    /**
     * Boxed Boolean, so getFillInfo may return null. A caller that unboxes it directly gets a
     * NullPointerException when it was never set.
     */
    private Boolean isFillInfo;
    private List<PublishCopyRight> copyrights;
    private List<PublishCategory> categorys ;

    public Integer getCiid() {
        return ciid;
    }

    public void setCiid(Integer ciid) {
        this.ciid = ciid;
    }

    public String getCi_msg() {
        return ci_msg;
    }

    public void setCi_msg(String ci_msg) {
        this.ci_msg = ci_msg;
    }

    public String getCi_title() {
        return ci_title;
    }

    public void setCi_title(String ci_title) {
        this.ci_title = ci_title;
    }

    public int getIs_sale() {
        return is_sale;
    }

    public void setIs_sale(int is_sale) {
        this.is_sale = is_sale;
    }

    public PublishUploadInfo getUploadinfo() {
        return uploadinfo;
    }

    public void setUploadinfo(PublishUploadInfo uploadinfo) {
        this.uploadinfo = uploadinfo;
    }

    public Boolean getFillInfo() {
        return isFillInfo;
    }

    public void setFillInfo(Boolean isFillInfo) {
        this.isFillInfo = isFillInfo;
    }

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
    /**
     * Differs from getUploadinfo only in capitalisation; both pairs read and write the same
     * uploadinfo field.
     */
    public PublishUploadInfo getUploadInfo() {
        return uploadinfo;
    }

    public void setUploadInfo(PublishUploadInfo uploadinfo) {
        this.uploadinfo = uploadinfo;
    }
}
