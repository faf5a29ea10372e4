/*
 * Represents one message row as Gson decodes it, combining the message text and status fields,
 * sender and recipient ids, two nested User objects and counters. Most fields keep the snake_case
 * JSON key as their Java name; toUser, authorUser, forUid and updateTime are renamed through
 * @SerializedName. messageType is the only field with a preset value and uses the imported
 * ViewAction enum; it is read from the key messageType if present and otherwise stays NORMAL.
 * Accessors store and return fields as they are, with no conversion of the time or status strings.
 */
package com.cydanex.meitu.model;

import com.google.gson.annotations.SerializedName;
import com.cydanex.meitu.view.imageviewpager.ViewAction;

public class MessageList {
    private String title;
    private String note;
    private String send_time;
    private String from_type;
    private String from_id;
    /**
     * read_time and read_status are separate strings; nothing here keeps them consistent with each
     * other.
     */
    private String read_time;
    private String read_status;
    private String status;
    private String id;
    private String message;
    private String type;
    private String sender_uid;
    private String sender;
    private String uid;
    /**
     * isNew and newNums are text values; callers parse them if they need a number or a flag.
     */
    private String isNew;
    private String cover;

    /**
     * Decoded as a whole nested User object from the to_user key, so all its fields arrive
     * together with the message.
     */
    @SerializedName("to_user")
    private User toUser;

    @SerializedName("author_user")
    private User authorUser;

    /**
     * forUid is separate from uid and sender_uid; each is filled only from its own key.
     */
    @SerializedName("for_uid")
    private String forUid;

    @SerializedName("update_time")
    private String updateTime;

    private String newNums;

    /**
     * Defaults to ViewAction.NORMAL because Gson uses the implicit no-argument constructor, so the
     * initializer runs before decoding; setMessageType overrides it.
     */
    private ViewAction messageType = ViewAction.NORMAL;

    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getUid() {
        return uid;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getType() {
        return type;
    }
    public void setSender_uid(String sender_uid) {
        this.sender_uid = sender_uid;
    }
    public String getSender_uid() {
        return sender_uid;
    }
    public void setSender(String sender) {
        this.sender = sender;
    }
    public String getSender() {
        return sender;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public String getTitle() {
        return title;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getNote() {
        return note;
    }
    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }
    public String getSend_time() {
        return send_time;
    }
    public void setFrom_type(String from_type) {
        this.from_type = from_type;
    }
    public String getFrom_type() {
        return from_type;
    }
    public void setFrom_id(String from_id) {
        this.from_id = from_id;
    }
    public String getFrom_id() {
        return from_id;
    }
    public void setRead_time(String read_time) {
        this.read_time = read_time;
    }
    public String getRead_time() {
        return read_time;
    }
    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }
    public String getRead_status() {
        return read_status;
    }
    public void setStatus(String status) {
        this.status = status;
    }
    public String getStatus() {
        return status;
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getMessage() {
        return message;
    }
    public void setMessage(String message) {
        this.message = message;
    }
    public User getAuthorUser() {
        return authorUser;
    }
    public void setAuthorUser(User authorUser) {
        this.authorUser = authorUser;
    }
    public User getToUser() {
        return toUser;
    }
    public void setToUser(User toUser) {
        this.toUser = toUser;
    }
    public String getForUid() {
        return forUid;
    }
    public void setForUid(String forUid) {
        this.forUid = forUid;
    }
    public String getIsNew() {
        return isNew;
    }
    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }
    public String getUpdateTime() {
        return updateTime;
    }
    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }
    public String getNewNums() {
        return newNums;
    }
    public void setNewNums(String newNums) {
        this.newNums = newNums;
    }
    public ViewAction getMessageType() {
        return messageType;
    }
    public void setMessageType(ViewAction messageType) {
        this.messageType = messageType;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
}
