/*
 * Response to binding a phone, with every field defaulting to an empty string.
 */
package com.priralio.tanshu.bean.response

data class BindPhoneRes(
    val msg: String = "",
    val refid: String = "",
    val phone: String = "",
    val token: String = ""
)
