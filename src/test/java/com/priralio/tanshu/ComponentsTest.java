/*
 * Checks shared app components outside any screen: ApiCallBack's mapping of HTTP outcomes to
 * onSuccess or onFail and toasts, the OkHttp header interceptor, UserManager's login and VIP
 * rules, and OAIDHelper on an unsupported device. The callback cases feed fabricated retrofit
 * Responses and exceptions straight into onResponse and onFailure, then read the outcome from the
 * list the callback appends to and the toast it shows.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.priralio.tanshu.bean.EventBusBean;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.priralio.tanshu.http.ApiCallBack;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.util.OAIDHelper;
import com.priralio.tanshu.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Response;

public class ComponentsTest extends AppTestBase {

    /**
     * Each outcome is recorded as "ok <result>" or "<code> <msg>"; last reads the newest entry.
     */
    private final List<String> got = new ArrayList<>();
    private final ApiCallBack<String> cb = new ApiCallBack<String>() {
        @Override
        public void onSuccess(String result) {
            got.add("ok " + result);
        }

        @Override
        public void onFail(int code, String msg) {
            got.add(code + " " + msg);
        }
    };

    @Test
    public void apiCallBackTurnsStatusCodesIntoSuccessOrFailWithToasts() {
        // A null Call is passed because these paths are driven only by the Response or the
        // exception.
        cb.onResponse(null, Response.success("x"));
        assertEquals("ok x", last());
        cb.onResponse(null, error(400, "验证码错误"));
        assertEquals("400 验证码错误", last());
        assertEquals("验证码错误", toast());
        cb.onResponse(null, error(403, "不是好友"));
        assertEquals("403 不是好友", last());
        assertEquals("不是好友", toast());
        // A 404 with an empty body yields the generic retry text with the code appended. A 500
        // whose body is JSON has its errmsg extracted, so "boom" becomes "boom(500)".
        cb.onResponse(null, error(404, ""));
        assertEquals("404 服务器错误，请重试(404)", last());
        cb.onResponse(null, error(500, "{\"errmsg\":\"boom\"}"));
        assertEquals("500 boom(500)", last());
        // For an unlisted code such as 418, onFail gets the raw message retrofit sets for
        // Response.error, "Response.error()", while the toast shows the generic retry text.
        cb.onResponse(null, error(418, ""));
        assertEquals("418 Response.error()", last());
        assertEquals("服务器错误，请重试(418)", toast());

        // A 401 received while a token is set logs the user out, posts the sticky "guanxiList"
        // event and starts BindActivity. onFail gets a fixed re-login text while the toast shows
        // the server's message.
        UserManager.getInstance().setToken("t1");
        cb.onResponse(null, error(401, "请先登录"));
        assertEquals("401 登录失效，请重新登录", last());
        assertEquals("请先登录", toast());
        assertFalse(UserManager.getInstance().isLogin());
        assertEquals("guanxiList", EventBus.getDefault().getStickyEvent(EventBusBean.class).getMessage());
        assertEquals(BindActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        cb.onFailure(null, new ConnectException());
        assertEquals("-1 服务器连接异常", last());
        assertEquals("服务器连接异常", toast());
        // A timeout is reported as -1 like a connection error, but no toast is shown, so the toast
        // count stays the same.
        int toasts = ShadowToast.shownToastCount();
        cb.onFailure(null, new SocketTimeoutException());
        assertEquals("-1 服务器响应超时", last());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void headerInterceptorAddsAppHeadersAuthorizationWhenLoggedInAndStoredIds() throws IOException {
        List<Request> sent = new ArrayList<>();
        // newBuilder keeps the app's interceptors and appends this one after them, so it captures
        // the request with the app headers already added.
        OkHttpClient client = HttpHelper.getOkHttpClient().newBuilder()
                .addInterceptor(chain -> {
                    sent.add(chain.request());
                    return chain.proceed(chain.request());
                }).build();
        Request req = new Request.Builder().url(server.baseUrl() + "/rest/meta?categories=androidconfig").build();
        client.newCall(req).execute().close();
        Request h = sent.get(0);
        assertEquals("tanshu", h.header("sw-app"));
        assertEquals("Android", h.header("sw-os-type"));
        assertEquals(FindToolerApplication.channel, h.header("sw-channel"));
        assertNotNull(h.header("sw-androidid"));
        // Before login, and without a stored user agent or oaid, these three headers are left out
        // entirely rather than sent empty.
        assertNull(h.header("Authorization"));
        assertNull(h.header("sw-ua"));
        assertNull(h.header("sw-oaid"));

        SPUtils.getInstance().put("user_agent", "UA/1");
        SPUtils.getInstance().put("oaid", "OA-1");
        String token = login("13700000091").getToken();
        client.newCall(req).execute().close();
        h = sent.get(1);
        assertEquals(token, h.header("Authorization"));
        assertEquals("UA/1", h.header("sw-ua"));
        assertEquals("OA-1", h.header("sw-oaid"));
    }

    @Test
    public void userManagerLoginVipAndTempVipRules() throws IOException {
        UserManager um = UserManager.getInstance();
        assertFalse(um.isLogin());
        login("13700000092");
        assertTrue(um.isLogin());
        assertFalse(um.isVip());

        // With vip_level 2 the user is VIP and temp_vip is kept. Level 1 clears temp_vip, level 0
        // is not VIP, and setting a null config also clears temp_vip.
        SPUtils.getInstance().put("temp_vip", true);
        um.setUserConfigInfo(config(2));
        assertTrue(um.isVip());
        assertTrue(SPUtils.getInstance().getBoolean("temp_vip"));
        um.setUserConfigInfo(config(1));
        assertFalse(SPUtils.getInstance().getBoolean("temp_vip"));
        um.setUserConfigInfo(config(0));
        assertFalse(um.isVip());
        SPUtils.getInstance().put("temp_vip", true);
        um.setUserConfigInfo(null);
        assertNull(um.getUserConfigInfo());
        assertFalse(SPUtils.getInstance().getBoolean("temp_vip"));

        um.setUserConfigInfo(config(1));
        um.logout();
        assertFalse(um.isLogin());
        assertFalse(um.isVip());
        // The stored phone, refid and token are joined into one string, so an empty result means
        // all three were cleared.
        assertEquals("", SPUtils.getInstance().getString("login_phonenumber") + um.getRefId() + um.getToken());
    }

    @Test
    public void oaidHelperReportsUnsupportedDeviceWithoutCallback() {
        boolean[] called = {false};
        // getDeviceIds returns false on the Robolectric device, and the callback still has not run
        // after pending tasks settle.
        assertFalse(new OAIDHelper((supported, oaid) -> called[0] = true).getDeviceIds(RuntimeEnvironment.getApplication()));
        settle();
        assertFalse(called[0]);
    }

    private String last() {
        return got.get(got.size() - 1);
    }

    private static Response<String> error(int code, String body) {
        return Response.error(code, ResponseBody.create(MediaType.parse("text/plain; charset=utf-8"), body));
    }

    /**
     * Gson builds a UserConfigInfo holding only vip_level, which is the field these VIP checks
     * depend on.
     */
    private static UserConfigInfo config(int level) {
        return new Gson().fromJson("{\"vip_level\":" + level + "}", UserConfigInfo.class);
    }
}
