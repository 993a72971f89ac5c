// Stand-in for the AMap (高德) map SDK's BitmapDescriptorFactory, written from this app's calls; not that SDK's code.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resId) {
        return new BitmapDescriptor(resId);
    }
}
