/*
 * Holds one work-related notification as Gson reads it from JSON; @SerializedName maps snake_case
 * keys such as send_time onto camelCase properties.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

/**
 * Every field, even times and status flags, is a non-null String, yet Gson can leave one null when
 * the JSON lacks its key.
 */
data class ProductNotifyModel(
    var id: String,//id
    var uid: String,//接收人id
    var type: String,//消息类型
    @SerializedName("sender_uid")
    var senderUid:String,//发件人id
    var sender:String,//发件人用户名
    var note:String,//发送消息
    @SerializedName("send_time")
    var sendTime:String,//发送时间
    @SerializedName("from_type")
    var fromType:String,//来源类型
    @SerializedName("from_id")
    var fromId:String,//来源ID
    @SerializedName("read_time")
    var readTime:String,//阅读时间
    @SerializedName("read_status")
    var readStatus:String,//阅读状态
    var status:String,//状态

    @SerializedName("sender_avatar")
    var senderAvatar:String,//发件人头像
    @SerializedName("works_id")
    var worksId:String,//作品ID
    @SerializedName("works_title")
    var worksTitle:String,//作品标题
    @SerializedName("works_cover")
    var worksCover:String//作品封面
)
