/*
 * Covers the ways into a VIP purchase: from the mine tab to MoneyActivity with Alipay failure and
 * success, the WeChat pay callback in its unlock, vip and cancelled cases, and the dialog
 * fragments that lead to the purchase or to binding. Payment outcomes are driven through
 * CommonIntentService actions, a preset PayTask result and a hand-built PayResp. They are checked
 * through the server's order logs, the temp_vip flag, pending jobs and started activities.
 * windowsDefault runs after every test to undo the visible-window and paused-choreographer
 * settings that the banner check turns on.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SPUtils;
import com.chuangao.shouji.wxapi.WXPayEntryActivity;
import com.priralio.tanshu.ui.activity.BindActivity;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.activity.MoneyActivity;
import com.priralio.tanshu.ui.activity.PaySuccessActivity;
import com.priralio.tanshu.ui.adapter.MoneyBannerAdapter;
import com.priralio.tanshu.ui.dialog.UnlockVipDialogFragment;
import com.priralio.tanshu.ui.dialog.VipExpiredDialogFragment;
import com.priralio.tanshu.util.UserManager;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.youth.banner.Banner;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.util.Arrays;

public class MoneyTest extends AppTestBase {

    /**
     * Prefix shared by the service's action and extra names.
     */
    private static final String SERVICE = "com.priralio.tanshu.";

    /**
     * Takes and removes the next started activity, so each call sees a later start.
     */
    private static String started(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @After
    public void windowsDefault() {
        SosToolsTest.windowsDefault();
        ShadowChoreographer.setPaused(false);
    }

    @Test
    public void vipPurchaseFromMineTab() throws Exception {
        login("13800000403");
        CommonIntentService s = Robolectric.setupService(CommonIntentService.class);
        // The meta and VIP actions load the pricing texts and the user config, and the await below
        // waits for both.
        s.onHandleWork(new Intent(SERVICE + "action.meta"));
        s.onHandleWork(new Intent(SERVICE + "action.VIP"));
        await(() -> UserManager.getInstance().getUserConfigInfo() != null && !SPUtils.getInstance().getString("vip_title").isEmpty());
        MainActivity main = launch(MainActivity.class);
        main.select(2);
        settle();
        main.findViewById(R.id.ll_vip).performClick();
        MoneyActivity money = (MoneyActivity) follow(main);
        View root = money.getWindow().getDecorView();
        // The price row is filled in after loading, and three children means it is complete.
        await(() -> ((ViewGroup) money.findViewById(R.id.ll_price)).getChildCount() == 3);
        assertTrue(visibleTexts(root).containsAll(Arrays.asList(
                "开通会员", "查看家人位置和轨迹", "会员可查看关注人的实时位置与历史轨迹", "月度会员", "¥18", "年度会员", "¥98")));

        tap(root, "立即开通");
        FlbdTest.payUnpaidByAlipay();
        String order = UserManager.getInstance().getOrder_refid();
        assertTrue(workPending());
        // A FOO action carrying alipay and 6001 reports a failed payment, so the server must log a
        // failure for the same order refid.
        s.onHandleWork(new Intent(SERVICE + "action.FOO")
                .putExtra(SERVICE + "extra.PARAM1", "alipay").putExtra(SERVICE + "extra.PARAM2", "6001"));
        await(() -> server.posted("/rest/order/failure").stream().anyMatch(b -> b.get("refid").getAsString().equals(order)));

        // The preset 9000 makes the next Alipay call return success.
        PayTask.setNextResultForTest("9000");
        ((ViewGroup) money.findViewById(R.id.ll_price)).getChildAt(2).performClick(); // 年度会员
        tap(root, "立即开通");
        FlbdTest.choosePayType("支付宝支付");
        // temp_vip marks a paid order the server has not confirmed yet; it is cleared once polling
        // sees the VIP.
        await(() -> SPUtils.getInstance().getBoolean("temp_vip"));
        assertEquals(PaySuccessActivity.class.getName(), started(money));
        assertTrue(money.isFinishing());
        // The server marks the order paid, then polling with a 1.5 s advance runs the scheduled
        // check; the result must be level 1 with more than 300 days left, as the yearly plan
        // gives.
        server.markPaid(UserManager.getInstance().getOrder_refid());
        s.onHandleWork(new Intent(SERVICE + "action.POLLINGVIP"));
        advance(1500);
        await(() -> UserManager.getInstance().getUserConfigInfo().getVip_level() == 1);
        assertTrue(UserManager.getInstance().getUserConfigInfo().getVip_expired_at() > System.currentTimeMillis() + 300 * 86400000L);
        assertFalse(SPUtils.getInstance().getBoolean("temp_vip"));

        // the banner's Lottie plays only in a visible window, frame by frame as the clock advances:
        // 2 s after the first page's animation ends the banner shows the second page and plays it
        SosToolsTest.windowsVisible();
        // With frames tied to advance(), page 0 must still show at 1.8 s and page 1 by 2.1 s,
        // which brackets the 2 s delay.
        ShadowChoreographer.setPaused(true);
        Banner<?, ?> banner = launch(MoneyActivity.class).findViewById(R.id.banner);
        MoneyBannerAdapter adapter = (MoneyBannerAdapter) banner.getAdapter();
        await(() -> played(adapter, 0));
        advance(1800);
        assertEquals(0, banner.getCurrentItem());
        advance(300);
        assertEquals(1, banner.getCurrentItem());
        await(() -> played(adapter, 1));
    }

    /**
     * Each poll advances 100 ms so the animation moves on; a page counts as played once its holder
     * exists and its progress has reached 1.
     */
    private static boolean played(MoneyBannerAdapter adapter, int page) {
        advance(100);
        MoneyBannerAdapter.LottieHolder holder = adapter.getHolderMap().get(page);
        return holder != null && holder.getLottieView().getProgress() == 1f;
    }

    @Test
    public void wechatPayCallback() throws Exception {
        login("13800000404");
        MoneyActivity money = launch(MoneyActivity.class);
        await(() -> ((ViewGroup) money.findViewById(R.id.ll_price)).getChildCount() == 3);
        tap(money.getWindow().getDecorView(), "立即开通");
        FlbdTest.choosePayType("微信支付");
        // The WeChat app id being stored in SPUtils marks the order request as done.
        await(() -> "wx0000standin0001".equals(SPUtils.getInstance().getString("wexin_appid")));
        assertNotNull(UserManager.getInstance().getOrder_refid());

        // "unlock": a service bought on the guide's or the test result's own page, not VIP
        WXPayEntryActivity wx = launch(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        resp.extData = "unlock";
        // An unlock result grants no temporary VIP and opens no success screen.
        wx.onResp(resp);
        assertFalse(SPUtils.getInstance().getBoolean("temp_vip"));
        assertNull(shadowOf(wx).getNextStartedActivity());

        wx = launch(WXPayEntryActivity.class);
        resp.extData = "vip";
        wx.onResp(resp);
        assertTrue(SPUtils.getInstance().getBoolean("temp_vip"));
        assertEquals(PaySuccessActivity.class.getName(), started(wx));
        assertTrue(wx.isFinishing());
        assertTrue(workPending());

        ((JobScheduler) wx.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        wx = launch(WXPayEntryActivity.class);
        resp.errCode = -2;
        // With errCode -2 the screen shows the failure tip, still schedules work, and closes
        // without opening another screen.
        wx.onResp(resp);
        settle();
        assertEquals(FlbdTest.failTip(), toast());
        assertTrue(workPending());
        assertNull(shadowOf(wx).getNextStartedActivity());
        assertTrue(wx.isFinishing());
    }

    private static FragmentActivity show(DialogFragment f) {
        // Hosts each dialog in a fresh bare activity, so started intents are checked one dialog at
        // a time.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        f.show(host.getSupportFragmentManager(), "d");
        settle();
        return host;
    }

    @Test
    public void vipDialogsOpenThePurchase() {
        UnlockVipDialogFragment unlock = UnlockVipDialogFragment.newInstance("13800000405");
        FragmentActivity host = show(unlock);
        unlock.requireView().findViewById(R.id.btn_confirm).performClick();
        assertEquals(MoneyActivity.class.getName(), started(host));
        settle();
        assertFalse(unlock.isAdded());

        // For a visitor on first login, confirming leads to binding with isToPay set instead of to
        // the purchase.
        UserManager.getInstance().setLoginFirst("1");
        UserManager.getInstance().setIsVisitor(true);
        unlock = UnlockVipDialogFragment.newInstance("13800000405");
        host = show(unlock);
        unlock.requireView().findViewById(R.id.btn_confirm).performClick();
        Intent bind = shadowOf(host).getNextStartedActivity();
        assertEquals(BindActivity.class.getName(), bind.getComponent().getClassName());
        assertTrue(bind.getBooleanExtra("isToPay", false));

        VipExpiredDialogFragment expired = VipExpiredDialogFragment.newInstance();
        host = show(expired);
        expired.requireView().findViewById(R.id.btn_pay).performClick();
        assertEquals(MoneyActivity.class.getName(), started(host));
        expired = VipExpiredDialogFragment.newInstance();
        host = show(expired);
        // Closing dismisses the dialog without starting anything.
        expired.requireView().findViewById(R.id.ib_close).performClick();
        settle();
        assertFalse(expired.isAdded());
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
