/*
 * Body BindActivity sends to bindPhone: the phone number and SMS code.
 */
package com.priralio.tanshu.bean.reqest

data class BindPhoneReq(val phone: String, val code: String)
