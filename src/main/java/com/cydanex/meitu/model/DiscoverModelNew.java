/*
 * Decodes the same discovery response shape as DiscoverModel, with two differences: ainfo is a
 * list of Active rather than a single one, and a sampleList of productions is added. As there,
 * adInfo1 and adInfo2 are read from advData1 and advData2, and each other field from a key spelled
 * like it. Each accessor passes the stored reference straight through, and a section absent from
 * the JSON stays null.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class DiscoverModelNew {
    
    @SerializedName("advData1")
    private AdModel adInfo1;
    
    @SerializedName("advData2")
    private AdModel adInfo2;
    
    private ArrayList<AdModel> banner;
    
    private ArrayList<Category> categorys; 

    private ArrayList<Production> pworks;

    private ArrayList<User> ptalents;

    private ArrayList<User> htalents;

    private ArrayList<User> porgs;

    private ArrayList<Production> hwlist;
    
    private ArrayList<EssayListModel> pimgText;

    /**
     * Declared as an ArrayList, so Gson expects a JSON array under ainfo; a single object there
     * fails to decode into this class.
     */
    private ArrayList<Active> ainfo;
    
    //样张
    private ArrayList<Production> sampleList;

    /**
     * Read from the JSON key sampleList; null when the response has no such key.
     */
    public ArrayList<Production> getSampleList() {
        return sampleList;
    }

    public void setSampleList(ArrayList<Production> sampleList) {
        this.sampleList = sampleList;
    }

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

    /**
     * Returns the live list, so edits made by callers change this model's activity list.
     */
    public ArrayList<Active> getAinfo() {
        return ainfo;
    }

    public void setAinfo(ArrayList<Active> ainfo) {
        this.ainfo = ainfo;
    }

    public ArrayList<EssayListModel> getPimgText() {
        return pimgText;
    }

    public void setPimgText(ArrayList<EssayListModel> pimgText) {
        this.pimgText = pimgText;
    }
    
    
}
