/*
 * Holds five tab entries as string pairs: each has a plain value and a checked value, ten strings
 * in all.
 */
package com.cydanex.meitu.model

data class MainTabModel(
        val upload: String,
        val message:String,
        val my_page: String,
        val discover: String,
        val home_page: String,
        val upload_checked: String,
        val message_checked:String,
        val my_page_checked: String,
        val discover_checked: String,
        val home_page_checked: String
)
