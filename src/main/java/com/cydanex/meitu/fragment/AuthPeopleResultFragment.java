/*
 * Shows the verified person's masked name and ID number. On view creation it posts to
 * "auth/personal". MyHandler decrypts the string reply with RSAUtil.segDecode, parses it into an
 * AuthInfoModel and writes getNameHide and getNumberHide into the two text views. initViews runs
 * before the request, because the reply writes straight into the bound views.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cydanex.meitu.R;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AuthInfoModel;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;

public class AuthPeopleResultFragment extends Fragment {
    /**
     * Tag given to OKHttpUtils; handleMessage matches msg.what against it to recognise the
     * "auth/personal" reply.
     */
    private static final int LOADAUTHINFO = 1000;
    TextView realNameTv;
    TextView idTv;

    MyHandler mHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authpeopleresult, container, false);
        // Created before loadAuthInfo so the request has a handler to deliver its reply to.
        mHandler = new MyHandler(this);
        initViews(view);
        loadAuthInfo();
        return view;
    }

    protected void loadAuthInfo() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("auth/personal", LOADAUTHINFO);
        okHttpUtils.postRequest(mHandler);
    }

    protected void initViews(View view) {
        realNameTv = view.findViewById(R.id.tv_realname);
        idTv = view.findViewById(R.id.tv_id);
    }

    protected void setAuthInfoModel(AuthInfoModel authInfoModel) {
        realNameTv.setText(authInfoModel.getNameHide());
        idTv.setText(authInfoModel.getNumberHide());
    }

    /**
     * Holds the fragment through a WeakReference, so a pending reply does not keep a removed
     * fragment reachable.
     */
    private class MyHandler extends Handler {
        WeakReference<AuthPeopleResultFragment> mFragment;

        private MyHandler(AuthPeopleResultFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthPeopleResultFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADAUTHINFO:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Data that is not a String is ignored. Decryption or parse failures are only
                    // logged, and the views keep their layout text.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String json = RSAUtil.segDecode((String) baseObject.getData());
                            AuthInfoModel authInfoModel = GsonUtil.fromJson(json, AuthInfoModel.class);
                            fragment.setAuthInfoModel(authInfoModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
                // A message with what -1 carries an error string; a null or empty one is not
                // shown.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    }
}
