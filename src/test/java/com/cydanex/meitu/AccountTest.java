package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.cydanex.meitu.activity.BindAccountActivity;
import com.cydanex.meitu.activity.BindPhoneActivity;
import com.cydanex.meitu.activity.CancelAccountActivity;
import com.cydanex.meitu.activity.ChangePasswordActivity;
import com.cydanex.meitu.activity.ChangePhoneActivity;
import com.cydanex.meitu.activity.CommentNotifyActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.FindPasswordActivity;
import com.cydanex.meitu.activity.LoginActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.MySubscribeActivity;
import com.cydanex.meitu.activity.PrivacyPolicyActivity;
import com.cydanex.meitu.activity.ProtocolActivity;
import com.cydanex.meitu.activity.SecurityActivity;
import com.cydanex.meitu.activity.SettingPassActivity;
import com.cydanex.meitu.activity.SplashActivity;
import com.cydanex.meitu.activity.SubscribeActivity;
import com.cydanex.meitu.activity.VerifyPhoneActivity;
import com.cydanex.meitu.application.MyApp;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.fragment.CheckNumberLoginFragment;
import com.cydanex.meitu.fragment.PasswordLoginFragment;
import com.cydanex.meitu.server.FakeServer;
import com.cydanex.meitu.server.State;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import com.cydanex.meitu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    @After
    public void noSignedInClients() {
        UMShareAPI.CLIENT_PROFILES.clear();
    }

    @Test
    public void decliningTheTermsAsksAgainAndTheirLinksOpenTheTermsPages() {
        SplashActivity splash = launch(SplashActivity.class);
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(clickSpan(first, 0).contains("用户服务协议"));
        Activity protocol = next(splash);
        assertEquals(ProtocolActivity.class, protocol.getClass());
        assertEquals(OKHttpUtils.BASEURL + "site/protocol", shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());

        first.findViewById(R.id.btn_cancel).performClick();
        Dialog repeat = ShadowDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertTrue(repeat.isShowing());
        assertTrue(((TextView) repeat.findViewById(R.id.tv_desc)).getText().toString().startsWith("您需要同意"));
        assertTrue(clickSpan(repeat, 1).contains("隐私政策"));
        Activity privacy = next(splash);
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        assertEquals(OKHttpUtils.BASEURL + "site/privacy", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());

        repeat.findViewById(R.id.btn_confirm).performClick();
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertTrue(((TextView) again.findViewById(R.id.tv_desc)).getText().toString().startsWith("为了更好的保护您的权益"));
        assertFalse(prefs().getBooleanValue("used"));
        assertFalse(server.requests.contains("POST /v1/site/splash-screen-new-more"));
    }

    @Test
    public void afterConsentTheSplashShowsTheServersAdThenOpensHome() {
        prefs().putBooleanValue("used", true);
        loginAs("2");
        SplashActivity splash = launch(SplashActivity.class);
        ImageView ad = splash.findViewById(R.id.iv_splash);
        waitUntil(() -> ad.getDrawable() != null);
        assertTrue(server.requests.contains("POST /v1/site/splash-screen-new-more"));
        assertEquals(1334 * splash.getResources().getDisplayMetrics().widthPixels / 750, ad.getLayoutParams().height);
        assertNull(shadowOf(splash).peekNextStartedActivity());

        assertEquals(MainActivity.class, afterSplash(splash).getClass());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aLinkOpensItsWorkAndAPushTypeIsRoutedByHome() {
        prefs().putBooleanValue("used", true);
        loginAs("2");
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("galleryapp://galleryapp.example?urltype=works&id=3"));
        SplashActivity splash = launch(SplashActivity.class, link.setClass(app(), SplashActivity.class));
        Activity work = afterSplash(splash);
        assertEquals(ContentActivity.class, work.getClass());
        assertEquals("3", work.getIntent().getStringExtra("id"));
        waitUntil(() -> texts(work.getWindow().getDecorView()).contains("陈光"));

        Intent push = new Intent(app(), SplashActivity.class).putExtra("type", "4").putExtra("typeId", "5");
        SplashActivity fromPush = launch(SplashActivity.class, push);
        Activity main = afterSplash(fromPush);
        assertEquals(MainActivity.class, main.getClass());
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("5", opened.getStringExtra("id"));

        MainActivity comments = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("type", "2"));
        assertEquals(CommentNotifyActivity.class.getName(), shadowOf(comments).getNextStartedActivity().getComponent().getClassName());
        MainActivity messages = launch(MainActivity.class, new Intent(app(), MainActivity.class).putExtra("type", "1"));
        assertTrue(messages.getSupportFragmentManager().findFragmentByTag("message").isVisible());
    }

    @Test
    public void passwordLoginOpensHome() {
        LoginActivity login = launch(LoginActivity.class);
        View form = passwordForm(login);
        ((EditText) form.findViewById(R.id.et_name)).setText("suxiaozhou");
        ((EditText) form.findViewById(R.id.et_password)).setText("123456");
        form.findViewById(R.id.btn_login).performClick();

        assertEquals(MainActivity.class, started(login).getClass());
        assertTrue(login.isFinishing());
        assertEquals("2", ApplicationConst.session.getUid());
        assertEquals("2", server.state().userByToken(ApplicationConst.session.getAccessToken()).uid);
    }

    @Test
    public void wechatSignInOfANewAccountIsBoundToANewPhone() throws Exception {
        MyApp.getMyApplication().initAgreePrivate();
        LoginActivity login = launch(LoginActivity.class);
        View form = fragmentView(login, CheckNumberLoginFragment.class);
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        form.findViewById(R.id.iv_weixin).performClick();
        Robolectric.buildActivity(WXEntryActivity.class, wechatSignInReply("wx-code-7")).setup();

        BindAccountActivity bind = (BindAccountActivity) started(login);
        smsCode(content(bind), "13900000007");
        bind.findViewById(R.id.btn_login).performClick();
        assertEquals(FillInfoActivity.class, started(bind).getClass());
        State.User user = server.state().userByMobile("13900000007");
        assertTrue(user.openids.contains("weixin:wx-code-7"));
        assertEquals(user.uid, ApplicationConst.session.getUid());
    }

    @Test
    public void weiboSignInIsBoundToAnExistingPhoneThenSignsInDirectly() {
        UMShareAPI.CLIENT_PROFILES.put(SHARE_MEDIA.SINA, Map.of("uid", "wb-42", "name", "微博用户", "avatar_large", FakeServer.img("wb-42")));
        LoginActivity login = launch(LoginActivity.class);
        weiboSignIn(login);
        BindAccountActivity bind = (BindAccountActivity) started(login);
        smsCode(content(bind), "13800000002");
        bind.findViewById(R.id.btn_login).performClick();
        assertEquals(MainActivity.class, started(bind).getClass());
        assertTrue(server.state().user("2").openids.contains("weibo:wb-42"));

        ApplicationConst.session = null;
        LoginActivity later = launch(LoginActivity.class);
        weiboSignIn(later);
        assertEquals(MainActivity.class, started(later).getClass());
        assertEquals("2", ApplicationConst.session.getUid());
    }

    @Test
    public void forgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity login = launch(LoginActivity.class);
        passwordForm(login).findViewById(R.id.tv_forget).performClick();
        VerifyPhoneActivity verify = (VerifyPhoneActivity) next(login);
        smsCode(content(verify), "13800000002");
        verify.findViewById(R.id.btn_next).performClick();

        FindPasswordActivity reset = (FindPasswordActivity) started(verify);
        ((EditText) reset.findViewById(R.id.et_password)).setText("newpass88");
        reset.findViewById(R.id.btn_confirm).performClick();
        waitUntil(reset::isFinishing);
        assertEquals("密码重置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass88", server.state().user("2").password);
    }

    @Test
    public void firstLoginProfileIsFilledInWithOccupationAndCity() {
        loginAs("6");
        FillInfoActivity fill = launch(FillInfoActivity.class, new Intent(app(), FillInfoActivity.class).putExtra("isFill", false));
        waitUntil(() -> fill.findViewById(R.id.layout_city).hasOnClickListeners());
        ((EditText) fill.findViewById(R.id.et_nickName)).setText("周一白");
        fill.findViewById(R.id.layout_occupation).performClick();
        clickItem(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.list_occupation), 1);
        fill.findViewById(R.id.layout_city).performClick();
        List<ListView> picker = listViews(content(fill), new ArrayList<>());
        clickItem(picker.get(0), 2);
        clickItem(picker.get(1), 1);
        fill.findViewById(R.id.tv_finish).performClick();
        assertEquals("广东深圳\n", texts(fill.findViewById(R.id.tv_city)));

        fill.findViewById(R.id.btn_save).performClick();
        assertEquals(SubscribeActivity.class, started(fill).getClass());
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        State.User me = server.state().user("6");
        assertEquals(List.of("周一白", "2", "440000", "440300"), List.of(me.nickname, me.occupationId, me.province, me.city));
        assertFalse(me.fillInfo);
        assertFalse(ApplicationConst.session.getFillInfo());
    }

    @Test
    public void newUserPicksTagsAndLaterEditsThem() {
        loginAs("6");
        SubscribeActivity pick = launch(SubscribeActivity.class);
        ViewGroup tags = pick.findViewById(R.id.layout_group);
        waitUntil(() -> tags.getChildCount() == 6);
        tags.getChildAt(0).performClick();
        tags.getChildAt(5).performClick();
        assertEquals("儿童  √\n", texts(tags.getChildAt(5)));
        pick.findViewById(R.id.btn_subscribe).performClick();
        assertEquals(MainActivity.class, started(pick).getClass());
        assertEquals(List.of("人像", "儿童"), server.state().user("6").tags);
        assertEquals(1, ApplicationConst.session.isSubscribe());

        MySubscribeActivity mine = launch(MySubscribeActivity.class);
        ViewGroup chosen = mine.findViewById(R.id.layout_uTags);
        ViewGroup others = mine.findViewById(R.id.layout_unTags);
        waitUntil(() -> chosen.getChildCount() == 2);
        assertEquals("人像  x\n儿童  x\n", texts(chosen));
        chosen.getChildAt(0).performClick();
        others.getChildAt(0).performClick();
        assertEquals("儿童  x\n风光  x\n", texts(chosen));
        ((Toolbar) mine.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_confirm, 0);
        waitUntil(mine::isFinishing);
        assertEquals(List.of("儿童", "风光"), server.state().user("6").tags);
    }

    @Test
    public void logoutFromTheMeTabClearsTheSessionAndShowsLogin() {
        loginAs("2");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_my).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.tv_logout).performClick();
        dialogSaying("是否退出登录？").findViewById(R.id.tv_confirm).performClick();

        assertNull(ApplicationConst.session);
        assertEquals("", prefs().getStringValue("session"));
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void phoneIsChangedAfterVerifyingTheBoundOne() {
        loginAs("2");
        SecurityActivity security = launch(SecurityActivity.class);
        waitUntil(() -> "去更换\n".equals(texts(security.findViewById(R.id.tv_phoneState))));
        security.findViewById(R.id.layout_bindPhone).performClick();
        VerifyPhoneActivity verify = (VerifyPhoneActivity) next(security);
        EditText bound = verify.findViewById(R.id.et_name);
        assertEquals("13800000002", bound.getText().toString());
        assertFalse(bound.isEnabled());
        smsCode(content(verify), "13800000002");
        verify.findViewById(R.id.btn_next).performClick();

        ChangePhoneActivity change = (ChangePhoneActivity) started(verify);
        smsCode(content(change), "13900000002");
        change.findViewById(R.id.btn_confirm).performClick();
        waitUntil(change::isFinishing);
        assertEquals("13900000002", server.state().user("2").mobile);
    }

    @Test
    public void anAccountWithoutAPhoneBindsOne() {
        loginAs("3");
        server.state().user("3").mobile = "";
        SecurityActivity security = launch(SecurityActivity.class);
        waitUntil(() -> "去绑定\n".equals(texts(security.findViewById(R.id.tv_phoneState))));
        security.findViewById(R.id.layout_bindPhone).performClick();
        Activity bind = next(security);
        assertEquals(BindPhoneActivity.class, bind.getClass());
        smsCode(content(bind), "13900000003");
        bind.findViewById(R.id.btn_confirm).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("13900000003", server.state().user("3").mobile);
    }

    @Test
    public void passwordIsSetThenChangedFromSecurity() {
        loginAs("3");
        ActivityController<SecurityActivity> controller = Robolectric.buildActivity(SecurityActivity.class).setup();
        SecurityActivity security = controller.get();
        waitUntil(() -> "去设置\n".equals(texts(security.findViewById(R.id.tv_passState))));
        security.findViewById(R.id.layout_changePass).performClick();
        SettingPassActivity set = (SettingPassActivity) next(security);
        ((EditText) set.findViewById(R.id.et_password)).setText("first123");
        set.findViewById(R.id.btn_confirm).performClick();
        waitUntil(set::isFinishing);
        assertEquals("密码设置成功", ShadowToast.getTextOfLatestToast());
        assertEquals("first123", server.state().user("3").password);

        controller.pause().resume();
        waitUntil(() -> "去修改\n".equals(texts(security.findViewById(R.id.tv_passState))));
        security.findViewById(R.id.layout_changePass).performClick();
        ChangePasswordActivity change = (ChangePasswordActivity) next(security);
        change.findViewById(R.id.tv_state).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                ((EditText) change.findViewById(R.id.et_password)).getInputType());
        ((EditText) change.findViewById(R.id.et_oldpass)).setText("first123");
        ((EditText) change.findViewById(R.id.et_password)).setText("second456");
        change.findViewById(R.id.btn_confirm).performClick();
        waitUntil(change::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("second456", server.state().user("3").password);
    }

    @Test
    public void cancellingTheAccountDialsTheServiceAndTheCancelPageDeletesIt() {
        loginAs("3");
        SecurityActivity security = launch(SecurityActivity.class);
        security.findViewById(R.id.layout_cancel_account).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(ask).getMessage().toString().contains("010-5550100"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = shadowOf(security).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:010-5550100", dial.getDataString());

        CancelAccountActivity cancel = launch(CancelAccountActivity.class);
        waitUntil(() -> "13800000003\n".equals(texts(cancel.findViewById(R.id.tv_phone))));
        assertEquals("chenguang\n", texts(cancel.findViewById(R.id.tv_account)));
        cancel.findViewById(R.id.btn_cancel_account).performClick();
        dialogSaying("是否注销账号？").findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> ApplicationConst.session == null);
        assertTrue(server.state().users.stream().filter(u -> u.uid.equals("3")).findFirst().get().deleted);
        assertEquals(LoginActivity.class, started(cancel).getClass());
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void wrongSmsCodeAndWrongPasswordShowTheServersMessage() {
        LoginActivity login = launch(LoginActivity.class);
        View sms = fragmentView(login, CheckNumberLoginFragment.class);
        String code = smsCode(sms, "13800000002");
        ((EditText) sms.findViewById(R.id.et_checknum)).setText(code.equals("000000") ? "111111" : "000000");
        ((CheckBox) sms.findViewById(R.id.cb_agree)).setChecked(true);
        sms.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        View password = passwordForm(login);
        ((EditText) password.findViewById(R.id.et_name)).setText("13800000002");
        ((EditText) password.findViewById(R.id.et_password)).setText("654321");
        password.findViewById(R.id.btn_login).performClick();
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ApplicationConst.session);
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aTakenPhoneAndAWrongOldPasswordAreRefused() {
        loginAs("2");
        ChangePhoneActivity phone = launch(ChangePhoneActivity.class);
        smsCode(content(phone), "13800000003");
        phone.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(phone.isFinishing());
        assertEquals("13800000002", server.state().user("2").mobile);

        ChangePasswordActivity password = launch(ChangePasswordActivity.class);
        ((EditText) password.findViewById(R.id.et_oldpass)).setText("000000");
        ((EditText) password.findViewById(R.id.et_password)).setText("second456");
        password.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        assertEquals("123456", server.state().user("2").password);
    }

    // ---- helpers

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferencesHelper prefs() {
        return SharedPreferencesHelper.getInstance(app());
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    private static View fragmentView(AppCompatActivity activity, Class<?> type) {
        return activity.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    /** Switches the login screen to the password form, as its "password login" button does. */
    private static View passwordForm(LoginActivity login) {
        fragmentView(login, CheckNumberLoginFragment.class).findViewById(R.id.btn_changeMethod).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View form = fragmentView(login, PasswordLoginFragment.class);
        assertEquals(View.VISIBLE, form.getVisibility());
        return form;
    }

    /** The activity the given one starts once the server has answered, built and shown. */
    private Activity started(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** The screen the splash opens once its ad has loaded and its 3-second countdown has run out. */
    private Activity afterSplash(SplashActivity splash) {
        waitUntil(() -> ((ImageView) splash.findViewById(R.id.iv_splash)).getDrawable() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return next(splash);
    }

    /** Types the phone (where the field takes input), asks for a code and types the one the server sent. */
    private String smsCode(View form, String mobile) {
        EditText phone = form.findViewById(R.id.et_name);
        if (phone.isEnabled()) phone.setText(mobile);
        form.findViewById(R.id.tv_checknum).performClick();
        waitUntil(() -> server.lastSmsCode(mobile) != null);
        String code = server.lastSmsCode(mobile);
        ((EditText) form.findViewById(R.id.et_checknum)).setText(code);
        return code;
    }

    private static void weiboSignIn(LoginActivity login) {
        View form = fragmentView(login, CheckNumberLoginFragment.class);
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        form.findViewById(R.id.iv_weibo).performClick();
    }

    /** The intent WeChat opens the app's WXEntryActivity with after the user allows the sign-in. */
    private static Intent wechatSignInReply(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "hgtk";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp";
        int sdkVersion = 0x27000D00;
        return new Intent(app(), WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_wxapi_command_type", resp.getType())
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdkVersion)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                // the SDK's own checksum of the message, which handleIntent checks
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
    }

    /** Taps the span of the dialog's text that the user would tap, and returns the words it covers. */
    private static String clickSpan(Dialog dialog, int index) {
        TextView desc = dialog.findViewById(R.id.tv_desc);
        Spanned text = (Spanned) desc.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[index];
        span.onClick(desc);
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    private static Dialog dialogSaying(String message) {
        return ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.isShowing() && d.findViewById(R.id.tv_message) != null
                        && message.contentEquals(((TextView) d.findViewById(R.id.tv_message)).getText()))
                .findFirst().get();
    }

    private static void clickItem(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
    }

    private static List<ListView> listViews(View view, List<ListView> found) {
        if (view instanceof ListView) found.add((ListView) view);
        else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) listViews(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }
}
