// Stand-in for the AMap (高德) search SDK's RegeocodeQuery, written from this app's calls; not that SDK's code.
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

/** The radius (metres) and coordinate type matter only to the remote service. */
public class RegeocodeQuery {
    final LatLonPoint point;

    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
    }
}
