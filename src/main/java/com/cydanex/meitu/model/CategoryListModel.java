/*
 * Groups one page of category results: productions, the page number, two tag lists, a list of
 * users and share data. Gson reads each of these from a JSON key spelled like the field.
 */
package com.cydanex.meitu.model;

import java.util.List;

public class CategoryListModel {
    private List<Production> list;
    /**
     * page is an int, so it is 0 when the JSON omits it.
     */
    private int page;
    private List<TagModel> ctags;
    private List<TagModel> cateList;
    private List<User> talentPosition;
    private ShareData shareData;
    
    public List<Production> getList() {
        return list;
    }
    public void setList(List<Production> list) {
        this.list = list;
    }
    public int getPage() {
        return page;
    }
    public void setPage(int page) {
        this.page = page;
    }
    public List<TagModel> getCtags() {
        return ctags;
    }
    /**
     * The parameter is named list, but the value goes into ctags; the productions list is set only
     * through setList.
     */
    public void setCtags(List<TagModel> list) {
        this.ctags = list;
    }
    public List<TagModel> getCateList() {
        return cateList;
    }
    public void setCateList(List<TagModel> cateList) {
        this.cateList = cateList;
    }
    public List<User> getTalentPosition() {
        return talentPosition;
    }
    public void setTalentPosition(List<User> talentPosition) {
        this.talentPosition = talentPosition;
    }
    public ShareData getShareData() {
        return shareData;
    }
    public void setShareData(ShareData shareData) {
        this.shareData = shareData;
    }
    
    
}
