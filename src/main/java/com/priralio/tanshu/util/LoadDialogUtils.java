/*
 * Keeps at most one loading dialog in a static field. Each show closes the previous dialog, then
 * builds a non-cancelable one with the given message and shows it. closeDialog dismisses the
 * dialog and clears the field.
 */
package com.priralio.tanshu.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.priralio.tanshu.R;

/**
 * 加载框，同一时间只有一个
 */
public class LoadDialogUtils {

    private static Dialog mDialog;

    public static void showLoadingDialog(Context context) {
        showLoadingDialog(context, "加载中...");
    }

    public static void showLoadingDialog(Context context, String msg) {
        // Closing first keeps a single dialog; otherwise the earlier one would lose its only
        // reference and could no longer be dismissed here.
        closeDialog();
        mDialog = new Dialog(context, R.style.MyDialogStyle);
        mDialog.setContentView(R.layout.dialog_loading);
        ((TextView) mDialog.findViewById(R.id.tv_loading)).setText(msg);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    public static void closeDialog() {
        if (mDialog == null) {
            return;
        }
        try {
            mDialog.dismiss();
        } catch (Exception e) {
            // 页面已销毁
        }
        // The field is cleared even when dismiss threw, so a second close is a no-op.
        mDialog = null;
    }
}
