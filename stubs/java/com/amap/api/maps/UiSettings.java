// Stand-in for the AMap (高德) map SDK's UiSettings, written from this app's calls; not that SDK's code.
package com.amap.api.maps;

/** The stand-in map draws no buttons, so these switches have nothing to show or hide. */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
