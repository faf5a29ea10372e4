package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import com.cydanex.meitu.activity.ActiveDetailActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.NewPublishActivity;
import com.cydanex.meitu.activity.OldPublishActivity;
import com.cydanex.meitu.activity.PhotoMultiChoiceActivity;
import com.cydanex.meitu.activity.PublishDescActivity;
import com.cydanex.meitu.activity.PublishPhotoSortActivity;
import com.cydanex.meitu.activity.PublishTagActivity;
import com.cydanex.meitu.model.PhotoBean;
import com.cydanex.meitu.server.State;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class PublishTest extends AppTest {

    @Test
    public void publishButtonPicksPhotosUploadsThemAndCreatesWork() throws Exception {
        loginAs("2");
        gallery(image("a.jpg"), image("b.jpg"));
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_publish).performClick();
        OldPublishActivity pub = (OldPublishActivity) next(main);
        answer(pub, PhotoMultiChoiceActivity.class, picker -> pick(picker, 0, 1));
        waitUntil(() -> server.state().uploads.size() == 2
                && ((RecyclerView) pub.findViewById(R.id.rv_photo)).getAdapter().getItemCount() == 4);
        waitForReplies();

        ((EditText) pub.findViewById(R.id.et_title)).setText("午后街角");
        pub.findViewById(R.id.layout_desc).performClick();
        answer(pub, PublishDescActivity.class, desc -> {
            ((EditText) desc.findViewById(R.id.et_desc)).setText("两张街头小景");
            confirm(desc, R.id.action_confirm);
        });
        fill(pub, "纪实", "街拍");
        assertEquals(List.of("两张街头小景", "人像摄影", "纪实  街拍"),
                List.of(text(pub, R.id.tv_desc), text(pub, R.id.tv_category), text(pub, R.id.tv_tag)));

        pub.findViewById(R.id.btn_publish).performClick();
        waitUntil(pub::isFinishing);
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(pub).getResultCode());
        State.Work work = server.state().works.get(server.state().works.size() - 1);
        assertEquals(List.of("2", "午后街角", "两张街头小景", "1", "1"),
                List.of(work.uid, work.title, work.description, work.categoryId, work.copyrightId));
        assertEquals(List.of("纪实", "街拍"), work.tags);
        assertEquals(2, work.photos.size());
        assertEquals(work.photos.get(0).url, work.cover);
    }

    @Test
    public void editFromOwnWorkDetailChangesServerWork() {
        loginAs("1");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ContentActivity.show(from, "1", 1, true);
        ContentActivity detail = (ContentActivity) next(from);
        waitUntil(() -> text(detail, R.id.tv_authorName).length() > 0);
        confirm(detail, R.id.action_content_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_edit).performClick();
        waitUntil(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        int shows = count("works/show");

        answer(detail, OldPublishActivity.class, pub -> {
            assertTrue(texts(pub.getWindow().getDecorView()).contains("编辑作品"));
            assertEquals(List.of("春日人像", "午后的窗边光", "人像摄影", "人像"),
                    List.of(text(pub, R.id.et_title), text(pub, R.id.tv_desc), text(pub, R.id.tv_category), text(pub, R.id.tv_tag)));
            RecyclerView grid = pub.findViewById(R.id.rv_photo);
            assertEquals(5, grid.getAdapter().getItemCount());
            grid.getChildAt(1).findViewById(R.id.iv_del).performClick();
            ((EditText) pub.findViewById(R.id.et_title)).setText("春日人像·二");
            pub.findViewById(R.id.btn_publish).performClick();
            waitUntil(pub::isFinishing);
            assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        });
        State.Work work = server.state().work("1");
        assertEquals("春日人像·二", work.title);
        assertEquals(List.of("回眸", "花影"), work.photos.stream().map(p -> p.title).collect(Collectors.toList()));
        assertEquals("http://test.photoapp.example/img/work-1a.png", work.cover);
        assertEquals(List.of("人像"), work.tags);
        waitUntil(() -> count("works/show") > shows);
    }

    @Test
    public void contestEntryWithOwnCoverLandsInChosenGroup() throws Exception {
        loginAs("2");
        gallery(image("a.jpg"), image("b.jpg"));
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        ActiveDetailActivity.show(from, "1", "春日人像大赛");
        Activity contest = next(from);
        waitForReplies();
        contest.findViewById(R.id.tv_submit).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        choose(1); // the second group, 组照

        answer(contest, OldPublishActivity.class, pub -> {
            waitUntil(() -> text(pub, R.id.tv_active).startsWith("投稿活动：春日人像大赛"));
            RecyclerView grid = pub.findViewById(R.id.rv_photo);
            assertEquals("插入封面\n插入图片\n", texts(grid));
            grid.getChildAt(1).performClick();
            answer(pub, PhotoMultiChoiceActivity.class, picker -> pick(picker, 0));
            waitUntil(() -> server.state().uploads.size() == 1 && grid.getAdapter().getItemCount() == 3);
            waitForReplies();
            grid.getChildAt(0).performClick();
            answer(pub, PhotoMultiChoiceActivity.class, picker -> pick(picker, 1));
            waitUntil(() -> server.state().uploads.size() == 2 && !texts(grid).contains("插入封面"));
            waitForReplies();
            ((EditText) pub.findViewById(R.id.et_title)).setText("春光里");
            fill(pub, "人像");
            pub.findViewById(R.id.btn_publish).performClick();
            waitUntil(pub::isFinishing);
        });
        State.Work work = server.state().works.get(server.state().works.size() - 1);
        assertEquals(List.of("春光里", "1", "2"), List.of(work.title, work.contestId, work.groupId));
        assertEquals(1, work.photos.size());
        assertFalse(work.cover.equals(work.photos.get(0).url));
        assertTrue(server.state().uploads.containsKey(work.cover.replaceAll(".*/", "")));
    }

    @Test
    public void incompleteFormOrProfileShowsMessageAndPublishesNothing() throws Exception {
        loginAs("6");
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpg");
        broken.createNewFile();
        gallery(broken, image("a.jpg"));
        int works = server.state().works.size();
        MainActivity main = launch(MainActivity.class);
        main.findViewById(R.id.layout_publish).performClick();
        Activity pub = next(main);
        answer(pub, PhotoMultiChoiceActivity.class, Activity::onBackPressed);
        RecyclerView grid = pub.findViewById(R.id.rv_photo);

        assertEquals("请填写作品标题", publish(pub));
        ((EditText) pub.findViewById(R.id.et_title)).setText("雨天");
        assertEquals("请添加图片", publish(pub));
        grid.getChildAt(1).performClick();
        answer(pub, PhotoMultiChoiceActivity.class, picker -> pick(picker, 0));
        waitUntil(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.getChildAt(1).performClick();
        answer(pub, PhotoMultiChoiceActivity.class, picker -> pick(picker, 1));
        waitUntil(() -> server.state().uploads.size() == 1 && grid.getAdapter().getItemCount() == 3);
        waitForReplies();
        assertEquals("请选择分类", publish(pub));
        fill(pub);
        assertEquals("请选择标签", publish(pub));
        assertEquals(0, count("works/publish"));

        fill(pub, "人像");
        pub.findViewById(R.id.btn_publish).performClick();
        waitUntil(() -> "请先完善资料".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pub.isFinishing());
        assertEquals(works, server.state().works.size());
    }

    @Test
    public void listFormCaptionsCoverAndSortGoIntoTheWork() throws Exception {
        loginAs("2");
        ArrayList<PhotoBean> photos = new ArrayList<>(List.of(new PhotoBean(), new PhotoBean()));
        photos.get(0).setPath(image("a.jpg").getPath());
        photos.get(1).setPath(image("b.jpg").getPath());
        // As a contest page does with the photos the picker returned.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        NewPublishActivity.show(from, "1", photos, 4000);
        Activity pub = next(from);
        ListView rows = pub.findViewById(R.id.lv_photo);
        waitUntil(() -> server.state().uploads.size() == 2 && rows.getChildCount() == 2
                && rows.getChildAt(1).findViewById(R.id.layout_imgCover).getVisibility() == View.GONE);
        waitForReplies();

        rows.getChildAt(1).findViewById(R.id.layout_cover).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rows.getChildAt(0).findViewById(R.id.layout_desc).performClick();
        answer(pub, PublishDescActivity.class, desc -> {
            ((EditText) desc.findViewById(R.id.et_desc)).setText("一二三四五六七八九十一");
            confirm(desc, R.id.action_confirm);
            assertEquals("图片说明长度10个字以内", ShadowToast.getTextOfLatestToast());
            ((EditText) desc.findViewById(R.id.et_desc)).setText("窗边");
            confirm(desc, R.id.action_confirm);
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("窗边 封面", text(rows.getChildAt(0), R.id.tv_desc) + " " + text(rows.getChildAt(1), R.id.tv_cover));
        pub.findViewById(R.id.tv_sort).performClick();
        answer(pub, PublishPhotoSortActivity.class, sort -> {
            RecyclerView grid = sort.findViewById(R.id.rv_sort);
            assertEquals(2, grid.getChildCount());
            drag(grid, grid.getChildAt(1), grid.getChildAt(0));
            confirm(sort, R.id.action_confirm);
        });

        ((EditText) pub.findViewById(R.id.et_title)).setText("窗");
        fill(pub, "人像");
        pub.findViewById(R.id.btn_publish).performClick();
        waitUntil(pub::isFinishing);
        State.Work work = server.state().works.get(server.state().works.size() - 1);
        assertEquals(List.of("", "窗边"), work.photos.stream().map(p -> p.title).collect(Collectors.toList()));
        assertEquals(work.photos.get(0).url, work.cover);
        assertEquals("1", work.contestId);
    }

    // ---- helpers

    /** Puts image files in the phone's gallery (MediaStore), which the photo picker reads, and allows reading it. */
    private void gallery(File... images) {
        MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA, MediaStore.Images.Media.WIDTH});
        for (int i = 0; i < images.length; i++) rows.addRow(new Object[]{i + 1, images[i].getPath(), 1200});
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            @Override public boolean onCreate() { return true; }
            @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
            @Override public String getType(Uri u) { return null; }
            @Override public Uri insert(Uri u, ContentValues v) { return null; }
            @Override public int delete(Uri u, String s, String[] a) { return 0; }
            @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Opens the screen `from` started for a result, lets the user act there, and hands its result back. */
    private <T extends Activity> void answer(Activity from, Class<T> type, Consumer<T> act) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        Activity screen = next(from);
        assertEquals(type, screen.getClass());
        act.accept(type.cast(screen));
        assertTrue(screen.isFinishing());
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Checks the gallery photos at the positions in the picker, then confirms. */
    private void pick(PhotoMultiChoiceActivity picker, int... positions) {
        RecyclerView grid = picker.findViewById(R.id.rv_photo);
        waitUntil(() -> grid.getAdapter() != null && grid.getChildCount() > 0);
        for (int position : positions) {
            View check = grid.getChildAt(position).findViewById(R.id.cb);
            check.setPressed(true);
            check.performClick();
        }
        confirm(picker, R.id.action_confirm);
    }

    /** Long-presses a grid item and drags it a little past the middle of another, as a finger would. */
    private static void drag(RecyclerView grid, View item, View onto) {
        long down = SystemClock.uptimeMillis();
        float x = item.getX() + item.getWidth() / 2f, y = item.getY() + item.getHeight() / 2f;
        float toX = onto.getX() + onto.getWidth() * (onto.getX() < item.getX() ? 0.3f : 0.7f);
        float toY = onto.getY() + onto.getHeight() * (onto.getY() < item.getY() ? 0.3f : 0.7f);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        for (int i = 1; i <= 5; i++) {
            grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * i / 5, y + (toY - y) * i / 5, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Category and copyright (first of each) and the tags, if any, chosen as the user does. */
    private void fill(Activity pub, String... tags) {
        pub.findViewById(R.id.layout_category).performClick();
        choose(0);
        pub.findViewById(R.id.layout_copyright).performClick();
        choose(0);
        if (tags.length == 0) return;
        pub.findViewById(R.id.layout_tag).performClick();
        answer(pub, PublishTagActivity.class, screen -> {
            ViewGroup offered = screen.findViewById(R.id.layout_unTags);
            for (String tag : tags) offered.findViewWithTag(tag).performClick();
            confirm(screen, R.id.action_confirm);
        });
    }

    private static void choose(int position) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_info);
        shadowOf(list).performItemClick(position);
        assertFalse(dialog.isShowing());
    }

    private static void confirm(Activity screen, int action) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(action, 0);
    }

    /** Taps publish and returns the message the screen shows. */
    private static String publish(Activity pub) {
        ShadowToast.reset();
        pub.findViewById(R.id.btn_publish).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private int count(String path) {
        return (int) new ArrayList<>(server.requests).stream().filter(r -> r.contains(path)).count();
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
