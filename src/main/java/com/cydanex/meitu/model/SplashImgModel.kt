/*
 * An immutable entry with an id, type, title, image string and integer width and height.
 */
package com.cydanex.meitu.model

data class SplashImgModel(
    val type: String,
    val id: String,
    val img: String,
    val title: String,
    val imgWidth: Int,
    val imgHeight: Int
)
