/*
 * Carries one answer option's text and integer weight as a Parcelable value.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Option(
    val aText: String = "",
    val weight: Int = 0
) : Parcelable
