// Stand-in for the Umeng push SDK's UmengMessageHandler, written from this app's calls; not that SDK's code.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

/** Told of each push message that arrives; the stand-in shows no notification itself. */
public class UmengMessageHandler {
    public void dealWithNotificationMessage(Context context, UMessage msg) {
    }
}
