/*
 * Sends API requests through one shared OkHttp client and reports results in one of two ways.
 * getRequest, postRequest and uploadFile go through callWeb, which sends Messages to a Handler;
 * postRequestNew goes through callWebNew, which posts ResultCallback calls to the main thread. The
 * three-argument constructor adds client_id to the fields, serializes them to JSON and encrypts
 * them into a single "params" form field. In the Message path, what is tag on success with the
 * parsed BaseObject in obj. On failure what is -1, or -100 for one endpoint.
 */
package com.cydanex.meitu.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.cydanex.meitu.HGinterface.ResultCallback;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.base.VersionControl;
import com.umeng.umcrash.UMCrash;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OKHttpUtils {
    /**
     * Copied into what on success and into arg1 of most result Messages, so one Handler can tell
     * several requests apart.
     */
    private int tag;
    /**
     * Set only by the three-argument constructor, so after the two-argument one it stays null and
     * posts carry no form fields; when encryption succeeds it holds the one key "params".
     */
    private Map<String, String> params;
    private String methodName;
    /**
     * Main-looper Handler shared by all instances, created lazily in postRequestNew before
     * callWebNew posts to it.
     */
    private static Handler mHandler;
    public final static MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    public final static MediaType FILE = MediaType.parse("multipart/form-data");
    public final static String BASEURL = VersionControl.isRelease ? "https://api.photoapp.example/v1/" : "http://test.photoapp.example/v1/";
    private final static String USERAGENT = "photoapp-android-2.0.27";
    /**
     * okhttp client类
     */
    private final static OkHttpClient getInstance() {
        // The holder class builds the client on first use, once per class loading, and every
        // request reuses that single instance.
        return WebTaskInner.OK_HTTP_CLIENT;
    }

    private static class WebTaskInner {
        /**
         * 60-second connect and read timeouts; every other client setting keeps the OkHttp
         * default.
         */
        private final static OkHttpClient OK_HTTP_CLIENT = new OkHttpClient.Builder().connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS).build();
    }

    public OKHttpUtils(String method, int tag) {
        this.methodName = method;
        this.tag = tag;
    }

    public OKHttpUtils(String method, int tag, Map<String, String> param) {
        this.methodName = method;
        this.tag = tag;
        // A null map is replaced so client_id can still be added; a caller's non-null map is
        // modified in place by the put below.
        if (param == null) {
            param = new HashMap<>();
        }
        param.put("client_id", ApplicationConst.IMEI);
        params = new HashMap<>();
        // If serialization or encryption throws, params stays an empty map and the request is sent
        // with no fields; the error is only logged.
        try {
            String str = GsonUtil.toJson(param);
            str = RSAUtil.segEncrypt(str);
            params.put("params", str);
        } catch (Exception e) {
            MyLog.e("RSA", e.getMessage());
        }

        // Rebuilds the plaintext fields as a query string for logging only, e.g. method "a/b" with
        // {client_id=X} gives BASEURL + "a/b?client_id=X"; any exception is swallowed so logging
        // never stops construction.
        try {
            StringBuffer _sb = new StringBuffer();
            _sb.append(BASEURL + method + "?");
            for (Map.Entry<String, String> entry : param.entrySet()) {
                _sb.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
            // drop the trailing "&"
            MyLog.Log("OKHttpUtils", _sb.substring(0, _sb.length() - 1));
        } catch (Exception e) {

        }
    }

    /**
     * GET carries no form fields at all: params is ignored, and only the access token is added
     * when a session exists.
     */
    public void getRequest(@Nullable Handler handler) {
        Request.Builder _builder = new Request.Builder();
        // With a session the access token goes in the query string; without one the bare endpoint
        // URL is called.
        if (ApplicationConst.session != null) {
            _builder.url(BASEURL + methodName + "?accessToken=" + ApplicationConst.session.getAccessToken());
        } else {
            _builder.url(BASEURL + methodName);
        }
        // addHeader appends, so the header is removed first to make sure only one User-Agent value
        // is sent.
        _builder.removeHeader("User-Agent").addHeader("User-Agent", USERAGENT);
        Request _request = _builder.build();
        callWeb(_request,handler);
    }

    public void postRequest(@Nullable Handler handler) {
        FormBody.Builder _fb = new FormBody.Builder();
        // Entries with empty keys are skipped; when params is null or empty the body is an empty
        // form.
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!PublicTools.isEmpty(entry.getKey()))
                    _fb.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody _requestBody = _fb.build();

        Request.Builder _builder = new Request.Builder();
        if (ApplicationConst.session != null) {
            _builder.url(BASEURL + methodName + "?accessToken=" + ApplicationConst.session.getAccessToken());
        } else {
            _builder.url(BASEURL + methodName);
        }
        _builder.post(_requestBody);

        _builder.removeHeader("User-Agent").addHeader("User-Agent", USERAGENT);
        Request _request = _builder.build();
        callWeb(_request,handler);
    }

    /**
     * Sends params plus the file as a multipart form; the file part is named fileTag and always
     * gets the file name fileTag + ".jpg", whatever the file's real type.
     */
    public void uploadFile(String fileTag, File file, @Nullable Handler handler) {
        RequestBody _requestFileBody = RequestBody.create(FILE, file);
        MultipartBody.Builder _b = new MultipartBody.Builder();
        _b.setType(MultipartBody.FORM);
        try {
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    if (!PublicTools.isEmpty(entry.getKey()))
                        _b.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            _b.addFormDataPart(fileTag, fileTag + ".jpg", _requestFileBody);
            // Unlike the other builders this reads session unconditionally; with no session the
            // exception lands in the catch below, which reports failure.
            Request.Builder _builder = new Request.Builder().url(BASEURL + methodName + "?accessToken=" + ApplicationConst.session.getAccessToken()).post(_b.build());
            _builder.removeHeader("User-Agent").addHeader("User-Agent", USERAGENT);
            Request _request = _builder.build();
            callWeb(_request,handler);
        } catch (Exception e) {
            // Same failure shape as callWeb's onFailure: what -1, arg1 tag, empty obj.
            if (handler != null) {
                Message _msgBall = new Message();
                _msgBall.what = -1;
                _msgBall.arg1 = tag;
                _msgBall.obj = "";
                handler.sendMessage(_msgBall);
            }
        }

    }

    /**
     * 执行请求方法
     */
    private void callWeb(Request request, Handler handler) {
        // When offline no call is made; the Handler gets what -1 with a network-error text in obj
        // and arg1 left at 0.
        if (PublicTools.isNetworkConnected(PublicTools.getContext())) {
            Call _call = getInstance().newCall(request);
            // enqueue runs the call and both callbacks on OkHttp's background threads; sendMessage
            // hands each result to the Handler's own thread.
            _call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (handler != null) {
                        Message _msgBall = new Message();
                        _msgBall.what = -1;
                        _msgBall.arg1 = tag;
                        _msgBall.obj = "";
                        handler.sendMessage(_msgBall);
                    }
                    UMCrash.generateCustomLog(e, "NetException");  //上传到服务器
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        Message _msgBall = new Message();
                        _msgBall.arg1 = tag;
                        // string() reads the whole body and closes it, so the body can be read
                        // only once.
                        String _responseStr = response.body().string();
                        BaseObject _baseObject = GsonUtil.fromJson(_responseStr, BaseObject.class);
                        if (handler != null) {
                            // Success is judged by the code field in the JSON body, not the HTTP
                            // status: HTTP 200 with body code 401 gives what -1, arg2 401 and obj
                            // the server's msg.
                            if (200 == _baseObject.getCode()) {
                                _msgBall.what = tag;
                                _msgBall.obj = _baseObject;
                            } else {
                                _msgBall.what = -1;
                                _msgBall.arg2 = _baseObject.getCode();
                                _msgBall.obj = _baseObject.getMsg();
                                // For this one endpoint failures use what -100 instead of -1, so
                                // the handler can tell them apart.
                                if ("evaluate-guest/get-guest".equals(methodName)) {
                                    _msgBall.what = -100;
                                }
                            }
                            handler.sendMessage(_msgBall);
                        }
                    } catch (Exception e) {
                        // Reached on read or JSON parse errors; this Message leaves arg1 at 0, not
                        // tag.
                        if (handler != null) {
                            Message _msgBall = new Message();
                            _msgBall.what = -1;
                            _msgBall.obj = "";
                            if ("evaluate-guest/get-guest".equals(methodName)) {
                                _msgBall.what = -100;
                            }
                            handler.sendMessage(_msgBall);
                        }
                        MyLog.e("OKHttpUtils", e.getMessage());
                    }
                }
            });
        } else {
            if (handler != null) {
                Message _msgBall = new Message();
                _msgBall.what = -1;
                _msgBall.obj = "网络连接异常，请检查网络后重试";
                handler.sendMessage(_msgBall);
            }
        }
    }

    /**
     * Builds the same POST as postRequest but reports through ResultCallback; the mHandler check
     * must run first because callWebNew posts every outcome to it.
     */
    public void postRequestNew(ResultCallback resultCallback) {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        FormBody.Builder _fb = new FormBody.Builder();
        if (params != null && params.size() > 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!PublicTools.isEmpty(entry.getKey()))
                    _fb.add(entry.getKey(), entry.getValue());
            }
        }
        RequestBody _requestBody = _fb.build();

        Request.Builder _builder = new Request.Builder();
        if (ApplicationConst.session != null) {
            _builder.url(BASEURL + methodName + "?accessToken=" + ApplicationConst.session.getAccessToken());
        } else {
            _builder.url(BASEURL + methodName);
        }
        _builder.post(_requestBody);

        _builder.removeHeader("User-Agent").addHeader("User-Agent", USERAGENT);
        Request _request = _builder.build();
        callWebNew(_request, resultCallback);
    }

    private void callWebNew(Request _request, ResultCallback resultCallback) {
        if (PublicTools.isNetworkConnected(PublicTools.getContext())) {
            Call _call = getInstance().newCall(_request);
            _call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Unlike callWeb, a failure passes the exception's message text, and nothing
                    // is sent to the crash log here.
                    if (resultCallback != null) {
                        mHandler.post(() -> {
                            resultCallback.onFail(e.getMessage());
                        });
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        String _responseStr = response.body().string();
                        BaseObject _baseObject = GsonUtil.fromJson(_responseStr, BaseObject.class);
                        // onSuccess gets the parsed body whatever its code, so checking getCode is
                        // up to the callback.
                        if (resultCallback != null) {
                            mHandler.post(() -> {
                                resultCallback.onSuccess(_baseObject);
                            });
                        }
                    } catch (Exception e) {
                        if (resultCallback != null) {
                            mHandler.post(() -> {
                                resultCallback.onFail(e.getMessage());
                            });
                        }
                        MyLog.e("OKHttpUtils", e.getMessage());
                    }
                }
            });
        } else {
            if (resultCallback != null) {
                mHandler.post(() -> {
                    resultCallback.onFail("网络连接异常，请检查网络后重试");
                });
            }
        }
    }
}
