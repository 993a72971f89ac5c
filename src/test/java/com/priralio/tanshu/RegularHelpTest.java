/*
 * Tests the timed-help screen reached from the SOS screen: adding a first emergency contact,
 * starting and stopping a countdown of 30, 60 or 90 minutes, and the reset when the countdown runs
 * out. open() navigates there and waits until the latest dialog is no longer showing. turnOn and
 * turnOff click the single toggle button and wait for its text to flip. The countdown is read both
 * from the Chronometer base and from the server's timing record, so the two can be compared.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.priralio.tanshu.bean.response.TimingRes;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.SOSActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Collections;

public class RegularHelpTest extends AppTestBase {

    /**
     * Makes windows visible for the whole class, and the after-class hook restores the default.
     */
    @BeforeClass
    public static void windowsVisible() {
        SosToolsTest.windowsVisible();
    }

    @AfterClass
    public static void windowsDefault() {
        SosToolsTest.windowsDefault();
    }

    private static Activity open() throws Exception {
        Activity sos = launch(SOSActivity.class);
        sos.findViewById(R.id.tv_regular_help).performClick();
        Activity a = follow(sos);
        await(() -> !latestDialog().isShowing());
        return a;
    }

    private static String button(Activity a) {
        return ((TextView) a.findViewById(R.id.btn_timing)).getText().toString();
    }

    private static void turnOn(Activity a) {
        a.findViewById(R.id.btn_timing).performClick();
        await(() -> button(a).equals(a.getString(R.string.turn_off_timing)));
    }

    private static void turnOff(Activity a) {
        a.findViewById(R.id.btn_timing).performClick();
        await(() -> button(a).equals(a.getString(R.string.turn_on_timing)));
    }

    private static long countdownMs(Activity a) {
        // The Chronometer base is in elapsedRealtime, so base minus now is the time left.
        return ((Chronometer) a.findViewById(R.id.chronometer)).getBase() - SystemClock.elapsedRealtime();
    }

    private static long countdown(Activity a) {
        // Rounded to whole minutes: 59 min 58 s left gives 60.
        return Math.round(countdownMs(a) / 60_000.0);
    }

    private static long serverWait() throws Exception {
        TimingRes t = HttpHelper.getApiService().getTiming().execute().body();
        // An empty notice list means no timed help is running and counts as 0; wait is in
        // milliseconds.
        return t.getNotice().isEmpty() ? 0 : t.getNotice().get(0).getWait();
    }

    @Test
    public void addContactThenTimedHelpRunsAcrossVisitsUntilClosed() throws Exception {
        login("13800000701");
        Activity a = open();
        a.findViewById(R.id.btn_timing).performClick();
        // Without a contact, the toggle offers to add one instead of starting.
        await(() -> latestDialog().isShowing() && visibleTexts(latestDialog().getWindow().getDecorView()).contains("还没有紧急联系人"));
        tap(latestDialog().getWindow().getDecorView(), "添加紧急联系人");
        settle();
        DialogFragment add = (DialogFragment) ((FragmentActivity) a).getSupportFragmentManager().findFragmentByTag("AddContactDialogFragment");
        Dialog d = add.getDialog();
        d.findViewById(R.id.btn_confirm).performClick();
        // An empty phone number is rejected with a toast, and the dialog stays open.
        assertEquals("请输入手机号", toast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.et_phone)).setText("13900000701");
        d.findViewById(R.id.btn_confirm).performClick();
        await(() -> "添加成功".equals(toast()));
        assertEquals("13900000701", HttpHelper.getApiService().getSOSContact().execute().body().get(0).getPhone());
        assertFalse(add.isAdded());

        a.findViewById(R.id.rb_60).performClick();
        turnOn(a);
        long wait = serverWait();
        // The server's wait is just under 60 minutes because some time has passed since the start,
        // hence the range of 58 to 60 minutes.
        assertTrue(wait > 58 * 60_000 && wait <= 60 * 60_000);
        assertEquals(View.VISIBLE, a.findViewById(R.id.chronometer).getVisibility());
        assertEquals(60, countdown(a));

        // Reopening reads the running timer back from the server, and its countdown must match the
        // server's within 5 s.
        Activity again = open();
        assertEquals(again.getString(R.string.turn_off_timing), button(again));
        assertTrue(Math.abs(countdownMs(again) - serverWait()) < 5_000);
        turnOff(again);
        assertEquals(0, serverWait());
        assertEquals(View.GONE, again.findViewById(R.id.chronometer).getVisibility());
    }

    @Test
    public void choiceSetsTheDurationAndTheCountdownEndResetsTheButton() throws Exception {
        login("13800000702");
        HttpHelper.getApiService().uploadSOSContact(Collections.singletonMap("phone", "13900000702")).execute();
        Activity a = open();
        RadioGroup rg = a.findViewById(R.id.rg_time);
        // With no choice checked, the duration defaults to 30 minutes.
        rg.clearCheck();
        turnOn(a);
        assertEquals(30, countdown(a));
        turnOff(a);
        a.findViewById(R.id.rb_90).performClick();
        turnOn(a);
        assertEquals(90, countdown(a));
        assertTrue(serverWait() > 88 * 60_000);
        turnOff(a);
        a.findViewById(R.id.rb_30).performClick();
        turnOn(a);
        assertEquals(30, countdown(a));
        assertTrue(serverWait() <= 30 * 60_000);

        // Advancing just past 30 minutes ends the countdown, so the button, the chronometer and
        // the choices return to their idle state.
        advance(30 * 60_000 + 1000);
        assertEquals(a.getString(R.string.turn_on_timing), button(a));
        assertEquals(View.GONE, a.findViewById(R.id.chronometer).getVisibility());
        assertEquals(View.VISIBLE, rg.getVisibility());
    }
}
