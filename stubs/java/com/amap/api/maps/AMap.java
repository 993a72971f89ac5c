// Stand-in for the AMap (高德) map SDK's AMap controller, written from this app's calls; not that SDK's code.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Camera, overlays and the "my location" layer. My location comes from the device's
 * LocationManager (every enabled provider but the passive one) at the style's interval.
 */
public class AMap {

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    final List<Object> mOverlays = new CopyOnWriteArrayList<>();
    LatLng mTarget;
    float mZoom = 10;
    private final TextureMapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private MyLocationStyle mStyle = new MyLocationStyle();
    private boolean mMyLocationEnabled;
    private Location mMyLocation;
    private OnMyLocationChangeListener mListener;
    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mMyLocation = location;
            mView.postInvalidate();
            if (mListener != null) {
                mListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    AMap(TextureMapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    /** Null until the first fix. */
    public Location getMyLocation() {
        return mMyLocation;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
        requestLocation();
    }

    /**
     * Of the style only its interval is read here, by requestLocation; the location icon, type and
     * colours that the SDK's own location layer uses are ignored, and the view always paints a
     * fixed white-and-blue dot.
     */
    public void setMyLocationStyle(MyLocationStyle style) {
        mStyle = style;
        requestLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        mListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest;
            LatLng ne = update.bounds.northeast;
            mTarget = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            DisplayMetrics dm = mView.getResources().getDisplayMetrics();
            int w = Math.max(1, (mView.getWidth() > 0 ? mView.getWidth() : dm.widthPixels) - 2 * update.padding);
            int h = Math.max(1, (mView.getHeight() > 0 ? mView.getHeight() : dm.heightPixels) - 2 * update.padding);
            // The zoom that fits the bounds is worked out on a flat projection scaled by the
            // cosine of the middle latitude, whereas the SDK fits bounds on its Mercator map, so
            // the two zooms can differ, most of all at high latitudes.
            double spanX = (ne.longitude - sw.longitude) * Math.cos(Math.toRadians(mTarget.latitude));
            double ppd = Math.min(w / spanX, h / (ne.latitude - sw.latitude));
            // 缩放级别限制在 3~19
            mZoom = (float) Math.max(3, Math.min(19, Math.log(ppd * 360 / 256) / Math.log(2)));
        }
        if (update.target != null) {
            mTarget = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            mZoom = update.zoom;
        }
        mView.postInvalidate();
    }

    /** No animation here: the camera jumps. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Circle addCircle(CircleOptions options) {
        return add(new Circle(options, mView));
    }

    public Polyline addPolyline(PolylineOptions options) {
        return add(new Polyline(options));
    }

    public Marker addMarker(MarkerOptions options) {
        return add(new Marker(options));
    }

    public void clear() {
        mOverlays.clear();
        mView.postInvalidate();
    }

    private <T> T add(T overlay) {
        mOverlays.add(overlay);
        mView.postInvalidate();
        return overlay;
    }

    LatLng center() {
        if (mTarget != null) {
            return mTarget;
        }
        return mMyLocation != null ? new LatLng(mMyLocation.getLatitude(), mMyLocation.getLongitude()) : new LatLng(0, 0);
    }

    void stopLocation() {
        locationManager().removeUpdates(mLocationListener);
    }

    void requestLocation() {
        stopLocation();
        if (!mMyLocationEnabled) {
            return;
        }
        LocationManager lm = locationManager();
        try {
            for (String provider : lm.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    lm.requestLocationUpdates(provider, mStyle.getInterval(), 0, mLocationListener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            // 没有定位权限时不定位
        }
    }

    private LocationManager locationManager() {
        return (LocationManager) mView.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
