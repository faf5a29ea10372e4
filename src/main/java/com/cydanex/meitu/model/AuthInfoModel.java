/*
 * Describes a user's authentication record as decoded by Gson: identity fields with their masked
 * variants, a review status, a note, an organization category, a separate authentication state and
 * a list of occupations. Only name_hide, number_hide and organization_category need
 * @SerializedName; the other keys match the field names. Accessors store and return values
 * unchanged.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AuthInfoModel {
    /**
     * type and organizationCategory are ints, so a missing key reads as 0 and cannot be told apart
     * from a 0 that was actually sent.
     */
    private int type;
    private boolean typeOther;
    private String name;
    /**
     * nameHide and numberHide sit beside name and number as separately supplied values; nothing in
     * this class derives one from the other.
     */
    @SerializedName("name_hide")
    private String nameHide;
    private String number;
    @SerializedName("number_hide")
    private String numberHide;
    private String image;
    /**
     * status and authentication are Strings, so code that branches on their codes compares text
     * such as "2", not ints.
     */
    private String status;
    //注：status =0：未提交；1：审核中；2：已通过；3：未通过
    private String note;
    //云展机构类型，0：个人，1：学校，2：公司；3：按钮描述不是"学校单位","出版社",这样的全名;10：机构认证
    @SerializedName("organization_category")
    private int organizationCategory;
    
    private String authentication;//状态 状态：1待审核 2已认证 3未通过
   
    /**
     * 职业
     */
    private List<Occupation> oclist;
    
    public String getAuthentication() {
        return authentication;
    }

    public void setAuthentication(String authentication) {
        this.authentication = authentication;
    }
    
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isTypeOther() {
        return typeOther;
    }

    public void setTypeOther(boolean typeOther) {
        this.typeOther = typeOther;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameHide() {
        return nameHide;
    }

    public void setNameHide(String nameHide) {
        this.nameHide = nameHide;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getNumberHide() {
        return numberHide;
    }

    public void setNumberHide(String numberHide) {
        this.numberHide = numberHide;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getOrganizationCategory() {
        return organizationCategory;
    }

    public void setOrganizationCategory(int organizationCategory) {
        this.organizationCategory = organizationCategory;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this object.
     */
    public List<Occupation> getOclist() {
        return oclist;
    }

    public void setOclist(List<Occupation> oclist) {
        this.oclist = oclist;
    }
    
}
