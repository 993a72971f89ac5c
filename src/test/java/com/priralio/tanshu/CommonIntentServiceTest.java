/*
 * Drives the background work service by handing action intents straight to onHandleWork, then
 * checks what each action leaves behind in SPUtils preferences, on the mock server, in the main
 * looper's schedule and in sent broadcasts. Results arrive asynchronously, so each test waits with
 * await on one observable effect before asserting the rest. The meta tests map served config
 * entries to stored keys, and the domain test checks a once-a-day guard keyed on the stored fetch
 * time. The polling test reads the delay to the next scheduled main-looper task to trace the VIP
 * poll back-off, and the last test covers pay-failure reporting and guidance storage.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priralio.tanshu.bean.reqest.PayReq;
import com.priralio.tanshu.http.ApiService;
import com.priralio.tanshu.http.HttpConfig;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.activity.SOSActivity;
import com.priralio.tanshu.util.LoadDialogUtils;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.stream.Collectors;

public class CommonIntentServiceTest extends AppTestBase {

    /**
     * Every action is this prefix plus a suffix such as "meta" or "POLLINGVIP", so run lets a test
     * name only the suffix.
     */
    private static final String ACTION = "com.priralio.tanshu.action.";
    private final SPUtils sp = SPUtils.getInstance();
    /**
     * Robolectric.setupService runs the service's creation callbacks once per test instance.
     * Calling onHandleWork directly runs the work on the test thread, with no job queue in
     * between.
     */
    private final CommonIntentService service = Robolectric.setupService(CommonIntentService.class);

    private void run(String action) {
        service.onHandleWork(new Intent(ACTION + action));
    }

    @Test
    public void metaStoresTheServedConfig() {
        run("meta");
        // The test waits until vip_banner_lottie appears and then reads the other keys as written
        // in the same pass.
        await(() -> sp.contains("vip_banner_lottie"));
        // Expected URLs depend on the mock server's base URL, so they are built from it rather
        // than written out.
        String base = server.baseUrl();
        assertEquals(60000, sp.getInt("geoUploadMinTime"));
        assertEquals(10000, sp.getInt("geoFetchMinTime"));
        assertEquals(10, sp.getInt("geoFetchMinDistance"));
        assertEquals("vip_banner_1.json,vip_banner_2.json", sp.getString("vip_banner_lottie"));
        assertEquals("开通会员", sp.getString("vip_title"));
        assertEquals(base + "/share.html", sp.getString("shareUrl"));
        assertEquals("1", sp.getString("show_strategy_test"));
        assertEquals(base + "/thirdservice/strategy001.json", sp.getString("strategy001"));
        assertEquals(base + "/agreements/private_protocal.html", sp.getString("url_private_protocal"));
        assertEquals("800000001", sp.getString("payment_callback_issue_qq"));
    }

    @Test
    public void metaRulesLastEntryWinsAlwaysOneAndNullExtraKeepsOldValues() {
        sp.put("vip_banner_lottie", "old.json");
        sp.put("invite_tips_text", "old tips");
        // Four entries are appended after the served defaults. The string value '5000' for
        // geoUploadMinTime replaces the default 60000, while the entry with an empty lottie list
        // and the invite_tips entry without extra leave in place the values written by the earlier
        // entries, as the assertions below show.
        server.configure(c -> c.getAsJsonArray("meta").addAll(new JsonParser().parse("["
                + "{category:androidconfig,key:geo_permission_request,extra:{always:1}},"
                + "{category:androidconfig,key:vip_banner,extra:{lottie:[]}},"
                + "{category:androidconfig,key:invite_tips},"
                + "{category:androidconfig,key:geoUploadMinTime,value:'5000'}]").getAsJsonArray()));
        run("meta");
        await(() -> sp.contains("always_show_geo_permission"));
        assertTrue(sp.getBoolean("always_show_geo_permission"));
        assertEquals("vip_banner_1.json,vip_banner_2.json", sp.getString("vip_banner_lottie"));
        assertEquals("对方同意后即可互相查看位置", sp.getString("invite_tips_text"));
        assertEquals(5000, sp.getInt("geoUploadMinTime"));

        server.resetConfig();
        // This round serves only the three override entries, so no default vip_banner or
        // invite_tips entry is present. The stored values from the first round must survive
        // untouched.
        server.configure(c -> {
            JsonArray meta = new JsonArray();
            meta.addAll(new JsonParser().parse("[{category:androidconfig,key:geo_permission_request,extra:{always:2}},"
                    + "{category:androidconfig,key:vip_banner,extra:{lottie:[]}},{category:androidconfig,key:invite_tips}]").getAsJsonArray());
            c.add("meta", meta);
        });
        run("meta");
        // always=2 clears the flag that always=1 set.
        await(() -> !sp.getBoolean("always_show_geo_permission"));
        assertEquals("vip_banner_1.json,vip_banner_2.json", sp.getString("vip_banner_lottie"));
        assertEquals("对方同意后即可互相查看位置", sp.getString("invite_tips_text"));
    }

    @Test
    public void mainStartFetchesTheDomainListOnceADay() {
        // The last fetch is set to 86,400,001 ms ago, just over a day, so the daily guard lets one
        // fetch through when MainActivity starts.
        sp.put("last_time_get_domain", System.currentTimeMillis() - 86_400_001L);
        // The current post count is recorded first because earlier activity may already have
        // posted to this path; the check below expects exactly one more.
        int asked = server.posted("/domain2.json").size();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(workPending());
        run("DOMAIN"); // the queued job, as the platform runs it
        await(() -> sp.contains("ads_splash"));
        assertEquals(asked + 1, server.posted("/domain2.json").size());
        assertEquals(server.baseUrl(), sp.getString("domain"));
        // The served domain becomes the HTTP host with "/rest/" appended, so later API calls go to
        // it.
        assertEquals(server.baseUrl() + "/rest/", HttpConfig.HOST);
        assertEquals("5100001", sp.getString("ads_pangle_id"));
        assertEquals("[\"887000001\"]", sp.getString("ads_splash"));
        assertEquals("[\"946000001\",\"946000002\"]", sp.getString("ads_dialogue"));

        // The fetch refreshed last_time_get_domain. With pending jobs cancelled, a restart inside
        // the same day must schedule no new work and must leave the stored time unchanged.
        long fetched = sp.getLong("last_time_get_domain");
        ((JobScheduler) c.get().getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
        c.pause().stop().start().resume();
        settle();
        assertFalse(workPending());
        assertEquals(fetched, sp.getLong("last_time_get_domain"));
    }

    /**
     * A result of zero or below means nothing is scheduled, because getNextScheduledTaskTime is
     * zero when the queue is empty. The test relies on this to tell that polling has stopped.
     */
    private static long nextPollIn() {
        shadowOf(Looper.getMainLooper()).idle(); // tasks already due (answers, toasts) first
        return shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
    }

    /**
     * Only broadcasts with action "contactService" are kept, in the order the shadow application
     * recorded them.
     */
    private static List<Intent> contactService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "contactService".equals(i.getAction())).collect(Collectors.toList());
    }

    @Test
    public void vipPollingBacksOffAsksForContactThenStopsWhenPaid() throws Exception {
        login("13800000131");
        run("VIP");
        await(() -> UserManager.getInstance().getUserConfigInfo() != null);
        assertEquals("13800000131", UserManager.getInstance().getUserConfigInfo().getPhone());
        sp.put("temp_vip", true);

        run("POLLINGVIP");
        // The first delay is 1500 ms, and after poll n the next delay is n*2000 ms. Trace: the
        // loop asserts 1500, 2000, 4000 … 18000, sets wait to 20000 after the tenth poll, and only
        // once that 20000 ms poll runs is the contact broadcast sent and polling stopped.
        long wait = 1500;
        for (int poll = 1; poll <= 10; poll++) {
            assertEquals(wait, nextPollIn());
            advance(wait);
            // A positive delay means the previous poll has answered and scheduled the next one.
            await(() -> nextPollIn() > 0);
            wait = poll * 2000L;
        }
        assertEquals(20000, nextPollIn());
        assertTrue(contactService().isEmpty());
        advance(20000);
        await(() -> !contactService().isEmpty());
        // The broadcast is addressed to the app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), contactService().get(0).getPackage());
        assertTrue(nextPollIn() <= 0);

        ApiService api = HttpHelper.getApiService();
        PayReq req = new PayReq("alipay", api.getPriceConfig().execute().body().getList().get(0));
        server.markPaid(api.requestAliPay(req).execute().body().getOrder_refid());
        // A fresh POLLINGVIP run after payment starts again from the 1500 ms delay, which the
        // advance below relies on.
        run("POLLINGVIP");
        advance(1500);
        // Once the paid order makes the user VIP, temp_vip is cleared, nothing more is scheduled
        // and no second contact broadcast is sent.
        await(() -> UserManager.getInstance().isVip());
        assertFalse(sp.getBoolean("temp_vip"));
        settle();
        assertTrue(nextPollIn() <= 0);
        assertEquals(1, contactService().size());
    }

    @Test
    public void payFailureIsReportedAndGuidanceStored() throws Exception {
        login("13800000133");
        UserManager.getInstance().setOrder_refid("order-133");
        // An action with an unknown suffix, carrying the pay type in PARAM1 and the status in
        // PARAM2, makes the service post the failure for the stored order refid.
        service.onHandleWork(new Intent(ACTION + "FOO")
                .putExtra("com.priralio.tanshu.extra.PARAM1", "wechatpay").putExtra("com.priralio.tanshu.extra.PARAM2", "-2"));
        // The posts are filtered by refid so that failure posts from other orders cannot satisfy
        // the check.
        await(() -> server.posted("/rest/order/failure").stream().anyMatch(b -> b.get("refid").getAsString().equals("order-133")));
        JsonObject body = server.posted("/rest/order/failure").stream()
                .filter(b -> b.get("refid").getAsString().equals("order-133")).findFirst().get();
        assertEquals("-2", body.get("status").getAsString());
        assertEquals("wechatpay", body.get("payment_type").getAsString());

        Activity host = launch(SOSActivity.class);
        LoadDialogUtils.showLoadingDialog(host);
        // The GUIDANCE action both stores the fetched text and closes the loading dialog opened
        // just before it.
        run("GUIDANCE");
        await(() -> sp.contains("guidance"));
        assertTrue(sp.getString("guidance").contains("开启定位权限"));
        assertFalse(latestDialog().isShowing());
    }
}
