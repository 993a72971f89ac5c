/*
 * Holds the signed-in user's session for the whole process: phone, token, reference id, channel,
 * first-login flag and server config. Each value is cached in a field and mirrored to
 * SharedPreferences through SPUtils. Getters fall back to the stored preference when the field is
 * empty, so values survive restarts, and setters write to both places. The login paths store a
 * bind response and register a push tag and alias, while logout clears the stored values. Flags
 * such as appStatus, address, order_refid and location_tips live only in memory.
 */
package com.priralio.tanshu.util;

import android.text.TextUtils;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.priralio.tanshu.FindToolerApplication;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.common.inter.ITagManager;
import com.umeng.message.tag.TagManager;

import java.util.HashSet;

/**
 * 用户相关的管理类
 *
 */
public class UserManager {

    private String token;

    private static UserManager ourInstance;

    /**
     * Created lazily on the first call and reused for the rest of the process.
     */
    public static UserManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new UserManager();
        }
        return ourInstance;
    }

    private String channel,phone;
    private String firstLogin = "";

    public boolean isShowStrategyTest() {
        return isShowStrategyTest;
    }

    public void setShowStrategyTest(boolean showStrategyTest) {
        isShowStrategyTest = showStrategyTest;
    }

    private boolean isShowStrategyTest = false;

    private UserConfigInfo userConfigInfo;
    private String userInfoStr, refId;

    private String show_customer_service;
    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getShow_customer_service() {
        return show_customer_service;
    }

    public void setShow_customer_service(String customer_service) {
        this.show_customer_service = customer_service;
    }

    private String location_tips;

    private int appStatus;
    private String order_refid ;

    public String getOrder_refid() {
        return order_refid;
    }

    public void setOrder_refid(String order_refid) {
        this.order_refid = order_refid;
    }

    public String getLocation_tips() {
        return location_tips;
    }

    public void setLocation_tips(String location_tips) {
        this.location_tips = location_tips;
    }

    private UserManager() {

    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    /**
     * Logged in means a non-empty token, held either in memory or recovered from preferences by
     * getToken.
     */
    public boolean isLogin() {
        return !TextUtils.isEmpty(getToken());
    }

    public String getPhone() {
        // While the cached field is empty, every call reads the preference again.
        if (TextUtils.isEmpty(phone)) {
            phone = SPUtils.getInstance().getString("login_phonenumber");
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SPUtils.getInstance().put("login_phonenumber", phone);
    }

    public boolean isLoginFirst() {
        if (TextUtils.isEmpty(firstLogin)) {
            firstLogin = SPUtils.getInstance().getString("login_first");
        }
        // Only the exact string "1" counts as first login; any other stored value, including an
        // empty one, gives false.
        return TextUtils.equals("1",firstLogin);
    }

    public void setLoginFirst(String first) {
        this.firstLogin = first;
        SPUtils.getInstance().put("login_first",first);
    }

    public boolean isVisitor() {
        // Read straight from preferences with no in-memory copy, and defaults to false when never
        // set.
        return SPUtils.getInstance().getBoolean("is_visitor", false);
    }

    public void setIsVisitor(boolean isVisitor) {
        SPUtils.getInstance().put("is_visitor", isVisitor);
    }

    public String getToken() {
        if (TextUtils.isEmpty(token)) {
            //从本地拿
            token = SPUtils.getInstance().getString("login_token");
        }
        return token;
    }

    public String getRefId() {
        if(TextUtils.isEmpty(refId)) {
            refId = SPUtils.getInstance().getString("user_refid");
        }
        return refId;
    }

    public void setRefId(String refId) {
        this.refId = refId;
        SPUtils.getInstance().put("user_refid", refId);
    }

    public void setToken(String token) {
        this.token = token;
        SPUtils.getInstance().put("login_token", token);
        // Clearing the token also unbinds the push alias for the current reference id. logout
        // calls this before setRefId(null), so getRefId still returns the id being removed.
        if (token == null) {
            PushAgent.getInstance(FindToolerApplication.getInstance()).deleteAlias(getRefId(),
                    "um_message_alias_type_tanshu",
                    new UTrack.ICallBack() {
                        @Override
                        public void onMessage(boolean isSuccess, String message) {
                        }
                    });
        }
    }

    public UserConfigInfo getUserConfigInfo() {
        // Parses the stored JSON again on every call, so each call returns a new object. Returns
        // null when nothing is stored.
        if (TextUtils.isEmpty(userInfoStr)) {
            userInfoStr = SPUtils.getInstance().getString("my_config_info",null);
        }

        if (TextUtils.isEmpty(userInfoStr)) {
            return null;
        }

        userConfigInfo = new Gson().fromJson(userInfoStr, UserConfigInfo.class);
        return userConfigInfo;
    }

    public void setUserConfigInfo(UserConfigInfo userInfo) {
        // Null overwrites the stored JSON with an empty string and resets temp_vip, so
        // getUserConfigInfo then returns null.
        if (userInfo == null) {
            this.userInfoStr = null;
            SPUtils.getInstance().put("my_config_info", "");
            SPUtils.getInstance().put("temp_vip",false);
            return;
        }

        this.userInfoStr = new Gson().toJson(userInfo);
        SPUtils.getInstance().put("my_config_info", this.userInfoStr);
        // A vip_level of 1 clears the temp_vip flag; other levels leave it as stored.
        if (userInfo.getVip_level() == 1) {
            SPUtils.getInstance().put("temp_vip",false);
        }
    }

    public String getChannel() {
        // An unset channel falls back to the stored value, or to "tanshu" when none was stored.
        // The fallback is not cached in the field.
        if (TextUtils.isEmpty(channel)) {
            return SPUtils.getInstance().getString("channel", "tanshu");
        } else {
            return channel;
        }
    }

    public void setChannel(String channel) {
        this.channel = channel;
        SPUtils.getInstance().put("channel",channel);
    }

    /**
     * 退出登录
     */
    public void logout() {
        // Order matters: setToken(null) must run before setRefId(null) so the alias removal still
        // sees the old reference id. The clipboard list is then reset to an empty set.
        setPhone(null);
        setToken(null);
        setUserConfigInfo(null);
        setRefId(null);
        SPUtils.getInstance().put("clipboardList",new HashSet<String>());
    }

    /**
     * Stores the phone, token and refid from the response and marks the user as not a visitor. It
     * then tags the push device "registered" and binds the push alias to the refid; both push
     * callbacks ignore their results.
     */
    public void oneButtonLogin(BindPhoneRes oneButtonLoginRes) {
        UserManager.getInstance().setPhone(oneButtonLoginRes.getPhone());
        UserManager.getInstance().setToken(oneButtonLoginRes.getToken());
        UserManager.getInstance().setRefId(oneButtonLoginRes.getRefid());
        UserManager.getInstance().setIsVisitor(false);
        PushAgent.getInstance(Utils.getApp()).getTagManager().addTags(new TagManager.TCallBack() {
                                                                          @Override
                                                                          public void onMessage(boolean s, ITagManager.Result result) {

                                                                          }
                                                                      },
                "registered");
        // 设置alias
        PushAgent.getInstance(Utils.getApp()).setAlias(oneButtonLoginRes.getRefid(), Utils.getApp().getString(R.string.alias_type),
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {

                    }
                });
    }

    /**
     * Works like oneButtonLogin but keeps the existing token when the response carries none, and
     * also passes the refid to UACollector.
     */
    public void setBindInfo(BindPhoneRes bindPhoneRes) {
        UserManager.getInstance().setPhone(bindPhoneRes.getPhone());
        UserManager.getInstance().setRefId(bindPhoneRes.getRefid());
        if (!TextUtils.isEmpty(bindPhoneRes.getToken())) {
            UserManager.getInstance().setToken(bindPhoneRes.getToken());
        }
        UserManager.getInstance().setIsVisitor(false);
        UACollector.Companion.getInstance().setUserRefId(bindPhoneRes.getRefid());
        PushAgent.getInstance(Utils.getApp()).getTagManager().addTags(new TagManager.TCallBack() {
                                                                          @Override
                                                                          public void onMessage(boolean s, ITagManager.Result result) {

                                                                          }
                                                                      },
                "registered");
        // 设置alias
        PushAgent.getInstance(Utils.getApp()).setAlias(bindPhoneRes.getRefid(), Utils.getApp().getString(R.string.alias_type),
                new UTrack.ICallBack() {
                    @Override
                    public void onMessage(boolean isSuccess, String message) {

                    }
                });
    }

    /**
     * 是否是会员
     */
    public boolean isVip() {
        // Any vip_level above zero counts as a member; with no stored config the user is not a
        // member.
        UserConfigInfo userConfigInfo = getInstance().getUserConfigInfo();
        if (userConfigInfo == null) {
            return false;
        }
        return userConfigInfo.getVip_level() > 0;
    }

}
