/*
 * Holds a flag and a message from the JSON keys isAddWorks and msg, read through isIsAddWorks,
 * setIsAddWorks and the msg accessors.
 */
package com.cydanex.meitu.model;

public class AddActiviteModel {
    private boolean isAddWorks;
    private String msg;

    public boolean isIsAddWorks() {
        return isAddWorks;
    }

    public void setIsAddWorks(boolean isAddWorks) {
        this.isAddWorks = isAddWorks;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
