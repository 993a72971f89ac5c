// Stand-in for the Umeng common SDK's UMConfigure, written from this app's calls; not that SDK's code.
package com.umeng.commonsdk;

import android.content.Context;

/** Nothing to configure: the stand-ins keep everything in memory. */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void setLogEnabled(boolean enabled) {
    }

    public static void preInit(Context context, String appkey, String channel) {
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
    }
}
