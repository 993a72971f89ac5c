/*
 * Receives the result of a WeChat payment and acts on it without showing a screen. onCreate builds
 * the IWXAPI from the app id saved under "wexin_appid" and hands it the launching intent.
 * onNewIntent does the same for a reused instance, and the SDK then calls onResp. A successful VIP
 * order sets a temporary VIP flag, starts VIP polling and opens the success page. Any other
 * successful order broadcasts UPDATE_THIRD_SERVICE, and a failure is toasted and reported.
 */
package com.chuangao.shouji.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UiMessageUtils
import com.priralio.tanshu.CommonIntentService
import com.priralio.tanshu.R
import com.priralio.tanshu.constant.AppConstants
import com.priralio.tanshu.ui.activity.PaySuccessActivity
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信支付回调 (no content view, closes itself after the result)
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app id was stored by WXUtils.payWechat when the order was sent
        api = WXAPIFactory.createWXAPI(this, SPUtils.getInstance().getString("wexin_appid"))
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later getIntent calls see the newest result.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The cast holds because the type is the pay command; extData comes back as the app
            // attached it, which is "vip" for MoneyActivity orders.
            val extData = (resp as PayResp).extData
            if (resp.errCode == 0) {
                if (extData == "vip") {
                    // 会员购买 (MoneyActivity): VIP until the polling sees the server's answer
                    SPUtils.getInstance().put("temp_vip", true)
                    CommonIntentService.startActionPollingVip(this)
                    startActivity(Intent(this, PaySuccessActivity::class.java))
                } else {
                    // 服务购买 ("strategy001"/"loyalTest001", or "unlock" from FlbdCourseActivity /
                    // ZzcsResultActivity): FlbdActivity / ZzcsActivity reload their purchase state
                    UiMessageUtils.getInstance().send(AppConstants.UPDATE_THIRD_SERVICE)
                    ToastUtils.showLong(R.string.pay_suc_tip)
                }
            } else {
                ToastUtils.showLong(R.string.pay_fail_tip)
                CommonIntentService.startActionPay(this, "wechatpay", resp.errCode.toString())
            }
        }
        // Reached for every response, pay or not, so the activity closes after any onResp.
        finish()
    }
}
