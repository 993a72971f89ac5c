/*
 * Top-level wrapper holding only the extra block, default-constructed unless supplied.
 */
package com.priralio.tanshu.bean.response

data class ThirdServiceConfigRes(
    val extra: ThirdServiceConfigExtra = ThirdServiceConfigExtra(),
)
