// Stand-in for the Android-PickerView library's OnTimeSelectListener, written from this app's calls; not that library's code.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
