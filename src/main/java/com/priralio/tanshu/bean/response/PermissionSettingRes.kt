/*
 * A title and a content string, each defaulting to empty.
 */
package com.priralio.tanshu.bean.response

data class PermissionSettingRes(
    val title: String = "",
    val content: String = ""
)
