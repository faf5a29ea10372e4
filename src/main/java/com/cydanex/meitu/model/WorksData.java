/*
 * Mirrors one work record with field names equal to their snake_case JSON keys, so Gson's default
 * naming fills it without annotations; PublicEditInfo holds one as worksData. Every scalar is a
 * String, including the _num counters, the times and is_sale, so callers must parse values and
 * handle null or non-numeric text before comparing or computing. Only image_data and tag are
 * lists. Accessors do no conversion.
 */
package com.cydanex.meitu.model;

import java.util.List;

/**
 * 作品内容
 */
public class WorksData {

    private String id;
    private String uid;
    private String type;
    /**
     * A plain String here, while PublicEditInfo models image type as the Image_type object with
     * keys "1" and "2". Values cannot be assigned between the two without conversion.
     */
    private String image_type;
    private String is_original;
    private String reprint;
    private String reprint_url;
    private String title;
    private String description;
    private String category_id;
    private String cover;
    /**
     * getImage_data returns this list by reference, so edits to the returned list change this
     * object.
     */
    private List<PublishProduct> image_data;
    /**
     * A list of strings, which is null rather than empty if the key is missing.
     */
    private List<String> tag;
    private String copyright_id;
    private String status;
    /**
     * view_num and real_view_num are separate counters, both held as text. Integer.parseInt on
     * either throws NumberFormatException for null or non-digit input.
     */
    private String view_num;
    private String real_view_num;
    private String collect_num;
    private String  comment_num;
    private String like_num;
    /**
     * list_order and list_order_day are text, so sorting them as strings puts "10" before "9".
     * Convert them to numbers before ordering.
     */
    private String list_order;
    /**
     * add_time, update_time and add_time_day stay raw strings and are never parsed into date types
     * here.
     */
    private String add_time;
    private String update_time;
    private String from_type;
    private String add_time_day;
    private String list_order_day;
    private String grade;
    /**
     * showroom and showroom_order are strings like list_order, so the same string-versus-number
     * ordering caveat applies.
     */
    private String showroom;
    private String showroom_order;
    /**
     * istop and is_evaluate are strings too, so a check needs equals against the expected text
     * rather than a boolean test.
     */
    private String  istop;
    /**
     * A String here but an int in PublicEditInfo, PublishInfos and SubProduction, so copying
     * between them needs explicit conversion. For example, Integer.parseInt("1") gives 1 and
     * String.valueOf(1) gives "1".
     */
    private String is_sale;
    private String  is_evaluate;

    /**
     * Each field has its setter before its getter. No setter trims, validates or converts the
     * value it stores.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return this.id;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return this.uid;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return this.type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public String getImage_type() {
        return this.image_type;
    }

    public void setIs_original(String is_original) {
        this.is_original = is_original;
    }

    public String getIs_original() {
        return this.is_original;
    }

    public void setReprint(String reprint) {
        this.reprint = reprint;
    }

    public String getReprint() {
        return this.reprint;
    }

    public void setReprint_url(String reprint_url) {
        this.reprint_url = reprint_url;
    }

    public String getReprint_url() {
        return this.reprint_url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_id() {
        return this.category_id;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCover() {
        return this.cover;
    }

    public void setImage_data(List<PublishProduct> image_data) {
        this.image_data = image_data;
    }

    public List<PublishProduct> getImage_data() {
        return this.image_data;
    }

    public void setTag(List<String> tag) {
        this.tag = tag;
    }

    public List<String> getTag() {
        return this.tag;
    }

    public void setCopyright_id(String copyright_id) {
        this.copyright_id = copyright_id;
    }

    public String getCopyright_id() {
        return this.copyright_id;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public void setView_num(String view_num) {
        this.view_num = view_num;
    }

    public String getView_num() {
        return this.view_num;
    }

    public void setReal_view_num(String real_view_num) {
        this.real_view_num = real_view_num;
    }

    public String getReal_view_num() {
        return this.real_view_num;
    }

    public void setCollect_num(String collect_num) {
        this.collect_num = collect_num;
    }

    public String getCollect_num() {
        return this.collect_num;
    }

    public void setComment_num(String comment_num) {
        this.comment_num = comment_num;
    }

    public String getComment_num() {
        return this.comment_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getLike_num() {
        return this.like_num;
    }

    public void setList_order(String list_order) {
        this.list_order = list_order;
    }

    public String getList_order() {
        return this.list_order;
    }

    public void setAdd_time(String add_time) {
        this.add_time = add_time;
    }

    public String getAdd_time() {
        return this.add_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_time() {
        return this.update_time;
    }

    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }

    public String getFrom_type() {
        return this.from_type;
    }

    public void setAdd_time_day(String add_time_day) {
        this.add_time_day = add_time_day;
    }

    public String getAdd_time_day() {
        return this.add_time_day;
    }

    public void setList_order_day(String list_order_day) {
        this.list_order_day = list_order_day;
    }

    public String getList_order_day() {
        return this.list_order_day;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getGrade() {
        return this.grade;
    }

    public void setShowroom(String showroom) {
        this.showroom = showroom;
    }

    public String getShowroom() {
        return this.showroom;
    }

    public void setShowroom_order(String showroom_order) {
        this.showroom_order = showroom_order;
    }

    public String getShowroom_order() {
        return this.showroom_order;
    }

    public void setIstop(String istop) {
        this.istop = istop;
    }

    public String getIstop() {
        return this.istop;
    }

    public void setIs_sale(String is_sale) {
        this.is_sale = is_sale;
    }

    public String getIs_sale() {
        return this.is_sale;
    }

    public void setIs_evaluate(String is_evaluate) {
        this.is_evaluate = is_evaluate;
    }

    public String getIs_evaluate() {
        return this.is_evaluate;
    }

}
