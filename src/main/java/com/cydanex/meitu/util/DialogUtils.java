package com.cydanex.meitu.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.cydanex.meitu.R;

/**
 * Bottom dialogs (share, options). One instance is kept for the last context asked for.
 */
public class DialogUtils {
    private static DialogUtils instance;
    private final Context context;

    private DialogUtils(Context context) {
        this.context = context;
    }

    public static DialogUtils getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new DialogUtils(context);
        }
        return instance;
    }

    /**
     * Shows contentView in a full-width dialog at the bottom of the screen and returns it, so the
     * caller can show it again later.
     */
    public Dialog customDialog(View contentView) {
        Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.main_menu_animStyle);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return dialog;
    }
}
