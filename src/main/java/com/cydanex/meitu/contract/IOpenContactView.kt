/*
 * Receives the UserContact once the contact load succeeds.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.UserContact

interface IOpenContactView : IBaseView {
    fun loadContactSuccess(contact: UserContact)
}
