/*
 * Shows an identity check that is either waiting for review or was rejected, using a status passed
 * in through newInstance. On view creation it binds the views and then posts a request to
 * "auth/personal", with its own MyHandler as the reply target. The handler decodes the reply
 * string with RSAUtil.segDecode and parses it into an AuthInfoModel. It then calls
 * setAuthInfoModel, which picks the rejected or waiting layout by status and fills in the masked
 * name and id. initViews must run before loadAuthInfo so that the views exist by the time a reply
 * is handled.
 */
package com.cydanex.meitu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.AuthenPeopleActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AuthInfoModel;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;

/**
 * AuthPeopleWaitCheckFragment
 * @Description 等待审核、审核拒绝
 */
public class AuthPeopleWaitCheckFragment extends Fragment {

    /**
     * Key used by newInstance to store the status in the arguments bundle, and by onCreateView to
     * read it back.
     */
    private static final String STATUS = "status";

    /**
     * Passed to OKHttpUtils as the message code, so the handler can tell that a reply belongs to
     * the auth info request.
     */
    private static final int LOADAUTHINFO = 1000; // 加载认证信息

    MyHandler mHandler;

    TextView waitTv; // 标题
    TextView descTv; // 描述
    TextView realNameTv; // 真实姓名
    TextView idTv; // 身份id

    Button waitBtn; // 按钮

    /**
     * Comes from the arguments; 3 selects the rejected layout, and every other value shows the
     * waiting layout.
     */
    int status;

    /**
     * The status travels in the arguments bundle, which the framework keeps when it recreates the
     * fragment, so onCreateView can always read it again.
     */
    public static AuthPeopleWaitCheckFragment newInstance(int status) {
        AuthPeopleWaitCheckFragment fragment = new AuthPeopleWaitCheckFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STATUS, status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_authpeoplewaitcheck, container ,false);
        // This expects the fragment to be built through newInstance; without arguments there is
        // nothing to read.
        status = getArguments().getInt(STATUS);
        mHandler = new MyHandler(this);
        initViews(mView);
        loadAuthInfo();
        return mView;
    }

    protected void loadAuthInfo() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("auth/personal",LOADAUTHINFO);
        okHttpUtils.postRequest(mHandler);
    }

    protected void initViews(View view) {
        waitTv = view.findViewById(R.id.tv_wait);
        descTv = view.findViewById(R.id.tv_desc);
        realNameTv = view.findViewById(R.id.tv_realname);
        idTv = view.findViewById(R.id.tv_id);

        waitBtn = view.findViewById(R.id.btn_wait);
    }

    protected void setAuthInfoModel(AuthInfoModel model) {
        // Status 3 shows the server's note as the reason and enables the button; any other status
        // shows a fixed waiting text and disables the button.
        if(3 == status) {
            waitTv.setText("审核未通过！");
            descTv.setText(model.getNote());
            waitBtn.setText("重新审核");
            waitBtn.setEnabled(true);
        }else {
            waitTv.setText("等待审核！");
            descTv.setText("身份信息已上传等待审核");
            waitBtn.setText("等待人工审核");
            waitBtn.setEnabled(false);
        }
        realNameTv.setText(model.getNameHide());
        idTv.setText(model.getNumberHide());
        // The listener is set in both branches, but only the enabled button in the rejected state
        // can fire it and hand this fragment back to AuthenPeopleActivity.reback.
        waitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AuthenPeopleActivity)getActivity()).reback(AuthPeopleWaitCheckFragment.this);
            }
        });
    }

    private class MyHandler extends Handler {
        /**
         * A weak reference, so that a pending reply does not keep a closed fragment alive.
         */
        WeakReference<AuthPeopleWaitCheckFragment> mFragment;

        private MyHandler(AuthPeopleWaitCheckFragment fragment) {
            mFragment = new WeakReference<AuthPeopleWaitCheckFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthPeopleWaitCheckFragment fragment = mFragment.get();

            switch (msg.what) {
                case LOADAUTHINFO:// 加载认证信息
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // A reply whose data is not a String is skipped, which leaves the views empty.
                    if (baseObject.getData() instanceof String) {
                        try {
                            String data = RSAUtil.segDecode((String) baseObject.getData());
                            AuthInfoModel authInfoModel = GsonUtil.fromJson(data, AuthInfoModel.class);
                            fragment.setAuthInfoModel(authInfoModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }

                    break;
                // For this code, obj is read as a String error text and shown as a toast only when
                // it is not empty.
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj))
                        HGToast.makeText(fragment.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
}
