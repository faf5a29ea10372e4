/*
 * Holds per-category message counts as ints decoded from JSON keys that match the field names, so
 * any missing count reads as 0.
 */
package com.cydanex.meitu.model;

public class MessageNum {

    private int works;
    private int announcement;
    private int msg;//消息
    private int pm;//私信 
    private int comment;//评论
    private int notifi;
    /**
     * The field is named System with a capital S, so Gson reads the key System. Inside this class
     * the simple name System means this int, not java.lang.System, which must be written fully
     * qualified here.
     */
    private int System;//系统
    private int fans;//粉丝
    private int at;
    private int interaction;
    private int note;

    public void setAt(int at) {
        this.at = at;
    }

    public int getAt() {
        return at;
    }
    public void setNotifi(int notifi) {
        this.notifi = notifi;
    }
    public int getNotifi() {
        return notifi;
    }
    public void setComment(int comment) {
        this.comment = comment;
    }
    public int getComment() {
        return comment;
    }
    public void setPm(int pm) {
        this.pm = pm;
    }
    public int getPm() {
        return pm;
    }
    public void setMsg(int msg) {
        this.msg = msg;
    }
    public int getMsg() {
        return msg;
    }
    public void setAnnouncement(int announcement) {
        this.announcement = announcement;
    }
    public int getAnnouncement() {
        return announcement;
    }
    public void setFans(int fans) {
        this.fans = fans;
    }
    public int getFans() {
        return fans;
    }
    public int getInteraction() {
        return interaction;
    }
    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }
    public void setWorks(int works) {
        this.works = works;
    }
    public int getWorks() {
        return works;
    }
    public void setSystem(int system) {
        // No this. prefix is needed because the field System and the parameter system differ in
        // case.
        System = system;
    }
    public int getSystem() {
        return System;
    }
    public void setNote(int note) {
        this.note = note;
    }
    public int getNote() {
        return note;
    }

}
