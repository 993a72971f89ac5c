/*
 * Declares two distinct integer codes, UPDATE_THIRD_SERVICE and NOTIFICATION_SUCCESS, as
 * compile-time constants.
 */
package com.priralio.tanshu.constant

object AppConstants {
    const val UPDATE_THIRD_SERVICE = 1
    const val NOTIFICATION_SUCCESS = 2
}
