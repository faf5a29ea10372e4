package com.cydanex.meitu.contract

/**
 * Selects fill-in or change mode for IInfoPresenter loading and saving.
 */
enum class InfoType {
    /**填写*/
    FILL,
    /**修改*/
    CHANGE
}
