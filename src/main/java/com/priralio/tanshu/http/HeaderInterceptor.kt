/*
 * Adds a fixed set of common headers to every outgoing OkHttp request before passing it down the
 * chain. Device values come from lazy properties that are computed once per interceptor instance,
 * on the first request that reads them. ua and oaid are read from SPUtils storage again on each
 * request until a non-null value is found, and are then cached. Optional headers are added only
 * when their value is present, and Authorization is added only when UserManager reports a
 * logged-in user.
 */
package com.priralio.tanshu.http

import android.os.Build
import android.util.Log

import com.blankj.utilcode.util.SPUtils
import com.priralio.tanshu.BuildConfig
import com.priralio.tanshu.FindToolerApplication
import com.priralio.tanshu.util.ProjectUtils
import com.priralio.tanshu.util.UserManager

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Description : 为请求添加公共Header
 */
class HeaderInterceptor : Interceptor {

    private val androidId: String by lazy {
        ProjectUtils.getAndroidId(FindToolerApplication.getInstance().applicationContext)
    }

    private val macAddress: String? by lazy {
        ProjectUtils.macAddress()
    }

    private val appVersion: String by lazy {
        BuildConfig.VERSION_NAME
    }

    private val imei: String? by lazy {
        ProjectUtils.getIMEI(FindToolerApplication.getInstance().applicationContext)
    }

    /**
     * Because this is read only once, a device_token saved after the first request is not picked
     * up by this instance.
     */
    private val deviceToken: String? by lazy {
        SPUtils.getInstance().getString("device_token", null)
    }

    /**
     * These are plain vars so that a missing stored value is looked up again on the next request
     * instead of being fixed at null.
     */
    private var ua: String? = null

    private var oaid: String? = null

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // newBuilder copies the original request, so its existing headers are kept and these are
        // appended; addHeader does not replace a header that already has the same name.
        val builder = chain.request().newBuilder()
        Log.v(TAG, "intercept url: " + chain.request().url())
        builder.addHeader("sw-mch", "ca")
        builder.addHeader("sw-app", "tanshu")
        builder.addHeader("sw-product", "tanshu")
        builder.addHeader("sw-os-type", "Android")
        builder.addHeader("sw-app_type", "app")
        builder.addHeader("sw-device-brand", Build.BRAND)
        builder.addHeader("sw-device-system-version", Build.VERSION.RELEASE)
        builder.addHeader("sw-androidid", androidId)
        if (imei != null) {
            builder.addHeader("sw-imei", imei!!)
        }
        if (ua == null) {
            ua = SPUtils.getInstance().getString("user_agent", null)
        }
        ua?.let { builder.addHeader("sw-ua", it) }
        if (oaid == null) {
            oaid = SPUtils.getInstance().getString("oaid", null)
        }
        oaid?.let { builder.addHeader("sw-oaid", it) }

        deviceToken?.let {
            builder.addHeader("sw-device-token", it)
        }

        if (macAddress != null && macAddress!!.isNotBlank()) {
            builder.addHeader("sw-mac", macAddress!!)
        }


        Log.e("OkHttp", "mainChannel--->" + FindToolerApplication.channel)
        // The same channel value fills both the channel and sub-channel headers.
        builder.addHeader("sw-channel", FindToolerApplication.channel)
        builder.addHeader("sw-sub-channel", FindToolerApplication.channel)
        builder.addHeader("sw-app-version", appVersion)
        builder.addHeader("Content-Type", "application/json")
        if (UserManager.getInstance().isLogin) {
            builder.addHeader(
                "Authorization",
                UserManager.getInstance().token
            )
        }

        return chain.proceed(builder.build())
    }

    companion object {
        private const val TAG = "HeaderInterceptor"
    }
}
