/*
 * Holds one record sent to a user, with sender details, title, note, send and read times, and read
 * status, all bound by Gson from snake_case keys.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

/**
 * senderFtype is the only Int field and the only var, so it alone can be reassigned after parsing;
 * all other fields stay fixed.
 */
data class FansModel(
    val id: String,
    val uid: String,
    val type: String,
    @SerializedName("sender_uid")
    val senderUid: String,
    val sender: String,
    val title: String,
    val note: String,
    @SerializedName("send_time")
    val sendTime: String,
    @SerializedName("from_type")
    val fromType: String,
    @SerializedName("from_id")
    val fromId: String,
    @SerializedName("read_time")
    val readTime: String,
    @SerializedName("read_status")
    val readStatus: String,
    val status: String,
    @SerializedName("sender_avatar")
    val senderAvatar: String,
    @SerializedName("sender_nickname")
    val senderNickname: String,
    @SerializedName("sender_ftype")
    var senderFtype:Int
)
