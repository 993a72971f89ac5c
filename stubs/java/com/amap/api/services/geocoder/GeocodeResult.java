// Stand-in for the AMap (高德) search SDK's GeocodeResult, written from this app's calls; not that SDK's code.
package com.amap.api.services.geocoder;

/** Forward geocoding is never asked for here. */
public class GeocodeResult {
}
