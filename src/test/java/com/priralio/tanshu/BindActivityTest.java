/*
 * Exercises BindActivity's login paths against the loopback backend. The three tests cover SMS
 * code login started from the mine tab, input checks followed by a login that goes on to the next
 * screen, and one-click login followed by a VIP purchase. Each test takes the code or token from
 * the server, drives the UI with taps and typed text, and waits with await until the activity
 * finishes or the expected state shows.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.blankj.utilcode.util.SPUtils;
import com.onekey.login.OneKeyLogin;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class BindActivityTest extends CareTestBase {

    private static void enter(Activity bind, int id, String text) {
        ((EditText) bind.findViewById(id)).setText(text);
    }

    /** Types the phone, asks for the code and types what the server sent. */
    private static void typeCode(Activity bind, String phone) {
        enter(bind, R.id.et_phone, phone);
        tap(bind.getWindow().getDecorView(), "获取验证码");
        // The code exists only once the request has reached the server, so the test polls smsCode
        // until it is non-null before typing it.
        await(() -> server.smsCode(phone) != null);
        enter(bind, R.id.et_code, server.smsCode(phone));
    }

    @Test
    public void smsCodeLoginFromMineTab() throws Exception {
        String phone = "13811100021";
        MainActivity main = launch(MainActivity.class);
        // After this click and settle, the shown tab offers "点击登录", which EntranceMineTab shows
        // while no phone is stored.
        main.findViewById(R.id.find_tab_3).performClick();
        settle();
        tap(main.getWindow().getDecorView(), "点击登录");
        // The tap only records the start request; follow launches BindActivity from that intent.
        Activity bind = follow(main);
        typeCode(bind, phone);
        bind.findViewById(R.id.btn_login).performClick();
        // The bind screen finishing is the sign that the login answer arrived and was accepted.
        await(bind::isFinishing);
        assertTrue(UserManager.getInstance().isLogin());
        assertEquals(phone, UserManager.getInstance().getPhone());
        // LOGIN_SUCCESS reached the main screen: the mine tab shows the phone
        await(() -> visibleTexts(main.getWindow().getDecorView()).contains(phone));
    }

    @Test
    public void missingInputToastsAndPayingUserGoesOnToVip() {
        Activity bind = launch(BindActivity.class, new Intent().putExtra("isToPay", true));
        View root = bind.getWindow().getDecorView();
        // An empty phone is rejected first; with a phone but no code, the second message appears,
        // and settle shows that no request logged the user in.
        bind.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入手机号", toast());
        enter(bind, R.id.et_phone, "13811100022");
        bind.findViewById(R.id.btn_login).performClick();
        assertEquals("请输入验证码", toast());
        settle();
        assertFalse(UserManager.getInstance().isLogin());

        typeCode(bind, "13811100022");
        bind.findViewById(R.id.btn_login).performClick();
        await(bind::isFinishing);
        assertEquals(".ui.activity.MoneyActivity", started(bind));
    }

    @Test
    public void oneClickLoginThenPaidVipShowsOnMineTab() throws Exception {
        // The token is set before launch, so BindActivity completes one-click login on start and
        // finishes without any typing.
        OneKeyLogin.getInstance().setTokenForTest(server.oneClickToken("13811100023"));
        Activity bind = launch(BindActivity.class);
        await(bind::isFinishing);
        assertEquals("13811100023", UserManager.getInstance().getPhone());
        assertTrue(UserManager.getInstance().isLogin());

        // the login queued the user-config refresh; the platform runs it, then the user pays
        assertTrue(workPending());
        // The queued work is run by hand with the VIP action, then the test waits for the user
        // config to load.
        CommonIntentService service = Robolectric.setupService(CommonIntentService.class);
        service.onHandleWork(new Intent("com.priralio.tanshu.action.VIP"));
        await(() -> UserManager.getInstance().getUserConfigInfo() != null);
        buyVip();
        SPUtils.getInstance().put("temp_vip", true);
        // With temp_vip set, the polling action is handled, and advance runs the main-looper work
        // posted up to 1.5 s ahead until isVip turns true.
        service.onHandleWork(new Intent("com.priralio.tanshu.action.POLLINGVIP"));
        advance(1500);
        await(() -> UserManager.getInstance().isVip());
        MainActivity main = launch(MainActivity.class);
        main.select(2);
        settle();
        // The pattern matches the line updateStatus builds for a member: "会员 ", a yyyy-MM-dd date,
        // then "到期".
        assertTrue(visibleTexts(main.getWindow().getDecorView()).stream().anyMatch(t -> t.matches("会员 \\d{4}-\\d{2}-\\d{2}到期")));
    }
}
