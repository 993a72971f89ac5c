/*
 * A reusable confirm dialog set up through chained setters that only store values. onCreate looks
 * up the views and wires both buttons to dismiss first, then call the listener if one is set.
 * onStart fills the views from the stored values on each show, so setters called after an earlier
 * show take effect on the next one.
 */
package com.priralio.tanshu.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.priralio.tanshu.R;

/**
 * 通用提示框。标题、取消按钮未设置时不显示，确定按钮默认"确定"；点按钮先关闭再回调
 */
public class CommonDialog extends Dialog {

    /**
     * These are null until onCreate; Dialog runs onCreate before the first onStart, which reads
     * them.
     */
    private TextView tv_title, tv_message, btn_negtive, btn_positive;

    private String title, message, positive, negtive;
    /**
     * Zero means no color was set, so a fully transparent color int cannot be applied through
     * these setters.
     */
    private int positiveColor, negtiveColor;
    private OnClickBottomListener onClickBottomListener;

    public CommonDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        tv_title = findViewById(R.id.tv_title);
        tv_message = findViewById(R.id.tv_message);
        btn_negtive = findViewById(R.id.btn_negtive);
        btn_positive = findViewById(R.id.btn_positive);
        // Dismiss comes first, so the listener may open another dialog or finish the screen.
        btn_positive.setOnClickListener(v -> {
            dismiss();
            if (onClickBottomListener != null) {
                onClickBottomListener.onPositiveClick();
            }
        });
        btn_negtive.setOnClickListener(v -> {
            dismiss();
            if (onClickBottomListener != null) {
                onClickBottomListener.onNegtiveClick();
            }
        });
    }

    /**
     * 每次显示时按当前设置刷新
     */
    @Override
    protected void onStart() {
        super.onStart();
        tv_title.setText(title);
        // A null or empty title hides the heading with GONE.
        tv_title.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        tv_message.setText(message);
        // With positive unset, the button reads "确定"; with negtive unset, the cancel button is
        // gone, so setMessage plus show gives a one-button dialog.
        btn_positive.setText(TextUtils.isEmpty(positive) ? "确定" : positive);
        btn_negtive.setText(negtive);
        btn_negtive.setVisibility(TextUtils.isEmpty(negtive) ? View.GONE : View.VISIBLE);
        // Colors are applied only when nonzero and never reset; after setPositiveBnColor(0), the
        // earlier color stays on the view.
        if (positiveColor != 0) {
            btn_positive.setTextColor(positiveColor);
        }
        if (negtiveColor != 0) {
            btn_negtive.setTextColor(negtiveColor);
        }
    }

    /**
     * Because String is more specific than Dialog's own setTitle(CharSequence), calls with a
     * String land here and only store the text for onStart.
     */
    public CommonDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public CommonDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public CommonDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public CommonDialog setNegtive(String negtive) {
        this.negtive = negtive;
        return this;
    }

    public CommonDialog setPositiveBnColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public CommonDialog setNegtiveBnColor(int color) {
        this.negtiveColor = color;
        return this;
    }

    /**
     * A null listener is allowed; the buttons still dismiss.
     */
    public CommonDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegtiveClick();
    }
}
