/*
 * Reply envelope: numeric code, message, and an untyped, nullable data payload.
 */
package com.cydanex.meitu.model

data class ResponseResult(
    val code: Int,
    val msg: String,
    val data: Any?
)
