/*
 * Drives the SOS screen's alarm and disguised-call tools under Robolectric. It checks which sound
 * plays, which labels and views switch, and the audio mode and speaker state left after hang-up.
 * Each test opens a tool through open, which records the shadow of every MediaPlayer created from
 * then on into players, so players are referred to by creation order. Each sound is registered
 * with ShadowMediaPlayer before open, because the screen may set a player's data source while it
 * starts.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.*;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.priralio.tanshu.ui.activity.SOSActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class SosToolsTest extends AppTestBase {

    /**
     * Filled in creation order, so index 0 is the first player the opened tool makes; each test
     * instance starts with an empty list.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    // Robolectric marks windows invisible unless told, and a Chronometer ticks only in a visible window
    @BeforeClass
    public static void windowsVisible() {
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
    }

    /**
     * Clears the property so later test classes in the same JVM get the default window visibility
     * again.
     */
    @AfterClass
    public static void windowsDefault() {
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }

    private Activity open(int entry) throws Exception {
        // Set before launch so that a player made while the tool starts, such as the ring, is
        // caught too.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        Activity sos = launch(SOSActivity.class);
        sos.findViewById(entry).performClick();
        return follow(sos);
    }

    @Test
    public void alarmButtonStartsAndPausesTheRawSound() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow player fails on data sources that have no registered media info. This one is
        // the raw sound's resource URI, and MediaInfo(1000, 0) makes it 1000 ms long with no
        // preparation delay.
        DataSource alarm = DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + R.raw.alarm);
        ShadowMediaPlayer.addMediaInfo(alarm, new MediaInfo(1000, 0));
        Activity a = open(R.id.tv_alarm);
        TextView btn = a.findViewById(R.id.btn_alarm);

        btn.performClick();
        assertEquals(alarm, players.get(0).getDataSource());
        assertEquals(STARTED, players.get(0).getState());
        assertEquals(a.getString(R.string.close_alarm), btn.getText().toString());

        btn.performClick();
        assertEquals(PAUSED, players.get(0).getState());
        assertEquals(a.getString(R.string.open_alarm), btn.getText().toString());
    }

    @Test
    public void disguisedCallRingsAnswersAndHangsUp() throws Exception {
        // an asset's data source is named by its offset in the packaged resources
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        // Each sound is named by its start offset in the packaged assets, matching the name the
        // transform gives a player set from that asset's file descriptor.
        DataSource ring = asset("iphone_incall_ring.mp3"), talk = asset("disguised_call.mp3");
        Activity a = open(R.id.tv_disguised_call);
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(ring, players.get(0).getDataSource());
        assertEquals(STARTED, players.get(0).getState());
        View handsFree = a.findViewById(R.id.tv_hands_free);

        a.findViewById(R.id.iv_turn_on).performClick();
        Chronometer chronometer = a.findViewById(R.id.chronometer);
        assertEquals(View.GONE, a.findViewById(R.id.iv_turn_on).getVisibility());
        assertEquals(View.VISIBLE, chronometer.getVisibility());
        // Robolectric's clock moves only when advanced, so the base equals the current time
        // exactly, and 2500 ms later the chronometer shows whole seconds, 00:02.
        assertEquals(SystemClock.elapsedRealtime(), chronometer.getBase());
        advance(2500);
        assertEquals("00:02", chronometer.getText().toString());
        assertTrue(handsFree.isEnabled());
        assertEquals(END, players.get(0).getState());
        assertEquals(talk, players.get(1).getDataSource());
        assertEquals(STARTED, players.get(1).getState());
        assertFalse(am.isSpeakerphoneOn());

        handsFree.performClick();
        assertTrue(am.isSpeakerphoneOn());
        handsFree.performClick();
        assertFalse(am.isSpeakerphoneOn());

        a.findViewById(R.id.tv_keyboard).performClick();
        assertEquals("这里仅用来伪装", toast());
        // hanging up on the speaker leaves normal audio once the screen is gone
        handsFree.performClick();
        a.findViewById(R.id.iv_hang_up).performClick();
        assertTrue(a.isFinishing());
        // Robolectric's finish only marks the activity as finishing, so destroy is run by hand
        // before the audio mode and speaker are checked.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        assertEquals(AudioManager.MODE_NORMAL, am.getMode());
        assertFalse(am.isSpeakerphoneOn());
    }

    private static DataSource asset(String name) throws Exception {
        long offset = RuntimeEnvironment.getApplication().getAssets().openFd(name).getStartOffset();
        DataSource ds = DataSource.toDataSource("asset@" + offset);
        ShadowMediaPlayer.addMediaInfo(ds, new MediaInfo(1000, 0));
        return ds;
    }
}
