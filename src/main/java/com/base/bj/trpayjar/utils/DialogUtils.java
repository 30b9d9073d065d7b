/*
 * Builds and shows a loading dialog from a layout and style looked up by name. showDialog keeps
 * the dialog and its PageLoadingView in fields so that dissDialog can later stop the animation and
 * dismiss it. Each instance tracks one dialog, and a second showDialog overwrites both references.
 */
package com.base.bj.trpayjar.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.bj.trpayjar.view.PageLoadingView;

public class DialogUtils {

    private Dialog mDialog;
    private PageLoadingView mPageLoadingView;

    public DialogUtils() {

    }

    public DialogUtils showDialog(Context context, String... msgs) {
        mDialog = this.dialog(context, msgs);
        mDialog.show();
        return this;
    }

    /**
     * Can be called at any time: with nothing shown, or a dialog already gone, the null and
     * isShowing checks make it do nothing.
     */
    public void dissDialog() {
        if (mPageLoadingView != null) {
            mPageLoadingView.stopAnimation();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Also sets mPageLoadingView when called directly, so a later dissDialog stops this dialog's
     * animation.
     */
    public Dialog dialog(Context context, String... msgs) {

        Dialog dialog = new Dialog(context, MResource.getStyle(context, "Theme_Light_Dialog"));
        View view = LayoutInflater.from(context).inflate(MResource.getLayout(context, "progress_bar"), null);
        TextView tv_pro_text = (TextView) view.findViewById(MResource.getId(context, "tv_pro_text"));
        mPageLoadingView = (PageLoadingView) view.findViewById(MResource.getId(context, "loading_bar"));
        mPageLoadingView.setVisibility(View.VISIBLE);
        // Uses only the first message, with "..." added, so "Loading" becomes "Loading...". With
        // no message the layout's own text stays.
        if (msgs != null && msgs.length > 0) {
            tv_pro_text.setText(msgs[0] + "...");
        }

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // Touches outside the dialog do not close it; back-key cancelling is left at the Dialog
        // default.
        dialog.setCanceledOnTouchOutside(false);

        dialog.setContentView(view, params);
        return dialog;
    }


}
