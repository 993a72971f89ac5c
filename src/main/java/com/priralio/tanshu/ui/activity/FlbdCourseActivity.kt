/*
 * Shows a course page whose text, goods card and membership labels come from a remote JSON, and
 * sells a VIP unlock through Alipay or WeChat Pay. onCreate loads that JSON, and initData spreads
 * it over styled spans, the goods card and the pay button. A tap on the button reads the server's
 * allowed pay types and either calls startPay directly or opens PayTypeDialogFragment. startPay
 * picks the price entry keyed "strategy001" and passes it to the Alipay or WeChat request. Each
 * request creates a server order, stores its order_refid in UserManager, logs a Umeng event and
 * tags the push device. Alipay's blocking SDK call runs on a worker thread and reports back on the
 * UI thread.
 */
package com.priralio.tanshu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.alipay.sdk.app.PayTask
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
import com.priralio.tanshu.bean.response.Strategy001Res
import com.priralio.tanshu.bean.response.UploadConfigRes
import com.priralio.tanshu.bean.response.WXPayRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.dialog.PayTypeDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.PayResult
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.util.WXUtils
import com.umeng.analytics.MobclickAgent
import com.umeng.message.PushAgent
import com.umeng.message.tag.TagManager

class FlbdCourseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flbd_course)
        val toolBar = findViewById<RelativeLayout>(R.id.toolbar)
        initToolBar(toolBar, getString(R.string.anti_green_classic))
        // The content request starts before the pay listener is set, so the page begins filling
        // while the user reads.
        getStrategy001()
        val buyBtn = findViewById<Button>(R.id.btn_pay)
        buyBtn.setOnClickListener {
            getPayListInfo()
        }
    }

    private fun getStrategy001() {
        LoadDialogUtils.showLoadingDialog(this)
        // The JSON address is read from SharedPreferences under "strategy001", with a built-in
        // default when nothing is stored.
        var url = SPUtils.getInstance().getString(
            "strategy001",
            "https://download.example/thirdservice/strategy001.json"
        )
        HttpHelper.getApiService().getStrategy001(url).enqueue(object :
            ApiCallBack<Strategy001Res>() {
            override fun onSuccess(result: Strategy001Res) {
                LoadDialogUtils.closeDialog()
                // initData runs only on success; on failure the views keep their layout defaults.
                initData(result)
            }

            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    private fun initData(data: Strategy001Res) {
        // Each setBold, setForegroundColor or setFontSize call styles the segment appended just
        // before it, so titles 1 and 2 are bold, red and 16dp while their descriptions stay plain.
        // The images and the two string resources are mixed into the server text in a fixed order.
        SpanUtils.with(findViewById<TextView>(R.id.tv_flbd1))
            .append(data.flbd_title_1)
            .setBold()
            .setForegroundColor(ColorUtils.getColor(R.color.ffff1e1e))
            .setFontSize(16, true)
            .append(data.flbd_desc_1)
            .append(data.flbd_title_2)
            .setBold()
            .setForegroundColor(ColorUtils.getColor(R.color.ffff1e1e))
            .setFontSize(16, true)
            .append(data.flbd_desc_2)
            .appendImage(R.mipmap.ic_flbd_1, 2)
            .appendImage(R.mipmap.ic_flbd_2, 2)
            .appendImage(R.mipmap.ic_flbd_3, 2)
            .appendLine()
            .append(getString(R.string.flbd_desc_3))
            .appendImage(R.mipmap.ic_flbd_4, 2)
            .appendLine()
            .append(getString(R.string.flbd_title_4))
            .appendImage(R.mipmap.ic_flbd_5, 2)
            .append(data.flbd_desc_4)
            .create()
        // The first word segment is bold at 16dp, the second is bold, red and 12dp, and the third
        // keeps the TextView's own style.
        SpanUtils.with(findViewById<TextView>(R.id.tv_flbd_words))
            .append(data.flbd_words_1)
            .setBold()
            .setFontSize(16, true)
            .append(data.flbd_words_2)
            .setForegroundColor(ColorUtils.getColor(R.color.ffff1e1e))
            .setBold()
            .setFontSize(12, true)
            .append(data.flbd_words_3)
            .create()

        // The goods card and the membership texts are filled only after both spans are built, from
        // the same response.
        initGoodsDetail(data.bannerAds)
        initMemberShip(data.membershipConfig)
    }

    private fun initMemberShip(membershipConfig: MembershipConfig) {
        var complianceTips = findViewById<TextView>(R.id.tv_compliance)
        complianceTips.setText(membershipConfig.complianceTip)
        var btnLock = findViewById<Button>(R.id.btn_pay)
        // The pay button label comes from the config, so the layout's own label shows only until
        // this response arrives.
        btnLock.setText(membershipConfig.vipBtn)
        var priceTips = findViewById<TextView>(R.id.tv_price_tip)
        priceTips.setText(membershipConfig.vipBtn)
        // The span shows the tip text followed by the original price with a line through it.
        SpanUtils.with(findViewById<TextView>(R.id.tv_price_tip))
            .append(membershipConfig.vipTextTip)
            .append(membershipConfig.vipOriginalPrice).setStrikethrough()
            .create()
    }

    private fun initGoodsDetail(bannerAds: ArrayList<BannerAd>) {
        // Only the first ad is used; an empty list leaves the goods card unfilled and without a
        // click listener.
        if (bannerAds.size > 0) {
            val bannerAd = bannerAds.get(0)
            val ivGoods = findViewById<ShapeableImageView>(R.id.iv_goods)
            // Glide is tied to the image view, so the load follows that view's lifecycle.
            Glide.with(ivGoods).load(bannerAd.imgUrl).into(ivGoods)
            findViewById<TextView>(R.id.tv_goods_des).setText(bannerAd.title)
            findViewById<TextView>(R.id.tv_sale_price).setText(bannerAd.price)
            findViewById<TextView>(R.id.tv_original_price).setText(bannerAd.originalPrice)
            var clGoods = findViewById<ConstraintLayout>(R.id.cl_goods)
            // A tap opens WebViewActivity on the ad's buy URL and title, with its loading
            // indicator turned off.
            clGoods.setOnClickListener {
                val intent = Intent(mActivity, WebViewActivity::class.java)
                intent.putExtra("extra_url", bannerAd.buyUrl)
                intent.putExtra("extra_title", bannerAd.title)
                intent.putExtra("is_show_loading", false);
                startActivity(intent)
            }
        }
    }

    /**
     * payType "alipay" goes to the Alipay request, and "weapp" or "wechatpay" goes to the WeChat
     * request. Any other value matches no branch, so no order is made.
     */
    fun startPay(payType: String) {
        LoadDialogUtils.showLoadingDialog(this)
        HttpHelper.getApiService().getVipConfig("vip_extra")
            .enqueue(object : ApiCallBack<ArrayList<PriceConfigRes.VipBean>>() {
                override fun onSuccess(result: ArrayList<PriceConfigRes.VipBean>) {
                    // The first entry whose key is "strategy001" is chosen. If none matches, no
                    // payment starts.
                    var vipBean = result.firstOrNull() {
                        it.key == "strategy001"
                    }
                    vipBean?.let {
                        when (payType) {
                            "alipay" -> {
                                requestPayByAli(it)
                            }
                            "weapp", "wechatpay" -> {
                                requestPayByWX(it)
                            }
                        }
                    }
                }

                // On failure the loading dialog closes and a short retry toast is shown.
                override fun onFail(code: Int, msg: String) {
                    super.onFail(code, msg)
                    LoadDialogUtils.closeDialog()
                    ToastUtils.showShort("数据获取失败，请重试")
                }
            })
    }

    /**
     * Fetches the server's meta list and uses its "v2_available_paytype" entry to decide how
     * payment starts.
     */
    private fun getPayListInfo() {
        LoadDialogUtils.showLoadingDialog(this, "加载中")
        var call = HttpHelper.getApiService().restMeta
        addCall(call)
        call.enqueue(object : ApiCallBack<ArrayList<UploadConfigRes>>() {
            override fun onFail(code: Int, msg: String) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }

            override fun onSuccess(result: ArrayList<UploadConfigRes>) {
                LoadDialogUtils.closeDialog()
                // The value is a comma-separated list. For example, "alipay" splits into one item
                // and calls startPay("alipay"). "alipay,wechatpay" splits into two items and opens
                // the chooser with the trimmed defaultX preselected. An empty value splits into
                // one empty item, which startPay matches to no pay type.
                for (res in result) {
                    if (res.key == "v2_available_paytype") {
                        var payType = res.value
                        val split = payType.split(",")
                        // a single available pay type starts paying directly, several show the chooser dialog
                        if (split.size == 1) {
                            startPay(split.get(0))
                        } else {
                            val defaultPayType = res.extra.defaultX.trim()
                            val dialog = PayTypeDialogFragment.newInstance(payType, defaultPayType)
                            dialog.show(supportFragmentManager, "PayTypeDialogFragment")
                        }
                        // Only the first matching key counts. If no entry has this key, the tap
                        // does nothing after the dialog closes.
                        break
                    }
                }
            }
        })
    }

    private fun requestPayByWX(vipBean: PriceConfigRes.VipBean) {
        val map = getStringObjectMap()
        // The order is requested as "wechatpay" even when the chosen type was "weapp".
        HttpHelper.getApiService().requestWXPay(PayReq("wechatpay", vipBean))
            .enqueue(object : ApiCallBack<WXPayRes>() {
                override fun onSuccess(result: WXPayRes) {
                    LoadDialogUtils.closeDialog()
                    // The device gets the "orderCreated" push tag, and the tag callback does
                    // nothing.
                    PushAgent.getInstance(Utils.getApp()).tagManager.addTags(TagManager.TCallBack { _, _ ->
                    }, "orderCreated")
                    map.put("status", "onSuccess")
                    MobclickAgent.onEventObject(mActivity, "unlock_wechatpay", map)
                    // The order reference is stored before the WeChat client opens, so the pay
                    // result can be matched to this order later.
                    UserManager.getInstance().setOrder_refid(result.order_refid)
                    // extData is set to "unlock" on the response object before it is handed to
                    // WXUtils.payWechat.
                    result.extData = "unlock"
                    WXUtils.payWechat(applicationContext, result)
                }

                override fun onFail(code: Int, msg: String) {
                    LoadDialogUtils.closeDialog()
                    super.onFail(code, msg)
                    // The Umeng event records the outcome under "status", while the Alipay path
                    // uses the key "alipay".
                    map.put("status", "onFail")
                    MobclickAgent.onEventObject(mActivity, "unlock_wechatpay", map)
                }
            })
    }

    private fun requestPayByAli(vipBean: PriceConfigRes.VipBean) {
        val map = getStringObjectMap()
        HttpHelper.getApiService().requestAliPay(PayReq("alipay", vipBean))
            .enqueue(object : ApiCallBack<AlipayRes>() {
                override fun onSuccess(result: AlipayRes) {
                    LoadDialogUtils.closeDialog()
                    map.put("alipay", "onSuccess")
                    MobclickAgent.onEventObject(mActivity, "unlock_alipay", map)
                    UserManager.getInstance().setOrder_refid(result.order_refid)
                    // The Alipay flow starts before the push tag is added. The tag is added even
                    // though the payment result is not known yet.
                    excutePayByAli(result.orderString)
                    PushAgent.getInstance(Utils.getApp()).tagManager.addTags(TagManager.TCallBack { _, _ ->
                    }, "orderCreated");
                }

                override fun onFail(code: Int, msg: String) {
                    super.onFail(code, msg)
                    LoadDialogUtils.closeDialog()
                    map.put("alipay", "onFail")
                    MobclickAgent.onEventObject(mActivity, "unlock_alipay", map)
                }
            })
    }

    /**
     * PayTask.payV2 blocks until the user finishes in the Alipay UI, so it runs on a new thread,
     * and the result handling is posted back with runOnUiThread.
     */
    private fun excutePayByAli(orderString: String) {
        val runnable = Runnable {
            val alipay = PayTask(this@FlbdCourseActivity)
            val result = alipay.payV2(orderString, true)
            runOnUiThread {
                val payResult = PayResult(result)
                val resultStatus = payResult.resultStatus

                // Only a resultStatus of "9000" counts as success here. An empty status or any
                // other value shows the failure toast and keeps the page open.
                if (!TextUtils.isEmpty(resultStatus) && resultStatus == "9000") {
                    ToastUtils.showLong(R.string.pay_suc_tip)
                    startActivity(Intent(mActivity, PaySuccessActivity::class.java))
                    // The course page closes after the success page starts.
                    finish()
                } else {
                    ToastUtils.showLong(R.string.pay_fail_tip)
                }
            }
        }
        val thread = Thread(runnable)
        thread.start()
    }
}
