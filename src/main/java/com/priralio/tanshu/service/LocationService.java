/*
 * Reports the device position to the server. The first start command registers the service as
 * listener on the GPS and network providers, with intervals from SPUtils. Each fix then passes a
 * login check and an upload throttle before being posted. A successful post broadcasts
 * LOCATION_CHANGE_ACTION inside the app. onDestroy unregisters the listener, and START_STICKY asks
 * the system to restart the service if it is killed.
 */
package com.priralio.tanshu.service;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.constant.SpKey;
import com.priralio.tanshu.http.HttpHelper;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.util.UserManager;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 位置上报服务。定位间隔取 geoFetchMinTime / geoFetchMinDistance，上报间隔取 geoUploadMinTime
 */
public class LocationService extends Service implements LocationListener {

    /**
     * Stays null until the first start command and doubles as the already-registered flag.
     */
    private LocationManager mLocationManager;
    /**
     * Zero at start, so the first fix after login uploads at once.
     */
    private long mLastUploadTime;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // keeplive() may start it again; updates are requested only once
        if (mLocationManager == null) {
            mLocationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
            // Defaults apply when SPUtils has no value: 10000 ms between fixes and 10 m of
            // movement.
            long minTime = SPUtils.getInstance().getInt(SpKey.GEO_FETCH_MINTIME, 10000);
            float minDistance = SPUtils.getInstance().getInt(SpKey.GEO_FETCH_MINDISTANCE, 10);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                // Providers the device lacks are skipped rather than requested.
                if (!mLocationManager.getAllProviders().contains(provider)) {
                    continue;
                }
                try {
                    mLocationManager.requestLocationUpdates(provider, minTime, minDistance, this);
                } catch (SecurityException e) {
                    // 只有粗略定位权限时GPS不可用
                }
            }
        }
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {
        long now = System.currentTimeMillis();
        if (!UserManager.getInstance().isLogin()
                || now - mLastUploadTime < SPUtils.getInstance().getInt(SpKey.GEO_UPLOAD_MINTIME, 60000)) {
            return;
        }
        // Set before the request finishes, so a failed upload still blocks the next one for a full
        // interval.
        mLastUploadTime = now;
        Map<String, Object> params = new HashMap<>();
        params.put("geo", location.getLongitude() + "," + location.getLatitude());
        // The fix's own time in ms, not the upload time.
        params.put("timestamp", location.getTime());
        params.put("accuracy", location.getAccuracy());
        HttpHelper.getApiService().uploadPositionInfo(params).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    sendBroadcast(new Intent(MainActivity.LOCATION_CHANGE_ACTION).setPackage(getPackageName()));
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
            }
        });
    }

    // abstract before API 30
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
