package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.Session;
import com.cydanex.meitu.util.HttpResultCallBack;
import com.cydanex.meitu.util.OKHttpUtilManager;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** The two request paths every job rests on: the Handler messages of OKHttpUtils and the presenters' callbacks. */
public class NetworkTest extends AppTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(Message.obtain(msg));
        }
    };

    private Message post(String path, int tag, Map<String, String> params) {
        messages.clear();
        new OKHttpUtils(path, tag, params).postRequest(handler);
        waitUntil(() -> !messages.isEmpty());
        return messages.get(0);
    }

    @Test
    public void handlerGetsDecryptableDataOnSuccessAndCodeAndMessageOnError() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", "13800000009");
        Message ok = post("site/sms-code", 7, params);
        assertEquals(7, ok.what);
        assertEquals("test-device", params.get("client_id"));
        assertTrue(RSAUtil.segDecode((String) ((BaseObject) ok.obj).getData()).startsWith("{"));

        params.put("username", "13800000009");
        params.put("password", "000000");
        Message wrongCode = post("site/mobile-login", 8, params);
        assertEquals(-1, wrongCode.what);
        assertEquals(8, wrongCode.arg1);
        assertEquals(400, wrongCode.arg2);
        assertTrue(((String) wrongCode.obj).length() > 0);

        assertEquals(-100, post("evaluate-guest/get-guest", 9, null).what);

        messages.clear();
        new OKHttpUtils("set/avatar", 10, null).uploadFile("files", new File("none.jpg"), handler);
        waitUntil(() -> !messages.isEmpty());
        assertEquals(-1, messages.get(0).what);
    }

    @Test
    public void presenterCallbacksGetTheParsedTypeOrTheServersFailure() {
        List<Object> results = new ArrayList<>();
        Map<String, String> params = new HashMap<>();
        params.put("username", "13800000001");
        params.put("password", "123456");
        OKHttpUtilManager.Companion.getInstance().post("site/login", params, new HttpResultCallBack<Session>() {
            @Override public void onSuccess(Session result) { results.add(result); }
            @Override public void onFail(int code, String msg) { results.add(code + msg); }
        });
        waitUntil(() -> results.size() == 1);
        assertEquals("1", ((Session) results.get(0)).getUid());

        params.put("password", "wrong");
        OKHttpUtilManager.Companion.getInstance().post("site/login", params, new HttpResultCallBack<Session>() {
            @Override public void onSuccess(Session result) { results.add(result); }
            @Override public void onFail(int code, String msg) { results.add(code + msg); }
        });
        waitUntil(() -> results.size() == 2);
        assertTrue(((String) results.get(1)).startsWith("400"));
    }
}
