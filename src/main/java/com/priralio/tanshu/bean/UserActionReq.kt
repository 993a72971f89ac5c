/*
 * Request body that groups tracking events under one user refid and device token.
 */
package com.priralio.tanshu.bean

data class UserActionReq(
    val userRefid: String,
    val deviceToken: String,
    val data: List<Data>
) {
    /**
     * Only activeTimestamp is required, and every other field may be null.
     */
    data class Data(
        val activeTimestamp: Long, // 时间戳呀，点击的时间
        val event: String?,        // (动作)点击
        val element: String?,      // 页面元素
        val eventType: String?,    // 埋点类型
        val route: String?,        // 路由
    )
}
