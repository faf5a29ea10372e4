package com.cydanex.meitu.util

import android.os.Handler
import android.os.Looper
import com.cydanex.meitu.base.ApplicationConst
import com.cydanex.meitu.base.BaseObject
import com.cydanex.meitu.model.ResponseResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.FormBody
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

/**
 * The presenters' way to the server. Requests go out as with OKHttpUtils: POST to BASEURL + url,
 * accessToken in the query when logged in, one form field "params" holding the RSA-encrypted JSON
 * of the params plus client_id. A reply with code 200 has its data decrypted and parsed into the
 * callback's type (null data gives null); ResponseResult callbacks get the whole envelope. Any
 * other code gives onFail(code, msg); no network, an IO error or an unreadable reply gives
 * onFail(-1, ...). Callbacks run on the main thread.
 */
class OKHttpUtilManager private constructor() {
    private val client = OkHttpClient.Builder()
        .connectTimeout(60, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .build()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** Fire-and-forget: the reply is not read. */
    fun post(url: String, params: Map<String, String>?) {
        post<Any>(url, params, null)
    }

    fun <T> post(url: String, params: Map<String, String>?, callBack: HttpResultCallBack<T>?) {
        val body = FormBody.Builder()
        encryptParams(params)?.let { body.add("params", it) }
        call(buildRequest(url, body.build()), callBack)
    }

    /** The file goes in the part fileKey, named fileKey + ".jpg". */
    fun <T> uploadFile(
        url: String,
        fileKey: String,
        file: File,
        params: Map<String, String>?,
        callBack: HttpResultCallBack<T>?
    ) {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
        encryptParams(params)?.let { body.addFormDataPart("params", it) }
        body.addFormDataPart(fileKey, "$fileKey.jpg", file.asRequestBody(OKHttpUtils.FILE))
        call(buildRequest(url, body.build()), callBack)
    }

    /** The caller's map is copied, so read-only maps work. Null when encryption fails. */
    private fun encryptParams(params: Map<String, String>?): String? {
        val map = HashMap<String, String?>()
        params?.let { map.putAll(it) }
        map["client_id"] = ApplicationConst.IMEI
        return try {
            RSAUtil.segEncrypt(GsonUtil.toJson(map))
        } catch (e: Exception) {
            MyLog.e("RSA", e.message)
            null
        }
    }

    private fun buildRequest(url: String, body: RequestBody): Request {
        val session = ApplicationConst.session
        val fullUrl = if (session != null) {
            OKHttpUtils.BASEURL + url + "?accessToken=" + session.accessToken
        } else {
            OKHttpUtils.BASEURL + url
        }
        return Request.Builder()
            .url(fullUrl)
            .post(body)
            .header("User-Agent", USER_AGENT)
            .build()
    }

    private fun <T> call(request: Request, callBack: HttpResultCallBack<T>?) {
        if (!PublicTools.isNetworkConnected(PublicTools.getContext())) {
            fail(callBack, -1, "网络连接异常，请检查网络后重试")
            return
        }
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                MyLog.e("OKHttpUtilManager", e.message)
                fail(callBack, -1, "")
            }

            override fun onResponse(call: Call, response: Response) {
                if (callBack == null) {
                    response.close()
                    return
                }
                try {
                    // Only the code in the body counts; the HTTP status is not checked.
                    val body = response.body!!.string()
                    val baseObject = GsonUtil.fromJson(body, BaseObject::class.java)
                    if (baseObject.code != 200) {
                        fail(callBack, baseObject.code, baseObject.msg)
                        return
                    }
                    val result: T? = parse(body, baseObject.data, callBack.mType)
                    mainHandler.post { callBack.onSuccess(result) }
                } catch (e: Exception) {
                    MyLog.e("OKHttpUtilManager", e.message)
                    fail(callBack, -1, "")
                }
            }
        })
    }

    private fun <T> parse(body: String, data: Any?, type: Type): T? = when {
        type == ResponseResult::class.java -> GsonUtil.fromJson(body, type)
        data == null -> null
        data is String -> GsonUtil.fromJson(RSAUtil.segDecode(data), type)
        else -> GsonUtil.fromJson(data, type)
    }

    private fun fail(callBack: HttpResultCallBack<*>?, code: Int, msg: String?) {
        if (callBack != null) {
            mainHandler.post { callBack.onFail(code, msg) }
        }
    }

    companion object {
        private const val USER_AGENT = "photoapp-android-2.0.27"

        // Kotlin callers use both instance and getInstance(); Java calls Companion.getInstance().
        @get:JvmName("instance")
        val instance: OKHttpUtilManager by lazy { OKHttpUtilManager() }

        fun getInstance(): OKHttpUtilManager = instance
    }
}
