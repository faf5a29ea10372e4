/*
 * Reports a failed interaction with an optional message; BaseActivity and BaseFragment both hide
 * their dialog and toast any non-null message.
 */
package com.cydanex.meitu.base

open  interface IBaseView {
    fun interactionFailed(msg: String?)
}
