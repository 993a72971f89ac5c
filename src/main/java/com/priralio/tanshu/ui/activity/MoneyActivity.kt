/*
 * Sells VIP plans. onCreate fills the texts and banner from SPUtils and loads the plans, which
 * show as selectable price rows. When the user is logged in and plans are loaded, the pay button
 * fetches the app meta list to find the allowed pay types. One type pays at once, and several open
 * PayTypeDialogFragment, which calls startPay back. Both channels first create the order on the
 * server and store its order_refid in UserManager. Alipay's result is handled here and WeChat's in
 * WXPayEntryActivity. A success marks VIP temporarily, starts polling and opens
 * PaySuccessActivity.
 */
package com.priralio.tanshu.ui.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.R
import com.priralio.tanshu.base.BaseActivity
import com.priralio.tanshu.bean.MoneyBannerBean
import com.priralio.tanshu.bean.reqest.PayReq
import com.priralio.tanshu.bean.response.AlipayRes
import com.priralio.tanshu.bean.response.PriceConfigRes
import com.priralio.tanshu.bean.response.UploadConfigRes
import com.priralio.tanshu.bean.response.WXPayRes
import com.priralio.tanshu.http.ApiCallBack
import com.priralio.tanshu.http.HttpHelper
import com.priralio.tanshu.ui.adapter.MoneyBannerAdapter
import com.priralio.tanshu.ui.dialog.PayTypeDialogFragment
import com.priralio.tanshu.util.LoadDialogUtils
import com.priralio.tanshu.util.PayResult
import com.priralio.tanshu.util.UserManager
import com.priralio.tanshu.util.WXUtils
import com.youth.banner.Banner
import com.youth.banner.listener.OnPageChangeListener
import kotlinx.android.synthetic.main.activity_money.*
import java.util.ArrayList

/**
 * 会员开通页面
 */
class MoneyActivity : BaseActivity() {

