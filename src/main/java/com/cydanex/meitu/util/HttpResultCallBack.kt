/*
 * Base class for HTTP callbacks: subclasses handle success or failure, and mType gives the type
 * argument T, read once by reflection.
 */
package com.cydanex.meitu.util

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

abstract class HttpResultCallBack<T> {

    abstract fun onSuccess(result: T?)

    abstract fun onFail(code: Int, msg: String?)

    /**
     * Reads the superclass of the runtime class, so object : HttpResultCallBack<SplashImgModel>()
     * yields SplashImgModel.
     */
    val mType: Type by lazy { getSuperclassTypeParameter(javaClass) }

    companion object {

        //获取第一个泛型类的类型
        fun getSuperclassTypeParameter(subclass: Class<*>): Type {
            val superclass = subclass.genericSuperclass
            // A subclass declared without a type argument has a plain Class superclass, so there
            // is no T to read.
            if (superclass is Class<*>) {
                throw RuntimeException("Miss type parameter.")
            }
            return (superclass as ParameterizedType).actualTypeArguments[0]
        }
    }
}
