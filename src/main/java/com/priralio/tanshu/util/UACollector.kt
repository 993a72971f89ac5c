/*
 * Sends one user-action record per call as a fire-and-forget request, through a lazily created
 * process-wide instance. The ref id and the stored device token go both into the call parameters
 * and into the request body. Nulls become empty strings only in the body.
 */
package com.priralio.tanshu.util

import com.blankj.utilcode.util.SPUtils
import com.priralio.tanshu.bean.UserActionReq
import com.priralio.tanshu.http.HttpHelper
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * 用户行为埋点，发出即可，不关心结果
 */
class UACollector private constructor() {

    /**
     * Set on bind; until then the stored ref id is used.
     */
    var userRefId: String? = null
        get() = field ?: UserManager.getInstance().refId

    fun sendUserAction(data: UserActionReq.Data) {
        // Read once, so the parameters and the body carry the same ref id.
        val refid = userRefId
        val deviceToken = SPUtils.getInstance().getString("device_token", null)
        HttpHelper.getApiService()
            .postUserAction(refid, deviceToken, UserActionReq(refid.orEmpty(), deviceToken.orEmpty(), listOf(data)))
            .enqueue(object : Callback<ResponseBody> {
                // Both callbacks are empty, so a failed or rejected post is dropped without retry
                // or log.
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {}

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {}
            })
    }

    companion object {
        /**
         * by lazy builds the instance on the first getInstance call, synchronized by default.
         */
        private val sInstance by lazy { UACollector() }

        @JvmStatic
        fun getInstance() = sInstance
    }
}
