/*
 * Asks the system LocationManager whether location is on: true when either the GPS or the network
 * provider is enabled, false only when both are off.
 */
package com.priralio.tanshu.util;

import android.content.Context;
import android.location.LocationManager;

import com.blankj.utilcode.util.Utils;

public class PermissionSettingUtils {

    /**
     * 系统定位服务是否开启（GPS 或网络定位）
     */
    public static boolean isGpsOpen() {
        LocationManager lm = (LocationManager) Utils.getApp().getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
