package com.cydanex.meitu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.cydanex.meitu.activity.ChooseFriendsActivity;
import com.cydanex.meitu.activity.FansActivity;
import com.cydanex.meitu.activity.FillInfoActivity;
import com.cydanex.meitu.activity.FindActivity;
import com.cydanex.meitu.activity.FriendsActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.MyHomePageActivity;
import com.cydanex.meitu.activity.OtherPeopleInfoActivity;
import com.cydanex.meitu.activity.PeopleDescriptionActivity;
import com.cydanex.meitu.activity.PeopleInfoActivity;
import com.cydanex.meitu.activity.PrivateLetterActivity;
import com.cydanex.meitu.activity.PrivateReportActivity;
import com.cydanex.meitu.fragment.HomeSampleSaleFragment;
import com.cydanex.meitu.fragment.HomepageFragment;
import com.cydanex.meitu.server.State;
import com.soundcloud.android.crop.CropImageActivity;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SocialTest extends AppTest {

    @Test
    public void homepageShowsTheUsersAlbumsSamplesArticlesAndFollowButtonChangesServerState() {
        loginAs("2");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "1"));
        waitUntil(() -> "林影".equals(text(home, R.id.tv_name)));
        assertEquals("2", text(home, R.id.tv_zuopinNum));
        assertEquals("2", text(home, R.id.tv_guanzhuNum));
        assertEquals("2", text(home, R.id.tv_fansNum));
        assertEquals("摄影师  /  北京 北京", text(home, R.id.tv_desc));

        ((ViewPager) home.findViewById(R.id.vp_homepage)).setCurrentItem(2);
        // works 1 and 4 (work 7 waits for review and is not shown to others), sample work 1, article 101
        waitUntil(() -> items(home, HomepageFragment.class, 0) == 2 && items(home, HomeSampleSaleFragment.class, 0) == 1
                && items(home, HomepageFragment.class, 1) == 1);

        ImageView follow = home.findViewById(R.id.iv_friends);
        assertTrue(follow.isSelected());
        follow.performClick();
        waitUntil(() -> !follow.isSelected());
        assertFalse(server.state().follows("2", "1"));
        follow.performClick();
        waitUntil(follow::isSelected);
        assertTrue(server.state().follows("2", "1"));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void myCoverPickedFromTheGalleryIsUploadedForReview() throws Exception {
        loginAs("1");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "1"));
        waitUntil(() -> "林影".equals(text(home, R.id.tv_name)));
        assertEquals(View.VISIBLE, home.findViewById(R.id.iv_edit).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.iv_friends).getVisibility());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        home.findViewById(R.id.iv_cover).performClick();
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView choices = sheet.getContentView().findViewById(R.id.list_sex);
        assertEquals("从相册选择", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        File photo = image("cover.jpg");
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil(() -> server.state().user("1").topImageReview != null);
        String uploaded = server.state().user("1").topImageReview;
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.state().uploads.get(uploaded.substring(uploaded.lastIndexOf('/') + 1)));
        waitUntil(() -> "封面图片上传成功，等待审核通过后显示".equals(ShadowToast.getTextOfLatestToast()));

        // the camera choice hands over to the camera app with a file to write to
        home.findViewById(R.id.iv_cover).performClick();
        choices.performItemClick(null, 0, 0);
        Intent camera = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertTrue(camera.hasExtra(android.provider.MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void followFromThePeopleListWithoutAProfileAsksToFillItIn() {
        loginAs("6");
        FindActivity find = open(c -> FindActivity.show(c, 0));
        ListView people = find.findViewById(R.id.lv_friends);
        waitUntil(() -> texts(people).contains("林影"));
        ImageView state = row(people, "林影").findViewById(R.id.iv_state);

        state.performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(server.state().follows("6", "1"));
        assertEquals(R.drawable.attention, shadowOf(state.getDrawable()).getCreatedFromResId());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("完善个人信息能提升被关注的机率哟"));
        ask.findViewById(R.id.tv_confirm).performClick();
        Intent fill = shadowOf(find).getNextStartedActivity();
        assertEquals(FillInfoActivity.class.getName(), fill.getComponent().getClassName());
        assertTrue(fill.getBooleanExtra("isFill", false));

        state.performClick();
        waitUntil(() -> !server.state().follows("6", "1"));
        waitUntil(() -> shadowOf(state.getDrawable()).getCreatedFromResId() == R.drawable.add);
    }

    @Test
    public void followingAndFansListsShowTheServersUsers() {
        loginAs("2");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "1"));
        waitUntil(() -> "林影".equals(text(home, R.id.tv_name)));

        home.findViewById(R.id.layout_attention).performClick();
        Activity friends = next(home);
        assertEquals(FriendsActivity.class, friends.getClass());
        View pages = friends.findViewById(R.id.vp_friends);
        waitUntil(() -> texts(pages).contains("苏小舟") && texts(pages).contains("光年影像工作室"));
        assertFalse(texts(pages).contains("陈光"));
        assertEquals(View.GONE, friends.findViewById(R.id.layout_addFriends).getVisibility());

        home.findViewById(R.id.layout_fans).performClick();
        Activity fans = next(home);
        assertEquals(FansActivity.class, fans.getClass());
        View fanPages = fans.findViewById(R.id.vp_fans);
        waitUntil(() -> texts(fanPages).contains("苏小舟") && texts(fanPages).contains("陈光"));
        assertFalse(texts(fanPages).contains("光年影像工作室"));
    }

    @Test
    public void anotherUsersProfileDetailsComeFromTheServer() {
        loginAs("2");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "1"));
        waitUntil(() -> "林影".equals(text(home, R.id.tv_name)));
        home.findViewById(R.id.iv_head).performClick();
        Activity info = next(home);
        assertEquals(OtherPeopleInfoActivity.class, info.getClass());
        waitUntil(() -> "林影".equals(text(info, R.id.tv_nickName)));
        assertEquals("已认证", text(info, R.id.tv_authentication));
        assertEquals("北京 北京", text(info, R.id.tv_city));
        assertEquals("摄影师", text(info, R.id.tv_position));
        assertEquals("人像摄影师，喜欢自然光", text(info, R.id.tv_desc));
    }

    @Test
    public void editingMyProfileSavesNicknameAndDescriptionOnTheServer() {
        loginAs("2");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "2"));
        waitUntil(() -> "苏小舟".equals(text(home, R.id.tv_name)));
        home.findViewById(R.id.iv_edit).performClick();
        Activity edit = next(home);
        assertEquals(PeopleInfoActivity.class, edit.getClass());
        waitUntil(() -> "苏小舟".equals(text(edit, R.id.et_nickName)) && server.requests.contains("POST /v1/set/get-region"));

        edit.findViewById(R.id.layout_desc).performClick();
        Intent askDesc = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity desc = next(edit);
        assertEquals(PeopleDescriptionActivity.class, desc.getClass());
        assertEquals("街头与纪实", text(desc, R.id.et_desc));
        ((EditText) desc.findViewById(R.id.et_desc)).setText("只拍黑白街头");
        menu(desc.getWindow().getDecorView(), R.id.action_confirm);
        assertTrue(desc.isFinishing());
        shadowOf(edit).receiveResult(askDesc, shadowOf(desc).getResultCode(), shadowOf(desc).getResultIntent());
        assertEquals("只拍黑白街头", text(edit, R.id.tv_desc));

        // a nickname someone else has is refused with the server's message
        ((EditText) edit.findViewById(R.id.et_nickName)).setText("林影");
        menu(edit.getWindow().getDecorView(), R.id.action_confirm);
        waitUntil(() -> "昵称已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());

        ((EditText) edit.findViewById(R.id.et_nickName)).setText("舟行");
        menu(edit.getWindow().getDecorView(), R.id.action_confirm);
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(edit.isFinishing());
        State.User me = server.state().user("2");
        assertEquals("舟行", me.nickname);
        assertEquals("只拍黑白街头", me.description);
        assertEquals("310100", me.city);
    }

    @Test
    public void anAvatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
        loginAs("2");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PeopleInfoActivity edit = launch(PeopleInfoActivity.class);
        waitUntil(() -> edit.findViewById(R.id.iv_head).hasOnClickListeners());
        shadowOf(edit).setCurrentFocus(edit.findViewById(R.id.et_nickName));
        edit.findViewById(R.id.iv_head).performClick();
        ListView choices = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_sex);
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("head.jpg"))));

        Intent crop = shadowOf(edit).peekNextStartedActivityForResult().intent;
        assertNotNull("a phone finds the crop screen", edit.getPackageManager().resolveActivity(crop, 0));
        Activity cropper = next(edit);
        assertEquals(CropImageActivity.class, cropper.getClass());
        View done = cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done);
        waitUntil(() -> { done.performClick(); return cropper.isFinishing(); }); // Done takes once the crop frame shows
        shadowOf(edit).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        waitUntil(() -> !server.state().user("2").avatar.endsWith("avatar-2.png"));
        String avatar = server.state().user("2").avatar;
        assertTrue(server.state().uploads.containsKey(avatar.substring(avatar.lastIndexOf('/') + 1)));
    }

    @Test
    public void letterListOpensTheConversationAndASentLetterShowsThereAndOnTheServer() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = letterList(main);
        waitUntil(() -> texts(list).contains("可以的，周末有空"));
        row(list, "可以的，周末有空").performClick();
        Activity chat = next(main);
        assertEquals(PrivateLetterActivity.class, chat.getClass());
        ListView letters = chat.findViewById(R.id.list_letter);
        waitUntil(() -> texts(letters).contains("可以的，周末有空"));
        String shown = texts(letters);
        assertTrue(shown, shown.indexOf("你好，想约拍一组人像") < shown.indexOf("可以的，周末有空"));

        assertFalse(chat.findViewById(R.id.btn_send).isEnabled());
        ((EditText) chat.findViewById(R.id.et_letter)).setText("周六上午十点见");
        assertTrue(chat.findViewById(R.id.btn_send).isEnabled());
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> texts(letters).contains("周六上午十点见"));
        assertTrue(texts(letters).endsWith("周六上午十点见\n"));
        State.Letter sent = server.state().letters.get(server.state().letters.size() - 1);
        assertEquals("1", sent.from);
        assertEquals("2", sent.to);
        assertEquals("周六上午十点见", sent.message);
    }

    @Test
    public void aConversationCanBeReportedAndDeleted() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = letterList(main);
        waitUntil(() -> texts(list).contains("请问云海那组用的什么镜头？"));
        row(list, "请问云海那组用的什么镜头？").performClick();
        Activity chat = next(main);
        waitUntil(() -> texts((View) chat.findViewById(R.id.list_letter)).contains("请问云海那组用的什么镜头？"));

        chat.findViewById(R.id.menu_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_report).performClick();
        Activity report = next(chat);
        assertEquals(PrivateReportActivity.class, report.getClass());
        ListView reasons = report.findViewById(R.id.list);
        waitUntil(() -> texts(reasons).contains("诈骗"));
        View fraud = row(reasons, "诈骗");
        reasons.performItemClick(fraud, reasons.getPositionForView(fraud), 0);
        report.findViewById(R.id.btn_submit).performClick();
        waitUntil(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> filed = server.state().reports.get(server.state().reports.size() - 1);
        assertEquals("3", filed.get("to_uid"));
        assertEquals("2", filed.get("to"));
        assertEquals("2", filed.get("type"));

        chat.findViewById(R.id.menu_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
        waitUntil(chat::isFinishing);
        assertTrue(server.state().letters.stream().filter(l -> "3".equals(l.from) && "1".equals(l.to)).allMatch(l -> l.deletedBy.contains("1")));
    }

    @Test
    public void aConversationOpenedFromAHomepageCanBeDeleted() {
        loginAs("1");
        MyHomePageActivity home = open(c -> MyHomePageActivity.show(c, "2"));
        waitUntil(() -> "苏小舟".equals(text(home, R.id.tv_name)));
        home.findViewById(R.id.iv_privatemessage).performClick();
        Activity chat = next(home);
        waitUntil(() -> texts((View) chat.findViewById(R.id.list_letter)).contains("可以的，周末有空"));
        chat.findViewById(R.id.menu_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_del).performClick();
        waitUntil(chat::isFinishing);
        assertTrue(server.state().letters.stream().filter(l -> "2".equals(l.from) || "2".equals(l.to)).allMatch(l -> l.deletedBy.contains("1")));
    }

    @Test
    public void aNewLetterStartsFromAFollowedUserChosenInTheMessageTab() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = letterList(main);
        waitUntil(() -> texts(list).contains("可以的，周末有空"));
        menu(main.getSupportFragmentManager().findFragmentByTag("message").getView(), R.id.action_add_message);
        Activity choose = next(main);
        assertEquals(ChooseFriendsActivity.class, choose.getClass());
        ListView people = choose.findViewById(R.id.lv_choose);
        waitUntil(() -> texts(people).contains("苏小舟"));
        View su = row(people, "苏小舟");
        people.performItemClick(su, people.getPositionForView(su), 0);

        Activity chat = next(choose);
        assertEquals(PrivateLetterActivity.class, chat.getClass());
        assertEquals("苏小舟", text(chat, R.id.toolbar_title));
        waitForReplies(); // the conversation's first page, which the screen lays out before a sent letter
        ((EditText) chat.findViewById(R.id.et_letter)).setText("新的一封信");
        chat.findViewById(R.id.btn_send).performClick();
        waitUntil(() -> texts((View) chat.findViewById(R.id.list_letter)).contains("新的一封信"));
        assertTrue(server.state().letters.stream().anyMatch(l -> "1".equals(l.from) && "2".equals(l.to) && "新的一封信".equals(l.message)));
    }

    // ---- small helpers

    /** Opens the message tab and gives its list of conversations. */
    private RecyclerView letterList(MainActivity main) {
        main.findViewById(R.id.layout_message).performClick();
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("message") != null
                && main.getSupportFragmentManager().findFragmentByTag("message").getView() != null);
        return main.getSupportFragmentManager().findFragmentByTag("message").getView().findViewById(R.id.recyclerview);
    }

    /** Builds the activity that the screen's own show(...) starts, from a plain host activity. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T open(Consumer<Context> show) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        show.accept(host);
        return (T) next(host);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The shown row (direct child of the list) whose texts contain the given text. */
    private static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row with " + text + " in " + texts(list));
    }

    /** Items in the list of the index-th fragment of the type on the page. */
    private static int items(FragmentActivity a, Class<? extends Fragment> type, int index) {
        Fragment f = a.getSupportFragmentManager().getFragments().stream().filter(type::isInstance).skip(index).findFirst().orElse(null);
        if (f == null || f.getView() == null) return -1;
        RecyclerView rv = f.getView().findViewById(R.id.rv_homepage);
        return rv.getAdapter() == null ? -1 : rv.getAdapter().getItemCount();
    }

    /** Taps a toolbar menu item, as the user would. */
    private static void menu(View screen, int id) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
    }
}
