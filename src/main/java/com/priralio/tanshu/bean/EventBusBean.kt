package com.priralio.tanshu.bean

/**
 * EventBus 消息，如 "hasNews"、"noHasNews"、"guanxiList"
 */
data class EventBusBean(val message: String)
