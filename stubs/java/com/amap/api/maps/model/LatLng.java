// Stand-in for the AMap (高德) map SDK's LatLng, written from this app's calls; not that SDK's code.
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
