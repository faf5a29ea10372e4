/*
 * Immutable value holding a single username string, compared by value.
 */
package com.cydanex.meitu.model

data class AtUser(val username: String)
