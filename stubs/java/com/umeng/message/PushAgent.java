// Stand-in for the Umeng push SDK's PushAgent, written from this app's calls; not that SDK's code.
// deliver() is the push service's stand-in: it hands a message that a test gives to the app's handlers.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;
import com.umeng.message.tag.TagManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Push registration without the push service: the device token is a random id made once per
 * process; aliases and tags are kept in memory. Answers come on the main looper.
 */
public class PushAgent {
    private static PushAgent sInstance;
    private final TagManager mTagManager = new TagManager();
    private final Map<String, String> mAliases = Collections.synchronizedMap(new HashMap<>());
    private volatile String mDeviceToken = "";
    private Context mContext;
    private UmengMessageHandler mMessageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler mClickHandler = new UmengNotificationClickHandler();

    public static synchronized PushAgent getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PushAgent();
        }
        sInstance.mContext = context.getApplicationContext();
        return sInstance;
    }

    public void register(UPushRegisterCallback callback) {
        synchronized (this) {
            if (mDeviceToken.isEmpty()) {
                mDeviceToken = UUID.randomUUID().toString().replace("-", "");
            }
        }
        String token = mDeviceToken;
        post(() -> callback.onSuccess(token));
    }

    /** "" before register(). */
    public String getRegistrationId() {
        return mDeviceToken;
    }

    public void setAlias(String alias, String type, UTrack.ICallBack callBack) {
        mAliases.put(type, alias);
        post(() -> callBack.onMessage(true, "alias set"));
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callBack) {
        mAliases.remove(type, alias);
        post(() -> callBack.onMessage(true, "alias deleted"));
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        mClickHandler = handler;
    }

    /** The push service's stand-in: a message arrives, or (tapped) the user taps its notification. */
    public void deliver(UMessage msg, boolean tapped) {
        post(() -> {
            if (tapped) {
                mClickHandler.launchApp(mContext, msg);
            } else {
                mMessageHandler.dealWithNotificationMessage(mContext, msg);
            }
        });
    }

    public TagManager getTagManager() {
        return mTagManager;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
