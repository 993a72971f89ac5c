// Stand-in for the AMap (高德) map SDK's MyLocationStyle, written from this app's calls; not that SDK's code.
package com.amap.api.maps.model;

/** Only the interval is used: the stand-in draws "my location" as a plain blue dot. */
public class MyLocationStyle {
    private long mInterval = 2000;

    public MyLocationStyle interval(long interval) {
        mInterval = interval;
        return this;
    }

    public long getInterval() {
        return mInterval;
    }

    public MyLocationStyle radiusFillColor(int color) {
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        return this;
    }

    public MyLocationStyle anchor(float u, float v) {
        return this;
    }
}
