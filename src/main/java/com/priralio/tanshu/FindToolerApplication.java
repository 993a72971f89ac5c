/*
 * Sets up the app process: it records the singleton, reads the channel from UserManager and
 * pre-initialises Umeng. Full SDK setup and the location service run here only when the agreement
 * flag is already stored. Both methods are public, so they can be called once the user agrees.
 * initConfig finishes Umeng setup, routes push arrivals and clicks to MainActivity, and saves the
 * push token, OAID and user agent into SPUtils. keeplive starts LocationService when location
 * permission is held.
 */
package com.priralio.tanshu;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.priralio.tanshu.constant.SpKey;
import com.priralio.tanshu.service.LocationService;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.util.OAIDHelper;
import com.priralio.tanshu.util.ProjectUtils;
import com.priralio.tanshu.util.UserManager;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.entity.UMessage;

public class FindToolerApplication extends Application {

    public static boolean IS_DEBUG = BuildConfig.DEBUG;

    /**
     * Read by the header interceptor on every request, so it is never null.
     */
    public static String channel = "tanshu";

    private static FindToolerApplication instance;

    /**
     * Null until onCreate runs, which sets it once per process.
     */
    public static FindToolerApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Utils must be initialised before the SPUtils calls below.
        Utils.init(this);
        channel = UserManager.getInstance().getChannel();
        UMConfigure.preInit(this, BuildConfig.UMENG_APPKEY, channel);
        // 已同意协议，直接初始化
        if (SPUtils.getInstance().getBoolean(SpKey.SHOW_AGREEMENT_DIALOG)) {
            initConfig();
            keeplive();
        }
    }

    /**
     * 同意协议后初始化三方sdk，保存请求头需要的设备信息
     */
    public void initConfig() {
        // Uses the channel read in onCreate, so this must run after onCreate.
        UMConfigure.init(this, BuildConfig.UMENG_APPKEY, channel, UMConfigure.DEVICE_TYPE_PHONE, BuildConfig.UMENG_PUSHSECRET);
        PushAgent pushAgent = PushAgent.getInstance(this);
        // 收到推送：首页刷新消息提醒
        pushAgent.setMessageHandler(new UmengMessageHandler() {
            @Override
            public void dealWithNotificationMessage(Context context, UMessage msg) {
                super.dealWithNotificationMessage(context, msg);
                context.sendBroadcast(new Intent(MainActivity.UMENG_PUSH_MSG).setPackage(context.getPackageName()));
            }
        });
        // 点击通知：打开首页，pushType 为 9 时首页打开该好友的轨迹
        pushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // pushType becomes an int extra only when it is non-empty and all digits: "9"
                // gives 9, while "9a" or a missing key adds no extra.
                String pushType = msg.extra.get("pushType");
                if (!TextUtils.isEmpty(pushType) && TextUtils.isDigitsOnly(pushType)) {
                    intent.putExtra("pushType", Integer.parseInt(pushType));
                }
                // Put even when the push carries no friend_refid, which leaves the extra null.
                intent.putExtra("friend_refid", msg.extra.get("friend_refid"));
                context.startActivity(intent);
            }
        });
        pushAgent.register(new UPushRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                // Only a success writes the token; a failure keeps whatever value was stored
                // before.
                SPUtils.getInstance().put(SpKey.DEVICE_TOKEN, deviceToken);
            }

            @Override
            public void onFailure(String errCode, String errDesc) {
            }
        });
        // The supported flag is ignored, and only a non-empty OAID overwrites the stored one.
        new OAIDHelper((supported, oaid) -> {
            if (!TextUtils.isEmpty(oaid)) {
                SPUtils.getInstance().put(SpKey.KEY_OAID, oaid);
            }
        }).getDeviceIds(this);
        SPUtils.getInstance().put(SpKey.USER_AGENT, ProjectUtils.getUserAgent(this));
    }

    /**
     * 有定位权限时启动位置上报服务
     */
    public void keeplive() {
        // Returns only when both fine and coarse location are denied; either grant is enough to
        // start the service.
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The exception is swallowed, so the service stays off until keeplive runs again.
        try {
            startService(new Intent(this, LocationService.class));
        } catch (IllegalStateException e) {
            // 应用在后台时系统不允许启动服务
        }
    }
}
