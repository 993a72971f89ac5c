/*
 * Holds one audio clip's display data plus mutable red-dot and playing flags.
 */
package com.priralio.tanshu.bean.response

data class FakeAudio(
    val audio: String = "",
    val avatar: String = "",
    val duration: Int = 0,
    val name: String = "",
    var isShowRedDot: Boolean = true,
    var isPlaying: Boolean = false
)
