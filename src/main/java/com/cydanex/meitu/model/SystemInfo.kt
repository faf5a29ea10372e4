/*
 * Holds one message record parsed by Gson; SerializedName maps snake_case JSON keys such as
 * sender_uid onto camelCase properties.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

/**
 * Every field is a non-null String, including times and read status, but Gson fills fields by
 * reflection, so a missing key can still leave null.
 */
data class SystemInfo(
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
    val status: String
)
