/*
 * Shows the purchase and entry screen for a paid test whose service id is "loyalTest001", and
 * drives both the purchase state and the payment flow for it. On creation it runs a fixed chain:
 * price config, then the intro config (remote, or a bundled asset on failure), then the user's
 * purchase list. The chain ends in updateView, which sets the button, price tip and result link
 * from mBought and a stored score. Tapping the main button either opens the test or fetches the
 * available pay types, then pays through WeChat or Alipay. Purchase status is re-queried after an
 * Alipay success, on onRestart and on the UPDATE_THIRD_SERVICE message.
 */
package com.priralio.tanshu.ui.activity

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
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
import com.priralio.tanshu.bean.response.ZzcsRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.PayTypeDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.PayResult
import com.priralio.tanshu.util.ProjectUtils
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.util.WXUtils
import com.priralio.tanshu.util.extension.registerOnClickListener
import kotlinx.android.synthetic.main.activity_zzcs.*
import java.util.ArrayList
import java.util.HashMap

class ZzcsActivity : BaseActivity(), UiMessageUtils.UiMessageCallback {

    companion object {
        const val serviceRefId = "loyalTest001"
    }

    /**
     * Set only from the purchase list in getThirdService; if that request fails it keeps its last
     * value, which is false on first load.
     */
    private var mBought = false
    /**
     * Starts default-constructed; replaced by the remote config or the asset fallback before
     * initView reads introConfig.
     */
    var zzcs = ZzcsRes()
    /**
     * -1 means no stored score; refreshed by every updateView and passed to the result screen.
     */
    var sumScore = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_zzcs)
        BarUtils.setStatusBarColor(
            this,
            ColorUtils.getColor(R.color.ff5d56b0)
        )
        // Registered here and removed in onDestroy before super, so the shared UiMessageUtils
        // instance stops calling back into a destroyed activity.
        UiMessageUtils.getInstance().addListener(this)
        initEvent()
        // Starts the loading chain; the loading dialog opened there is closed at the end of
        // getThirdService.
        getThirdServiceConfig()
    }

    override fun onRestart() {
        super.onRestart()
        // Returning to this screen re-checks purchase status with a dialog; logged-out users keep
        // the current view.
        if (UserManager.getInstance().isLogin()) {
            getThirdService(true)
        }
    }

    override fun onDestroy() {
        UiMessageUtils.getInstance().removeListener(this)
        super.onDestroy()
    }

    override fun handleMessage(localMessage: UiMessageUtils.UiMessage) {
        // Any other message id is ignored.
        if (localMessage.id == AppConstants.UPDATE_THIRD_SERVICE) {
            getThirdService(true)
        }
    }

    private fun initView() {
        val introConfig = zzcs.introConfig
        tv_title.text = introConfig.mainTitle
        tv_desc.text = introConfig.secondaryTitle
        tv_bottom_des.text = introConfig.introText
        SpanUtils.with(tv_check_result).append(getString(R.string.check_test_result))
            .setUnderline().create()
    }

    private fun initEvent() {
        registerOnClickListener(iv_back, btn_zzcs, tv_check_result) {
            when (it.id) {
                R.id.iv_back -> {
                    finish()
                }
                //伴侣忠贞测试
                R.id.btn_zzcs -> {
                    if (checkIsLogin(true)) {
                        if (mBought) {
                            ZzcsTestActivity.start(mActivity,zzcs)
                        } else {
                            getPayListInfo()
                        }
                    }
                }
                R.id.tv_check_result -> {
                    // sumScore is whatever the last updateView read, so it can be -1 if the link
                    // is tapped before the chain finishes.
                    ZzcsResultActivity.start(this,sumScore,zzcs)
                }
            }
        }
    }

    private fun updateView() {
        // Scores are stored per user, keyed by refId. For example, with a stored 72 and mBought
        // true, the button reads "test again" and the result link shows; with nothing stored, -1
        // gives "start test" and hides the link.
        sumScore = SPUtils.getInstance(UserManager.getInstance().refId).getInt("zzcs_sum_score", -1)
        if (mBought) {
            tv_price_tip.visibility = View.GONE
            if (sumScore >= 0) {
                btn_zzcs.text = getString(R.string.test_again)
                tv_check_result.visibility = View.VISIBLE
            } else {
                btn_zzcs.text = getString(R.string.start_test)
                tv_check_result.visibility = View.GONE
            }
        } else {
            tv_check_result.visibility = View.GONE
            val introConfig = zzcs.introConfig
            // Tip text followed by "¥" plus the original price, struck through to show it as the
            // old price.
            SpanUtils.with(tv_price_tip).append(introConfig.unlockTextTip)
                .append("¥" + introConfig.originalPrice)
                .setStrikethrough().create()
            tv_price_tip.visibility = View.VISIBLE
        }
    }

    private fun getThirdServiceConfig() {
        LoadDialogUtils.showLoadingDialog(this, "加载中")
        HttpHelper.getApiService().getThirdServiceConfig()
            .enqueue(object : ApiCallBack<ThirdServiceConfigRes>() {
                override fun onSuccess(result: ThirdServiceConfigRes) {
                    val loyalTest001 = result.extra.loyalTest001
                    // On the first load mBought is still false, so the price label is always set
                    // here; updateView later replaces the text if the service is bought.
                    if (!mBought) {
                        SpanUtils.with(btn_zzcs).append("伴侣忠贞测试¥" + loyalTest001.amount)
                            .create()
                    }
                    getZzcsConfig()
                }

                override fun onFail(code: Int, msg: String?) {
                    super.onFail(code, msg)
                    // A failed price request still continues the chain, so the dialog is closed
                    // and the view updated.
                    getZzcsConfig()
                }
            })
    }

    private fun getZzcsConfig() {
        // The config URL can be overridden under the "loyalTest001" key in the default SPUtils
        // store; otherwise the built-in default is used.
        val configUrl = SPUtils.getInstance().getString(
            "loyalTest001",
            "https://config-host.example/thirdservice/loyalTest001.json"
        )
        HttpHelper.getApiService().getZzcsConfig(configUrl).enqueue(object : ApiCallBack<ZzcsRes>() {
            override fun onSuccess(result: ZzcsRes) {
                zzcs = result
                initView()
                getThirdService()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                // Falls back to the bundled loyal.json. Unlike the success path, it also calls
                // updateView immediately before the purchase check.
                zzcs = GsonUtils.fromJson(ProjectUtils.getFromAssets("loyal.json"), ZzcsRes::class.java)
                initView()
                updateView()
                getThirdService()
            }
        })
    }

    /**
     * Defaults to no dialog because the startup chain already shows one; refresh callers pass
     * true.
     */
    private fun getThirdService(isShowDialog: Boolean = false) {
        // Logged out: close any dialog and redraw with mBought unchanged.
        if (!UserManager.getInstance().isLogin()) {
            LoadDialogUtils.closeDialog()
            updateView()
            return
        } else {
            if (isShowDialog) {
                LoadDialogUtils.showLoadingDialog(this, "加载中")
            }
            HttpHelper.getApiService().getThirdService().enqueue(object : ApiCallBack<ThirdServiceRes>() {
                override fun onSuccess(result: ThirdServiceRes) {
                    LoadDialogUtils.closeDialog()
                    // Bought only if the valid list contains this service id.
                    mBought = result.validList.contains("loyalTest001")
                    updateView()
                }
                override fun onFail(code: Int, msg: String?) {
                    super.onFail(code, msg)
                    LoadDialogUtils.closeDialog()
                    // On failure the view is redrawn with the previous mBought.
                    updateView()
                }
            })
        }
    }

    private fun getPayListInfo() {
        LoadDialogUtils.showLoadingDialog(this, "加载中")
        val restMeta = HttpHelper.getApiService().getRestMeta()
        addCall(restMeta)
        restMeta.enqueue(object :
            ApiCallBack<ArrayList<UploadConfigRes>>() {
            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }

            override fun onSuccess(result: ArrayList<UploadConfigRes>) {
                LoadDialogUtils.closeDialog()
                result.forEach {
                    // Only the v2_available_paytype entry matters; other entries are skipped.
                    if (it.key == "v2_available_paytype") {
                        val paysStr = it.value
                        // Example: "alipay,wechatpay" splits into 2 items, so the chooser dialog
                        // opens with the trimmed default; "alipay" alone pays directly. An empty
                        // value also yields one item, "", which startPay ignores.
                        val pays = paysStr.split(",".toRegex()).toTypedArray()
                        if (pays.size != 1) {
                            val defaultPay = it.extra.defaultX
                            PayTypeDialogFragment.newInstance(
                                paysStr, defaultPay.trim()
                            ).show(supportFragmentManager, "PayTypeDialogFragment")
                        } else {
                            //只有一种支付方式
                            startPay(pays[0])
                        }
                        // Inside the inline forEach this returns from onSuccess, so only the first
                        // matching entry is used.
                        return
                    }
                }
            }
        })
    }

    fun startPay(payType: String) {
        // Unrecognised pay types fall through and do nothing.
        when (payType) {
            //weapp	微信公众号
            //wechatpay	微信支付
            "weapp", "wechatpay" -> {
                requestPayByWX()
            }
            //alipay	支付宝支付
            "alipay" -> {
                requestPayByAli()
            }
        }
    }

    //微信支付
    private fun requestPayByWX() {
        LoadDialogUtils.showLoadingDialog(this)
        val paramsMap = HashMap<String, Any>()
        // The same service id that getThirdService looks for in the valid list.
        paramsMap["serviceRefid"] = "loyalTest001"

        HttpHelper.getApiService().wechatpay(paramsMap)
            .enqueue(object : ApiCallBack<WXPayRes>() {
                override fun onSuccess(result: WXPayRes) {
                    LoadDialogUtils.closeDialog()
                    // The order ref id is saved in UserManager before the payment app is launched.
                    UserManager.getInstance().setOrder_refid(result.order_refid)
                    result.extData = "loyalTest001"
                    // The payment outcome is not handled here; status is refreshed by
                    // handleMessage or onRestart.
                    WXUtils.payWechat(applicationContext, result)
                }

                override fun onFail(code: Int, msg: String) {
                    LoadDialogUtils.closeDialog()
                    super.onFail(code, msg)
                }
            })
    }

    //支付宝支付
    private fun requestPayByAli() {
        LoadDialogUtils.showLoadingDialog(this)

        val paramsMap = HashMap<String, Any>()
        paramsMap["serviceRefid"] = "loyalTest001"

        HttpHelper.getApiService().alipay(paramsMap)
            .enqueue(object : ApiCallBack<AlipayRes>() {
                override fun onSuccess(result: AlipayRes) {
                    LoadDialogUtils.closeDialog()
                    UserManager.getInstance().setOrder_refid(result.order_refid)
                    // orderString is passed unchanged to the Alipay SDK.
                    excutePayByAli(result.orderString)
                }

                override fun onFail(code: Int, msg: String) {
                    super.onFail(code, msg)
                    LoadDialogUtils.closeDialog()
                }

            })
    }

    private fun excutePayByAli(orderInfo: String) {
        val runnable = Runnable {
            // The SDK task runs on a worker thread; its result is handled on the UI thread because
            // it shows toasts and may open the loading dialog.
            val payTask = PayTask(this@ZzcsActivity)
            // 调用支付接口，获取支付结果
            val result = payTask.payV2(orderInfo, true)
            mActivity.runOnUiThread(Runnable {
                val payResult = PayResult(result)
                // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.isEmpty(resultStatus) || resultStatus != "9000") {
                    ToastUtils.showLong(R.string.pay_fail_tip)
                } else {
                    ToastUtils.showLong(R.string.pay_suc_tip)
                    // Re-queries purchase status with a dialog so updateView can switch the button
                    // to start the test.
                    getThirdService(true)
                }
            })
        }
        // 必须异步调用
        Thread(runnable).start()
    }


}
