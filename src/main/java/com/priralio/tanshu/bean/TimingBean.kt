/*
 * Pairs a repeat label with a mutable selection flag that starts false.
 */
package com.priralio.tanshu.bean

data class TimingBean(
    val repeat: String = "",
    var isSelected:Boolean = false
)
