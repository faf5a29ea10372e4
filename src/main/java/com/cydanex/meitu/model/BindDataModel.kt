/*
 * Pairs a mobile number with a username as one immutable value.
 */
package com.cydanex.meitu.model

data class BindDataModel(val mobile: String, val username: String)
