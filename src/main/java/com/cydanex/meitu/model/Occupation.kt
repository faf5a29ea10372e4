/*
 * Pairs an id with a name; both are mutable strings.
 */
package com.cydanex.meitu.model

data class Occupation(
        var id: String,
        var name: String
)
