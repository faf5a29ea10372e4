package com.cydanex.meitu.model;

/**
 * A row of the discover list: type selects the row kind, object holds its data.
 */
public class Subscribe {
    private int type;
    private Object object;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
