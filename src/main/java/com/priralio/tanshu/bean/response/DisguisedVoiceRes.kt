package com.priralio.tanshu.bean.response

/**
 * 伪装音声响应
 */
data class DisguisedVoiceRes (
    val extra: Extra = Extra()
)
