// Stand-in for the Android-PickerView library's OnTimeSelectChangeListener, written from this app's calls; not that library's code.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
