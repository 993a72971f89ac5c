package com.priralio.tanshu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.priralio.tanshu.bean.reqest.PayReq;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.http.ApiService;
import com.priralio.tanshu.http.HttpHelper;

import java.io.IOException;
import java.util.Map;

/** Helpers shared by the care-list, tab and login tests. */
abstract class CareTestBase extends AppTestBase {

    /** The asker (after uploading a position half an hour ago) asks me, I confirm; ends logged in as me. */
    static BindPhoneRes befriend(String me, String asker, String geo) throws IOException {
        ApiService api = HttpHelper.getApiService();
        login(me);
        BindPhoneRes f = login(asker);
        api.uploadPositionInfo(Map.of("geo", geo, "timestamp", System.currentTimeMillis() - 1_800_000)).execute();
        assertTrue(api.addFriend(Map.of("phone", me, "relationship", "家人")).execute().isSuccessful());
        login(me);
        assertTrue(api.handleCareMeRequest(Map.of("refid", f.getRefid(), "status", 1)).execute().isSuccessful());
        return f;
    }

    /** The logged-in user buys a VIP month and billing marks it paid. */
    static void buyVip() throws IOException {
        ApiService api = HttpHelper.getApiService();
        PayReq req = new PayReq("alipay", api.getPriceConfig().execute().body().getList().get(0));
        server.markPaid(api.requestAliPay(req).execute().body().getOrder_refid());
    }

    /** The next activity started, skipping utilcode's permission requests. */
    static Intent next(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && i.getComponent().getClassName().endsWith("UtilsTransActivity"));
        return i;
    }

    static String started(Activity a) {
        Intent i = next(a);
        return i == null ? null : i.getComponent().getShortClassName();
    }
}
