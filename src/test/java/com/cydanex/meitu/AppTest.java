package com.cydanex.meitu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.model.Session;
import com.cydanex.meitu.server.FakeServer;
import com.cydanex.meitu.util.GsonUtil;
import com.cydanex.meitu.util.OKHttpUtils;
import com.cydanex.meitu.util.SharedPreferencesHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Each test runs against a fresh server replacement in this JVM, reached as the HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {
    protected FakeServer server;

    @Before
    public void startServer() throws Exception {
        freshPreferences();
        server = FakeServer.start().installAsHttpProxy();
        ApplicationConst.IMEI = "test-device";
        org.robolectric.shadows.ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() throws Exception {
        freshPreferences();
        server.close();
        ApplicationConst.session = null;
        ApplicationConst.isNew_All = false;
    }

    /** The app's preferences helper is a process-wide singleton: each test starts and ends with a fresh one. */
    private static void freshPreferences() throws Exception {
        Field instance = SharedPreferencesHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper, giving the network threads time to answer, until the condition holds (10 s at most). */
    protected void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("condition not met in time; requests: " + server.requests);
    }

    /** Waits until every request sent through OKHttpUtils has been answered and its reply handled. */
    protected void waitForReplies() {
        Dispatcher calls;
        try {
            Field holder = Class.forName(OKHttpUtils.class.getName() + "$WebTaskInner").getDeclaredField("OK_HTTP_CLIENT");
            holder.setAccessible(true);
            calls = ((OkHttpClient) holder.get(null)).dispatcher();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> calls.runningCallsCount() == 0 && calls.queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the seeded user in as the app does after a login: the session in memory and in the preferences. */
    protected Session loginAs(String uid) {
        String json = GsonUtil.toJson(server.state().session(server.state().user(uid)));
        Session session = GsonUtil.fromJson(json, Session.class);
        ApplicationConst.session = session;
        SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication()).putStringValue("session", json);
        return session;
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The activity the given one started next, built and shown. */
    protected static Activity next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("no activity started by " + from.getClass().getSimpleName());
        // Robolectric records every start for a result too (plain starts with request code -1): take it off as well.
        ShadowActivity.IntentForResult forResult = shadowOf(from).peekNextStartedActivityForResult();
        if (forResult != null && forResult.intent == intent) shadowOf(from).getNextStartedActivityForResult();
        try {
            return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A JPEG photo in the app's cache, as a gallery or camera would hand over. */
    protected static File image(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return f;
    }

    /** The main screen's full-screen ad, while it shows. */
    protected static Dialog adDialog() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d.findViewById(R.id.iv_vote) != null)
                .findFirst().orElse(null);
    }

    /** Waits for the main screen's full-screen ad and closes it as a user does, tapping beside its picture. */
    protected void closeAd() {
        waitUntil(() -> adDialog() != null);
        ((View) adDialog().findViewById(R.id.iv_vote).getParent()).performClick();
    }

    /** Every text shown under the view, for checks of what the user sees. */
    protected static String texts(View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) sb.append(texts(group.getChildAt(i)));
        }
        return sb.toString();
    }
}
