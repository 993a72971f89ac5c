/*
 * Declares a class with no properties, constructor arguments or members.
 */
package com.priralio.tanshu.bean.response

class LoginRes
