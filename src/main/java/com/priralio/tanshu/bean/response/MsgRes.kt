/*
 * Wraps a single nullable msg string, with no default value.
 */
package com.priralio.tanshu.bean.response

data class MsgRes(val msg: String?)
