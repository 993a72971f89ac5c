/*
 * Checks that the app's keep-alive path starts LocationService only after fine-location permission
 * is granted, and that the service then passes simulated GPS fixes on as LOCATION_CHANGE_ACTION
 * broadcasts and server uploads, at most one per stored upload interval. The interval keys are put
 * into SPUtils before keeplive runs. Fixes are fed through the Robolectric LocationManager shadow
 * by fix(). Broadcasts are counted by changes() and stored positions by uploaded(), and the two
 * counts are expected to rise together, one per accepted fix.
 */
package com.priralio.tanshu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.service.LocationService;
import com.priralio.tanshu.ui.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.Map;

public class LocationServiceTest extends AppTestBase {

    /**
     * Asks the server, through the same API client the app uses, for the logged-in user's stored
     * positions, so the size is how many uploads the server has accepted so far.
     */
    private static int uploaded() throws IOException {
        return HttpHelper.getApiService().getMyLocationInfos(Map.of()).execute().body().getPositions().size();
    }

    /**
     * Counts every broadcast the shadowed application has recorded with the location-change
     * action, so the count grows by one per fix the service passes on and is not reset within a
     * test.
     */
    private static long changes(Application app) {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> MainActivity.LOCATION_CHANGE_ACTION.equals(i.getAction())).count();
    }

    /**
     * Feeds one GPS fix at a fixed longitude and the given latitude, stamped with the current
     * wall-clock time; changing the latitude makes each fix a distinct position.
     */
    private static void fix(LocationManager lm, double lat) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(116.4);
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(l);
    }

    @Test
    public void keepliveReportsFixesAtMostOncePerUploadInterval() throws Exception {
        login("13811100051");
        // A 2000 ms upload interval: the second fix, sent right after the first, must be dropped,
        // while the third, sent after a 2 s sleep, must pass.
        SPUtils.getInstance().put("geoUploadMinTime", 2000);
        SPUtils.getInstance().put("geoFetchMinTime", 0); // the platform passes every fix on
        SPUtils.getInstance().put("geoFetchMinDistance", 0);
        Application app = RuntimeEnvironment.getApplication();
        FindToolerApplication.getInstance().keeplive();
        // Without the location permission, keeplive must not start any service.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FindToolerApplication.getInstance().keeplive();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(LocationService.class.getName(), start.getComponent().getClassName());
        // The service is built from the very intent keeplive issued, so it sees the same extras,
        // and startCommand is what starts it listening.
        Robolectric.buildService(LocationService.class, start).create().startCommand(0, 1);
        LocationManager lm = app.getSystemService(LocationManager.class);
        fix(lm, 39.90);
        await(() -> changes(app) == 1);
        assertEquals(1, uploaded());
        fix(lm, 39.91);
        // Lets queued work run, so a wrongly accepted second fix would show up in the broadcast
        // count.
        settle();
        assertEquals(1, changes(app));
        // A real sleep of the full interval, rather than a scheduler advance, so the third fix
        // comes 2000 ms after the first.
        Thread.sleep(2000);
        fix(lm, 39.92);
        await(() -> changes(app) == 2);
        assertEquals(2, uploaded());
    }
}
