/*
 * Response model carrying a single list of strings, which defaults to an empty list.
 */
package com.priralio.tanshu.bean.response

data class ThirdServiceRes(
    val validList: List<String> = listOf()
)
