/*
 * Holds a refid and a phone, each defaulting to an empty string.
 */
package com.priralio.tanshu.bean.response

data class ContactRes(
    val refid: String = "",
    val phone: String = ""
)
