package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import com.cydanex.meitu.activity.ActiveActivity;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.InviteCommentActivity;
import com.cydanex.meitu.activity.InviteCommentPublishActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.OldPublishActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.fragment.ActiveDescFragment;
import com.cydanex.meitu.fragment.ActiveFinalistChildFragment;
import com.cydanex.meitu.fragment.ActiveHonorChildFragment;
import com.cydanex.meitu.fragment.ActiveJoinChildFragment;
import com.cydanex.meitu.fragment.CommentFragment;
import com.cydanex.meitu.fragment.HomeFragment_old;
import com.cydanex.meitu.server.State;
import com.google.android.material.tabs.TabLayout;
import com.lzj.gallery.library.views.BannerViewPager;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ContestTest extends AppTest {

    @After
    public void forget() {
        ShareAction.SHARED.clear();
    }

    @Test
    public void contestListShowsServerContestsAndOpensTheTappedOne() {
        ActiveActivity list = launch(ActiveActivity.class);
        ListView lv = list.findViewById(R.id.lv_active);
        waitUntil(() -> texts(lv).contains("城市风光摄影赛"));
        assertTrue(texts(lv).contains("距投票结束还有 10 天"));
        assertTrue(texts(lv).contains("春日人像大赛\n距征稿结束还有 15 天"));

        lv.performItemClick(lv.getChildAt(1), 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", detail.getStringExtra("ID"));
        assertEquals("春日人像大赛", detail.getStringExtra("TITLE"));
    }

    @Test
    public void votingContestShowsDescriptionFinalistsAndEntriesAndAVoteCounts() {
        loginAs("4");
        ActiveDetailActivity detail = detail("2", "城市风光摄影赛");
        assertEquals("浏览量：3401", ((TextView) detail.findViewById(R.id.tv_scan_num)).getText().toString());
        assertEquals("距投票结束还有 10 天", ((TextView) detail.findViewById(R.id.tv_remain)).getText().toString());
        assertEquals(View.GONE, detail.findViewById(R.id.tv_submit).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.layout_step).getVisibility());
        TabLayout tabs = detail.findViewById(R.id.tabs);
        assertEquals("活动介绍 入围作品 全部作品", tabTitles(tabs));
        assertEquals(1, tabs.getSelectedTabPosition());

        WebView web = page(detail, ActiveDescFragment.class).findViewById(R.id.webView);
        assertEquals("入围作品公开投票中，每人每件作品限投一票。", shadowOf(web).getLastLoadDataWithBaseURL().data);
        tabs.getTabAt(2).select();
        View entries = page(detail, ActiveJoinChildFragment.class);
        waitUntil(() -> row(entries, "山间云海") != null && row(entries, "城市夜色") != null);

        tabs.getTabAt(1).select();
        View finalists = page(detail, ActiveFinalistChildFragment.class);
        waitUntil(() -> row(finalists, "城市夜色") != null);
        assertTrue(texts(row(finalists, "山间云海")).contains("排名:1\n2票"));
        View nightRow = row(finalists, "城市夜色");
        assertTrue(texts(nightRow).contains("排名:2\n1票"));
        nightRow.findViewById(R.id.tv_vote_btn).performClick();
        waitUntil(() -> "投票成功".equals(ShadowToast.getTextOfLatestToast()));
        waitUntil(() -> texts(row(finalists, "城市夜色")).contains("2票"));
        assertTrue(server.state().work("4").votes.contains("4"));

        row(finalists, "城市夜色").findViewById(R.id.tv_vote_btn).performClick();
        waitUntil(() -> "您已经为该作品投过票了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, server.state().work("4").votes.size());
    }

    @Test
    public void awardedContestShowsItsPrizeWinnersWithoutVoting() {
        State.Contest contest = server.state().contest("2");
        contest.step = 5;
        server.state().work("3").prize = "金奖";
        server.state().work("3").rank = 1;
        ActiveDetailActivity detail = detail("2", "城市风光摄影赛");
        TabLayout tabs = detail.findViewById(R.id.tabs);
        assertEquals("活动介绍 获奖作品 入围作品 全部作品", tabTitles(tabs));

        View honours = page(detail, ActiveHonorChildFragment.class);
        waitUntil(() -> texts(honours).contains("山间云海"));
        assertTrue(texts(honours).contains("金奖"));
        assertNull(row(honours, "城市夜色"));
        tabs.getTabAt(2).select();
        View finalists = page(detail, ActiveFinalistChildFragment.class);
        waitUntil(() -> row(finalists, "城市夜色") != null);
        assertEquals(View.GONE, row(finalists, "城市夜色").findViewById(R.id.layout_vote).getVisibility());
    }

    @Test
    public void joiningAskTheServerThenTheGroupAndOpensThePublishScreenForIt() {
        loginAs("2");
        ActiveDetailActivity detail = detail("1", "春日人像大赛");
        View submit = detail.findViewById(R.id.tv_submit);
        assertEquals(View.VISIBLE, submit.getVisibility());
        submit.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(server.requests.toString().contains("activity/check-add"));
        ListView groups = ShadowDialog.getLatestDialog().findViewById(R.id.list_info);
        assertEquals("单张\n组照\n", texts(groups));

        groups.performItemClick(groups.getChildAt(1), 1, 1);
        Intent publish = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(OldPublishActivity.class.getName(), publish.getComponent().getClassName());
        assertEquals("1", publish.getStringExtra("activeId"));
        assertEquals("2", publish.getStringExtra("groupId"));
        assertTrue(publish.getParcelableArrayListExtra("photos").isEmpty());
    }

    @Test
    public void joiningIsRefusedWithTheServersReason() {
        ActiveDetailActivity guest = detail("1", "春日人像大赛");
        guest.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

        loginAs("6");
        ActiveDetailActivity unfinished = detail("1", "春日人像大赛");
        unfinished.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> "请先完善资料".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(unfinished).getNextStartedActivity());
    }

    @Test
    public void sharingAContestSendsItsPageAndCountsTheShare() {
        loginAs("3");
        ActiveDetailActivity detail = detail("2", "城市风光摄影赛");
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_active_share, 0);
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        assertEquals(View.GONE, share.findViewById(R.id.layout_edit).getVisibility());
        share.findViewById(R.id.layout_wechat).performClick();

        ShareAction shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("城市风光摄影赛", shared.getMedia().getTitle());
        assertEquals("为你喜欢的风光作品投票", shared.getMedia().getDescription());
        assertTrue(shared.getMedia().toUrl().endsWith("h5/activity/2"));
        assertFalse(share.isShowing());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> server.state().contest("2").shares == 1);
        assertEquals("3", server.state().shares.get(0).get("uid"));
    }

    @Test
    public void guestReadsCritiquesThenWritesTheWaitingOne() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> ApplicationConst.isNew_All); // the server has a published critique (note == 1)
        main.findViewById(R.id.layout_discover).performClick();
        TabLayout homeTabs = home(main).findViewById(R.id.tabs);
        assertEquals("关注 推荐 点评", tabTitles(homeTabs));
        homeTabs.getTabAt(2).select();
        View critiques = page(main, CommentFragment.class);
        waitUntil(() -> texts(critiques).contains("弄堂清晨"));
        assertTrue(texts(critiques).contains("分析：构图干净，生活气息浓，色调可以再统一一些。"));
        assertTrue(texts(critiques).contains("1人参与·210浏览"));
        assertNull(row(critiques, "海边婚纱"));
        critiques.findViewById(R.id.tabs_2).performClick();
        waitUntil(() -> row(critiques, "海边婚纱") != null);

        TextView mine = critiques.findViewById(R.id.comment_tv_join);
        assertEquals("我的点评", mine.getText().toString());
        mine.performClick();
        InviteCommentActivity invite = (InviteCommentActivity) next(main);
        waitUntil(() -> texts(invite.findViewById(R.id.tv_authorName)).equals("林影\n")
                && texts(invite.findViewById(R.id.tabs_2)).equals("已点评 (1)\n")
                && texts(invite.findViewById(R.id.tabs_1)).equals("待点评 (1)\n"));
        View waiting = row(invite.findViewById(R.id.culling_recyclerview), "海边婚纱");
        waiting.findViewById(R.id.go_comment).performClick();

        Intent writeIntent = shadowOf(invite).peekNextStartedActivityForResult().intent;
        InviteCommentPublishActivity write = (InviteCommentPublishActivity) next(invite);
        assertEquals("1/3", ((TextView) write.findViewById(R.id.tv_author_image_num)).getText().toString());
        ((EditText) write.findViewById(R.id.edit_comment)).setText("海天一色，人物可以再靠近一些。");
        write.findViewById(R.id.tv_publish).performClick();
        waitUntil(write::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        State.Evaluation done = server.state().evaluations.get(1);
        assertEquals("1", done.status);
        assertEquals("海天一色，人物可以再靠近一些。", done.note);

        shadowOf(invite).receiveResult(writeIntent, shadowOf(write).getResultCode(), shadowOf(write).getResultIntent());
        waitUntil(() -> texts(invite.findViewById(R.id.tabs_1)).equals("待点评 (0)\n")
                && texts(invite.findViewById(R.id.tabs_2)).equals("已点评 (2)\n"));
    }

    @Test
    public void critiquesPageAgainOnTheOtherTabAndEachRowShowsItsOwnPhotos() {
        for (int i = 0; i < 10; i++) {
            State.Evaluation e = new State.Evaluation();
            e.id = "70" + i;
            e.wid = i % 3 == 0 ? "5" : "2"; // 3 and 2 photos
            e.guestUid = "1";
            e.status = "1";
            server.state().evaluations.add(e);
        }
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> ApplicationConst.isNew_All);
        main.findViewById(R.id.layout_discover).performClick();
        ((TabLayout) home(main).findViewById(R.id.tabs)).getTabAt(2).select();
        View critiques = page(main, CommentFragment.class);
        RecyclerView list = critiques.findViewById(R.id.culling_recyclerview);
        SmartRefreshLayout refresh = critiques.findViewById(R.id.layout_refresh);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        RecyclerView.Adapter<?> reviewed = list.getAdapter();
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> reviewed.getItemCount() == 11 && refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertFalse("no more reviewed works", refresh.autoLoadMore());

        critiques.findViewById(R.id.tabs_2).performClick();
        waitUntil(() -> list.getAdapter() != reviewed);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> list.getAdapter().getItemCount() == 12);
        for (int i = 0; i < 12; i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            BannerViewPager banner = row.findViewById(R.id.banner);
            assertEquals("1/" + banner.getmList().size(), ((TextView) row.findViewById(R.id.tv_author_image_num)).getText().toString());
        }
    }

    @Test
    public void critiqueTextMustBeGivenAndShortAndOnlyGuestsMayReview() {
        loginAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InviteCommentPublishActivity.class)
                .putExtra("id", "602").putStringArrayListExtra("images", new ArrayList<>());
        InviteCommentPublishActivity write = launch(InviteCommentPublishActivity.class, intent);
        write.findViewById(R.id.tv_publish).performClick();
        assertEquals("请输入点评内容", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.edit_comment)).setText(new String(new char[101]).replace('\0', '好'));
        assertEquals("101", ((TextView) write.findViewById(R.id.tv_count)).getText().toString());
        write.findViewById(R.id.tv_publish).performClick();
        assertEquals("点评内容过长", ShadowToast.getTextOfLatestToast());
        assertFalse(server.requests.toString().contains("evaluate-note/send"));

        loginAs("2");
        InviteCommentActivity notGuest = launch(InviteCommentActivity.class);
        waitUntil(() -> "您还不是点评嘉宾".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", ((TextView) notGuest.findViewById(R.id.tv_authorName)).getText().toString());
        assertNull(((RecyclerView) notGuest.findViewById(R.id.culling_recyclerview)).getAdapter());
    }

    private ActiveDetailActivity detail(String id, String title) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActiveDetailActivity.show(host, id, title);
        ActiveDetailActivity detail = (ActiveDetailActivity) next(host);
        waitUntil(() -> ((TabLayout) detail.findViewById(R.id.tabs)).getTabCount() > 0);
        return detail;
    }

    private static View home(FragmentActivity main) {
        return ((HomeFragment_old) main.getSupportFragmentManager().findFragmentByTag("home")).getView();
    }

    private static String tabTitles(TabLayout tabs) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            CharSequence title = tab.getCustomView() != null
                    ? ((TextView) tab.getCustomView().findViewById(R.id.tv_tab_title)).getText() : tab.getText();
            sb.append(i == 0 ? "" : " ").append(title);
        }
        return sb.toString();
    }

    /** The view of the (nested) fragment of the given type shown in the activity. */
    private View page(FragmentActivity activity, Class<? extends Fragment> type) {
        waitUntil(() -> find(activity.getSupportFragmentManager(), type) != null);
        return find(activity.getSupportFragmentManager(), type);
    }

    private static View find(FragmentManager fm, Class<? extends Fragment> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f) && f.getView() != null) return f.getView();
            View inner = find(f.getChildFragmentManager(), type);
            if (inner != null) return inner;
        }
        return null;
    }

    /** The list row (of the first RecyclerView under the view) showing the text, scrolled to as a user would; null if none. */
    private static View row(View under, String text) {
        RecyclerView rv = recycler(under);
        int count = rv.getAdapter() == null ? 0 : rv.getAdapter().getItemCount();
        for (int i = 0; i < count; i++) {
            rv.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(i);
            if (holder != null && texts(holder.itemView).contains(text)) return holder.itemView;
        }
        return null;
    }

    private static RecyclerView recycler(View view) {
        if (view instanceof RecyclerView) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView rv = recycler(((ViewGroup) view).getChildAt(i));
                if (rv != null) return rv;
            }
        }
        return null;
    }
}
