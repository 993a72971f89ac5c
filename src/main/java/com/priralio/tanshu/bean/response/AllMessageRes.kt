package com.priralio.tanshu.bean.response

/**
 * 关注我的申请列表. refid is the asker's; status: 0 待处理, 1 已同意, 2 已拒绝
 */
data class AllMessageRes(
    val requests: List<Request> = listOf()
) {
    data class Request(
        val refid: String = "",
        val phone: String = "",
        val relationship: String = "",
        val status: Int = 0
    )
}
