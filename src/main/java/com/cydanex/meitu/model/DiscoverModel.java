/*
 * Gathers the sections of a discovery screen from one JSON response: two single ad slots, a banner
 * list, categories, several production and user lists, image-text entries and one activity. Gson
 * fills each field from a key of the same name, except adInfo1 and adInfo2, which come from
 * advData1 and advData2. Getters hand back the stored ArrayList itself and setters replace it. A
 * section missing from the JSON stays null, so callers check it before iterating.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiscoverModel {
    
    @SerializedName("advData1")
    private AdModel adInfo1;
    
    @SerializedName("advData2")
    private AdModel adInfo2;
    
    private ArrayList<AdModel> banner;
    
    private ArrayList<Category> categorys; 

    private ArrayList<Production> pworks;

    private ArrayList<User> ptalents;

    /**
     * ptalents, htalents and porgs share the User type; only the JSON key tells the three lists
     * apart.
     */
    private ArrayList<User> htalents;

    private ArrayList<User> porgs;

    private ArrayList<Production> hwlist;
    
    private ArrayList<EssayListModel> pimgText;

    /**
     * This is a single Active; DiscoverModelNew declares the same key as a list, so a response
     * that carries an array under ainfo needs that class instead.
     */
    private Active ainfo;

    public AdModel getAdInfo1() {
        return adInfo1;
    }

    public void setAdInfo1(AdModel adInfo1) {
        this.adInfo1 = adInfo1;
    }

    public AdModel getAdInfo2() {
        return adInfo2;
    }

    public void setAdInfo2(AdModel adInfo2) {
        this.adInfo2 = adInfo2;
    }

    public ArrayList<AdModel> getBanner() {
        return banner;
    }

    public void setBanner(ArrayList<AdModel> banner) {
        this.banner = banner;
    }

    public ArrayList<Category> getCategorys() {
        return categorys;
    }

    public void setCategorys(ArrayList<Category> categorys) {
        this.categorys = categorys;
    }

    public ArrayList<Production> getPworks() {
        return pworks;
    }

    public void setPworks(ArrayList<Production> pworks) {
        this.pworks = pworks;
    }

    public ArrayList<User> getPtalents() {
        return ptalents;
    }

    public void setPtalents(ArrayList<User> ptalents) {
        this.ptalents = ptalents;
    }

    public ArrayList<User> getHtalents() {
        return htalents;
    }

    public void setHtalents(ArrayList<User> htalents) {
        this.htalents = htalents;
    }

    public ArrayList<User> getPorgs() {
        return porgs;
    }

    public void setPorgs(ArrayList<User> porgs) {
        this.porgs = porgs;
    }

    public ArrayList<Production> getHwlist() {
        return hwlist;
    }

    public void setHwlist(ArrayList<Production> hwlist) {
        this.hwlist = hwlist;
    }

    public Active getAinfo() {
        return ainfo;
    }

    public void setAinfo(Active ainfo) {
        this.ainfo = ainfo;
    }

    public ArrayList<EssayListModel> getPimgText() {
        return pimgText;
    }

    public void setPimgText(ArrayList<EssayListModel> pimgText) {
        this.pimgText = pimgText;
    }
    
    
}
