package com.cydanex.meitu.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cydanex.meitu.R;

/**
 * Confirm dialog with a message and two buttons, laid out by R.layout.dialog_my_alert. Either
 * button closes the dialog first and then tells the listener.
 */
public class MyAlertDialog extends Dialog {

    public interface MyAlertDialogListener {
        void cancelOnClick();

        void confirmOnClick();
    }

    private final MyAlertDialogListener mListener;

    /**
     * The buttons read "取消" and "确定".
     */
    public MyAlertDialog(Context context, String message, MyAlertDialogListener listener) {
        this(context, message, "取消", "确定", listener);
    }

    public MyAlertDialog(Context context, String message, String cancelText, String confirmText,
                         MyAlertDialogListener listener) {
        super(context);
        this.mListener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context, R.layout.dialog_my_alert, null);
        setContentView(view);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ((TextView) view.findViewById(R.id.tv_message)).setText(message);
        TextView cancelTv = view.findViewById(R.id.tv_cancel);
        TextView confirmTv = view.findViewById(R.id.tv_confirm);
        cancelTv.setText(cancelText);
        confirmTv.setText(confirmText);
        cancelTv.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.cancelOnClick();
            }
        });
        confirmTv.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.confirmOnClick();
            }
        });
    }

    /**
     * Shows the dialog and returns it, so callers can keep it and show it again later.
     */
    public MyAlertDialog showInstance() {
        show();
        return this;
    }
}
