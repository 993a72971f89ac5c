/*
 * Starts the app from its launcher intent twice. On the first run the agreement dialog appears:
 * declining keeps it open and stays on the splash, while accepting stores the flag, opens
 * MainActivity and finishes the splash. The second run opens MainActivity without a new dialog.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.window.AgreementDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void firstRunAsksAgreementThenLaterRunsGoStraightToMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent home = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = launchHome(home);
        // The dialog is due between 800 and 1000 ms after launch: it is absent at 800 ms and
        // showing 200 ms later.
        advance(800);
        assertFalse(latestDialog() instanceof AgreementDialog);
        advance(200);
        Dialog agreement = latestDialog();
        assertTrue(agreement instanceof AgreementDialog && agreement.isShowing());

        tap(agreement.getWindow().getDecorView(), "不同意");
        assertEquals("您需要同意用户协议与隐私政策才能继续使用", toast());
        assertTrue(agreement.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());

        tap(agreement.getWindow().getDecorView(), "同意");
        assertTrue(SPUtils.getInstance().getBoolean("show_agreement_dialog"));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The device token is waited for, since it may be stored after the click returns.
        await(() -> !SPUtils.getInstance().getString("device_token").isEmpty());
        assertFalse(SPUtils.getInstance().getString("user_agent").isEmpty());

        Activity again = launchHome(home);
        advance(1000);
        // The latest dialog is the same instance as before, so the second run created none.
        assertSame(agreement, latestDialog());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @SuppressWarnings("unchecked")
    private static Activity launchHome(Intent home) throws ClassNotFoundException {
        // The launcher class is loaded by name, and setup runs create, start and resume with the
        // launcher intent.
        return Robolectric.buildActivity((Class<Activity>) Class.forName(home.getComponent().getClassName()), home).setup().get();
    }
}
