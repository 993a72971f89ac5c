/*
 * Response model carrying a list of Notice entries, which defaults to an empty list.
 */
package com.priralio.tanshu.bean.response

data class TimingRes(
    val notice: List<Notice> = listOf()
)
