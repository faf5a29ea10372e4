/*
 * Immutable name and id pair; equality compares both strings.
 */
package com.cydanex.meitu.model

data class EssayCategoryModel(val name: String, val id: String)
