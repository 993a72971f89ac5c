/*
 * Base for the app's activities. Subclasses get a self reference for callbacks, toolbar wiring, a
 * login check that can open BindActivity, common Umeng event fields and one-key login. Retrofit
 * calls registered with addCall are cancelled in onDestroy, before the superclass teardown.
 */
package com.priralio.tanshu.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.onekey.login.OneKeyLogin;
import com.priralio.tanshu.CommonIntentService;
import com.priralio.tanshu.FindToolerApplication;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.reqest.LoginReq;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.util.UserManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;

public class BaseActivity extends AppCompatActivity {

    /**
     * Set in onCreate. Subclasses use it as the Context inside anonymous callbacks, where this
     * would be the callback.
     */
    protected BaseActivity mActivity;

    /**
     * Finished calls are not removed; the list empties only in onDestroy.
     */
    private final List<Call<?>> mCalls = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
    }

    /**
     * toolbar 内需有 iv_back 和 tv_title
     */
    public void initToolBar(View toolbar, String title) {
        toolbar.findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        ((TextView) toolbar.findViewById(R.id.tv_title)).setText(title);
    }

    /**
     * 未登录时，goLogin 为 true 则跳转登录页
     */
    public boolean checkIsLogin(boolean goLogin) {
        if (UserManager.getInstance().isLogin()) {
            return true;
        }
        // With goLogin false the method only reports the state and opens nothing.
        if (goLogin) {
            startActivity(new Intent(this, BindActivity.class));
        }
        return false;
    }

    /**
     * 页面销毁时取消请求
     */
    public void addCall(Call<?> call) {
        mCalls.add(call);
    }

    /**
     * 友盟事件公共参数
     */
    public HashMap<String, Object> getStringObjectMap() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("refid", UserManager.getInstance().getRefId());
        map.put("channel", FindToolerApplication.channel);
        // Milliseconds at the moment the map is built, not when the event is sent.
        map.put("time", System.currentTimeMillis());
        return map;
    }

    /**
     * 一键登录，取到token后登录并通知首页刷新
     */
    public void oneKeyLoginSdkInit() {
        OneKeyLogin.getInstance().init(this, new OneKeyLogin.Callback() {
            @Override
            public void onToken(String token) {
                // not added to mCalls: the splash may close before the answer comes
                HttpHelper.getApiService().onebtnlogin(new LoginReq(token)).enqueue(new ApiCallBack<BindPhoneRes>() {
                    @Override
                    public void onSuccess(BindPhoneRes res) {
                        // Order matters: the login is stored before LOGIN_SUCCESS goes out, so
                        // receivers see the logged-in state. setPackage keeps the broadcast inside
                        // the app.
                        UserManager.getInstance().oneButtonLogin(res);
                        sendBroadcast(new Intent(MainActivity.LOGIN_SUCCESS).setPackage(getPackageName()));
                        // 登录后刷新用户信息（会员状态）
                        CommonIntentService.startActionVIP(BaseActivity.this);
                    }
                });
            }

            // A failed one-key login is ignored, and the user stays on the current screen.
            @Override
            public void onFail(String msg) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        for (Call<?> call : mCalls) {
            call.cancel();
        }
        mCalls.clear();
        super.onDestroy();
    }
}
