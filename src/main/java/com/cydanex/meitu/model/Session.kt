/*
 * Holds one user's session fields; isSubscribe, fillInfo, tags and userType can change in place,
 * and tags defaults to null.
 */
package com.cydanex.meitu.model

data class Session(
    val uid: String,
    val avatar: String,
    val authentication: String,
    var isSubscribe: Int,
    val accessToken: String,
    var fillInfo: Boolean,
    var tags: List<String>? = null,
    var userType: String
)
