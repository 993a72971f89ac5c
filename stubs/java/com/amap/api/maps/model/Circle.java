// Stand-in for the AMap (高德) map SDK's Circle, written from this app's calls; not that SDK's code.
package com.amap.api.maps.model;

import android.view.View;

/** A circle on the map; changes may come from any thread and redraw the map. */
public class Circle {
    private final View mHost;
    private final int mFillColor;
    private final int mStrokeColor;
    private final float mStrokeWidth;
    private volatile LatLng mCenter;
    private volatile double mRadius;

    public Circle(CircleOptions options, View host) {
        mHost = host;
        mCenter = options.center;
        mRadius = options.radius;
        mFillColor = options.fillColor;
        mStrokeColor = options.strokeColor;
        mStrokeWidth = options.strokeWidth;
    }

    public LatLng getCenter() {
        return mCenter;
    }

    public void setCenter(LatLng center) {
        mCenter = center;
        mHost.postInvalidate();
    }

    /** In metres. */
    public double getRadius() {
        return mRadius;
    }

    public void setRadius(double radius) {
        mRadius = radius;
        mHost.postInvalidate();
    }

    public int getFillColor() {
        return mFillColor;
    }

    public int getStrokeColor() {
        return mStrokeColor;
    }

    public float getStrokeWidth() {
        return mStrokeWidth;
    }
}
