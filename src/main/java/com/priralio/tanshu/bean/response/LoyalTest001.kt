/*
 * Pairs an amount string with a refid; both default to empty.
 */
package com.priralio.tanshu.bean.response

data class LoyalTest001(
    val amount: String = "",
    val refid: String = ""
)
