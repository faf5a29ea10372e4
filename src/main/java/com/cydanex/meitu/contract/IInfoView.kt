/*
 * Info view callbacks for save, user info load, avatar upload result and an ArrayList of Location
 * regions.
 */
package com.cydanex.meitu.contract

import com.cydanex.meitu.base.IBaseView
import com.cydanex.meitu.model.Location
import java.util.ArrayList

interface IInfoView : IBaseView {
    fun saveSuccess()
    fun loadUserInfoSuccess()
    fun uploadSuccess(avatar: String)
    fun setLocations(locations: ArrayList<Location>)
}
