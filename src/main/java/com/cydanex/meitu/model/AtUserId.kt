/*
 * Immutable value holding a single uid string, compared by value.
 */
package com.cydanex.meitu.model

data class AtUserId(val uid: String)
