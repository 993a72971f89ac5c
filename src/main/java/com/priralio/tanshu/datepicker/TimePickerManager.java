/*
 * Shows a bottom-anchored wheel picker for date and time, limited to the last seven days up to
 * now, and reports each choice to one listener as a "yyyy-MM-dd HH:mm" string. The constructor
 * builds the picker once, and show(viewId, calendar) must be called for each opening; it stores
 * the starting date and the viewId that every callback passes back. Confirming calls setTime with
 * the chosen date. Each wheel change calls setTimeSelectChangeListener, after a long toast if the
 * date is more than seven days old. Cancelling calls setTime with the date from the last show.
 * With no listener set, the callbacks do nothing.
 */
package com.priralio.tanshu.datepicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.priralio.tanshu.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimePickerManager {
    private static final String TAG = "TimePickerManager";
    /**
     * Built once in initTimePicker and reused by every show call.
     */
    private TimePickerView pvTime;
    private TimePickerInterface mListener;
    /**
     * Passed back unchanged in every callback; a value of 1 selects the start-time title and any
     * other value selects the end-time title.
     */
    private int mViewId;
    private Activity mActivity;
    /**
     * Null until the first show, and the cancel handler skips its callback while it is null.
     */
    private Date mInitDate;

    public TimePickerManager(Activity activity) {
        this.mActivity = activity;
        initTimePicker(activity);
    }

    public void setListener(TimePickerInterface listener) {
        mListener = listener;
    }

    public void show(int viewId, Calendar calendar) {
        // Captured before the picker is moved, so that cancel can report the value the dialog
        // opened with.
        mInitDate = calendar.getTime();
        mViewId = viewId;
        pvTime.setTitleText(viewId == 1 ? "开始时间" : "结束时间");
        pvTime.setDate(calendar);
        pvTime.show();
    }

    private void initTimePicker(Context context) {
        Calendar startCalendar = Calendar.getInstance();
        // The cutoff is 7*24*60*60*1000 = 604,800,000 ms, which still fits in an int before it is
        // subtracted from the long clock value.
        startCalendar.setTimeInMillis(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000);
        // Confirm handler; it reports the chosen date against whichever viewId the last show call
        // set.
        TimePickerBuilder builder = new TimePickerBuilder(context, (date, v) -> {
            if (mListener != null) {
                mListener.setTime(getTime(date), mViewId);
            }
        });
        pvTime = builder.setTimeSelectChangeListener(date -> {
            // Recomputes the seven-day cutoff from the current clock on each wheel change; the
            // toast text comes from the stored setting "query_date_limit_tips_text" and falls back
            // to the string resource.
            if (System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000 > date.getTime()) {
                ToastUtils.showLong(SPUtils.getInstance().getString("query_date_limit_tips_text",mActivity.getString(R.string.query_date_limit_tips_text)));
            }
            if (mListener != null) {
                mListener.setTimeSelectChangeListener(getTime(date), mViewId);
            }
        })
                .setType(new boolean[]{true, true, true, true, true, true})
                .isDialog(false)
                .addOnCancelClickListener(v -> {
                    // Cancel reports the date given to show rather than the scrolled value, so the
                    // caller can undo changes made through setTimeSelectChangeListener.
                    if (mListener != null && mInitDate != null) {
                        mListener.setTime(getTime(mInitDate), mViewId);
                    }
                })
                .setRangDate(startCalendar, Calendar.getInstance())
                .setItemVisibleCount(7)
                .setLineSpacingMultiplier(2.0f)
                .isAlphaGradient(true)
                .build();
        // The layout and window tweaks run only when the picker exposes a dialog.
        Dialog dialog = pvTime.getDialog();
        if (dialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pvTime.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = dialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }


    /**
     * Formats at minute precision, so a pick at 14:05:30 gives a time part of "14:05"; a new
     * formatter is made on each call, using the default locale.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        return format.format(date);
    }

    public interface TimePickerInterface {
        void setTime(String date, int viewId);

        void setTimeSelectChangeListener(String date, int viewId);
    }
}
