package com.priralio.tanshu.bean.response

/**
 * Positions in time order; geo is "lon,lat", timestamp in ms.
 */
data class LocationInfoRes(val positions: List<Position> = listOf()) {
    data class Position(
        val geo: String = "",
        val timestamp: Long = 0L
    )
}
