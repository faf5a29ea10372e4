/*
 * Groups items under one time label. The outer DayStarModel holds the label split into y, m and d
 * parts plus a display string, and a list of DayStarDataModel items, each repeating those time
 * fields alongside its own details. Field names are the JSON keys, apart from appWorkCornerMark.
 * Both the identity and the display of a group come from add_time_str alone: toString returns it
 * and equals compares it, so two groups with the same string count as one in List.contains or
 * indexOf.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DayStarModel {
    private String add_time_y;
    private String add_time_d;
    private String add_time_m;
    private String add_time_str;
    /**
     * Starts as an empty ArrayList, so a freshly built group can be iterated and appended to;
     * setLists swaps in the caller's list reference.
     */
    private List<DayStarDataModel> lists = new ArrayList<DayStarDataModel>();

    public List<DayStarDataModel> getLists() {
        return lists;
    }
    public void setLists(List<DayStarDataModel> lists) {
        this.lists = lists;
    }
    
    public String getAdd_time_y() {
        return add_time_y;
    }
    public void setAdd_time_y(String add_time_y) {
        this.add_time_y = add_time_y;
    }
    public String getAdd_time_d() {
        return add_time_d;
    }
    public void setAdd_time_d(String add_time_d) {
        this.add_time_d = add_time_d;
    }
    public String getAdd_time_m() {
        return add_time_m;
    }
    public void setAdd_time_m(String add_time_m) {
        this.add_time_m = add_time_m;
    }
    public String getAdd_time_str() {
        return add_time_str;
    }
    public void setAdd_time_str(String add_time_str) {
        this.add_time_str = add_time_str;
    }
    /**
     * Returns the raw display string, so anything that renders the object as text shows the time
     * label; it is null until add_time_str is set.
     */
    @Override
    public String toString() {
        return add_time_str;
    }
    
    /**
     * Groups are equal when add_time_str matches, whatever their lists or y/m/d parts hold; for
     * example, two groups both labelled "A" but holding different lists are equal.
     */
    @Override
    public boolean equals(Object o) {
        if(this == o){
            return true;
        }
        // Comparing getClass instead of using instanceof means a subclass instance never equals a
        // plain DayStarModel.
        if(o == null || getClass() != o.getClass()){
            return false;
        }
        DayStarModel p = (DayStarModel) o;
        return p.getAdd_time_str().equals(add_time_str);
    }
    /**
     * A non-static inner class, so code that creates one directly needs an enclosing instance,
     * written as outer.new DayStarDataModel().
     */
    public class DayStarDataModel {
        private String id;
        private String title;
        private String uid;
        private String nickname;
        private String avatar;
        private String add_time_y;
        private String add_time_d;
        private String add_time_m;
        private String add_time_str;
        private String view_num;
        private String cover;
        /**
         * This is the only field in the file whose JSON key differs from its Java name.
         */
        @SerializedName("app_work_corner_mark")
        private String appWorkCornerMark;
        public String getId() {
            return id;
        }
        public void setId(String id) {
            this.id = id;
        }
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        public String getUid() {
            return uid;
        }
        public void setUid(String uid) {
            this.uid = uid;
        }
        public String getNickname() {
            return nickname;
        }
        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
        public String getAvatar() {
            return avatar;
        }
        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }
        public String getAdd_time_y() {
            return add_time_y;
        }
        public void setAdd_time_y(String add_time_y) {
            this.add_time_y = add_time_y;
        }
        public String getAdd_time_d() {
            return add_time_d;
        }
        public void setAdd_time_d(String add_time_d) {
            this.add_time_d = add_time_d;
        }
        public String getAdd_time_m() {
            return add_time_m;
        }
        public void setAdd_time_m(String add_time_m) {
            this.add_time_m = add_time_m;
        }
        public String getAdd_time_str() {
            return add_time_str;
        }
        public void setAdd_time_str(String add_time_str) {
            this.add_time_str = add_time_str;
        }
        public String getView_num() {
            return view_num;
        }
        public void setView_num(String view_num) {
            this.view_num = view_num;
        }
        public String getCover() {
            return cover;
        }
        public void setCover(String cover) {
            this.cover = cover;
        }
        public String getAppWorkCornerMark() {
            return appWorkCornerMark;
        }
        public void setAppWorkCornerMark(String appWorkCornerMark) {
            this.appWorkCornerMark = appWorkCornerMark;
        }
        
        
    }
}
