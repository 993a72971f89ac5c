/*
 * Drives MainActivity end to end under Robolectric against the test server from AppTestBase: tab
 * switching, the double-back exit, the update dialog, warnings on resume, consent and the start
 * log, clipboard share tokens, push messages, and the login and contact-service broadcasts. Each
 * test first arranges state through login(), SPUtils keys, server.configure, or permission and
 * system-service shadows. It then launches or resumes the activity and reads the outcome from
 * visible texts, shown dialogs, started intents or the server's request log. The helpers at the
 * end build server-side state (invite), read the sticky EventBus value, and shape the JSON the
 * server returns for user config and version updates.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.priralio.tanshu.bean.EventBusBean;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.bean.response.UserConfigInfo;
import com.priralio.tanshu.http.ApiService;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.activity.SplashActivity;
import com.priralio.tanshu.ui.activity.TraceActivity;
import com.priralio.tanshu.util.UserManager;
import com.priralio.tanshu.window.AppUpdataDialog;
import com.priralio.tanshu.window.CommonDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainScreenTest extends AppTestBase {

    /**
     * The Robolectric application, whose shadow records started activities, broadcasts and granted
     * permissions for these tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void tabsShowCareListLocationAndMine() {
        // The care tab is shown at launch, so its self row, add button and SOS button texts are
        // visible right away.
        MainActivity main = launch(MainActivity.class);
        View decor = main.getWindow().getDecorView();
        assertTrue(visibleTexts(decor).containsAll(List.of("我自己", "+ 添加关心的人", "SOS 一键求助")));
        main.findViewById(R.id.find_tab_2).performClick();
        settle();
        assertTrue(visibleTexts(decor).contains("查看轨迹"));
        // Switching tabs must hide the previous tab's content, not just lay the new tab over it.
        assertFalse(visibleTexts(decor).contains("我自己"));
        main.findViewById(R.id.find_tab_3).performClick();
        settle();
        assertTrue(visibleTexts(decor).containsAll(List.of("点击登录", "开通会员", "用户协议")));
        assertFalse(visibleTexts(decor).contains("查看轨迹"));
        main.findViewById(R.id.find_tab_1).performClick();
        settle();
        assertTrue(visibleTexts(decor).contains("我自己"));
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws InterruptedException {
        MainActivity main = launch(MainActivity.class);
        // The exit hint is read from resources, so the assertions follow any change to its
        // wording.
        String hint = main.getString(R.string.double_click_exit_app);
        main.onBackPressed();
        assertEquals(hint, toast());
        assertFalse(main.isFinishing());
        Thread.sleep(3100); // the rule reads the wall clock
        // Clears toasts so the next assertion reads the hint raised by the second press and not
        // the one left over from the first.
        ShadowToast.reset();
        // More than 3 s after the first press, this press counts as a fresh first press and the
        // screen stays; the immediate third press then finishes it.
        main.onBackPressed();
        assertEquals(hint, toast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void versionDialogDontRemindIsPerVersionAndMandatoryAlwaysShows() {
        // The server offers 3.0 as optional; setup runs the full lifecycle, so the check on resume
        // shows the update dialog.
        version("3.0", false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog d = updateDialog(null);
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("新版本 3.0"));
        // Choosing don't-remind and then cancel stores true under the version string itself, which
        // is why the suppression applies to one version only.
        tap(d.getWindow().getDecorView(), "不再提醒");
        tap(d.getWindow().getDecorView(), "取消");
        assertFalse(d.isShowing());
        assertTrue(SPUtils.getInstance().getBoolean("3.0"));

        // A full stop/start cycle runs the check on resume again; with 3.0 flagged, the dialog
        // must not come back.
        c.pause().stop().start().resume();
        settle();
        assertFalse(latestDialog().isShowing());

        // The 3.0 flag does not cover 3.1, so the dialog returns, and updating opens that
        // version's apk URL in a VIEW intent.
        version("3.1", false);
        c.pause().stop().start().resume();
        // Waits for a dialog other than the previous one, so a stale instance is never taken for
        // the new one.
        d = updateDialog(d);
        tap(d.getWindow().getDecorView(), "立即更新");
        assertFalse(d.isShowing());
        Intent open = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://u/3.1.apk", open.getDataString());

        // Mandatory 3.0: the stored flag for 3.0 is ignored, cancel and don't-remind are hidden,
        // and the dialog stays up after the update tap.
        version("3.0", true);
        c.pause().stop().start().resume();
        d = updateDialog(d);
        assertFalse(visibleTexts(d.getWindow().getDecorView()).contains("取消"));
        assertFalse(visibleTexts(d.getWindow().getDecorView()).contains("不再提醒"));
        tap(d.getWindow().getDecorView(), "立即更新");
        assertTrue(d.isShowing());
        assertEquals("http://u/3.0.apk", shadowOf(c.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void resumeWarnsLoggedInUserOfExpiredVipGpsOffAndNotificationsOff() throws IOException {
        // Both location providers off and notifications disabled set up the conditions for the two
        // warnings.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        launch(MainActivity.class);
        // A logged-out user gets none of the warnings, even under these conditions.
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        login("13700000041");
        // VIP level 1 that expired one second ago is what brings up the expired-VIP dialog
        // fragment.
        UserManager.getInstance().setUserConfigInfo(config(1, System.currentTimeMillis() - 1000));
        MainActivity main = launch(MainActivity.class);
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("VipExpiredDialogFragment"));
        StringBuilder shown = new StringBuilder();
        // Joins the texts of every dialog still showing, because the assertions do not depend on
        // the order the warnings stack in.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) shown.append(visibleTexts(d.getWindow().getDecorView()));
        }
        assertTrue(shown.toString(), shown.toString().contains("定位服务未开启"));
        assertTrue(shown.toString(), shown.toString().contains("设置允许通知权限,才能收到好友位置变化等提醒"));
    }

    @Test
    public void phoneAnswerSendsStartLogOnceThenAsksLocationConsent() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The consent text is read from SPUtils, so the dialog must show exactly this string.
        SPUtils.getInstance().put("geo_permission_consent_text", "请允许家人守护定位");
        // Counting the posts made before launch lets the test check that exactly one start log is
        // sent.
        int before = server.posted("/rest/auth/active").size();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog consent = latestDialog();
        assertTrue(consent instanceof CommonDialog && consent.isShowing());
        assertTrue(visibleTexts(consent.getWindow().getDecorView()).contains("请允许家人守护定位"));
        // The test waits on isExtension as the sign that the start-log request has completed.
        await(() -> SPUtils.getInstance().getBoolean("isExtension"));
        assertEquals(before + 1, server.posted("/rest/auth/active").size());

        // After consent is declined and the screen resumes, neither the consent dialog nor a
        // second start log may appear.
        tap(consent.getWindow().getDecorView(), "取消");
        c.pause().stop().start().resume();
        settle();
        assertFalse(consent.isShowing());
        assertEquals(before + 1, server.posted("/rest/auth/active").size());
    }

    @Test
    public void shareTokenOnClipboardMakesFriends() throws IOException {
        // other[1] is the inviter's share token, and putting it on the clipboard is how it reaches
        // this user.
        String[] other = invite("13700000061", "13700000062");
        ClipboardManager cm = app.getSystemService(ClipboardManager.class);
        cm.setPrimaryClip(ClipData.newPlainText("", other[1]));
        launch(MainActivity.class);
        // A short scheduler advance lets the launch read the clipboard and store the token under
        // flag_token.
        advance(100);
        assertEquals(other[1], SPUtils.getInstance().getString("flag_token"));
        // flag_token disappearing marks the end of the exchange, after which the inviter must be
        // first in the friend list.
        await(() -> !SPUtils.getInstance().contains("flag_token"));
        assertEquals(other[0], api().getFriendList().execute().body().getFriends().get(0).getRefid());
    }

    @Test
    public void pushMessageRaisesTheBellAndTapOfType9OpensTrace() throws Exception {
        String[] other = invite("13700000071", "13700000072");
        // Confirming the token makes the inviter a friend, so the type 9 push later has a friend
        // to open.
        api().shareConfirm(Map.of("token", other[1])).execute();
        BindPhoneRes me = login("13700000071");
        // Starting from the launcher intent goes through the splash screen and its agreement
        // dialog, as a cold start does.
        Activity splash = Robolectric.buildActivity(SplashActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        advance(1000);
        tap(latestDialog().getWindow().getDecorView(), "同意");
        // The main screen is built from the intent the splash screen started.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
        ImageView bell = c.get().findViewById(R.id.lingdang_iv);
        // With no pending requests, the sticky EventBus state settles on noHasNews before the test
        // goes on.
        await(() -> "noHasNews".equals(sticky()));

        // a request that comes while the main screen is up shows once its push message arrives
        login("13700000073");
        // Another user sends a friend request, then the session switches back to the first user
        // without telling the screen.
        api().addFriend(Map.of("phone", "13700000071", "relationship", "朋友")).execute();
        UserManager.getInstance().setBindInfo(me);
        settle();
        // Until a push arrives, the bell keeps its plain icon.
        assertEquals(R.mipmap.lingdang, shadowOf(bell.getDrawable()).getCreatedFromResId());
        PushAgent push = PushAgent.getInstance(app);
        push.deliver(new UMessage(), false);
        await(() -> shadowOf(bell.getDrawable()).getCreatedFromResId() == R.mipmap.ic_msg_new);

        // a tapped notification brings the main screen (singleTask) its extras
        while (shadowOf(app).getNextStartedActivity() != null) { }
        UMessage msg = new UMessage();
        msg.extra.put("pushType", "9");
        msg.extra.put("friend_refid", other[0]);
        push.deliver(msg, true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Handing the push's intent to the existing controller mirrors singleTask delivery; the
        // trace screen must then open with the friend's refid and the geo uploaded in invite().
        c.newIntent(shadowOf(app).getNextStartedActivity());
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent trace = shadowOf(app).getNextStartedActivity();
        assertEquals(TraceActivity.class.getName(), trace.getComponent().getClassName());
        assertEquals(other[0], trace.getStringExtra("refId"));
        assertEquals("116.4,39.9", trace.getStringExtra("geo"));

        // Type 3 only brings the main screen forward, and delivering that intent must start
        // nothing further.
        msg.extra.put("pushType", "3");
        push.deliver(msg, true);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        c.newIntent(open);
        settle();
        assertNull(shadowOf(app).getNextStartedActivity());

        // a main screen opened later shows the unread bell from the sticky state before it asks anew
        ImageView again = Robolectric.buildActivity(MainActivity.class).create().start().get().findViewById(R.id.lingdang_iv);
        // Only create and start ran, so the unread icon must reflect the sticky state already
        // posted.
        assertEquals(R.mipmap.ic_msg_new, shadowOf(again.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void loginBroadcastRefreshesTabsAndContactServiceCopiesQq() throws IOException {
        String[] other = invite("13700000081", "13700000082");
        api().shareConfirm(Map.of("token", other[1])).execute();
        // Logging out after befriending makes the screen show the logged-out list, and its row
        // count is the baseline.
        UserManager.getInstance().logout();
        MainActivity main = launch(MainActivity.class);
        RecyclerView list = main.findViewById(R.id.id_recyclerview);
        int rows = list.getAdapter().getItemCount();
        main.findViewById(R.id.find_tab_3).performClick();
        settle();
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("点击登录"));

        login("13700000081");
        // The broadcast is limited to the app's own package; it must reload the care list with one
        // more row, the friend, and put the phone number on the mine tab.
        app.sendBroadcast(new Intent(MainActivity.LOGIN_SUCCESS).setPackage(app.getPackageName()));
        await(() -> list.getAdapter().getItemCount() == rows + 1);
        assertTrue(visibleTexts(main.getWindow().getDecorView()).contains("13700000081"));

        // Both the contact-service dialog text and the QQ number are read from SPUtils.
        SPUtils.getInstance().put("payment_callback_issue_text", "支付遇到问题？请联系客服QQ");
        SPUtils.getInstance().put("payment_callback_issue_qq", "800000001");
        app.sendBroadcast(new Intent(MainActivity.CONTACT_SERVICE).setPackage(app.getPackageName()));
        settle();
        Dialog d = latestDialog();
        assertTrue(visibleTexts(d.getWindow().getDecorView()).contains("支付遇到问题？请联系客服QQ"));
        tap(d.getWindow().getDecorView(), "复制QQ号");
        assertEquals("800000001", app.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功，打开QQ粘贴搜索", toast());
    }

    /**
     * Calls made after login() act for that user, which invite() relies on when it switches users.
     */
    private static ApiService api() {
        return HttpHelper.getApiService();
    }

    /** Logs in `other`, who reports a position and makes an invitation; then logs in `me`. Gives {other's refid, token}. */
    private static String[] invite(String me, String other) throws IOException {
        String refid = login(other).getRefid();
        Map<String, Object> pos = new HashMap<>();
        // The same geo that the trace-screen assertion expects later.
        pos.put("geo", "116.4,39.9");
        api().uploadPositionInfo(pos).execute();
        // An empty request map asks the server for a new share token.
        String token = api().getShareToken(new HashMap<>()).execute().body().get("token");
        login(me);
        return new String[] {refid, token};
    }

    private static String sticky() {
        // Null while nothing sticky has been posted, which the awaits treat as not yet settled.
        EventBusBean b = EventBus.getDefault().getStickyEvent(EventBusBean.class);
        return b == null ? null : b.getMessage();
    }

    private static UserConfigInfo config(int level, long expiry) {
        // Built from JSON so that only the two VIP fields are set; expiry is in epoch
        // milliseconds.
        return new Gson().fromJson("{\"vip_level\":" + level + ",\"vip_expired_at\":" + expiry + "}", UserConfigInfo.class);
    }

    private static void version(String v, boolean force) {
        String json = "{\"toast\":true,\"newVersion\":\"" + v + "\",\"url\":\"http://u/" + v + ".apk\",\"text\":\"新版本 " + v
                + "\",\"forceUpdate\":" + force + "}";
        // Replaces the updateVersion entry in the server's views config, which the next resume
        // fetches.
        server.configure(c -> c.getAsJsonObject("views").add("updateVersion", new JsonParser().parse(json)));
    }

    private static Dialog updateDialog(Dialog old) {
        // Needs an update dialog that is not the one passed in (null on first use) and that is
        // showing.
        await(() -> latestDialog() instanceof AppUpdataDialog && latestDialog() != old && latestDialog().isShowing());
        return latestDialog();
    }
}
