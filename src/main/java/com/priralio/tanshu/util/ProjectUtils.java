/*
 * Gathers device identifiers and environment strings for other code, mostly by delegating to
 * utilcode helpers or platform managers. macAddress, getIMEI, getDefaultIMEI and getUserAgent
 * catch any exception and return a fallback value instead of throwing.
 */
package com.priralio.tanshu.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.blankj.utilcode.util.ClipboardUtils;
import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ResourceUtils;

import java.net.NetworkInterface;

/**
 * 设备信息等工具方法。系统拒绝时 IMEI 返回 null，MAC 返回 ""
 */
public class ProjectUtils {

    /**
     * 取不到时为 ""
     */
    public static String getAndroidId(Context context) {
        return DeviceUtils.getAndroidID();
    }

    /**
     * wlan0 的硬件地址
     */
    public static String macAddress() {
        try {
            // Only the interface named wlan0 is read; a device without it, or one that reports no
            // address, gives "".
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac == null) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                // Each byte becomes two upper-case hex digits and a colon, so bytes 0x0A and 0xFF
                // build "0A:FF:", and the substring drops the last colon to give "0A:FF". An empty
                // array makes the substring throw, which the catch turns into "".
                sb.append(String.format("%02X:", b));
            }
            return sb.substring(0, sb.length() - 1);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMEI(Context context) {
        try {
            // Any exception from getImei, a denied permission included, yields null, so callers
            // must handle null here, unlike macAddress.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getImei();
        } catch (Exception e) {
            // Android 10 起普通应用无权读取
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getDefaultIMEI(Context context) {
        try {
            // Same pattern as getIMEI through the older getDeviceId call, again null on any
            // exception.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getIPAddress(Context context) {
        // The argument true asks utilcode for an IPv4 address.
        return NetworkUtils.getIPAddress(true);
    }

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // 没有 WebView 时用系统 UA
            return System.getProperty("http.agent");
        }
    }

    /**
     * 复制文字到剪贴板
     */
    public static void clipTextData(Context context, String label, String text) {
        ClipboardUtils.copyText(label, text);
    }

    /**
     * 读取 assets 文本文件，失败返回 ""
     */
    public static String getFromAssets(String fileName) {
        return ResourceUtils.readAssets2String(fileName, "UTF-8");
    }
}
