package com.priralio.tanshu.bean.reqest

import com.priralio.tanshu.bean.response.PriceConfigRes

/**
 * Only the plan's key is sent; the server prices it itself.
 */
class PayReq(val payment_type: String, vipBean: PriceConfigRes.VipBean) {
    val key: String? = vipBean.key
}
