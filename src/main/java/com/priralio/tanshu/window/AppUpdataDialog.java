/*
 * Shows an update prompt built from a description and a mandatory flag passed at construction. The
 * flag hides the no-remind box and the cancel button, and keeps the dialog open after the update
 * tap. Choices go back through the listener: update, or cancel with the checkbox state.
 */
package com.priralio.tanshu.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.priralio.tanshu.R;

/**
 * 版本更新弹窗。强制更新时没有取消和"不再提醒"
 */
public class AppUpdataDialog extends Dialog {

    private final String des;
    private final boolean mandatory;
    private final OnAppUpdataClickListener listener;

    public AppUpdataDialog(Context context, String des, boolean mandatory, OnAppUpdataClickListener listener) {
        super(context, R.style.MyDialogStyle);
        this.des = des;
        this.mandatory = mandatory;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_app_updata);
        ((TextView) findViewById(R.id.tv_content)).setText(des);
        CheckBox cb_no_remind = findViewById(R.id.cb_no_remind);
        View btn_cancel = findViewById(R.id.btn_cancel);
        // GONE lets the layout close the gap; the cancel listener set below stays attached but
        // cannot be tapped.
        if (mandatory) {
            cb_no_remind.setVisibility(View.GONE);
            btn_cancel.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_update).setOnClickListener(v -> {
            // 强制更新时弹窗保持
            if (!mandatory) {
                // In the optional case, dismiss runs before the callback, so the listener acts on
                // a dialog that is already closing.
                dismiss();
            }
            listener.onAppUpdataClick();
        });
        // Cancel does not dismiss here; the listener gets isChecked and must close the dialog
        // itself.
        btn_cancel.setOnClickListener(v -> listener.onCancelClick(cb_no_remind.isChecked()));
    }

    public interface OnAppUpdataClickListener {
        void onAppUpdataClick();

        void onCancelClick(boolean isChecked);
    }
}
