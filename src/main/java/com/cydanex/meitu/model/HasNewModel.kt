/*
 * Groups eight boolean flags, one per named category, as a single data-class value.
 */
package com.cydanex.meitu.model

data class HasNewModel(
        val at: Boolean,
        val comment: Boolean,
        val pm: Boolean,
        val announcement: Boolean,
        val fans: Boolean,
        val interaction : Boolean,
        val works : Boolean,
        val System : Boolean
)
