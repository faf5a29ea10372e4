/*
 * Describes one notice; Gson maps the JSON keys send_time, show_url and read_status onto camelCase
 * properties.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

/**
 * isRead has no SerializedName, so Gson reads the key isRead.
 */
data class NoticeModel(
        val id: String,
        val title: String,
        val cover: String,
        @SerializedName("send_time")
        val sendTime: String,
        @SerializedName("show_url")
        val showUrl: String,
        @SerializedName("read_status")
        val readStatus: String,
        val isRead: Boolean
)
