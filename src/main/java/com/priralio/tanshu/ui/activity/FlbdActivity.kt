/*
 * Shows a purchase screen for the product identified by serviceRefId and buys it through Alipay or
 * WeChat Pay. On create it loads the price into tv_pay and registers for UI messages. On every
 * start, and whenever an UPDATE_THIRD_SERVICE message arrives, it asks the server whether the user
 * owns the product, which sets mBought and turns the button into a link to FlbdCourseActivity. A
 * click while the product is unbought fetches the allowed pay types, then either shows
 * PayTypeDialogFragment or pays directly. Alipay runs on a worker thread and posts its result back
 * to the UI thread, rechecking ownership on success.
 */
package com.priralio.tanshu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UiMessageUtils
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.response.AlipayRes
import com.priralio.tanshu.constant.AppConstants
import com.priralio.tanshu.bean.response.ThirdServiceConfigRes
import com.priralio.tanshu.bean.response.ThirdServiceRes
import com.priralio.tanshu.bean.response.UploadConfigRes
import com.priralio.tanshu.bean.response.WXPayRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.PayTypeDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.PayResult
import com.priralio.tanshu.util.StatusBarUtil
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.util.WXUtils
import kotlinx.android.synthetic.main.activity_flbd.*
import java.util.ArrayList
import java.util.HashMap

/**
 * 宝典购买页面
 */
class FlbdActivity : BaseActivity(), UiMessageUtils.UiMessageCallback {
    companion object {
        /**
         * Sent as serviceRefid in both pay requests, and looked up in validList to decide
         * ownership.
         */
        const val serviceRefId = "strategy001"
    }

    /**
     * Set only by getThirdService's success callback. It stays false until that reply arrives, so
     * a click before then goes to payment.
     */
    private var mBought = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarUtil.setTransparent(this, true)
        setContentView(R.layout.activity_flbd)

