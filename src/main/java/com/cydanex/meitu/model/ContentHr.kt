/*
 * Immutable record of five strings, with equality comparing all of them.
 */
package com.cydanex.meitu.model

data class ContentHr(val position: String, val name: String, val money: String, val pic: String, val url: String)
