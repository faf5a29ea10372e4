/*
 * Holds one essay list entry as Gson reads it; snake_case keys bind through @SerializedName, and
 * only authentication can be reassigned.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

data class EssayListModel(
    val id:String,
    val title:String,
    val description:String,
    val cover:String,
    val nickname:String,
    val username:String,
    val avatar:String,
    @SerializedName("add_time")
    val addTime:String,
    @SerializedName("view_num")
    val viewNum:String,
    var authentication:String
)
