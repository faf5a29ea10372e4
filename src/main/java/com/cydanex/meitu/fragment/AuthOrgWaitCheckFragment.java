/*
 * Shows where an organization verification stands. On view creation it posts a request to
 * "auth/org". MyHandler gets the reply, decrypts its string payload with RSAUtil.segDecode, parses
 * it into an AuthInfoModel and passes that to setAuthInfoModel. The status given to newInstance
 * decides whether the screen reads as rejected, with a resubmit button, or as waiting, with the
 * button disabled. initViews must bind the views before the reply arrives, because
 * setAuthInfoModel writes straight into them.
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
import com.cydanex.meitu.activity.AuthenOrgActivity;
import com.cydanex.meitu.base.BaseObject;
import com.cydanex.meitu.model.AuthInfoModel;
import com.cydanex.meitu.model.Occupation;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;

public class AuthOrgWaitCheckFragment extends Fragment {
    private static final String STATUS = "status";
    /**
     * Request tag given to OKHttpUtils. handleMessage matches msg.what against it to recognise the
     * "auth/org" reply.
     */
    private static final int LOADAUTHINFO = 1000;
    int status;
    TextView typeTv;
    TextView realNameTv;
    TextView idTv;
    TextView waitTv;
    TextView descTv;
    Button waitBtn;
    AuthInfoModel authInfoModel;

    MyHandler mHandler;

    /**
     * Stores status in the arguments Bundle under STATUS, which is where onCreateView reads it. A
     * fragment created without this factory has no arguments to read.
     */
    public static AuthOrgWaitCheckFragment newInstance(int status) {
        AuthOrgWaitCheckFragment authOrgWaitCheckFragment = new AuthOrgWaitCheckFragment();
        Bundle args = new Bundle();
        args.putInt(STATUS, status);
        authOrgWaitCheckFragment.setArguments(args);
        return authOrgWaitCheckFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorgwaitcheck, container, false);
        status = getArguments().getInt(STATUS);
        // The handler must exist before loadAuthInfo sends the request, and the views must be
        // bound before the reply fills them.
        mHandler = new MyHandler(this);
        initViews(view);
        loadAuthInfo();
        return view;
    }

    protected void loadAuthInfo() {
        OKHttpUtils okHttpUtils = new OKHttpUtils("auth/org", LOADAUTHINFO);
        okHttpUtils.postRequest(mHandler);
    }

    protected void initViews(View view) {
        waitTv = view.findViewById(R.id.tv_wait);
        descTv = view.findViewById(R.id.tv_desc);
        realNameTv = view.findViewById(R.id.tv_realname);
        typeTv = view.findViewById(R.id.tv_type);
        idTv = view.findViewById(R.id.tv_id);
        waitBtn = view.findViewById(R.id.btn_wait);
    }

    protected void setAuthInfoModel(AuthInfoModel authInfoModel) {
        this.authInfoModel = authInfoModel;
        // Status 3 is the only value treated as rejected. It shows the server's note as the
        // description and enables the button so the user can resubmit. Every other value shows
        // fixed waiting text with the button disabled.
        if (3 == status) {
            waitTv.setText("审核未通过！");
            descTv.setText(authInfoModel.getNote());
            waitBtn.setText("重新审核");
            waitBtn.setEnabled(true);
        } else {
            waitTv.setText("等待审核！");
            descTv.setText("机构信息已上传等待审核");
            waitBtn.setText("等待人工审核");
            waitBtn.setEnabled(false);
        }
        realNameTv.setText(authInfoModel.getNameHide());
        idTv.setText(authInfoModel.getNumberHide());
        realNameTv.setText(this.authInfoModel.getNameHide());
        // The category is turned into its string form by + "" and compared with each Occupation
        // id. For example, category 2 matches the entry whose id is "2". If several match, the
        // last one wins; if none does, typeTv keeps its layout text.
        for (Occupation occupation : this.authInfoModel.getOclist()) {
            if (occupation.getId().equals(this.authInfoModel.getOrganizationCategory() + "")) {
                typeTv.setText(occupation.getName());
            }
        }
        idTv.setText(this.authInfoModel.getNumberHide());
        // Hands this fragment back to the host, and the cast expects that host to be
        // AuthenOrgActivity. The button is enabled only in the rejected state.
        waitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AuthenOrgActivity) getActivity()).reback(AuthOrgWaitCheckFragment.this);
            }
        });
    }

    /**
     * Holds the fragment through a WeakReference, so a queued network reply does not keep a
     * removed fragment reachable.
     */
    private class MyHandler extends Handler {
        WeakReference<AuthOrgWaitCheckFragment> mFragment;

        private MyHandler(AuthOrgWaitCheckFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthOrgWaitCheckFragment fragment = mFragment.get();
            switch (msg.what) {
                case LOADAUTHINFO:
                    BaseObject baseObject = (BaseObject) msg.obj;
                    // Only a String payload is treated as the encrypted body. Any other data type
                    // is ignored, and decryption or parse failures are only logged, so the screen
                    // stays unfilled.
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
                // A message with what -1 carries an error string; a null or empty one shows
                // nothing.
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
