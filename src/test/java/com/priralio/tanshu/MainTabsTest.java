/*
 * Exercises the location and mine tabs of MainActivity. A simulated GPS fix must appear as
 * coordinates and a time, and must be stored in last_locat; the care tab then reuses that value to
 * open the trace screen. Buying VIP must show the member expiry date on the mine tab. select()
 * clicks tabs by index in the given order and settles after each click, so the next click sees the
 * updated screen.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.amap.api.maps.model.Circle;
import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.datepicker.DateFormatUtils;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.fragment.EntranceLocationTab;
import com.priralio.tanshu.util.UserManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class MainTabsTest extends CareTestBase {

    private static void select(MainActivity main, int... tabs) {
        // Index 0, 1 and 2 stand for the care, location and mine tabs.
        int[] ids = {R.id.find_tab_1, R.id.find_tab_2, R.id.find_tab_3};
        for (int tab : tabs) {
            main.findViewById(ids[tab]).performClick();
            settle();
        }
    }

    @Test
    public void locationTabShowsMyFixAndOpensMyTrace() throws Exception {
        login("13811100011");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MainActivity main = launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        select(main, 1);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        // A fix one minute old shows that the displayed time comes from the fix and not from the
        // clock.
        fix.setTime(System.currentTimeMillis() - 60_000);
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(fix);
        await(() -> visibleTexts(root).contains("北纬39.9042° 东经116.4074°"));
        assertTrue(visibleTexts(root).contains(DateFormatUtils.long2Str(fix.getTime(), "yyyy-MM-dd HH:mm")));
        // last_locat holds longitude,latitude, then '#' and the fix time in milliseconds.
        assertEquals("116.4074,39.9042#" + fix.getTime(), SPUtils.getInstance().getString("last_locat"));

        select(main, 0, 1); // the care tab reloads its self row from last_locat
        tap(root, "查看轨迹");
        Intent trace = next(main);
        assertEquals("116.4074,39.9042", trace.getStringExtra("geo"));
        View screen = launch(com.priralio.tanshu.ui.activity.TraceActivity.class, trace).getWindow().getDecorView();
        assertTrue(visibleTexts(screen).contains("我的轨迹"));

        // a failed reverse geocoding keeps the address; a destroyed screen stops the pulse
        EntranceLocationTab tab = ReflectionHelpers.getField(main, "mLocationTab");
        // A null result must leave the coordinate text in place.
        tab.onRegeocodeSearched(null, 1804);
        assertTrue(visibleTexts(root).contains("北纬39.9042° 东经116.4074°"));
        Circle circle = ReflectionHelpers.getField(tab, "circle");
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        // After destroy, a radius set by hand must still be there 200 ms later, so nothing is
        // animating the circle any more.
        circle.setRadius(-1);
        Thread.sleep(200);
        assertEquals(-1, circle.getRadius(), 0);
    }

    @Test
    public void mineTabShowsLoginAndVipState() throws Exception {
        MainActivity main = launch(MainActivity.class);
        View root = main.getWindow().getDecorView();
        select(main, 2);
        tap(root, "点击登录");
        assertEquals(".ui.activity.BindActivity", started(main));

        login("13811100012");
        buyVip();
        // Running the VIP action reloads the user config from the server after the purchase.
        Robolectric.setupService(CommonIntentService.class).onHandleWork(new Intent("com.priralio.tanshu.action.VIP"));
        await(() -> UserManager.getInstance().isVip());
        // Leaving and re-entering the mine tab makes it show the new VIP state.
        select(main, 0, 2);
        String until = DateFormatUtils.long2Str(UserManager.getInstance().getUserConfigInfo().getVip_expired_at(), "yyyy-MM-dd");
        assertTrue(visibleTexts(root).containsAll(java.util.List.of("13811100012", "会员 " + until + "到期")));
    }
}
