/*
 * Shows the user's own position on an AMap map tab, with a pulsing accuracy circle, a
 * reverse-geocoded address and the fix time, and opens the trace screen for the user's record.
 * onCreateView builds the views, saves any fix the map already has and calls locate, which sets
 * the location style and registers a location listener. While the tab is visible each fix is saved
 * to SPUtils, moves the circle, starts an address lookup answered in onRegeocodeSearched and shows
 * the time. The first such fix creates the circle and starts a Timer task that redraws its radius
 * every 30 ms on the timer thread, so start and the task's radius are shared between threads.
 */
package com.priralio.tanshu.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.Utils;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.UserActionReq;
import com.priralio.tanshu.bean.response.FriendRes;
import com.priralio.tanshu.datepicker.DateFormatUtils;
import com.priralio.tanshu.ui.activity.MainActivity;
import com.priralio.tanshu.ui.activity.TraceActivity;
import com.priralio.tanshu.util.UACollector;
import com.priralio.tanshu.util.UserManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class EntranceLocationTab extends Fragment implements GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Set only through setContext and passed to GeocodeSearch in locate.
     */
    public Context mContext;
    /**
     * Latest fix from the map, kept even while the tab is hidden so locationChange can recenter on
     * it.
     */
    Location mLocation;
    private View mapLayout;
    private TextureMapView mapView;
    private AMap aMap;
    private Circle circle;
    private TextView mGuiJITextView;
    private TextView mPositionContentTextView;
    private TextView mTimeTextView;
    private TimerTask mTimerTask;
    /**
     * Uptime in ms at which the current pulse cycle began; written by scalecircle and by the timer
     * thread when a cycle ends.
     */
    private long start;
    /**
     * True until the first visible fix creates the circle and the pulse task; the else branch of
     * addLocationMarker relies on both existing.
     */
    private boolean isFirstLoc = true;
    private final LinearInterpolator interpolator = new LinearInterpolator();
    /**
     * Single timer thread for the pulse; once cancelled in onDestroy it cannot schedule tasks
     * again.
     */
    private Timer mTimer = new Timer();

    public void setContext(Context context) {
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mapLayout = inflater.inflate(R.layout.fragment_location, null);
        mGuiJITextView = mapLayout.findViewById(R.id.locat_guiji_tv);
        mPositionContentTextView = mapLayout.findViewById(R.id.location_item_content);
        mTimeTextView = mapLayout.findViewById(R.id.location_item_time);
        mapView = mapLayout.findViewById(R.id.mapView);
        mapView.onCreate(savedInstanceState);
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        mLocation = aMap.getMyLocation();
        updateLocation(mLocation);
        // The host must be MainActivity, whose getMySelf supplies the record; when it is null a
        // toast appears and nothing is logged or launched. Otherwise refid, name and last_geo go
        // to TraceActivity as extras, and the click is reported after the launch.
        mGuiJITextView.setOnClickListener(v -> {
                    Intent intent = new Intent(getActivity(), TraceActivity.class);
                    FriendRes friendRes = ((MainActivity) getActivity()).getMySelf();
                    if (friendRes == null) {
                        ToastUtils.showShort("数据异常");
                        return;
                    }

                    MobclickAgent.onEvent(getActivity(), "tab_two_trace");
                    intent.putExtra("refId", friendRes.getRefid());
                    intent.putExtra("name", friendRes.getName());
                    intent.putExtra("geo", friendRes.getLast_geo());
                    startActivity(intent);
                    UACollector.Companion.getInstance().sendUserAction(new UserActionReq.Data(System.currentTimeMillis(), "tv_trace_click", "tv_trace", "click","location_tab"));
                }

        );
        locate();

        return mapLayout;
    }


    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
        locationChange();
        // The location tip from UserManager is toasted on the first resume where it is non-empty;
        // isShowed then holds it back for the rest of this fragment's life.
        if (!TextUtils.isEmpty(UserManager.getInstance().getLocation_tips()) && !isShowed) {
            ToastUtils.showLong(UserManager.getInstance().getLocation_tips());
            isShowed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        // The pulse timer's thread would otherwise go on updating the circle of a destroyed map
        mTimer.cancel();

    }

    private void locate() {
        UiSettings uiSettings = aMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setCompassEnabled(false);
        aMap.setMyLocationEnabled(true);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        // Fixes are requested every 5000 ms; the transparent fill and stroke hide the built-in
        // accuracy ring, as addLocationMarker draws its own circle.
        myLocationStyle.interval(5000);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.myLocationType(5);
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_location));
        myLocationStyle.anchor(0.5f, 0.5f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(16));

        GeocodeSearch geocodeSearch = new GeocodeSearch(mContext);
        geocodeSearch.setOnGeocodeSearchListener(this);

        // Every fix replaces mLocation, but saving, the marker, the address lookup and the time
        // are refreshed only while the fragment is visible.
        aMap.setOnMyLocationChangeListener(location -> {
                    mLocation = location;
                    if (isVisible()) {
                        updateLocation(location);
                        addLocationMarker(location);
                        LatLonPoint latLonPoint = new LatLonPoint(location.getLatitude(), location.getLongitude());
                        // Reverse lookup within 200 m of the fix, with the point read in AMap
                        // coordinates; the answer arrives asynchronously in onRegeocodeSearched.
                        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
                        geocodeSearch.getFromLocationAsyn(query);
                        mTimeTextView.setText(DateFormatUtils.long2Str(location.getTime(), "yyyy-MM-dd HH:mm"));
                    }
                }
        );
    }

    /**
     * Saves the fix under "last_locat" as longitude, comma, latitude, "#", time in ms, e.g.
     * "120.5,30.25#123456"; a null fix, as when the map has none yet at creation, is skipped.
     */
    private void updateLocation(Location location) {
        if (location == null) {
            return;
        }
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        long time = location.getTime();
        SPUtils.getInstance().put("last_locat", longitude + "," + latitude + "#" + time);
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        // 1000 is success; on an error code the result is null and the shown address stays
        if (rCode != 1000) {
            return;
        }
        // Shows the formatted address of the latest successful lookup.
        mPositionContentTextView.setText(regeocodeResult.getRegeocodeAddress().getFormatAddress());
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {

    }

    /**
     * Pans the camera to the last fix without changing zoom; does nothing until a fix has arrived.
     */
    public void locationChange() {
        if (mLocation == null) {
            return;
        }
        aMap.animateCamera(CameraUpdateFactory.changeLatLng(new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
    }

    private boolean isShowed = false;
    private void addLocationMarker(Location location) {
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // The circle radius is twice the reported accuracy, e.g. an accuracy of 15 m gives 30 m.
        float radius = location.getAccuracy() * 2;
        // On the first fix, creates the circle with zero stroke width, starts the pulse and
        // recenters the camera.
        if (isFirstLoc) {
            circle = aMap.addCircle(new CircleOptions().center(latLng)
                    .fillColor(ContextCompat.getColor(Utils.getApp(), R.color.colorLocationCircle))
                    .radius(radius)
                    .strokeColor(ContextCompat.getColor(Utils.getApp(), R.color.colorLocationCircle))
                    .strokeWidth(0f));
            scalecircle(circle);
            locationChange();
            isFirstLoc = false;

        } else {
            circle.setCenter(latLng);
            circle.setRadius(radius);
            // The pulse scales from the latest fix's radius
            ((circleTask) mTimerTask).radius = radius;
        }
    }

    /**
     * Resets the cycle start and schedules the task at once and then every 30 ms on mTimer.
     */
    private void scalecircle(Circle circle) {
        start = SystemClock.uptimeMillis();
        mTimerTask = new circleTask(circle, 1000);
        mTimer.schedule(mTimerTask, 0, 30);
    }

    /**
     * Timer task that grows the circle from its base radius to about three times it over two
     * durations, then restarts the cycle from the base radius.
     */
    private class circleTask extends TimerTask {
        private Circle circle;
        // 扩散圆的初始半径
        private double radius;
        private long duration = 1000;


        private circleTask(Circle circle, long duration) {
            super();
            this.circle = circle;
            // Base radius of the first fix; later fixes replace it in addLocationMarker.
            radius = circle.getRadius();
            if (duration > 0) {
                this.duration = duration;
            }
        }


        @Override
        public void run() {
            try {
                // With duration 1000 and base radius 30, at 500 ms input is 0.5 and r is 45; at
                // 2000 ms r is 90. The linear interpolator returns input unchanged, so the growth
                // is steady.
                long elapsed = SystemClock.uptimeMillis() - start;
                // 计算已过去时间的百分比
                float input = (float) elapsed / duration;
                float t = interpolator.getInterpolation(input);
                double r = (t + 1) * radius;
                circle.setRadius(r);

                // The reset is checked after drawing, so the last frame of a cycle can go slightly
                // past three times the base radius before the next tick starts again from it.
                if (input > 2.0) {
                    start = SystemClock.uptimeMillis();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

    }
}
