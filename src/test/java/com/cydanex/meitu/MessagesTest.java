package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.cydanex.meitu.activity.AtMeNotifyActivity;
import com.cydanex.meitu.activity.CommentNotifyActivity;
import com.cydanex.meitu.activity.ContentActivity;
import com.cydanex.meitu.activity.InteractionActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.MessageContentActivity;
import com.cydanex.meitu.activity.NewFansActivity;
import com.cydanex.meitu.activity.ProductNotifyActivity;
import com.cydanex.meitu.activity.WebActivity;
import com.cydanex.meitu.server.State;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MessagesTest extends AppTest {

    @Test
    public void messageTabShowsUnreadCountsAndLettersAfterTheDot() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class);
        View dot = main.findViewById(R.id.iv_messageNode);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);

        main.findViewById(R.id.layout_message).performClick();
        assertEquals(View.GONE, dot.getVisibility());
        waitUntil(() -> main.findViewById(R.id.message_comment_num) != null);
        TextView comments = main.findViewById(R.id.message_comment_num);
        assertNotNull("the tab hides the home feed beneath it", main.getSupportFragmentManager().findFragmentByTag("message").getView().getBackground());
        waitUntil(() -> "2".equals(comments.getText().toString()));
        assertEquals("1", ((TextView) main.findViewById(R.id.message_interact_num)).getText().toString());
        assertEquals(View.GONE, main.findViewById(R.id.message_atme_num).getVisibility());
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitUntil(() -> texts(list).contains("请问云海那组用的什么镜头？"));
        assertTrue(texts(list).contains("陈光"));

        main.findViewById(R.id.message_comment).performClick();
        assertEquals(CommentNotifyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void messageTabOpenedByAPushCountsTheUnreadWorksNoticeWithoutReadingIt() {
        loginAs("1");
        MainActivity main = launch(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("type", "1"));
        closeAd();
        RecyclerView list = main.findViewById(R.id.recyclerview);
        waitUntil(() -> texts(list).contains("作品\n1\n"));
        waitForReplies();
        assertTrue(texts(list), texts(list).contains("作品\n1\n"));
        assertFalse(server.state().notices.stream().filter(n -> n.id.equals("402")).findFirst().get().read);
    }

    @Test
    public void commentNotificationsListNewCommentsMarkThemReadAndOpenTheWork() {
        loginAs("1");
        CommentNotifyActivity screen = launch(CommentNotifyActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.expand_lv);
        waitUntil(() -> texts(list).contains("学到了，逆光那段很实用"));
        assertTrue(texts(list).contains("这组光线太美了"));
        assertEquals(0, server.state().unreadComments("1"));

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertOpensWork(screen, "101", 2);
    }

    @Test
    public void atMeNotificationsShowWhoMentionedMeAndOpenTheArticle() {
        State.Mention at = new State.Mention();
        at.id = "701"; at.uid = "1"; at.senderUid = "3"; at.commentId = "204"; at.wid = "101"; at.kind = "article";
        at.time = System.currentTimeMillis();
        server.state().mentions.add(at);
        loginAs("1");
        AtMeNotifyActivity screen = launch(AtMeNotifyActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.expand_lv);
        waitUntil(() -> texts(list).contains("陈光"));
        assertTrue(texts(list).contains("@了你"));
        assertTrue(at.read);

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertOpensWork(screen, "101", 2);
    }

    @Test
    public void interactionNotificationsShowLikesAndOpenTheWork() {
        loginAs("1");
        InteractionActivity screen = launch(InteractionActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.expand_lv);
        waitUntil(() -> texts(list).contains("苏小舟 赞了你的作品《春日人像》"));
        assertEquals(0, server.state().unreadNotices("1", "interaction"));

        list.performItemClick(list.getChildAt(1), 1, 0);
        assertOpensWork(screen, "1", 1);
    }

    @Test
    public void worksNotificationsListNoticesAndOpenTheWork() {
        loginAs("1");
        ProductNotifyActivity screen = launch(ProductNotifyActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.lv_notify);
        waitUntil(() -> texts(list).contains("你的作品《春日人像》被推荐到首页"));
        assertEquals(0, server.state().unreadNotices("1", "works"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        assertOpensWork(screen, "1", 1);
    }

    @Test
    public void newFanCanBeFollowedBackFromTheNewFansList() {
        server.state().notify("1", "fans", "3", "新粉丝", "关注了你", null);
        loginAs("1");
        NewFansActivity screen = launch(NewFansActivity.class);
        AdapterView<?> list = screen.findViewById(R.id.expand_lv);
        waitUntil(() -> texts(list).contains("陈光"));
        assertTrue(texts(list).contains("关注了你"));

        list.getChildAt(1).findViewById(R.id.iv_state).performClick();
        waitUntil(() -> server.state().follows("1", "3"));
        assertEquals(0, server.state().unreadNotices("1", "fans"));
    }

    @Test
    public void announcementsOpenTheirPageAndCanAllBeMarkedRead() {
        loginAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageContentActivity.class)
                .putExtra("TITLE", "公告").putExtra("FRAGMENT", MessageContentActivity.tagNotice);
        MessageContentActivity screen = launch(MessageContentActivity.class, intent);
        waitUntil(() -> screen.findViewById(R.id.lv_notify) != null);
        AdapterView<?> list = screen.findViewById(R.id.lv_notify);
        waitUntil(() -> texts(list).contains("春日人像大赛开始征稿"));
        assertTrue(texts(list).contains("社区公约更新"));

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.state().announcements.get(0).title, web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url").endsWith("h5/announcement/501"));

        assertEquals(View.VISIBLE, screen.findViewById(R.id.notice_clear).getVisibility());
        screen.findViewById(R.id.notice_clear).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("确定要清除未读的公告吗？"));
        dialog.findViewById(R.id.btn_confirm).performClick();
        waitUntil(() -> server.state().unreadAnnouncements("1") == 0);
    }

    @Test
    public void systemNoticesShowTheServersNotices() {
        loginAs("1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageContentActivity.class)
                .putExtra("TITLE", "系统通知").putExtra("FRAGMENT", MessageContentActivity.tagSystem);
        MessageContentActivity screen = launch(MessageContentActivity.class, intent);
        assertEquals(View.GONE, screen.findViewById(R.id.notice_clear).getVisibility());
        waitUntil(() -> screen.findViewById(R.id.lv_notify) != null);
        AdapterView<?> list = screen.findViewById(R.id.lv_notify);
        waitUntil(() -> texts(list).contains("欢迎加入，上传你的第一组作品吧"));
    }

    private static void assertOpensWork(Activity from, String id, int openType) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getStringExtra("id"));
        assertEquals(openType, intent.getIntExtra("openType", 0));
    }
}
