/*
 * Carries one record that Gson fills from JSON. Every field is a String, including times, statuses
 * and ids, so no parsing happens here.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

data class Interaction(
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
        @SerializedName("works_id")
        val worksId: String,
        @SerializedName("works_title")
        val worksTitle: String,
        @SerializedName("works_cover")
        val worksCover: String,
        @SerializedName("sender_avatar")
        val senderAvatar: String,
        @SerializedName("sender_nickname")
        val senderNickname: String
)
