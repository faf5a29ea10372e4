/*
 * String constants, one lowercase keyword for each kind of ad target.
 */
package com.cydanex.meitu.base

const val AD_USER: String = "user"
const val AD_ARTICLE: String = "article"
const val AD_H5: String = "h5"
const val AD_WORKS: String = "works"
const val AD_ACTIVITY: String = "activity"
const val AD_WEBBROWSER: String = "browser"
