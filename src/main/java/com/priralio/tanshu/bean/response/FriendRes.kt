package com.priralio.tanshu.bean.response

/**
 * A care-list row; fixCare sends it whole as the body, Gson leaves out the null fields.
 */
class FriendRes(var refid: String? = null, var relationship: String? = null) {
    var name: String? = null
    var phone: String? = null
    var photo_url: String? = null
    var last_geo: String? = null
    var last_position: String? = null
    var last_timestamp: Long = 0L
}
