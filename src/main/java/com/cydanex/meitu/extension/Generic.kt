/*
 * Captures reified T, generic arguments included, as a Type via Gson's TypeToken.
 */
package com.cydanex.meitu.extension

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

inline fun <reified T> genericType() : Type = object : TypeToken<T>() {}.type
