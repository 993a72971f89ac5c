// Stand-in for the Umeng push SDK's UmengNotificationClickHandler, written from this app's calls; not that SDK's code.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Told when the user taps a push notification; the stand-in opens nothing itself. */
public class UmengNotificationClickHandler {
    public void launchApp(Context context, UMessage msg) {
    }
}
