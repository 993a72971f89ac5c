/*
 * Banner ad data that can be passed as a Parcelable, with every field defaulting to an empty
 * string.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class BannerAd(
    val buyUrl: String = "",
    val imgUrl: String = "",
    val introText: String = "",
    val originalPrice: String = "",
    val price: String = "",
    val title: String = ""
) : Parcelable
