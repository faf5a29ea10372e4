package com.cydanex.meitu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.cydanex.meitu.activity.LoginActivity;
import com.cydanex.meitu.activity.MainActivity;
import com.cydanex.meitu.activity.SplashActivity;
import com.cydanex.meitu.base.ApplicationConst;
import com.cydanex.meitu.fragment.CheckNumberLoginFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartTest extends AppTest {

    @Test
    public void firstStartAsksConsentThenSmsLoginOpensHomeWithServerWorks() {
        SplashActivity splash = launch(SplashActivity.class);
        Dialog privacy = ShadowDialog.getLatestDialog();
        assertTrue(privacy.isShowing());
        ((Button) privacy.findViewById(R.id.btn_confirm)).performClick();
        assertFalse(privacy.isShowing());

        waitUntil(() -> org.robolectric.Shadows.shadowOf(splash).peekNextStartedActivity() != null);
        LoginActivity login = (LoginActivity) next(splash);
        View form = login.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CheckNumberLoginFragment).findFirst().get().getView();

        ((EditText) form.findViewById(R.id.et_name)).setText("13800000002");
        form.findViewById(R.id.tv_checknum).performClick();
        waitUntil(() -> server.lastSmsCode("13800000002") != null);
        ((EditText) form.findViewById(R.id.et_checknum)).setText(server.lastSmsCode("13800000002"));
        ((CheckBox) form.findViewById(R.id.cb_agree)).setChecked(true);
        form.findViewById(R.id.btn_login).performClick();

        waitUntil(() -> org.robolectric.Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("2", ApplicationConst.session.getUid());
        Activity main = next(login);
        assertEquals(MainActivity.class, main.getClass());
        closeAd();
        RecyclerView home = main.findViewById(R.id.rv_discover);
        waitUntil(() -> home.getAdapter() != null && home.getAdapter().getItemCount() > 0);
        waitUntil(() -> texts(home).contains(server.state().works.get(0).title));
    }
}
