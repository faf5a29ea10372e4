package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.cydanex.meitu.activity.AboutUsActivity;
import com.cydanex.meitu.activity.ApplyOpenContactActivity;
import com.cydanex.meitu.activity.AuthenPeopleActivity;
import com.cydanex.meitu.activity.IdeaBackActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.MyCollectionActivity;
import com.cydanex.meitu.activity.MyCommentActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.OpenContactActivity;
import com.cydanex.meitu.activity.PrivacyPolicyActivity;
import com.cydanex.meitu.activity.ProtocolActivity;
import com.cydanex.meitu.activity.WebActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.server.State;
import java.io.File;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MeTest extends AppTest {

    @Test
    public void myCollectionsShowCollectedWorksAndArticles() {
        MainActivity main = openMe("2");
        main.findViewById(R.id.layout_collection).performClick();
        Activity collection = next(main);
        assertEquals(MyCollectionActivity.class, collection.getClass());
        ViewPager pages = collection.findViewById(R.id.vp_collection);
        waitUntil(() -> texts(pages).contains("春日人像"));
        pages.setCurrentItem(1);
        waitUntil(() -> texts(pages).contains("自然光人像的五个技巧"));
    }

    @Test
    public void myCommentsListWhatIWrote() {
        MainActivity main = openMe("1");
        main.findViewById(R.id.layout_comment).performClick();
        Activity comments = next(main);
        assertEquals(MyCommentActivity.class, comments.getClass());
        View list = comments.findViewById(R.id.lv_comment);
        waitUntil(() -> texts(list).contains("云海太震撼了"));
        assertTrue(texts(list).contains("谢谢喜欢"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void personalAuthenticationUploadsTheIdPhotoAndWaitsForReview() throws Exception {
        MainActivity main = openMe("3");
        main.findViewById(R.id.layout_becomeRenz).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity desc = next(main);
        desc.findViewById(R.id.btn_apply).performClick();
        Activity choose = next(desc);
        choose.findViewById(R.id.layout_people).performClick();
        Activity form = next(choose);
        assertEquals(AuthenPeopleActivity.class, form.getClass());

        ((EditText) form.findViewById(R.id.et_realname)).setText("陈光");
        ((EditText) form.findViewById(R.id.et_id)).setText("440101199202021234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.iv_photo).performClick();
        AdapterView<?> choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_sex);
        choices.performItemClick(choices.getChildAt(1), 1, 1);
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("idcard.jpg"))));

        View submit = form.findViewById(R.id.btn_submit);
        waitUntil(submit::isEnabled);
        submit.performClick();
        waitUntil(() -> texts(form.findViewById(R.id.layout_container)).contains("等待审核！"));
        State.Auth auth = server.state().auth("3");
        assertEquals("440101199202021234", auth.number);
        assertEquals("1", auth.status);
        assertTrue(server.state().uploads.containsKey(auth.image.substring(auth.image.lastIndexOf('/') + 1)));
    }

    @Test
    public void rejectedAuthenticationShowsTheReasonAndOffersTheFormAgain() {
        MainActivity main = openMe("2");
        main.findViewById(R.id.layout_becomeRenz).performClick();
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity screen = next(main);
        assertEquals(AuthenPeopleActivity.class, screen.getClass());
        View content = screen.findViewById(R.id.layout_container);
        waitUntil(() -> texts(content).contains("审核未通过！"));
        assertTrue(texts(content).contains("证件照片不清晰"));

        screen.findViewById(R.id.btn_wait).performClick();
        waitUntil(() -> screen.findViewById(R.id.et_realname) != null);
    }

    @Test
    public void contactCardApplicationWithQrCodeGoesToReview() throws Exception {
        for (int i = 0; i < 9; i++) {
            State.Work w = new State.Work();
            w.id = "90" + i; w.uid = "3"; w.title = "练习" + i; w.cover = server.state().works.get(0).cover;
            server.state().works.add(w);
        }
        MainActivity main = openMe("3");
        assertTrue(texts(main.findViewById(R.id.layout_peron_card)).contains("未开通"));
        main.findViewById(R.id.layout_peron_card).performClick();
        Activity open = next(main);
        assertEquals(OpenContactActivity.class, open.getClass());
        Button openBtn = open.findViewById(R.id.btn_open);
        waitUntil(openBtn::hasOnClickListeners);
        openBtn.performClick();
        Activity apply = next(open);
        assertEquals(ApplyOpenContactActivity.class, apply.getClass());

        ((EditText) apply.findViewById(R.id.et_phone)).setText("13900000003");
        apply.findViewById(R.id.btn_submit).performClick();
        assertEquals("请上传微信二维码", ShadowToast.getTextOfLatestToast());
        apply.findViewById(R.id.iv_wx_code).performClick();
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("idcard.jpg"))));
        Dialog uploading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !uploading.isShowing()); // hidden when the upload's reply is handled
        assertEquals(1, server.state().uploads.size());
        // The screen's prefill reply may have come after the first typing and reset the phone.
        ((EditText) apply.findViewById(R.id.et_phone)).setText("13900000003");
        apply.findViewById(R.id.btn_submit).performClick();
        waitUntil(apply::isFinishing);
        assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
        State.User me = server.state().user("3");
        assertEquals(2, me.contactStatus);
        assertEquals("13900000003", me.contactPhone);
        assertTrue(me.contactWx.contains("/img/up"));
    }

    @Test
    public void contactCardNeedsTenWorks() {
        loginAs("3");
        OpenContactActivity open = launch(OpenContactActivity.class);
        waitUntil(() -> "上传作品满10套即可开通联系方式".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(open.findViewById(R.id.btn_open).isEnabled());
    }

    @Test
    public void feedbackIsSentToTheServer() {
        MainActivity main = openMe("2");
        main.findViewById(R.id.layout_idea).performClick();
        Activity idea = next(main);
        assertEquals(IdeaBackActivity.class, idea.getClass());
        View submit = idea.findViewById(R.id.toolbar).findViewById(R.id.action_submit);
        submit.performClick();
        assertEquals("请填写反馈内容", ShadowToast.getTextOfLatestToast());

        ((EditText) idea.findViewById(R.id.et_desc)).setText("希望支持视频作品");
        ((EditText) idea.findViewById(R.id.et_contact)).setText("13800000002");
        submit.performClick();
        waitUntil(idea::isFinishing);
        assertEquals("谢谢您的反馈~小编会快马加鞭给您解决！", ShadowToast.getTextOfLatestToast());
        assertEquals("希望支持视频作品", server.state().feedback.get(0).get("note"));
        assertEquals("13800000002", server.state().feedback.get(0).get("contact"));
        assertEquals("2", server.state().feedback.get(0).get("uid"));
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensProtocolAndPrivacyPages() {
        MainActivity main = openMe("2");
        main.findViewById(R.id.layout_aboutUs).performClick();
        Activity about = next(main);
        assertEquals(AboutUsActivity.class, about.getClass());
        assertEquals("2.0.27", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        about.findViewById(R.id.tv_protocol).performClick();
        Activity protocol = next(about);
        assertEquals(ProtocolActivity.class, protocol.getClass());
        assertEquals("http://test.photoapp.example/v1/site/protocol", shadowOf((WebView) protocol.findViewById(R.id.webView)).getLastLoadedUrl());
        about.findViewById(R.id.tv_privacy_policy).performClick();
        Activity privacy = next(about);
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        assertEquals("http://test.photoapp.example/v1/site/privacy", shadowOf((WebView) privacy.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void newerServerVersionOffersTheDownloadAndCacheCanBeCleared() {
        server.state().version = "2.1.0";
        MainActivity main = openMe("2");
        waitUntil(() -> main.findViewById(R.id.tv_checkVersion).getVisibility() == View.VISIBLE);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null); // the main screen's own update prompt comes first
        main.findViewById(R.id.layout_checkVersion).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("是否下载新版本？"));
        dialog.findViewById(R.id.tv_confirm).performClick();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://gallery.example/app", download.getDataString());

        main.findViewById(R.id.layout_clearMemory).performClick();
        assertEquals("正在清除缓存", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> "清除完成".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sampleExhibitorNotesOpenInTheWebScreenAndHrLinkInTheBrowser() {
        MainActivity main = openMe("1");
        main.findViewById(R.id.layout_sample_sale).performClick();
        Activity web = next(main);
        assertEquals(WebActivity.class, web.getClass());
        assertEquals("样片展商说明", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("http://test.photoapp.example/v1/site/sample-info?accessToken=" + ApplicationConst.session.getAccessToken(),
                web.getIntent().getStringExtra("url"));

        main.findViewById(R.id.layout_hr).performClick();
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.state().user("1").rcwurl + "&from=tuapp_android", browser.getDataString());
    }

    @Test
    public void theWorksRowOpensMyWorksBeforeMyProfileArrives() {
        loginAs("1");
        MainActivity main;
        synchronized (server.state()) { // the server answers nothing until the row is tapped
            main = launch(MainActivity.class);
            main.findViewById(R.id.layout_my).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.getSupportFragmentManager().findFragmentByTag("my").getView().findViewById(R.id.layout_photomanager).performClick();
        }
        Intent works = shadowOf(main).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), works.getComponent().getClassName());
        assertEquals("1", works.getStringExtra("userid"));
    }

    /** The main screen on its "me" tab, with the user's profile loaded. */
    private MainActivity openMe(String uid) {
        loginAs(uid);
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_my).performClick();
        String nickname = server.state().user(uid).nickname;
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("my") != null
                && texts(main.getSupportFragmentManager().findFragmentByTag("my").getView()).contains(nickname));
        assertNotNull("the tab hides the home feed beneath it", main.getSupportFragmentManager().findFragmentByTag("my").getView().getBackground());
        return main;
    }
}
