/*
 * Groups a url with a list of ContentHr entries.
 */
package com.cydanex.meitu.model

data class ContentHrModel(val url: String, val datas: List<ContentHr>)
