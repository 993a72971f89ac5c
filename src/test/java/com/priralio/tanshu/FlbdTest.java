/*
 * Walks the paid guide flow reached from the mine tab. The guide screen shows a price, and an
 * Alipay attempt ends with the pay-fail toast and leaves an order refid stored. Marking that order
 * paid and delivering a WeChat pay callback tagged "strategy001" switches the screen to viewing
 * the guide, and buying again from the course screen creates a new order.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.chuangao.shouji.wxapi.WXPayEntryActivity;
import com.priralio.tanshu.ui.activity.FlbdActivity;
import com.priralio.tanshu.ui.activity.FlbdCourseActivity;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.util.UserManager;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FlbdTest extends AppTestBase {

    /**
     * Reading the string resource keeps the comparison equal to whatever text the app shows.
     */
    static String failTip() {
        return RuntimeEnvironment.getApplication().getString(R.string.pay_fail_tip);
    }

    /** Picks a type in the shown pay-type dialog (two types, alipay preselected) and confirms. */
    static void choosePayType(String label) {
        // The wait is for a showing dialog that contains rg_pay_type, because the latest dialog
        // may still be a loading dialog.
        await(() -> latestDialog() != null && latestDialog().isShowing() && latestDialog().findViewById(R.id.rg_pay_type) != null);
        Dialog d = latestDialog();
        RadioGroup rg = d.findViewById(R.id.rg_pay_type);
        assertEquals(2, rg.getChildCount());
        assertEquals("alipay", d.findViewById(rg.getCheckedRadioButtonId()).getTag());
        tap(d.getWindow().getDecorView(), label);
        tap(d.getWindow().getDecorView(), "确认支付");
    }

    static void payUnpaidByAlipay() {
        // Toasts are reset first so that an earlier pay-fail toast cannot satisfy the wait.
        ShadowToast.reset();
        choosePayType("支付宝支付");
        await(() -> failTip().equals(toast()));
    }

    /** Logs in, stores the served meta and taps a row of the mine tab; gives what the row started. */
    static Intent mineTabRow(String phone, String row) throws Exception {
        login(phone);
        Robolectric.setupService(CommonIntentService.class).onHandleWork(new Intent("com.priralio.tanshu.action.meta"));
        settle();
        MainActivity main = launch(MainActivity.class);
        // Index 2 selects the mine tab.
        main.select(2);
        settle();
        tap(main.getWindow().getDecorView(), row);
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void guidePurchaseFromMineTab() throws Exception {
        ActivityController<FlbdActivity> fc =
                Robolectric.buildActivity(FlbdActivity.class, mineTabRow("13800000401", "防绿宝典")).setup();
        FlbdActivity flbd = fc.get();
        TextView pay = flbd.findViewById(R.id.tv_pay);
        await(() -> "限时优惠  ¥9.9".equals(pay.getText().toString()));

        pay.performClick();
        payUnpaidByAlipay();
        String order = UserManager.getInstance().getOrder_refid();
        assertNotNull(order);
        settle();
        // After the failed payment the order stays unpaid, so the button must not switch to the
        // view label.
        assertNotEquals("查看宝典", pay.getText().toString());

        // WeChat's callback tells the listening screen that a service purchase went through
        server.markPaid(order);
        WXPayEntryActivity wx = launch(WXPayEntryActivity.class);
        PayResp resp = new PayResp();
        // extData names the purchased service that the listening screen checks. The entry activity
        // finishes itself after handling the response.
        resp.extData = "strategy001";
        wx.onResp(resp);
        assertTrue(wx.isFinishing());
        await(() -> "查看宝典".equals(pay.getText().toString()));

        pay.performClick();
        FlbdCourseActivity course = (FlbdCourseActivity) follow(flbd);
        await(() -> ((TextView) course.findViewById(R.id.tv_flbd1)).getText().toString().contains("一、识别信号"));
        course.findViewById(R.id.btn_pay).performClick();
        payUnpaidByAlipay();
        // Paying from the course screen stores a new order refid instead of reusing the first one.
        assertNotEquals(order, UserManager.getInstance().getOrder_refid());
        fc.pause().stop().destroy(); // drops its UiMessageUtils listener
    }
}
