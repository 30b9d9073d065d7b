/*
 * Shows a two-button AlertDialog whose clicks go to the caller's View listeners rather than the
 * dialog's own handling. Both buttons are created with null handlers, and after show() each
 * button's click listener is replaced. The dialog therefore closes on a click only when
 * dismissOnClick is true.
 */
package com.base.bj.trpayjar.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * 两个按钮的提示框，按钮点击时回调对应的listener
 */
public class AlertDialogUtils {

    /**
     * @param cancelable     能否用返回键取消
     * @param dismissOnClick 点击按钮后是否关闭
     */
    public static void showAlertDialog(String title, String message, String negativeText,
                                       String positiveText, boolean cancelable,
                                       final boolean dismissOnClick,
                                       final View.OnClickListener negativeListener,
                                       final View.OnClickListener positiveListener,
                                       Context context) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setNegativeButton(negativeText, null)
                .setPositiveButton(positiveText, null)
                .setCancelable(cancelable)
                .create();
        // show() has to run before binding, because getButton gives null until the dialog has been
        // shown and the binding below would then fail.
        dialog.show();
        bindButton(dialog, AlertDialog.BUTTON_NEGATIVE, dismissOnClick, negativeListener);
        bindButton(dialog, AlertDialog.BUTTON_POSITIVE, dismissOnClick, positiveListener);
    }

    private static void bindButton(final AlertDialog dialog, int which, final boolean dismissOnClick,
                                   final View.OnClickListener listener) {
        dialog.getButton(which).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnClick) {
                    dialog.dismiss();
                }
                // This runs after any dismiss. The listener is called without a null check, so
                // each button needs a non-null listener.
                listener.onClick(v);
            }
        });
    }
}
