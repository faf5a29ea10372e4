package com.cydanex.meitu.model;

/**
 * An author's contact details shown on a work.
 */
public class Contact {
    private String phone;
    private String qq;
    private String wx_code;

    public String getPhone() {
        return phone;
    }

    public String getQq() {
        return qq;
    }

    public String getWx_code() {
        return wx_code;
    }
}