        tv_pay.setOnClickListener {
            if (checkIsLogin(true)) {
                if (mBought) {
                    startActivity(Intent(mActivity, FlbdCourseActivity::class.java))
                } else {
                    getPayListInfo()
                }
            }
        }
        iv_back.setOnClickListener {
            finish()
        }
        // Paired with the removeListener call in onDestroy, so handleMessage is only called while
        // this activity is alive.
        UiMessageUtils.getInstance().addListener(this)
        getThirdServiceConfig()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so ownership is refreshed when the user comes back from another
        // screen, with no loading dialog.
        getThirdService()
    }

    override fun onDestroy() {
        UiMessageUtils.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun handleMessage(localMessage: UiMessageUtils.UiMessage) {
        if (localMessage.id == AppConstants.UPDATE_THIRD_SERVICE) {
            // Passes true so the loading dialog shows during the recheck.
            getThirdService(true)
        }
    }

    /**
     * 获取产品信息
     */
    private fun getThirdServiceConfig() {
        LoadDialogUtils.showLoadingDialog(this@FlbdActivity, "加载中")
        val call = HttpHelper.getApiService().thirdServiceConfig
        call.enqueue(object : ApiCallBack<ThirdServiceConfigRes>() {
            override fun onSuccess(configRes: ThirdServiceConfigRes) {
                LoadDialogUtils.closeDialog()
                val res = configRes.extra.strategy001
                // The price and ownership requests finish in either order. This check keeps the
                // price text from overwriting "查看宝典" when the ownership reply came first.
                if (!mBought) {
                    tv_pay.text = "限时优惠  ¥${res.amount}"
                }
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * 获取是否已购买宝典
     */
    fun getThirdService(isShowDialog: Boolean = false) {
        // Logged-out users send no request, so mBought keeps its current value.
        if (!UserManager.getInstance().isLogin) return

        if (isShowDialog) LoadDialogUtils.showLoadingDialog(this, "加载中")
        val call = HttpHelper.getApiService().thirdService
        call.enqueue(object : ApiCallBack<ThirdServiceRes>() {
            override fun onSuccess(res: ThirdServiceRes) {
                LoadDialogUtils.closeDialog()
                // Reassigned on every reply, so a product missing from validList sets it back to
                // false. The button text is only changed in the true case.
                mBought = res.validList.contains(serviceRefId)
                if (mBought) tv_pay.text = "查看宝典"
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * 获取支付方式
     */
    private fun getPayListInfo() {
        LoadDialogUtils.showLoadingDialog(this@FlbdActivity, "加载中")
        val call = HttpHelper.getApiService().restMeta
        addCall(call)
        call.enqueue(object : ApiCallBack<ArrayList<UploadConfigRes>>() {
            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }

            override fun onSuccess(res: ArrayList<UploadConfigRes>) {
                LoadDialogUtils.closeDialog()
                for (info in res) {
                    // Only the entry whose key is v2_available_paytype is used. The break below
                    // ignores any later entry with the same key.
                    if (!TextUtils.equals(info.key, "v2_available_paytype")) continue

                    // For example, "alipay,wechatpay" splits into 2 parts and shows the dialog
                    // with the trimmed default. "alipay" splits into 1 part and pays directly. An
                    // empty value also gives 1 part, an empty string, which startPay ignores.
                    if (info.value.split(",").size != 1) {
                        val dialogFragment =
                            PayTypeDialogFragment.newInstance(info.value, info.extra.defaultX.trim())
                        dialogFragment.show(supportFragmentManager, "PayTypeDialogFragment")
                    } else {
                        val payType = info.value.split(",").getOrElse(0) { "" }
                        startPay(payType)
                    }
                    break
                }
            }
        })
    }

    /**
     * Both "wechatpay" and "weapp" go to WeChat Pay. Any other string matches no branch and does
     * nothing.
     */
    fun startPay(payType: String) {
        when (payType) {
            "alipay" -> {
                requestPayByAli()
            }
            "wechatpay", "weapp" -> {
                requestPayByWX()
            }
        }
    }

    /**
     * 请求微信支付
     */
    private fun requestPayByWX() {
        LoadDialogUtils.showLoadingDialog(this@FlbdActivity)
        val maps = HashMap<String, Any>()
        maps["serviceRefid"] = serviceRefId
        val call = HttpHelper.getApiService().wechatpay(maps)
        call.enqueue(object : ApiCallBack<WXPayRes>() {
            override fun onSuccess(wxPayRes: WXPayRes) {
                LoadDialogUtils.closeDialog()
                // 请求成功后回调
                UserManager.getInstance().order_refid = wxPayRes.order_refid
                // WXUtils returns no result to this activity. Ownership is refreshed later by
                // onStart or handleMessage.
                wxPayRes.setExtData(serviceRefId)
                WXUtils.payWechat(
                    applicationContext,
                    wxPayRes
                )
            }

            override fun onFail(code: Int, msg: String) {
                LoadDialogUtils.closeDialog()
                super.onFail(code, msg)
            }
        })
    }

    /**
     * 请求支付宝支付
     */
    private fun requestPayByAli() {
        LoadDialogUtils.showLoadingDialog(this@FlbdActivity)
        val maps = HashMap<String, Any>()
        maps["serviceRefid"] = serviceRefId
        val call = HttpHelper.getApiService().alipay(maps)
        call.enqueue(object : ApiCallBack<AlipayRes>() {
            override fun onSuccess(alipayRes: AlipayRes) {
                LoadDialogUtils.closeDialog()
                // 请求成功后回调
                UserManager.getInstance().order_refid = alipayRes.order_refid
                // The loading dialog is already closed here, so the Alipay screen opens without
                // it.
                excutePayByAli(alipayRes.orderString)
            }

            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * 支付宝支付
     */
    private fun excutePayByAli(orderInfo: String) {
        val payRunnable = Runnable {
            // payV2 blocks until the Alipay flow ends, which is why this code runs on the thread
            // started below and not on the UI thread.
            val alipay = PayTask(this@FlbdActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            // 回到主线程处理支付结果
            mActivity.runOnUiThread(Runnable {
                val payResult = PayResult(result)
                val resultStatus = payResult.resultStatus
                when {
                    // An empty status is reported as a failure, the same as any status other than
                    // 9000.
                    TextUtils.isEmpty(resultStatus) -> {
                        ToastUtils.showLong(R.string.pay_fail_tip)
                    }
                    // 9000 is Alipay's success status. The ownership recheck then sets mBought, so
                    // the button switches to "查看宝典".
                    resultStatus == "9000" -> {
                        ToastUtils.showLong(R.string.pay_suc_tip)
                        getThirdService(true)
                    }
                    else -> {
                        ToastUtils.showLong(R.string.pay_fail_tip)
                    }
                }
            })
        }

        // 在子线程中发起支付
        val payThread = Thread(payRunnable)
        payThread.start()
    }
}
