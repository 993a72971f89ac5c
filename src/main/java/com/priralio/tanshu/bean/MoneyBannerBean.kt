/*
 * Holds the name of a Lottie animation file for a money banner.
 */
package com.priralio.tanshu.bean

data class MoneyBannerBean(val lottieFileName: String)
