/*
 * Holds from and to strings plus Long time and wait, all defaulted.
 */
package com.priralio.tanshu.bean.response

data class Notice(
    val from: String = "",
    val time: Long = 0L,
    val wait: Long = 0L,
    val to: String = "",
)
