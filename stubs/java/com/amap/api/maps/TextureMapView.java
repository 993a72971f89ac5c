// Stand-in for the AMap (高德) map SDK's TextureMapView, written from this app's calls; not that SDK's code.
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

/**
 * A plain view: light background, overlays projected around the camera target
 * (equirectangular, 256 * 2^zoom pixels for 360 degrees).
 */
public class TextureMapView extends FrameLayout {
    private final AMap mMap = new AMap(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LatLng mCenter;
    private double mPpd;
    private double mKx;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return mMap;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** Starts locating again, e.g. once the location permission has been granted. */
    public void onResume() {
        mMap.requestLocation();
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.stopLocation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only a plain background is painted, where the SDK's view draws map tiles, and points are
        // placed with this flat projection rather than the SDK's Mercator one.
        canvas.drawColor(0xFFF2EFE9);
        mCenter = mMap.center();
        mPpd = 256 * Math.pow(2, mMap.mZoom) / 360;
        mKx = mPpd * Math.cos(Math.toRadians(mCenter.latitude));
        for (Object o : mMap.mOverlays) {
            if (o instanceof Circle) {
                Circle c = (Circle) o;
                float r = (float) (c.getRadius() / 111320 * mPpd);
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(c.getFillColor());
                canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, mPaint);
                if (c.getStrokeWidth() > 0) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(c.getStrokeWidth());
                    mPaint.setColor(c.getStrokeColor());
                    canvas.drawCircle(x(c.getCenter()), y(c.getCenter()), r, mPaint);
                }
            } else if (o instanceof Polyline) {
                Polyline p = (Polyline) o;
                Path path = new Path();
                for (LatLng point : p.getPoints()) {
                    if (path.isEmpty()) {
                        path.moveTo(x(point), y(point));
                    } else {
                        path.lineTo(x(point), y(point));
                    }
                }
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(p.getWidth());
                mPaint.setColor(p.getColor());
                canvas.drawPath(path, mPaint);
            } else if (o instanceof Marker) {
                Marker m = (Marker) o;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(Color.RED);
                // A marker always shows as a red dot with its title drawn beside it; the SDK draws
                // the marker's icon instead and shows the title only in an info window.
                canvas.drawCircle(x(m.getPosition()), y(m.getPosition()), 12, mPaint);
                if (m.getTitle() != null) {
                    mPaint.setColor(Color.DKGRAY);
                    mPaint.setTextSize(28);
                    canvas.drawText(m.getTitle(), x(m.getPosition()) + 16, y(m.getPosition()) - 16, mPaint);
                }
            }
        }
        Location me = mMap.getMyLocation();
        if (me != null) {
            LatLng p = new LatLng(me.getLatitude(), me.getLongitude());
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.WHITE);
            canvas.drawCircle(x(p), y(p), 16, mPaint);
            mPaint.setColor(0xFF3D7EFF);
            canvas.drawCircle(x(p), y(p), 11, mPaint);
        }
    }

    private float x(LatLng p) {
        return getWidth() / 2f + (float) ((p.longitude - mCenter.longitude) * mKx);
    }

    private float y(LatLng p) {
        return getHeight() / 2f - (float) ((p.latitude - mCenter.latitude) * mPpd);
    }
}
