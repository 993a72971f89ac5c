/*
 * Reply holding one message; AddFriendActivity toasts it when non-empty.
 */
package com.priralio.tanshu.bean.response

data class BaseRes(val message: String = "")
