package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ContactFriendsActivity;
import com.cydanex.meitu.activity.DayStarActivity;
import com.cydanex.meitu.activity.FindActivity;
import com.cydanex.meitu.activity.HotPeopleActivity;
import com.cydanex.meitu.activity.SearchActivity;
import com.cydanex.meitu.fragment.FindFriendsFragment;
import com.cydanex.meitu.fragment.FindOrgChildFragment;
import com.cydanex.meitu.fragment.FindPeopleChildFragment;
import com.cydanex.meitu.fragment.HomeFragment_old;
import com.cydanex.meitu.fragment.HotFragment;
import com.cydanex.meitu.fragment.SearchOrgFragment;
import com.cydanex.meitu.fragment.SearchProductFragment;
import com.cydanex.meitu.fragment.SubscribeFragment;
import java.util.Calendar;
import org.robolectric.Robolectric;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.cydanex.meitu.activity.CategoryListActivity;
import com.cydanex.meitu.activity.CategorySampleListActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.EssayCategoryListActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.fragment.CategoryListFragment;
import com.cydanex.meitu.fragment.DiscoverFragmentNew;
import com.cydanex.meitu.fragment.CategorySimpleListFragment;
import com.cydanex.meitu.fragment.EssayListFragment;
import com.cydanex.meitu.model.Category;
import com.cydanex.meitu.server.State;
import com.google.android.material.tabs.TabLayout;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Supplier;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class BrowseTest extends AppTest {

    @Test
    public void homeFeedShowsServerSectionsAndPagesInStarWorks() {
        server.state().pageSize = 2;
        loginAs("2");
        MainActivity main = launch(MainActivity.class);
        RecyclerView home = main.findViewById(R.id.rv_discover);
        waitUntil(() -> home.getAdapter() != null);

        String feed = whole(home);
        assertTrue(feed, feed.contains("自然光人像的五个技巧") && feed.contains("街拍入门：从一支定焦开始"));
        assertFalse("the essay row keeps two articles", feed.contains("婚纱摄影行业观察"));
        assertTrue("sample row", feed.contains("海边婚纱"));
        assertTrue(feed.contains("每日星作") && feed.contains("弄堂清晨"));
        assertFalse("star page 2 not loaded yet", feed.contains("山间云海"));

        SmartRefreshLayout refresh = shown(main, DiscoverFragmentNew.class).findViewById(R.id.layout_refresh);
        int before = home.getAdapter().getItemCount();
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> home.getAdapter().getItemCount() > before);
        assertTrue(whole(home).contains("山间云海"));
        clickRow(home, "山间云海");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("id"));

        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> server.requests.stream().filter(r -> r.endsWith("works/star")).count() == 3);
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertFalse("no more stars to load", refresh.autoLoadMore());
    }

    @Test
    public void categoryWorksByTagTab() {
        server.state().work("4").tags.add("城市");
        CategoryListActivity list = (CategoryListActivity) open(c -> CategoryListActivity.show(c, category("2", "风光摄影")));
        TabLayout tabs = list.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() == 3);
        assertEquals("全部", texts(tabs.getTabAt(0).getCustomView()).trim());
        RecyclerView all = shown(list, CategoryListFragment.class).findViewById(R.id.rv);
        waitUntil(() -> whole(all).contains("山间云海") && whole(all).contains("城市夜色"));
        assertTrue(texts(list.findViewById(R.id.rv_people)).contains("陈光"));

        tabs.getTabAt(2).view.performClick();
        RecyclerView city = shown(list, CategoryListFragment.class).findViewById(R.id.rv);
        waitUntil(() -> whole(city).contains("城市夜色"));
        assertFalse(whole(city).contains("山间云海"));
        clickRow(city, "城市夜色");
        assertEquals("4", shadowOf(list).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void sampleWorksByCategoryAndShareTheList() {
        ShareAction.SHARED.clear();
        CategorySampleListActivity samples = (CategorySampleListActivity) open(c -> CategorySampleListActivity.show(c, category("12", "样片展商")));
        TabLayout tabs = samples.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() == 5);
        RecyclerView all = shown(samples, CategorySimpleListFragment.class).findViewById(R.id.rv);
        waitShows(() -> whole(all), "林影", "光年影像工作室");
        assertFalse("not for sale", whole(all).contains("苏小舟"));

        assertEquals("婚纱摄影", texts(tabs.getTabAt(3).getCustomView()).trim());
        tabs.getTabAt(3).view.performClick();
        RecyclerView wedding = shown(samples, CategorySimpleListFragment.class).findViewById(R.id.rv);
        waitShows(() -> whole(wedding), "光年影像工作室");
        assertFalse(whole(wedding).contains("林影"));

        assertTrue(clickMenu(samples.findViewById(R.id.toolbar), R.id.action_active_share));
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.layout_wechat).performClick();
        assertEquals(1, ShareAction.SHARED.size());
        ShareAction shared = ShareAction.SHARED.get(0);
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("样片展商", shared.getText());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertFalse(share.isShowing());
    }

    @Test
    public void articlesByCategory() {
        EssayCategoryListActivity essays = (EssayCategoryListActivity) open(EssayCategoryListActivity::show);
        TabLayout tabs = essays.findViewById(R.id.tabs);
        waitUntil(() -> tabs.getTabCount() == 4);
        View all = shown(essays, EssayListFragment.class);
        waitShows(() -> texts(all), "婚纱摄影行业观察", "街拍入门：从一支定焦开始");

        assertEquals("器材评测", texts(tabs.getTabAt(2).getCustomView()).trim());
        tabs.getTabAt(2).view.performClick();
        View gear = shown(essays, EssayListFragment.class);
        waitShows(() -> texts(gear), "街拍入门：从一支定焦开始");
        assertFalse(texts(gear).contains("婚纱摄影行业观察"));
        android.widget.ListView lv = gear.findViewById(R.id.lv_essay);
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent detail = shadowOf(essays).getNextStartedActivity();
        assertEquals("102", detail.getStringExtra("id"));
        assertEquals(2, detail.getIntExtra("openType", 0));
    }

    @Test
    public void adsOpenWhatTheirTypeNames() {
        loginAs("2");
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> adDialog() != null);
        Dialog dialog = adDialog();
        dialog.findViewById(R.id.iv_vote).performClick();
        assertFalse(dialog.isShowing());
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("101", article.getStringExtra("id"));
        assertEquals(2, article.getIntExtra("openType", 0));

        RecyclerView home = main.findViewById(R.id.rv_discover);
        waitUntil(() -> home.getAdapter() != null);
        whole(home);
        for (int i = 0; i < home.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = home.findViewHolderForAdapterPosition(i);
            if (row != null && row.getItemViewType() == 7) row.itemView.performClick();
        }
        Intent user = shadowOf(main).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), user.getComponent().getClassName());
        assertEquals("4", user.getStringExtra("userid"));

        State.Ad searchAd = server.state().ad("search");
        searchAd.type = "article"; searchAd.id = "101";
        SearchActivity search = (SearchActivity) open(c -> SearchActivity.show(c, true));
        waitUntil(() -> server.requests.contains("POST /v1/search/heat-wd"));
        search.findViewById(R.id.iv_ad).performClick();
        Intent searchArticle = shadowOf(search).getNextStartedActivity();
        assertEquals("101", searchArticle.getStringExtra("id"));
        assertEquals("an article opens as an article", 2, searchArticle.getIntExtra("openType", 0));
    }

    @Test
    public void followFeedShowsWorksOfMyTagsWithTheServersAd() {
        State.Ad ad = new State.Ad();
        ad.slot = "subscribe1"; ad.id = "2"; ad.type = "activity"; ad.title = "城市风光摄影赛";
        ad.img = "http://test.photoapp.example/img/ad-subscribe1.png";
        server.state().ads.add(ad);
        loginAs("2");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_discover).performClick();
        RecyclerView feed = shown(main, SubscribeFragment.class).findViewById(R.id.rv_production);
        waitUntil(() -> whole(feed).contains("弄堂清晨"));
        String seen = whole(feed);
        assertTrue(seen, seen.contains("城市风光摄影赛"));
        assertFalse("not one of my tags", seen.contains("春日人像") || seen.contains("山间云海"));

        clickRow(feed, "弄堂清晨");
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        feed.findViewById(R.id.iv_ad).performClick();
        Intent contest = shadowOf(main).getNextStartedActivity();
        assertEquals(ActiveDetailActivity.class.getName(), contest.getComponent().getClassName());
    }

    @Test
    public void hotRankingOfTheDayByScoreWithAdThenDailyStars() {
        loginAs("2");
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_discover).performClick();
        TabLayout tabs = shown(main, HomeFragment_old.class).findViewById(R.id.tabs);
        tabs.getTabAt(1).view.performClick();
        RecyclerView hot = shown(main, HotFragment.class).findViewById(R.id.rv_hot);
        waitUntil(() -> hot.getAdapter() != null);
        whole(hot);
        assertEquals("header, 3 works of the day, the ad", 5, hot.getAdapter().getItemCount());
        List<String> opened = new ArrayList<>();
        for (int i = 1; i < 5; i++) {
            View row = hot.findViewHolderForAdapterPosition(i).itemView;
            (i == 4 ? row.findViewById(R.id.iv_ad) : row).performClick();
            opened.add(shadowOf(main).getNextStartedActivity().getStringExtra("id"));
        }
        assertEquals(List.of("1", "8", "9", "3"), opened);
        server.state().ads.add(new State.Ad()); // no slot: the server now fails on each slot it has no ad for
        tabs.getTabAt(1).view.performClick();
        clickRow(shownMenu(), "周榜");
        waitUntil(() -> hot.getAdapter().getItemCount() == 6); // the header and the 5 works of the week, no ad

        hot.findViewHolderForAdapterPosition(0).itemView.performClick();
        Activity stars = next(main);
        assertEquals(DayStarActivity.class, stars.getClass());
        ListView days = stars.findViewById(R.id.listview);
        waitUntil(() -> texts(days).contains("山间云海"));
        assertTrue(texts(days).contains("春日人像") && texts(days).contains("弄堂清晨"));
    }

    @Test
    public void tappingTheSelectedHomeTabOpensItsMenuAndAChoiceReloadsTheList() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        closeAd();
        waitForReplies(); // the critique tab's reply rebuilds the tabs and selects 关注 again: no menu opens for that
        main.findViewById(R.id.layout_discover).performClick();
        TabLayout tabs = shown(main, HomeFragment_old.class).findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        RecyclerView feed = shown(main, SubscribeFragment.class).findViewById(R.id.rv_production);
        waitUntil(() -> whole(feed).contains("春日人像"));
        tabs.getTabAt(0).view.performClick();
        ImageView arrow = tabs.getTabAt(0).getCustomView().findViewById(R.id.iv_arrow);
        assertEquals("the tab's arrow turns up", R.drawable.top, shadowOf(arrow.getDrawable()).getCreatedFromResId());
        clickRow(shownMenu(), "风光");
        waitUntil(() -> !whole(feed).contains("春日人像"));
        assertTrue(whole(feed).contains("山间云海") && whole(feed).contains("城市夜色"));

        tabs.getTabAt(1).view.performClick();
        RecyclerView hot = shown(main, HotFragment.class).findViewById(R.id.rv_hot);
        waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getItemCount() == 5);
        tabs.getTabAt(1).view.performClick();
        clickRow(shownMenu(), "周榜");
        waitUntil(() -> hot.getAdapter().getItemCount() == 7); // the header, the 5 works of the week and the ad
        assertEquals(2, server.requests.stream().filter(r -> r.endsWith("heat/pworks")).count());
    }

    @Test
    public void aPickedTagPagesOnAfterTheLastOneRanOut() {
        server.state().pageSize = 1;
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        closeAd();
        waitForReplies();
        main.findViewById(R.id.layout_discover).performClick();
        View subscribed = shown(main, SubscribeFragment.class);
        RecyclerView feed = subscribed.findViewById(R.id.rv_production);
        SmartRefreshLayout refresh = subscribed.findViewById(R.id.layout_refresh);
        waitUntil(() -> feed.getAdapter() != null);
        while (refresh.autoLoadMore()) waitUntil(() -> refresh.getState() == RefreshState.None);
        RecyclerView.Adapter<?> ranOut = feed.getAdapter();
        TabLayout tabs = shown(main, HomeFragment_old.class).findViewById(R.id.tabs);
        tabs.getTabAt(0).view.performClick();
        clickRow(shownMenu(), "风光");
        waitUntil(() -> feed.getAdapter() != ranOut);
        assertTrue(refresh.autoLoadMore());
        waitUntil(() -> whole(feed).contains("山间云海") && whole(feed).contains("城市夜色"));
    }

    @Test
    public void aCategoryWithAnAdAndTwoWorksListsThem() {
        server.state().work("8").status = "0";
        server.state().work("9").status = "0";
        CategoryListActivity list = (CategoryListActivity) open(c -> CategoryListActivity.show(c, category("3", "婚纱摄影")));
        RecyclerView all = shown(list, CategoryListFragment.class).findViewById(R.id.rv);
        waitShows(() -> whole(all), "海边婚纱", "森系写真");
        assertEquals("no room for the ad", 2, all.getAdapter().getItemCount());
        assertTrue(server.requests.contains("POST /v1/adv/adv-data"));
    }

    @Test
    public void aCategorysAdShowsAfterItsFourthWork() {
        loginAs("2");
        CategoryListActivity list = (CategoryListActivity) open(c -> CategoryListActivity.show(c, category("3", "婚纱摄影")));
        RecyclerView all = shown(list, CategoryListFragment.class).findViewById(R.id.rv);
        waitShows(() -> whole(all), "海边婚纱", "森系写真", "洱海旅拍", "教堂婚礼");
        all.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent ad = shadowOf(list).getNextStartedActivity();
        assertEquals(MyHomePageActivity.class.getName(), ad.getComponent().getClassName());
        assertEquals("5", ad.getStringExtra("userid"));
    }

    @Test
    public void dailyStarsOfAPickedMonth() {
        Calendar march = Calendar.getInstance();
        march.add(Calendar.YEAR, -1);
        march.set(Calendar.MONTH, Calendar.MARCH);
        march.set(Calendar.DAY_OF_MONTH, 15);
        server.state().work("4").starTime = march.getTimeInMillis();
        DayStarActivity stars = (DayStarActivity) open(DayStarActivity::show);
        ListView days = stars.findViewById(R.id.listview);
        waitShows(() -> whole(days), "城市夜色", "春日人像");

        stars.findViewById(R.id.date_layout).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        picker.findViewById(R.id.pres_img).performClick();
        RecyclerView months = picker.findViewById(R.id.rv_subscribe_menu);
        clickRow(months, "3月");
        assertEquals(march.get(Calendar.YEAR) + ".03", ((TextView) stars.findViewById(R.id.date_tv)).getText().toString());
        waitUntil(() -> !whole(days).contains("春日人像"));
        assertTrue(whole(days).contains("城市夜色"));

        stars.findViewById(R.id.date_layout).performClick();
        picker.findViewById(R.id.pres_img).performClick(); // a year further back, only looked at
        picker.performClick();
        SmartRefreshLayout refresh = stars.findViewById(R.id.layout_refresh);
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> refresh.getState() == RefreshState.None);
        assertTrue("the picked month again", whole(days).contains("城市夜色"));
        stars.findViewById(R.id.date_layout).performClick();
        clickRow(months, "4月");
        waitUntil(() -> !whole(days).contains("城市夜色")); // that April has no stars
    }

    @Test
    public void dailyStarsPageOnFromTheFirstPageAfterARefresh() {
        server.state().pageSize = 1;
        DayStarActivity stars = (DayStarActivity) open(DayStarActivity::show);
        ListView days = stars.findViewById(R.id.listview);
        SmartRefreshLayout refresh = stars.findViewById(R.id.layout_refresh);
        waitShows(() -> whole(days), "春日人像");
        for (String next : List.of("弄堂清晨", "山间云海")) {
            assertTrue(refresh.autoLoadMore());
            waitShows(() -> whole(days), next);
            waitUntil(() -> refresh.getState() == RefreshState.None);
        }
        assertTrue(refresh.autoRefresh());
        waitUntil(() -> refresh.getState() == RefreshState.None && !whole(days).contains("山间云海"));
        assertTrue(refresh.autoLoadMore());
        waitShows(() -> whole(days), "弄堂清晨");
    }

    @Test
    public void hotPeopleAndFindingTalentsAndOrgs() {
        loginAs("2");
        HotPeopleActivity hot = (HotPeopleActivity) open(HotPeopleActivity::show);
        ListView people = hot.findViewById(R.id.list);
        waitUntil(() -> texts(people).contains("林影"));
        assertTrue(texts(people).contains("陈光"));
        assertFalse("orgs are not talents", texts(people).contains("光年影像工作室"));
        people.performItemClick(people.getChildAt(0), 0, 0);
        assertEquals("1", shadowOf(hot).getNextStartedActivity().getStringExtra("userid"));

        FindActivity find = (FindActivity) open(c -> FindActivity.show(c, 2));
        waitUntil(() -> texts(shown(find, FindOrgChildFragment.class)).contains("青禾婚纱"));
        assertTrue(texts(shown(find, FindOrgChildFragment.class)).contains("光年影像工作室"));
        TabLayout orgTabs = find.findViewById(R.id.tabs_org);
        assertEquals("学校", texts(orgTabs.getTabAt(1).getCustomView()).trim());
        orgTabs.getTabAt(1).view.performClick();
        View school = shown(find, FindOrgChildFragment.class);
        waitUntil(() -> school.findViewById(R.id.layout_empty).getVisibility() == View.VISIBLE);
        assertFalse(texts(school).contains("青禾婚纱"));

        ((TabLayout) find.findViewById(R.id.tabs)).getTabAt(1).view.performClick();
        TabLayout jobs = find.findViewById(R.id.tabs_people);
        waitUntil(() -> jobs.getTabCount() > 1);
        for (int i = 0; i < jobs.getTabCount(); i++)
            if (texts(jobs.getTabAt(i).getCustomView()).contains("摄影师")) jobs.getTabAt(i).view.performClick();
        View photographers = shown(find, FindPeopleChildFragment.class);
        waitUntil(() -> texts(photographers).contains("苏小舟"));
        assertTrue(texts(photographers).contains("林影"));
        assertFalse("an amateur", texts(photographers).contains("陈光"));
    }

    @Test
    public void contactFriendsFromThePhoneBook() {
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        loginAs("1");
        FindActivity find = (FindActivity) open(c -> FindActivity.show(c, 0));
        View friends = shown(find, FindFriendsFragment.class);
        waitUntil(() -> friends.findViewById(R.id.layout_contact) != null);
        friends.findViewById(R.id.layout_contact).performClick();
        ContactFriendsActivity contacts = (ContactFriendsActivity) next(find);
        RecyclerView rows = contacts.findViewById(R.id.rv_contact_friends);
        waitUntil(() -> rows.getAdapter() != null);
        String seen = whole(rows);
        assertTrue(seen, seen.contains("他们也在用") && seen.contains("陈光") && seen.contains("通讯录好友:老陈"));
        assertTrue(seen.contains("邀请他们") && seen.contains("王阿姨"));
        assertEquals(2, server.state().user("1").phoneBook.size());

        View chen = row(rows, "陈光");
        chen.findViewById(R.id.iv_state).performClick();
        waitUntil(() -> server.state().follows("1", "3"));
        row(rows, "王阿姨").findViewById(R.id.btn_invite).performClick();
        Intent sms = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:13900000009", sms.getDataString());
    }

    @Test
    public void searchFromHotWordAndKeyboardShowsWorksAndOrgs() {
        loginAs("2");
        SearchActivity search = (SearchActivity) open(c -> SearchActivity.show(c, true));
        RecyclerView hotWords = search.findViewById(R.id.rv_hotsearch);
        waitUntil(() -> hotWords.getAdapter() != null && whole(hotWords).contains("云海"));
        assertEquals(View.VISIBLE, search.findViewById(R.id.iv_ad).getVisibility());
        EditText box = search.findViewById(R.id.et_search);
        assertTrue(box.requestFocus());
        shadowOf(search).setCurrentFocus(box); // the box has the focus, as on a phone; Robolectric keeps the activity's focus apart
        row(hotWords, "云海").findViewById(R.id.tv_hotSearch).performClick();
        RecyclerView works = shown(search, SearchProductFragment.class).findViewById(R.id.rv_product);
        waitShows(() -> whole(works), "山间云海");
        assertFalse(whole(works).contains("海边婚纱"));

        box.setText("无此作品");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> !whole(works).contains("山间云海"));
        box.setText("婚纱");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShows(() -> whole(works), "海边婚纱", "森系写真");
        assertTrue(texts(search.findViewById(R.id.list_searchhistory)).contains("婚纱"));
        ((TabLayout) search.findViewById(R.id.tabs)).getTabAt(2).view.performClick();
        View orgs = shown(search, SearchOrgFragment.class);
        waitUntil(() -> texts(orgs).contains("青禾婚纱"));
        assertFalse(texts(orgs).contains("光年影像工作室"));
    }

    // ---- helpers

    /** The phone's contacts: one who uses the app under another name, one who does not. */
    public static class PhoneBook extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{"老陈", "138-0000-0003", 0, 1});
            c.addRow(new Object[]{"王阿姨", "13900000009", 0, 2});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static View row(ViewGroup rv, String text) {
        whole(rv);
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    private static Category category(String id, String name) {
        Category c = new Category();
        c.setId(id);
        c.setName(name);
        return c;
    }

    /** Builds the activity the screen's own show(...) starts. */
    private static Activity open(Consumer<Context> show) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        show.accept(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The view of the fragment of the type that the user has in front (the pager's current page), once there is one. */
    private View shown(FragmentActivity activity, Class<? extends Fragment> type) {
        View[] view = new View[1];
        waitUntil(() -> {
            List<Fragment> all = new ArrayList<>(activity.getSupportFragmentManager().getFragments());
            for (int i = 0; i < all.size(); i++) all.addAll(all.get(i).getChildFragmentManager().getFragments());
            all.stream().filter(f -> type.isInstance(f) && f.getUserVisibleHint() && f.isResumed() && !f.isHidden() && f.getView() != null)
                    .findFirst().ifPresent(f -> view[0] = f.getView());
            return view[0] != null;
        });
        return view[0];
    }

    /** The grid of the menu that shows over the home tabs. */
    private static RecyclerView shownMenu() {
        android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(R.id.rv_subscribe_menu);
    }

    /** Waits until what the user sees holds every part. */
    private void waitShows(Supplier<String> seen, String... parts) {
        try {
            waitUntil(() -> { String s = seen.get(); return Arrays.stream(parts).allMatch(s::contains); });
        } catch (AssertionError e) {
            throw new AssertionError("shown: " + seen.get(), e);
        }
    }

    /** Every row's texts, as the user sees them scrolling through the whole list. */
    private static String whole(View rv) {
        int width = rv.getWidth() > 0 ? rv.getWidth() : 720;
        rv.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, width, 100000);
        return texts(rv);
    }

    private static void clickRow(RecyclerView rv, String text) {
        row(rv, text).performClick();
    }

    /** Taps the toolbar's action button of the menu item. */
    private static boolean clickMenu(View view, int itemId) {
        if (view instanceof ActionMenuItemView && ((ActionMenuItemView) view).getItemData().getItemId() == itemId) return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (clickMenu(((ViewGroup) view).getChildAt(i), itemId)) return true;
        return false;
    }
}
