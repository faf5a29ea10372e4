package com.cydanex.meitu.model;

/**
 * The user's verification state from auth/list.
 */
public class AuthState {
    private String authentication;
    private int status;
    private int type;
    private String msg;

    public String getAuthentication() {
        return authentication;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }
}
