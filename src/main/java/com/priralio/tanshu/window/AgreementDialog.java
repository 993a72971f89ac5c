/*
 * Builds the agreement prompt. Its title, link URL and refusal text come from SPUtils keys, and
 * the title and refusal text have fixed fallbacks. The bracketed title in the body is a colored
 * click span that opens WebViewActivity on the stored URL. The agree button calls the listener
 * given at construction.
 */
package com.priralio.tanshu.window;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.blankj.utilcode.util.ColorUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.SpanUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.priralio.tanshu.R;
import com.priralio.tanshu.ui.activity.WebViewActivity;

/**
 * 首次启动的用户协议弹窗。同意交给调用方处理，不同意只提示，弹窗不关闭
 */
public class AgreementDialog extends Dialog {

    private final OnAgreementCommitClickListener listener;

    public AgreementDialog(Context context, OnAgreementCommitClickListener listener) {
        super(context, R.style.MyDialogStyle);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_agreement);
        // One stored title drives three places: the heading, the bracketed link text and the web
        // page title.
        String title = SPUtils.getInstance().getString("toast_tips2_title", "用户协议与隐私政策");
        String htmlUrl = SPUtils.getInstance().getString("toast_tips2_htmlUrl");
        ((TextView) findViewById(R.id.tv_title)).setText(title);
        // setClickSpan styles only the segment appended just before it, so only the 《title》 part
        // is clickable; false leaves it without an underline.
        SpanUtils.with(findViewById(R.id.tv_content))
                .append("欢迎使用！我们非常重视您的个人信息和隐私保护。在使用前，请您仔细阅读")
                .append("《" + title + "》").setClickSpan(ColorUtils.getColor(R.color.colorPrimary), false, v -> {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("extra_url", htmlUrl);
                    intent.putExtra("extra_title", title);
                    getContext().startActivity(intent);
                })
                .append("，了解我们如何收集、使用和保护您的信息。点击“同意”即表示您已阅读并同意上述协议。")
                .create();
        // The dialog does not dismiss itself on agree; closing it is left to the listener.
        findViewById(R.id.btn_agree).setOnClickListener(v -> listener.onAgreementCommitClick());
        // The refusal text is read at tap time, so a value stored after the dialog opened is still
        // shown.
        findViewById(R.id.btn_disagree).setOnClickListener(v -> ToastUtils.showLong(
                SPUtils.getInstance().getString("toast_tips_disagree", "您需要同意用户协议与隐私政策才能继续使用")));
    }

    public interface OnAgreementCommitClickListener {
        void onAgreementCommitClick();
    }
}
