/*
 * Shows the organisation verification already on file. It posts to auth/org when the view is
 * created, decodes the reply in MyHandler, and fills three text views with the masked name, the
 * masked number and the matching category name.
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
import com.cydanex.meitu.model.Occupation;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.RSAUtil;

import java.lang.ref.WeakReference;

public class AuthOrgResultFragment extends Fragment {

    private static final int LOADAUTHINFO = 1000;

    MyHandler mHandler;
    TextView realNameTv;
    TextView typeTv;
    TextView idTv;
    AuthInfoModel authInfoModel;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_authorgresult, container, false);
        mHandler = new MyHandler(this);
        initViews(view);
        loadAuthInfo();
        return view;
    }

    /**
     * Same endpoint as the submission form; the reply arrives as LOADAUTHINFO.
     */
    protected void loadAuthInfo() {
        new OKHttpUtils("auth/org", LOADAUTHINFO).postRequest(mHandler);
    }

    protected void initViews(View view) {
        realNameTv = view.findViewById(R.id.tv_realname);
        typeTv = view.findViewById(R.id.tv_type);
        idTv = view.findViewById(R.id.tv_id);
    }

    /**
     * The category is found by comparing each occupation id string with the category number turned
     * into a string, so category 2 matches "2" but not "02". With no match, the text view keeps
     * its layout text; with several matches, the last one wins.
     */
    protected void setAuthInfoModel(AuthInfoModel authInfoModel) {
        this.authInfoModel = authInfoModel;
        realNameTv.setText(authInfoModel.getNameHide());
        for (Occupation occupation : authInfoModel.getOclist()) {
            if (occupation.getId().equals(""+authInfoModel.getOrganizationCategory())) {
                typeTv.setText(occupation.getName());
            }
        }
        idTv.setText(authInfoModel.getNumberHide());
    }

    private class MyHandler extends Handler {
        WeakReference<AuthOrgResultFragment> mFragment;

        private MyHandler(AuthOrgResultFragment fragment) {
            this.mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            AuthOrgResultFragment activity = mFragment.get();
            switch (msg.what) {
                case -1:
                    if (!TextUtils.isEmpty((String) msg.obj)) {
                        HGToast.makeText(activity.getActivity(), (String) msg.obj, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case LOADAUTHINFO:
                    BaseObject baseObject4 = (BaseObject) msg.obj;
                    // Non-String payloads are ignored and decoding failures are only logged, so
                    // the views keep whatever they showed before.
                    if (baseObject4.getData() instanceof String) {
                        try {
                            AuthInfoModel authInfoModel = GsonUtil.fromJson(RSAUtil.segDecode(
                                    (String) baseObject4.getData()), AuthInfoModel.class);
                            activity.setAuthInfoModel(authInfoModel);
                        } catch (Exception e) {
                            MyLog.e("解密失败", e.getMessage());
                        }
                    }
                    break;
            }
        }
    }
}
