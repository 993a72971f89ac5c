/*
 * Alipay order reply: MoneyActivity stores order_refid and pays with orderString.
 */
package com.priralio.tanshu.bean.response

data class AlipayRes(
    val order_refid: String = "",
    val orderString: String = ""
)
