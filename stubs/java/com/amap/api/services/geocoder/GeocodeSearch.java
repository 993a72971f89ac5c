// Stand-in for the AMap (高德) search SDK's GeocodeSearch, written from this app's calls; not that SDK's code.
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

/**
 * Reverse geocoding without the remote service: the address is composed from the coordinates,
 * e.g. "北纬39.9042° 东经116.4074°".
 */
public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private OnGeocodeSearchListener mListener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        mListener = listener;
    }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) {
        LatLonPoint p = query.point;
        return new RegeocodeAddress(String.format(Locale.US, "%s%.4f° %s%.4f°",
                p.getLatitude() < 0 ? "南纬" : "北纬", Math.abs(p.getLatitude()),
                p.getLongitude() < 0 ? "西经" : "东经", Math.abs(p.getLongitude())));
    }

    /** Answers the listener on the main looper with rCode 1000 (success). */
    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeResult result = new RegeocodeResult(getFromLocation(query));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mListener != null) {
                mListener.onRegeocodeSearched(result, 1000);
            }
        });
    }
}
