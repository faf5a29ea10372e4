/*
 * Empty marker interface; implementing it adds no methods to a class.
 */
package com.cydanex.meitu.base

open interface IBasePresenter
