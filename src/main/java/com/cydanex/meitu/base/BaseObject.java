package com.cydanex.meitu.base;

/**
 * One server reply: code 200 is success, msg the text to show otherwise; data is usually the
 * RSA-encrypted JSON string that RSAUtil.segDecode reads.
 */
public class BaseObject {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
