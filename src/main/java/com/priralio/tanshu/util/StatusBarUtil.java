/*
 * Applies two BarUtils calls in order: first a transparent status bar, then light or dark
 * status-bar icons chosen by darkText.
 */
package com.priralio.tanshu.util;

import android.app.Activity;

import com.blankj.utilcode.util.BarUtils;

public class StatusBarUtil {

    /**
     * 透明状态栏，内容延伸到状态栏下；darkText 为 true 时状态栏文字为深色
     */
    public static void setTransparent(Activity activity, boolean darkText) {
        BarUtils.transparentStatusBar(activity);
        BarUtils.setStatusBarLightMode(activity, darkText);
    }
}
