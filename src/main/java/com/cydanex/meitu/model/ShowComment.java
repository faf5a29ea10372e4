/*
 * Holds ten independent boolean flags and one int counter, each with a plain getter and setter and
 * no link between them. Every flag starts false and note starts at 0 until set or filled from JSON
 * keys with the same names. Boolean getters use the get prefix rather than is.
 */
package com.cydanex.meitu.model;

public class ShowComment {
    private boolean at;

    private boolean notifi;

    private boolean comment;

    private boolean pm;

    private boolean msg;

    private boolean announcement;

    private boolean fans;

    private boolean interaction;

    private boolean works;

    /**
     * Capitalised name: inside this class a bare System resolves to this boolean field, so
     * java.lang.System has to be written fully qualified here.
     */
    private boolean System;

    /**
     * The only non-boolean member. It is an int, so it defaults to 0 rather than null.
     */
    private int note;

    public void setAt(boolean at){
        this.at = at;
    }

    public boolean getAt(){
        return this.at;
    }

    public void setNotifi(boolean notifi){
        this.notifi = notifi;
    }

    public boolean getNotifi(){
        return this.notifi;
    }

    public void setComment(boolean comment){
        this.comment = comment;
    }

    public boolean getComment(){
        return this.comment;
    }

    public void setPm(boolean pm){
        this.pm = pm;
    }

    public boolean getPm(){
        return this.pm;
    }

    public void setMsg(boolean msg){
        this.msg = msg;
    }

    public boolean getMsg(){
        return this.msg;
    }

    public void setAnnouncement(boolean announcement){
        this.announcement = announcement;
    }

    public boolean getAnnouncement(){
        return this.announcement;
    }

    public void setFans(boolean fans){
        this.fans = fans;
    }

    public boolean getFans(){
        return this.fans;
    }

    public void setInteraction(boolean interaction){
        this.interaction = interaction;
    }

    public boolean getInteraction(){
        return this.interaction;
    }

    public void setWorks(boolean works){
        this.works = works;
    }

    public boolean getWorks(){
        return this.works;
    }

    /**
     * The parameter is lower-case system while the field is System, so this.System is the
     * assignment target.
     */
    public void setSystem(boolean system){
        this.System = system;
    }

    public boolean getSystem(){
        return this.System;
    }

    public void setNote(int note){
        this.note = note;
    }

    public int getNote(){
        return this.note;
    }

}
