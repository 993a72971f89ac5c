// Stand-in for the Android-PickerView library's TimePickerView, written from this app's calls; not that library's code.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

/**
 * A date-time picker: a title, "取消"/"确定" and one NumberPicker per enabled column, kept inside
 * the range. Shown in a Dialog, or (isDialog false) as a bottom panel over the activity content.
 */
public class TimePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private static final String[] LABELS = {"年", "月", "日", "时", "分", "秒"};

    private final PickerOptions mOptions;
    private final Calendar mDate = Calendar.getInstance();
    private final NumberPicker[] mWheels = new NumberPicker[FIELDS.length];
    private final LinearLayout mContentContainer;
    private final TextView tv_title;
    private FrameLayout mRootView;
    private Dialog mDialog;

    public TimePickerView(PickerOptions options) {
        mOptions = options;
        Context context = options.context;
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);

        TextView tv_cancel = button(context, "取消", pad);
        TextView tv_submit = button(context, "确定", pad);
        tv_title = new TextView(context);
        tv_title.setGravity(Gravity.CENTER);
        tv_title.setTextSize(16);
        tv_title.setTextColor(0xFF333333);
        LinearLayout bar = new LinearLayout(context);
        bar.addView(tv_cancel);
        bar.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(tv_submit);

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (!options.type[i]) {
                continue;
            }
            int field = FIELDS[i];
            String label = LABELS[i];
            // Each column is a framework NumberPicker, which by default wraps from its last value
            // back to its first, while the library's wheels stop at the ends unless the picker is
            // set cyclic.
            NumberPicker wheel = new NumberPicker(context);
            wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            wheel.setFormatter(value -> value + label);
            wheel.setOnValueChangedListener((picker, oldVal, newVal) -> onWheel(field, newVal));
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            mWheels[i] = wheel;
        }

        mContentContainer = new LinearLayout(context);
        mContentContainer.setOrientation(LinearLayout.VERTICAL);
        mContentContainer.setBackgroundColor(Color.WHITE);
        mContentContainer.addView(bar);
        mContentContainer.addView(wheels);

        tv_cancel.setOnClickListener(v -> {
            if (options.cancelListener != null) {
                options.cancelListener.onClick(v);
            }
            dismiss();
        });
        tv_submit.setOnClickListener(v -> {
            options.timeSelectListener.onTimeSelect(mDate.getTime(), v);
            dismiss();
        });

        if (options.isDialog) {
            mDialog = new Dialog(context);
            mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mDialog.setContentView(mContentContainer);
        } else {
            // 半透明遮罩，面板贴底
            mRootView = new FrameLayout(context);
            mRootView.setBackgroundColor(0x4D000000);
            mRootView.setClickable(true);
            mRootView.addView(mContentContainer, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        refresh();
    }

    public void setTitleText(String text) {
        tv_title.setText(text);
    }

    /** Moves the wheels (clamped to the range) without telling the change listener. */
    public void setDate(Calendar date) {
        mDate.setTimeInMillis(date.getTimeInMillis());
        refresh();
    }

    /**
     * In the bottom-panel mode the overlay is added to the activity's content view at once, with
     * no slide-in animation like the library plays; calling show while it is attached does
     * nothing.
     */
    public void show() {
        if (mDialog != null) {
            mDialog.show();
        } else if (mRootView.getParent() == null) {
            ViewGroup content = ((Activity) mOptions.context).findViewById(android.R.id.content);
            content.addView(mRootView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * The overlay is removed at once, not after an exit animation as in the library.
     */
    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        } else if (mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    public boolean isShowing() {
        return mDialog != null ? mDialog.isShowing() : mRootView.getParent() != null;
    }

    /** Null unless built with isDialog(true). */
    public Dialog getDialog() {
        return mDialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return mContentContainer;
    }

    private void onWheel(int field, int value) {
        if (field == Calendar.MONTH) {
            value--;
        }
        // 换年/月时日子不超过当月天数
        int day = field == Calendar.DAY_OF_MONTH ? value : mDate.get(Calendar.DAY_OF_MONTH);
        mDate.set(Calendar.DAY_OF_MONTH, 1);
        mDate.set(field, value);
        mDate.set(Calendar.DAY_OF_MONTH, Math.min(day, mDate.getActualMaximum(Calendar.DAY_OF_MONTH)));
        refresh();
        if (mOptions.timeSelectChangeListener != null) {
            mOptions.timeSelectChangeListener.onTimeSelectChanged(mDate.getTime());
        }
    }

    private void refresh() {
        Calendar start = mOptions.startDate;
        Calendar end = mOptions.endDate;
        if (start != null && mDate.before(start)) {
            mDate.setTimeInMillis(start.getTimeInMillis());
        }
        if (end != null && mDate.after(end)) {
            mDate.setTimeInMillis(end.getTimeInMillis());
        }
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] == null) {
                continue;
            }
            int field = FIELDS[i];
            int offset = field == Calendar.MONTH ? 1 : 0;
            mWheels[i].setMinValue((sameAbove(start, i) ? start.get(field) : mDate.getActualMinimum(field)) + offset);
            mWheels[i].setMaxValue((sameAbove(end, i) ? end.get(field) : mDate.getActualMaximum(field)) + offset);
            mWheels[i].setValue(mDate.get(field) + offset);
        }
    }

    /** True when the bound is set and the date matches it in every column before column i. */
    private boolean sameAbove(Calendar bound, int i) {
        if (bound == null) {
            return false;
        }
        for (int j = 0; j < i; j++) {
            if (bound.get(FIELDS[j]) != mDate.get(FIELDS[j])) {
                return false;
            }
        }
        return true;
    }

    private static TextView button(Context context, String text, int pad) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF5D56B0);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }
}
