/*
 * Bundles a list of Occupation entries, a list of Sex entries and one UserDetailInfo. Accessors
 * hand back the stored references, and Gson reads the first list from the key oclsit as spelled.
 */
package com.cydanex.meitu.model;

import java.util.List;

/**
 * 职业和性别数组
 */
public class UserInfo {

    private  List<Occupation> oclsit;
    private List<Sex> sexList;
    private  UserDetailInfo  info;

    public UserDetailInfo getInfo() {
        return info;
    }

    public void setInfo(UserDetailInfo info) {
        this.info = info;
    }

    public List<Occupation> getOclsit() {
        return oclsit;
    }

    public void setOclsit(List<Occupation> oclsit) {
        this.oclsit = oclsit;
    }

    public List<Sex> getSexList() {
        return sexList;
    }

    public void setSexList(List<Sex> sexList) {
        this.sexList = sexList;
    }
}
