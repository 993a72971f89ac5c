/*
 * Holds an amount and a refid as strings, both defaulting to empty; not Parcelable.
 */
package com.priralio.tanshu.bean.response

data class Strategy001(
    val amount: String = "",
    val refid: String = ""
)