    /**
     * Empty until the price request succeeds; the pay button does nothing while it is empty.
     */
    private var mVipBeans: List<PriceConfigRes.VipBean> = listOf()
    /**
     * Index of the chosen row in mVipBeans, reset to 0 on every load.
     */
    private var mSelected = 0
    /**
     * Assigned by initBanner during onCreate; onDestroy clears its handler.
     */
    private lateinit var mBannerAdapter: MoneyBannerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_money)
        initToolBar(toolbar, "开通会员")

        val sp = SPUtils.getInstance()
        tv_vip_title.text = sp.getString("vip_title")
        tv_vip_subtitle.text = sp.getString("vip_subtitle")
        tv_vip_desc.text = sp.getString("vip_desc")
        tv_vip_footer.text = sp.getString("vip_footer")
        initBanner(sp.getString("vip_banner_lottie"))

        btn_pay.setOnClickListener {
            // A logged-out user is sent to BindActivity and the purchase stops here; paying after
            // login needs another tap.
            if (checkIsLogin(true) && mVipBeans.isNotEmpty()) {
                getPayListInfo()
            }
        }
        getPriceConfig()
    }

    override fun onDestroy() {
        // Drops everything still queued on the adapter's handler so none of it runs after the page
        // is gone.
        mBannerAdapter.handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * 轮播: one lottie file a page, e.g. "vip_banner_1.json,vip_banner_2.json"
     */
    private fun initBanner(lottie: String) {
        val banner = findViewById<Banner<MoneyBannerBean, MoneyBannerAdapter>>(R.id.banner)
        // Blank names are dropped and the rest trimmed: "a.json, ,b.json " gives two pages, and an
        // empty setting gives none.
        val data = lottie.split(",").filter { it.isNotBlank() }.map { MoneyBannerBean(it.trim()) }
        mBannerAdapter = MoneyBannerAdapter(data.toMutableList(), banner)
        banner.setAdapter(mBannerAdapter, false)
        // The adapter moves to the next page when the first animation ends
        banner.isAutoLoop(false)
            .addBannerLifecycleObserver(this)
            .addOnPageChangeListener(object : OnPageChangeListener {
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageSelected(position: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                    // The selected page may be bound only during the scroll, so it plays once the scroll settles
                    if (state == ViewPager2.SCROLL_STATE_IDLE) {
                        // holderMap is keyed by position, and a page without a bound holder is
                        // skipped.
                        mBannerAdapter.holderMap[banner.currentItem]?.lottieView?.playAnimation()
                    }
                }
            })
    }

    /**
     * 获取会员价格
     */
    private fun getPriceConfig() {
        LoadDialogUtils.showLoadingDialog(mActivity, "加载中")
        val call = HttpHelper.getApiService().priceConfig
        addCall(call)
        call.enqueue(object : ApiCallBack<PriceConfigRes>() {
            override fun onSuccess(res: PriceConfigRes) {
                LoadDialogUtils.closeDialog()
                // A null list becomes empty and the selection returns to the first row, so an old
                // index cannot outlive the list.
                mVipBeans = res.list ?: listOf()
                mSelected = 0
                showPrices()
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    private fun showPrices() {
        ll_price.removeAllViews()
        mVipBeans.forEachIndexed { index, vipBean ->
            val item = layoutInflater.inflate(R.layout.item_money_price, ll_price, false)
            item.findViewById<TextView>(R.id.tv_price_title).text = vipBean.title
            // A value of "30" shows as "¥30".
            item.findViewById<TextView>(R.id.tv_price).text = "¥${vipBean.value}"
            item.isSelected = index == mSelected
            item.setOnClickListener {
                mSelected = index
                // Only the tapped row stays selected: tapping index 2 of three rows gives false,
                // false, true.
                for (i in 0 until ll_price.childCount) {
                    ll_price.getChildAt(i).isSelected = i == index
                }
            }
            ll_price.addView(item)
        }
    }

    /**
     * 获取支付方式
     */
    private fun getPayListInfo() {
        LoadDialogUtils.showLoadingDialog(mActivity, "加载中")
        val call = HttpHelper.getApiService().restMeta
        addCall(call)
        call.enqueue(object : ApiCallBack<ArrayList<UploadConfigRes>>() {
            override fun onSuccess(res: ArrayList<UploadConfigRes>) {
                LoadDialogUtils.closeDialog()
                // Without the v2_available_paytype entry, nothing happens after the dialog closes.
                val info = res.firstOrNull { TextUtils.equals(it.key, "v2_available_paytype") } ?: return
                // "alipay,wechatpay" opens the chooser with the trimmed default from extra, while
                // "alipay" pays at once. An empty value yields one empty type, which startPay
                // ignores.
                val types = info.value.split(",")
                if (types.size == 1) {
                    startPay(types[0])
                } else {
                    PayTypeDialogFragment.newInstance(info.value, info.extra.defaultX.trim())
                        .show(supportFragmentManager, "PayTypeDialogFragment")
                }
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * 选择付款类型 (also called back by PayTypeDialogFragment)
     */
    fun startPay(payType: String) {
        // getOrNull covers an index beyond the list; an unknown pay type matches no branch and
        // does nothing.
        val vipBean = mVipBeans.getOrNull(mSelected) ?: return
        when (payType) {
            "alipay" -> requestPayByAli(vipBean)
            "wechatpay", "weapp" -> requestPayByWX(vipBean)
        }
    }

    /**
     * 请求支付宝支付
     */
    private fun requestPayByAli(vipBean: PriceConfigRes.VipBean) {
        LoadDialogUtils.showLoadingDialog(mActivity)
        // PayReq carries only the plan key and the channel name.
        val call = HttpHelper.getApiService().requestAliPay(PayReq("alipay", vipBean))
        addCall(call)
        call.enqueue(object : ApiCallBack<AlipayRes>() {
            override fun onSuccess(res: AlipayRes) {
                LoadDialogUtils.closeDialog()
                // Stored before the Alipay page opens, so the id is saved whatever the outcome.
                UserManager.getInstance().order_refid = res.order_refid
                excutePayByAli(res.orderString)
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * 支付宝支付: payV2 blocks, so it runs on a worker thread
     */
    private fun excutePayByAli(orderInfo: String) {
        Thread {
            val result = PayTask(this@MoneyActivity).payV2(orderInfo, true)
            // Returns to the UI thread before showing the toast and starting activities.
            runOnUiThread {
                val resultStatus = PayResult(result).resultStatus
                // "9000" is Alipay's success status; any other code is reported with the "alipay"
                // channel.
                if (resultStatus == "9000") {
                    paySuccess()
                } else {
                    ToastUtils.showLong(R.string.pay_fail_tip)
                    // 支付失败上报
                    CommonIntentService.startActionPay(mActivity, "alipay", resultStatus)
                }
            }
        }.start()
    }

    /**
     * 请求微信支付; the result comes back in WXPayEntryActivity
     */
    private fun requestPayByWX(vipBean: PriceConfigRes.VipBean) {
        LoadDialogUtils.showLoadingDialog(mActivity)
        val call = HttpHelper.getApiService().requestWXPay(PayReq("wechatpay", vipBean))
        addCall(call)
        call.enqueue(object : ApiCallBack<WXPayRes>() {
            override fun onSuccess(res: WXPayRes) {
                LoadDialogUtils.closeDialog()
                UserManager.getInstance().order_refid = res.order_refid
                // The "vip" tag sends WXPayEntryActivity down its VIP branch, which repeats
                // paySuccess's steps except closing this page.
                res.extData = "vip"
                WXUtils.payWechat(applicationContext, res)
            }

            override fun onFail(code: Int, msg: String?) {
                super.onFail(code, msg)
                LoadDialogUtils.closeDialog()
            }
        })
    }

    /**
     * The server confirms the order later: VIP is assumed meanwhile and polled
     */
    private fun paySuccess() {
        SPUtils.getInstance().put("temp_vip", true)
        CommonIntentService.startActionPollingVip(mActivity)
        startActivity(Intent(mActivity, PaySuccessActivity::class.java))
        // Closing here means the back key from the success page skips the purchase page.
        finish()
    }
}
