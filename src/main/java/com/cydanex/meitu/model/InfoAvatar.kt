/*
 * Pairs an avatar value with its URL, which Gson reads from avatar_url.
 */
package com.cydanex.meitu.model

import com.google.gson.annotations.SerializedName

data class InfoAvatar(
        val avatar: String,
        @SerializedName("avatar_url")
        val avatarUrl: String
)
