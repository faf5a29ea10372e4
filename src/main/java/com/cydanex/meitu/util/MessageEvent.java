package com.cydanex.meitu.util;

/**
 * EventBus event: message carries a work id, count its new like or collect state.
 */
public class MessageEvent {
    public enum MsgType {
        MsgCount, MsgLick, MsgCollect
    }

    private String message;
    private int count;
    private MsgType type;

    public MessageEvent(String message, int count, MsgType type) {
        this.message = message;
        this.count = count;
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public MsgType getType() {
        return type;
    }
}
