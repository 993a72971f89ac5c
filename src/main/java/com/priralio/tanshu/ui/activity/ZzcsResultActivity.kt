/*
 * Shows the result of a scored test and sells an unlock through Alipay or WeChat Pay. onCreate
 * reads the score and the ZzcsRes that start passes in, picks the matching result text, fills the
 * goods banner and compliance texts, and wires up the pay button. Pressing pay fetches the allowed
 * pay types: a single type goes straight to startPay, while several open PayTypeDialogFragment.
 * startPay loads the price list, picks one VipBean and asks the server for an order on the chosen
 * channel, then hands it to WXUtils or the Alipay PayTask. A loading dialog opened before a
 * request is closed in the callback that ends that step, and the created order id is stored in
 * UserManager.
 */
package com.priralio.tanshu.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ColorUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SpanUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.reqest.PayReq
import com.priralio.tanshu.bean.response.AlipayRes
import com.priralio.tanshu.bean.response.BannerAd
import com.priralio.tanshu.bean.response.MembershipConfig
import com.priralio.tanshu.bean.response.PriceConfigRes
import com.priralio.tanshu.bean.response.UploadConfigRes
import com.priralio.tanshu.bean.response.WXPayRes
import com.priralio.tanshu.bean.response.ZzcsRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.PayTypeDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.PayResult
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.util.WXUtils
import com.priralio.tanshu.view.widget.RoundTextView
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.umeng.message.common.inter.ITagManager
import com.umeng.message.tag.TagManager

class ZzcsResultActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_zzcs_result)

        BarUtils.setStatusBarColor(this, ColorUtils.getColor(R.color.ff5d56b0))

        // A fixed strikethrough text; initMemberShip runs later in onCreate and rewrites this view
        // from the server config.
        SpanUtils.with(findViewById<TextView>(R.id.tv_price_tip))
            .append("限时优惠 原价")
            .append("¥199.00")
            .setStrikethrough()
            .create()

        SpanUtils.with(findViewById<RoundTextView>(R.id.tv_user_msg))
            .append(getString(R.string.zzcs_word_title)).setFontSize(16, true).setBold().appendLine()
            .appendLine()
            .append(getString(R.string.zzcs_word)).create()


        findViewById<TextView>(R.id.tv_original_price).paint.apply {
            isAntiAlias = true
        }
        findViewById<TextView>(R.id.tv_original_price).paint.apply {
            this.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        }

        // Defaults to 0 when the extra is absent; the score is also saved in preferences scoped to
        // the current user's refId under "zzcs_sum_score".
        val sumScore = intent.getIntExtra("sumScore", 0)
        SPUtils.getInstance(UserManager.getInstance().refId).put("zzcs_sum_score", sumScore)

        // The non-null assertion throws if the extra is missing, and start always supplies it.
        val zzcs = intent.getParcelableExtra<ZzcsRes>("zzcs")!!

        // Both range ends are inclusive, and cards whose weightRange does not hold exactly two
        // values are skipped. If several cards match, the last one wins. If none match, tv_desc
        // keeps its layout text. Example: with a score of 15 and ranges [0,10] and [11,20], only
        // the second card's text is shown.
        for (scoreCard in zzcs.test.scorecard) {
            val weightRange = scoreCard.weightRange
            if (weightRange.size == 2) {
                val min = weightRange[0]
                val max = weightRange[1]

                if (min <= sumScore && max >= sumScore) {
                    findViewById<TextView>(R.id.tv_desc).text = scoreCard.resultText
                }
            }
        }

        initGoodsDetail(zzcs.bannerAds)
        initMemberShip(zzcs.membershipConfig)

        findViewById<Button>(R.id.btn_pay).setOnClickListener {
            getPayListInfo()
        }

        //返回
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    /***
     * 加载商品及营销位配置
     */
    private fun initGoodsDetail(bannerAds: ArrayList<BannerAd>) {
        // With no ads the goods section keeps its layout defaults and no click handler is set.
        if (bannerAds.size <= 0) {
            return
        }

        // Only the first ad is shown; any others are ignored.
        val bannerAd = bannerAds[0]

        Glide.with(findViewById<ShapeableImageView>(R.id.iv_goods)).load(bannerAd.imgUrl).into(
            findViewById<ShapeableImageView>(R.id.iv_goods)
        )
        findViewById<TextView>(R.id.tv_goods_title).text = bannerAd.introText
        findViewById<TextView>(R.id.tv_goods_des).text = bannerAd.title
        findViewById<TextView>(R.id.tv_sale_price).text = bannerAd.price
        findViewById<TextView>(R.id.tv_original_price).text = bannerAd.originalPrice

        //商品跳转
        findViewById<ConstraintLayout>(R.id.cl_goods).setOnClickListener {
            // The web page opens on the ad's buyUrl, titled with the ad title, with its loading
            // indicator turned off.
            val intent = Intent(mActivity, WebViewActivity::class.java)
            intent.putExtra("extra_url", bannerAd.buyUrl)
            intent.putExtra("extra_title", bannerAd.title)
            intent.putExtra("is_show_loading", false)
            startActivity(intent)
        }
    }

    /***
     * 合规配置
     */
    private fun initMemberShip(membershipConfig: MembershipConfig) {

        findViewById<TextView>(R.id.tv_compliance).text = membershipConfig.complianceTip
        findViewById<Button>(R.id.btn_pay).text = membershipConfig.vipBtn
        findViewById<TextView>(R.id.tv_price_tip).text = membershipConfig.vipBtn
        // SpanUtils builds the final text for tv_price_tip, so it replaces the plain vipBtn text
        // set on the line above.
        SpanUtils.with(findViewById<TextView>(R.id.tv_price_tip))
            .append(membershipConfig.vipTextTip)
            .append(membershipConfig.vipOriginalPrice).setStrikethrough()
            .create()


    }

    companion object {
        @JvmStatic
        fun start(context: Context, sumScore: Int, zzcs: ZzcsRes) {
            // The two extra keys here must match the ones onCreate reads.
            val intent = Intent(context, ZzcsResultActivity::class.java).putExtra(
                "sumScore",
                sumScore
            ).putExtra("zzcs", zzcs)

            context.startActivity(intent)
        }
    }


    /***
     * 选择付款类型
     */
    fun startPay(payType: String) {
        // This dialog stays open through the price lookup and is closed by the pay request
        // callbacks in requestPayByAli or requestPayByWX, or here on failure.
        LoadDialogUtils.showLoadingDialog(this)
        HttpHelper.getApiService().getVipConfig("vip_extra").enqueue(object :
            ApiCallBack<ArrayList<PriceConfigRes.VipBean>>() {
            override fun onSuccess(data: ArrayList<PriceConfigRes.VipBean>) {
                // Only the VipBean whose key is "loyalTest001" is sold. If there is none, or
                // payType is neither an Alipay nor a WeChat value, no order request is made.
                // "wechatpay" and "weapp" both take the WeChat path.
                data.firstOrNull { it.key == "loyalTest001" }?.apply {
                    when (payType) {
                        "alipay" -> requestPayByAli(this)
                        "wechatpay", "weapp" -> requestPayByWX(this)
                    }
                }
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
                ToastUtils.showShort("数据获取失败，请重试")
            }
        })
    }

    private fun getPayListInfo() {

        // Closed again in both callbacks, before startPay opens its own loading dialog.
        LoadDialogUtils.showLoadingDialog(this, "加载中")
        val call = HttpHelper.getApiService().getRestMeta()

        // Registered through addCall, unlike the other requests in this file.
        addCall(call)
        call.enqueue(object : ApiCallBack<ArrayList<UploadConfigRes>>() {
            override fun onSuccess(data: ArrayList<UploadConfigRes>) {
                LoadDialogUtils.closeDialog()
                for (bean in data) {
                    // Only the first config entry with this key is used, because of the break
                    // below.
                    if (TextUtils.equals(bean.key, "v2_available_paytype")) {
                        val value = bean.value

                        // The value is a comma-separated list of channels. For example, "alipay"
                        // gives one entry and pays at once, while "alipay,wechatpay" gives two and
                        // opens the chooser with the whole string and the trimmed default channel.
                        val split = value.split(",".toRegex())
                            .toTypedArray()

                        if (split.size == 1) {
                            //只有一条data，直接进入支付
                            startPay(split[0])
                        } else {
                            //弹窗-返回一个支付方式
                            val payTypeDialogFragment =
                                PayTypeDialogFragment.newInstance(value, bean.extra.defaultX.trim { it <= ' ' })
                            payTypeDialogFragment.show(
                                supportFragmentManager,
                                "PayTypeDialogFragment"
                            )
                        }
                        break
                    }
                }
            }

            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /***
     * 微信支付
     */

    private fun requestPayByWX(vipBean: PriceConfigRes.VipBean) {
        // The same map is reused for the success and failure events, under the "status" key.
        val map = getStringObjectMap()

        HttpHelper.getApiService().requestWXPay(PayReq("wechatpay", vipBean))
            .enqueue(object : ApiCallBack<WXPayRes>() {
                override fun onSuccess(data: WXPayRes) {
                    LoadDialogUtils.closeDialog()

                    val tagManager =
                        PushAgent.getInstance(Utils.getApp()).tagManager
                    // Tags the device with "orderCreated" through the push SDK. The callback
                    // result is ignored.
                    tagManager.addTags(object : TagManager.TCallBack {
                        override fun onMessage(p0: Boolean, p1: ITagManager.Result?) {
                        }
                    }, "orderCreated")

                    map["status"] = "onSuccess"
                    MobclickAgent.onEventObject(mActivity, "unlock_wechatpay", map)

                    // The order id is kept in UserManager so it outlives this screen once the
                    // WeChat app takes over.
                    UserManager.getInstance().order_refid = data.order_refid
                    // Marks the request with "unlock" before handing it to WXUtils.
                    data.extData = "unlock"
                    WXUtils.payWechat(applicationContext, data)
                }

                override fun onFail(code: Int, msg: String) {
                    LoadDialogUtils.closeDialog()
                    super.onFail(code, msg)
                    map["status"] = "onFail"
                    MobclickAgent.onEventObject(mActivity, "unlock_wechatpay", map)
                }
            })
    }

    /***
     * 支付宝支付
     */
    private fun requestPayByAli(vipBean: PriceConfigRes.VipBean) {
        // Alipay events record their outcome under the "alipay" key, not "status" as on the WeChat
        // path.
        val map = getStringObjectMap()

        HttpHelper.getApiService().requestAliPay(PayReq("alipay", vipBean))
            .enqueue(object : ApiCallBack<AlipayRes>() {
                override fun onSuccess(data: AlipayRes) {
                    LoadDialogUtils.closeDialog()

                    map["alipay"] = "onSuccess"
                    MobclickAgent.onEventObject(mActivity, "unlock_alipay", map)

                    UserManager.getInstance().order_refid = data.order_refid

                    // Starts the SDK payment on a background thread, so this callback returns
                    // right away and the tag below is added while payment is still in progress.
                    excutePayByAli(data.orderString)

                    val tagManager =
                        PushAgent.getInstance(Utils.getApp()).tagManager
                    tagManager.addTags(object : TagManager.TCallBack {
                        override fun onMessage(p0: Boolean, p1: ITagManager.Result?) {
                        }
                    }, "orderCreated")
                }

                override fun onFail(code: Int, msg: String) {
                    super.onFail(code, msg)
                    LoadDialogUtils.closeDialog()
                    map["alipay"] = "onFail"
                    MobclickAgent.onEventObject(mActivity, "unlock_alipay", map)
                }
            })
    }

    /***
     * 启动支付宝
     */
    private fun excutePayByAli(orderInfo: String) {
        // PayTask.payV2 blocks until the user finishes in Alipay, so it runs on its own thread.
        // Its result map is then handled on the UI thread, because it shows toasts and starts an
        // activity.
        val aliPayRunnable = Runnable {
            val alipay = PayTask(this@ZzcsResultActivity)
            //执行支付宝支付核心入口方法
            val result = alipay.payV2(orderInfo, true)

            //支付结果处理
            mActivity.runOnUiThread {
                val payResult = PayResult(result)

                //调用了同步方法，获得结果
                val resultStatus = payResult.resultStatus
                // Only resultStatus "9000" counts as success. It opens PaySuccessActivity and
                // closes this screen, and any other or empty status only shows the failure toast.
                if (!TextUtils.isEmpty(resultStatus) && TextUtils.equals("9000", resultStatus)) {
                    ToastUtils.showLong(R.string.pay_suc_tip)

                    startActivity(
                        Intent(
                            mActivity,
                            PaySuccessActivity::class.java
                        )
                    )
                    finish()

                } else {
                    ToastUtils.showLong(R.string.pay_fail_tip)
                }
            }
        }
        //支付宝支付
        Thread(aliPayRunnable).start()
    }

}
