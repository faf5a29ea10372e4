/*
 * Wraps a Contact with a boolean isadd, which is false by default, and a log string. The accessors
 * only store and return these values.
 */
package com.cydanex.meitu.model;

public class UserContact {
    private Contact contact;

    private boolean isadd;

    public boolean isIsadd() {
        return isadd;
    }

    public void setIsadd(boolean isadd) {
        this.isadd = isadd;
    }

    private String log;

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        this.log = log;
    }
}
