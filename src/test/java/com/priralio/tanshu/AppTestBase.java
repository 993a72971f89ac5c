package com.priralio.tanshu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.JobIntentService;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.bean.reqest.BindPhoneReq;
import com.priralio.tanshu.bean.response.BindPhoneRes;
import com.priralio.tanshu.http.ApiService;
import com.priralio.tanshu.http.HttpConfig;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.util.UserManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on loopback. The server and HttpConfig
 * live as long as the sandbox, so the server is started once and the stored domain points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static {
        // Retrofit answers on the main looper, as on a phone, only where java.vm.name is "Dalvik"
        System.setProperty("java.vm.name", "Dalvik");
    }

    protected static BackendServer server;

    @Before
    public void pointAppAtBackend() {
        if (server == null) {
            server = BackendServer.start();
        }
        server.resetConfig();
        // utilcode's SPUtils and the app's singletons outlive one test's application: start clean
        UserManager.getInstance().logout();
        SPUtils.getInstance().clear();
        SPUtils.getInstance().put("domain", server.baseUrl());
        SPUtils.getInstance().put("domain_list_url", server.baseUrl() + "/domain2.json");
        HttpConfig.APP_HOST = server.baseUrl();
        HttpConfig.HOST = server.baseUrl() + "/rest/";
        EventBus.getDefault().removeAllStickyEvents();
        // JobIntentService keeps the JobScheduler of the first test's application in a static cache
        ReflectionHelpers.<Map<?, ?>>getStaticField(JobIntentService.class, "sClassWorkEnqueuer").clear();
    }

    /** Whether CommonIntentService (JOB_ID 10111) has work queued with the JobScheduler. */
    protected static boolean workPending() {
        JobScheduler js = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        return js.getPendingJob(10111) != null;
    }

    /** Idles the main looper (where Retrofit answers) until the condition holds, or fails after 10 s. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets the answers of requests already sent arrive (for checks that something did not happen). */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        await(() -> System.currentTimeMillis() > end);
    }

    protected static void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Logs in as BindActivity does: SMS code, bind-phone, UserManager.setBindInfo. */
    protected static BindPhoneRes login(String phone) throws IOException {
        ApiService api = HttpHelper.getApiService();
        api.getSMSCode(phone).execute();
        BindPhoneRes res = api.bindPhone(new BindPhoneReq(phone, server.smsCode(phone))).execute().body();
        UserManager.getInstance().setBindInfo(res);
        return res;
    }

    protected static <T extends Activity> T launch(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Starts the activity that the given one asked for, as the platform would. */
    @SuppressWarnings("unchecked")
    protected static Activity follow(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return launch((Class<Activity>) Class.forName(next.getComponent().getClassName()), next);
    }

    /** The latest toast's text (utilcode's ToastUtils puts it in its own view), or null. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? null : ((TextView) t.getView().findViewById(android.R.id.message)).getText().toString();
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The texts a person sees in the view tree, in drawing order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString().replace('\n', ' '));
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** Taps the shown view whose text is exactly the given one. */
    protected static void tap(View root, String text) {
        TextView view = find(root, text);
        if (view == null) {
            fail("no view shows \"" + text + "\" in " + visibleTexts(root));
        }
        view.performClick();
    }

    private static TextView find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
