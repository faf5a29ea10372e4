package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.AtMyFriendActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.OldPublishActivity;
import com.cydanex.meitu.activity.ReportActivity;
import com.cydanex.meitu.activity.ScanActivity;
import com.cydanex.meitu.activity.ZanUserActivity;
import com.cydanex.meitu.adpater.AtFriendOrgAdapter;
import com.cydanex.meitu.server.State;
import com.cydanex.meitu.view.X5WebView;
import com.sackcentury.shinebuttonlib.ShineButton;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class WorkTest extends AppTest {

    @Test
    public void workDetailShowsServerDataOpensImageViewerAndSavesContactCode() throws Exception {
        loginAs("2");
        ContentActivity detail = open("1", 1, false);
        State.Work work = server.state().work("1");
        String shown = texts(detail.findViewById(R.id.layout_refresh));
        assertTrue(shown, shown.contains("林影") && shown.contains("13800000001") && shown.contains("10001"));
        assertTrue(shown, shown.contains("这组光线太美了") && shown.contains("林影：谢谢喜欢"));
        assertEquals(String.valueOf(server.state().commentsOf(work).size()), text(detail, R.id.tv_commentNum));
        assertEquals(work.likes.size(), ((ViewGroup) detail.findViewById(R.id.layout_zanUser)).getChildCount());
        assertEquals(321, work.views);

        // The body is the server's page in the web view; its second photo opens the viewer there.
        android.webkit.WebView web = (android.webkit.WebView) ((X5WebView) detail.findViewById(R.id.webView)).getView();
        String page = page(shadowOf(web).getLastLoadedUrl());
        assertTrue(page, page.contains(work.title) && page.contains(work.description) && page.contains("hgtk://scan=1"));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hgtk://scan=1");
        ScanActivity scan = (ScanActivity) next(detail);
        assertEquals("2/3", text(scan, R.id.tv_num));

        // The seller's WeChat code opens full screen and saves to the pictures folder.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        detail.findViewById(R.id.iv_contact_wechat).performClick();
        PopupWindow code = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        code.getContentView().findViewById(R.id.tv_save).performClick();
        waitUntil(() -> "图片保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(code.isShowing());
    }

    @Test
    public void hiddenWorkShowsServerMessageAndLeaves() {
        loginAs("2");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContentActivity.show(from, "7", 1);
        ContentActivity detail = (ContentActivity) next(from);
        waitUntil(detail::isFinishing);
        assertEquals("内容审核中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFriendPickerTakesASearchAClearAndATabBeforeItsListArrives() {
        loginAs("2");
        AtMyFriendActivity friends;
        synchronized (server.state()) { // the server answers nothing until the taps are done
            friends = launch(AtMyFriendActivity.class);
            EditText search = friends.findViewById(R.id.et_search);
            search.setText("林");
            shadowOf(friends).setCurrentFocus(search);
            search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            friends.findViewById(R.id.iv_clear).performClick();
            friends.findViewById(R.id.tv_org).performClick();
        }
        waitForReplies();
        assertEquals(AtFriendOrgAdapter.class, ((ListView) friends.findViewById(R.id.list_friend)).getAdapter().getClass());
    }

    @Test
    public void commentWithMentionReplyAndDelete() {
        loginAs("2");
        ContentActivity detail = open("1", 1, false);
        ListView list = detail.findViewById(R.id.lv_comment);
        State state = server.state();

        detail.findViewById(R.id.tv_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_comment)).setText("光影很美 ");
        box.findViewById(R.id.iv_at).performClick();
        Intent pick = shadowOf(detail).peekNextStartedActivityForResult().intent;
        Activity friends = next(detail);
        assertEquals(AtMyFriendActivity.class, friends.getClass());
        ListView friendList = friends.findViewById(R.id.list_friend);
        waitUntil(() -> friendList.getCount() > 0);
        EditText search = friends.findViewById(R.id.et_search);
        Object all = friendList.getAdapter();
        search.setText("林");
        shadowOf(friends).setCurrentFocus(search);
        search.onEditorAction(search.getImeOptions() & EditorInfo.IME_MASK_ACTION); // the keyboard's action key
        assertNotSame(all, friendList.getAdapter());
        friendList.performItemClick(friendList.getChildAt(0), 0, 0);
        shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        box.findViewById(R.id.btn_publish).performClick();
        waitUntil(() -> texts(list).contains("光影很美 @林影"));
        State.Comment mine = state.comments.get(state.comments.size() - 1);
        assertEquals(List.of("林影"), mine.at);
        assertTrue(state.mentions.stream().anyMatch(m -> m.uid.equals("1") && m.commentId.equals(mine.id)));
        assertEquals("3", text(detail, R.id.tv_commentNum));

        // The @name in the comment opens that user's page.
        TextView content = list.getChildAt(0).findViewById(R.id.tv_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), ClickableSpan.class)[0].onClick(content);
        waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent home = shadowOf(detail).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("1", home.getStringExtra("userid"));

        // Reply to the older comment, then delete the new one.
        list.getChildAt(1).performClick();
        box = ShadowDialog.getLatestDialog();
        assertEquals("回复苏小舟", ((EditText) box.findViewById(R.id.et_comment)).getHint().toString());
        ((EditText) box.findViewById(R.id.et_comment)).setText("补充一句");
        box.findViewById(R.id.btn_publish).performClick();
        waitUntil(() -> texts(list).contains("苏小舟：补充一句"));
        assertEquals("201", state.comments.get(state.comments.size() - 1).parentId);

        list.getChildAt(0).findViewById(R.id.tv_del).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        waitUntil(() -> !texts(list).contains("光影很美"));
        assertNull(state.comment(mine.id));
        assertEquals("2", text(detail, R.id.tv_commentNum));
    }

    @Test
    public void commentWithoutProfileLeadsToFillInfo() {
        loginAs("6");
        ContentActivity detail = open("1", 1, false);
        int before = server.state().comments.size();
        detail.findViewById(R.id.tv_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.et_comment)).setText("不错");
        box.findViewById(R.id.btn_publish).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != box && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("只有完善资料后才能发表评论", ((TextView) ask.findViewById(R.id.tv_message)).getText().toString());
        ask.findViewById(R.id.tv_confirm).performClick();
        Intent fill = shadowOf(detail).getNextStartedActivity();
        assertEquals(FillInfoActivity.class.getName(), fill.getComponent().getClassName());
        assertTrue(fill.getBooleanExtra("isFill", false));
        assertEquals(before, server.state().comments.size());
    }

    @Test
    public void likeAndCollectWorkThenSeeAllLikers() {
        State.Work work = server.state().work("1");
        for (int i = 0; i < 7; i++) work.likes.add(server.state().newUser("1390000000" + i).uid);
        loginAs("5");
        ContentActivity detail = open("1", 1, false);
        ShineButton like = detail.findViewById(R.id.iv_like);
        ViewGroup likers = detail.findViewById(R.id.layout_zanUser);
        assertFalse(like.isChecked());

        like.performClick();
        waitUntil(() -> likers.getChildCount() == 10);
        assertTrue(like.isChecked());
        assertTrue(work.likes.contains("5"));
        View more = likers.getChildAt(9);
        assertEquals("10", ((TextView) more).getText().toString());

        View collect = detail.findViewById(R.id.iv_collection);
        collect.performClick();
        waitUntil(collect::isSelected);
        assertTrue(work.collects.contains("5"));

        more.performClick();
        ZanUserActivity all = (ZanUserActivity) next(detail);
        String names = texts(all.findViewById(R.id.lv_user));
        assertTrue(names, names.startsWith("青禾婚纱\n"));
    }

    @Test
    public void articleDetailLikeAndCollectToggleOff() {
        loginAs("2");
        ContentActivity detail = open("101", 2, false);
        State.Work article = server.state().work("101");
        android.webkit.WebView web = (android.webkit.WebView) ((X5WebView) detail.findViewById(R.id.webView)).getView();
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains(article.content));
        assertTrue(texts(detail.findViewById(R.id.lv_comment)).contains("学到了，逆光那段很实用"));
        ShineButton like = detail.findViewById(R.id.iv_like);
        View collect = detail.findViewById(R.id.iv_collection);
        assertTrue(like.isChecked() && collect.isSelected());

        like.performClick();
        waitUntil(() -> detail.findViewById(R.id.layout_zanUser).getVisibility() == View.GONE);
        assertFalse(like.isChecked());
        assertFalse(article.likes.contains("2"));
        collect.performClick();
        waitUntil(() -> !collect.isSelected());
        assertFalse(article.collects.contains("2"));
    }

    @Test
    public void shareWorkRecordsShareAndTellsServer() {
        ShareAction.SHARED.clear();
        loginAs("2");
        ContentActivity detail = open("1", 1, false);
        detail.findViewById(R.id.iv_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.layout_wechat).performClick();
        assertFalse(share.isShowing());
        ShareAction shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("https://gallery.example/m/works/show_1.html?suid=2", shared.getMedia().toUrl());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server.state().shares.contains(Map.of("wid", "1", "source", "weixin", "uid", "2")));

        // A contest entry is counted on its contest instead.
        ContentActivity entry = open("3", 1, false);
        entry.findViewById(R.id.iv_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_qq).performClick();
        waitUntil(() -> server.state().contest("2").shares == 1);
        assertTrue(server.state().shares.contains(Map.of("cid", "2", "wid", "3", "uid", "2")));
    }

    @Test
    public void reportWork() {
        loginAs("2");
        ContentActivity detail = open("1", 1, false);
        Dialog options = menu(detail);
        assertEquals(View.GONE, options.findViewById(R.id.layout_delete).getVisibility());
        options.findViewById(R.id.layout_report).performClick();
        ReportActivity report = (ReportActivity) next(detail);
        ListView types = report.findViewById(R.id.list);
        waitUntil(() -> texts(types).contains("侵权抄袭"));

        report.findViewById(R.id.btn_submit).performClick();
        assertEquals("请选择举报类型", ShadowToast.getTextOfLatestToast());
        types.performItemClick(types.getChildAt(1), 1, 1);
        report.findViewById(R.id.btn_submit).performClick();
        waitUntil(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> added = server.state().reports.get(0);
        assertEquals(List.of("1", "2", "2"), List.of(added.get("wid"), added.get("type"), added.get("uid")));
    }

    @Test
    public void editOpensPublishScreenAndDeleteRemovesOwnWork() {
        loginAs("1");
        ContentActivity detail = open("1", 1, true);
        Dialog options = menu(detail);
        assertEquals(View.GONE, options.findViewById(R.id.layout_report).getVisibility());
        options.findViewById(R.id.layout_edit).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        Intent edit = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(OldPublishActivity.class.getName(), edit.getComponent().getClassName());
        assertTrue(edit.getStringExtra("edit").contains("春日人像"));

        menu(detail).findViewById(R.id.layout_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认删除该作品？", ((TextView) confirm.findViewById(R.id.tv_message)).getText().toString());
        confirm.findViewById(R.id.tv_confirm).performClick();
        waitUntil(detail::isFinishing);
        assertEquals("作品删除成功", ShadowToast.getTextOfLatestToast());
        assertNull(server.state().work("1"));
    }

    @Test
    public void voteForContestFinalistOnce() {
        loginAs("5");
        ContentActivity detail = open("4", 1, false);
        assertEquals("票数：1", text(detail, R.id.tv_poll));
        assertEquals("排名：2", text(detail, R.id.tv_ranking));
        TextView vote = detail.findViewById(R.id.tv_vote);
        assertEquals("投票", vote.getText().toString());

        vote.performClick();
        waitUntil(() -> "票数：2".equals(text(detail, R.id.tv_poll)));
        assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().work("4").votes.contains("5"));
        vote.performClick();
        waitUntil(() -> "您已经为该作品投过票了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("票数：2", text(detail, R.id.tv_poll));

        // An entry that is no finalist only links to its contest.
        ContentActivity entry = open("6", 1, false);
        assertEquals(View.GONE, entry.findViewById(R.id.tv_vote).getVisibility());
        entry.findViewById(R.id.tv_goto_active).performClick();
        Intent contest = shadowOf(entry).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), contest.getComponent().getClassName());
        assertEquals("1", contest.getStringExtra("ID"));
    }

    /** Opens a work (1) or an article (2) from a screen, as the app does, and waits for the detail. */
    private ContentActivity open(String id, int openType, boolean showDelete) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContentActivity.show(from, id, openType, showDelete);
        ContentActivity detail = (ContentActivity) next(from);
        TextView author = detail.findViewById(R.id.tv_authorName);
        waitUntil(() -> author.getText().length() > 0);
        return detail;
    }

    /** Taps the toolbar's "more" action and returns the options dialog it shows. */
    private Dialog menu(ContentActivity detail) {
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_content_share, 0);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The page a web view shows, fetched from the server as the web view would. */
    private static String page(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new AssertionError(url, e);
        }
    }
}
