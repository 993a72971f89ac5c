// Stand-in for the AMap (高德) map SDK's BitmapDescriptor, written from this app's calls; not that SDK's code.
package com.amap.api.maps.model;

/** An image by resource id. */
public class BitmapDescriptor {
    final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
