/*
 * Carries the one-key login token that BaseActivity sends to onebtnlogin.
 */
package com.priralio.tanshu.bean.reqest

data class LoginReq(val token: String)
