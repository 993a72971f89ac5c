/*
 * Groups the loyalty test and strategy settings, each default-constructed unless supplied.
 */
package com.priralio.tanshu.bean.response

data class ThirdServiceConfigExtra(
    val loyalTest001: LoyalTest001 = LoyalTest001(),
    val strategy001: Strategy001 = Strategy001()
)
