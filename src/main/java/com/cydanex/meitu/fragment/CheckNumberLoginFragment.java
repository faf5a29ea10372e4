/*
 * Runs a phone-number and verification-code login screen that also offers WeChat and Weibo
 * sign-in, handing every request to a presenter that answers through the view callbacks below. Two
 * text watchers keep the login button enabled only while both fields hold text, and each of the
 * three login paths also requires the agreement checkbox. After the presenter reports a sent code,
 * a 60-second countdown locks the "get code" label. WeChat results arrive as broadcasts to a
 * receiver registered in onCreateView and unregistered in onDestroy, while Weibo results come back
 * through the UMeng auth listener.
 */
package com.cydanex.meitu.fragment;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import android.content.Context;

import com.cydanex.meitu.R;
import com.cydanex.meitu.activity.BindAccountActivity;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.LoginActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.PrivacyPolicyActivity;
import com.cydanex.meitu.activity.ProtocolActivity;
import com.cydanex.meitu.activity.SubscribeActivity;
import com.cydanex.meitu.application.MyApp;
import com.cydanex.meitu.base.BaseFragment;
import com.cydanex.meitu.contract.ICheckNumberLoginPresenter;
import com.cydanex.meitu.contract.ICheckNumberLoginView;
import com.cydanex.meitu.presenter.CheckNumberLoginPresenter;
import com.cydanex.meitu.receiver.WxAuthResultReceiver;
import com.cydanex.meitu.util.HGToast;
import com.cydanex.meitu.util.MyLog;
import com.cydanex.meitu.view.OnMultiClickListener;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class CheckNumberLoginFragment extends BaseFragment implements View.OnClickListener, ICheckNumberLoginView, WxAuthResultReceiver.WxAuthInterface {
    EditText nameEt;
    EditText checkNumEt;
    TextView checkNumTv;
    Button loginBtn;
    Button changeBtn;
    TextView agreeTv;
    private CheckBox agreeCb;
    TextView protocolTv;
    TextView privacyPolicyTv;
    ImageView weixinImg;
    ImageView weiboImg;
    TimeCount timer;
    /**
     * Built when the field is initialised, with this fragment as its view, so presenter results
     * reach the navigation and timer callbacks further down.
     */
    private ICheckNumberLoginPresenter presenter = new CheckNumberLoginPresenter(this);
    //第三方登陆回调
    WxAuthResultReceiver mReceiver;
    /**
     * Passed to getPlatformInfo by the Weibo button; only a completion for SINA is forwarded to
     * the presenter.
     */
    UMAuthListener authListener = new UMAuthListener() {
        /**
         * @desc 授权开始的回调
         * @param platform 平台名称
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @desc 授权成功的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param data 用户资料返回
         */
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            // The dialog stays up until a presenter callback (gotoFillInfo, gotoMain,
            // gotoSubscribe or needBindAccount) hides it.
            showProgressDialog();
            if (platform == SHARE_MEDIA.SINA){
                // Reads the Weibo profile from the returned map under the keys uid, name and
                // avatar_large.
                presenter.weiboThirdLogin(data.get("uid"),data.get("name"),data.get("avatar_large"));
            }
        }

        /**
         * @desc 授权失败的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            HGToast.makeText(getActivity(), "失败："+t.getMessage(),Toast.LENGTH_LONG).show();
        }

        /**
         * @desc 授权取消的回调
         * @param platform 平台名称
         * @param action 行为序号，开发者用不上
         */
        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            HGToast.makeText(getActivity(), "取消了",Toast.LENGTH_LONG).show();

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_checknumberlogin, container,
                false);
        // Counts 60 000 ms in 1 000 ms steps, so the code label shows the remaining whole seconds.
        timer = new TimeCount(60 * 1000, 1000);
        //第三方登陆回调
        mReceiver = new WxAuthResultReceiver(this);
        // The same receiver is registered once per WeChat result action, and the single
        // unregisterReceiver in onDestroy removes all three registrations; RECEIVER_NOT_EXPORTED
        // keeps broadcasts from other apps out.
        getActivity().registerReceiver(mReceiver,new IntentFilter(WxAuthResultReceiver.ACTION_WX_AUTH_SUCCESS),Context.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(mReceiver,new IntentFilter(WxAuthResultReceiver.ACTION_WX_AUTH_FAILED),Context.RECEIVER_NOT_EXPORTED);
        getActivity().registerReceiver(mReceiver,new IntentFilter(WxAuthResultReceiver.ACTION_WX_AUTH_CANCEL),Context.RECEIVER_NOT_EXPORTED);
        // Views must be bound before addListener, which dereferences every one of them.
        initViews(view);
        addListener();
        return view;
    }

    protected void initViews(View view) {
        nameEt = view.findViewById(R.id.et_name);
        checkNumEt = view.findViewById(R.id.et_checknum);
        checkNumTv = view.findViewById(R.id.tv_checknum);
        agreeTv = view.findViewById(R.id.agree_tv);
        loginBtn = view.findViewById(R.id.btn_login);
        changeBtn = view.findViewById(R.id.btn_changeMethod);
        agreeCb = view.findViewById(R.id.cb_agree);
        protocolTv = view.findViewById(R.id.tv_protocol);
        privacyPolicyTv = view.findViewById(R.id.tv_privacy_policy);
        weixinImg = view.findViewById(R.id.iv_weixin);
        weiboImg = view.findViewById(R.id.iv_weibo);
    }

    protected void addListener() {
        loginBtn.setOnClickListener(this);
        changeBtn.setOnClickListener(this);
        agreeTv.setOnClickListener(this);
        weixinImg.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // The WeChat and Weibo buttons both refuse to start authorisation until the
                // agreement box is ticked.
                if (!agreeCb.isChecked()){
                    HGToast.makeText(getActivity(), "请同意示例相册用户服务协议与隐私政策",Toast.LENGTH_SHORT).show();
                }else {
                    weixinLogin();
                }
            }
        });

        weiboImg.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                if (!agreeCb.isChecked()){
                    HGToast.makeText(getActivity(), "请同意示例相册用户服务协议与隐私政策",Toast.LENGTH_SHORT).show();
                }else {
                    UMShareAPI.get(getActivity()).getPlatformInfo(getActivity(),SHARE_MEDIA.SINA,authListener);
                }
            }
        });
        checkNumTv.setOnClickListener(this);
        protocolTv.setOnClickListener(this);
        privacyPolicyTv.setOnClickListener(this);
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checks the other field and this field's new text, so the button is enabled once
                // both are non-empty, whichever field is typed last; clearing either field
                // disables it again.
                if (checkNumEt.getText() != null && checkNumEt.getText().toString().length() > 0 && s != null && s.toString().length()>0){
                    loginBtn.setEnabled(true);
                }else {
                    loginBtn.setEnabled(false);
                }
            }
        });
        checkNumEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (nameEt.getText() != null && nameEt.getText().toString().length() > 0 && s != null && s.toString().length()>0){
                    loginBtn.setEnabled(true);
                }else {
                    loginBtn.setEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The agree_tv label toggles the checkbox, so tapping the text acts like tapping the box.
        switch (v.getId()) {
            case R.id.agree_tv:
                agreeCb.setChecked(!agreeCb.isChecked());
                break;
            case R.id.btn_changeMethod:
                ((LoginActivity)getActivity()).changeMyLoginMethod(1);
                break;
            case R.id.btn_login:
                login();
                break;
            case R.id.tv_checknum:
                checkCode();
                break;
            case R.id.tv_privacy_policy:
                PrivacyPolicyActivity.show(getActivity());
                break;
            case R.id.tv_protocol:
                ProtocolActivity.show(getActivity());
                break;
        }
    }

    /**
     * The checks run in order (phone, code, agreement), and the first one that fails shows its
     * toast and stops; only non-emptiness is checked, not number format.
     */
    protected void login() {
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            HGToast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(checkNumEt.getText().toString())) {
            HGToast.makeText(getActivity(), "请输入验证码", Toast.LENGTH_SHORT).show();
        } else if (!agreeCb.isChecked()) {
            HGToast.makeText(getActivity(), "请同意示例相册用户服务协议与隐私政策", Toast.LENGTH_SHORT).show();
        } else {
            showProgressDialog();
            presenter.login(nameEt.getText().toString(), checkNumEt.getText().toString());
        }
    }

    /**
     * Needs only a phone number, not the agreement. The countdown starts only when the presenter
     * calls sendCheckCodeSuccess, so a failed send leaves the label tappable.
     */
    protected void checkCode() {
        if (TextUtils.isEmpty(nameEt.getText().toString())) {
            HGToast.makeText(getActivity(), "请输入手机号", Toast.LENGTH_SHORT).show();
        } else {
            presenter.sendCheckCode(nameEt.getText().toString());
        }
    }

    protected void weixinLogin() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "hgtk";
        // The result comes back asynchronously as a broadcast handled by authSuccess, authCancel
        // or authFailed.
        MyApp.wxApi.sendReq(req);

    }

    /**
     * Inner, not static, because each tick rewrites checkNumTv in the enclosing fragment.
     */
    class TimeCount extends CountDownTimer {
        private TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label is disabled on every tick, so it cannot request another code until
            // onFinish re-enables it.
            checkNumTv.setEnabled(false);
            // Integer division drops the remainder, e.g. 45 500 ms left gives 45 and shows "45S".
            checkNumTv.setText((millisUntilFinished / 1000) + "S");
        }

        @Override
        public void onFinish() {
            checkNumTv.setEnabled(true);
            checkNumTv.setText("获取验证码");
        }
    }

    @Override
    public void authSuccess(String code) {
        MyLog.e("wxCode",code);
        showProgressDialog();
        // The progress dialog is shown before the exchange and is hidden by whichever navigation
        // callback the presenter picks.
        presenter.wxThirdLogin(code);
    }

    @Override
    public void authCancel() {
        HGToast.makeText(getActivity(),"取消授权",Toast.LENGTH_SHORT).show();

    }

    @Override
    public void authFailed() {
        HGToast.makeText(getActivity(),"授权失败",Toast.LENGTH_SHORT).show();

    }

    /**
     * This and the next two callbacks open the next screen, hide the dialog and finish the host
     * activity, so Back does not return to login.
     */
    @Override
    public void gotoFillInfo() {
        FillInfoActivity.show(getContext(),false);
        hideProgressDialog();
        getActivity().finish();
    }

    @Override
    public void gotoMain() {
        MainActivity.show(getContext());
        hideProgressDialog();
        getActivity().finish();
    }

    @Override
    public void gotoSubscribe() {
        SubscribeActivity.show(getContext());
        hideProgressDialog();
        getActivity().finish();
    }

    @Override
    public void sendCheckCodeSuccess() {
        timer.start();
    }

    /**
     * Unlike the other navigation callbacks, this one leaves the login activity open beneath the
     * bind screen.
     */
    @Override
    public void needBindAccount(String openId) {
        BindAccountActivity.show(getActivity(),openId);
        hideProgressDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops ticks from writing to a destroyed fragment's label, and unregistering
        // stops WeChat broadcasts from reaching it.
        if (timer != null){
            timer.cancel();
        }
        if (mReceiver != null){
            getActivity().unregisterReceiver(mReceiver);
        }
    }
}
