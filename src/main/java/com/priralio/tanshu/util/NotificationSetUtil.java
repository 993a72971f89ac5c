/*
 * Opens the system notification settings page, naming this app's own package in the extra that the
 * settings action reads.
 */
package com.priralio.tanshu.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

public class NotificationSetUtil {

    /**
     * 打开本应用的通知设置页
     */
    public static void gotoSet(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        activity.startActivity(intent);
    }
}
