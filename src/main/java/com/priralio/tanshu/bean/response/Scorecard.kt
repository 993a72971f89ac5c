/*
 * Carries a result text and a list of integer weights as a Parcelable value; both default to
 * empty.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Scorecard(
    val resultText: String = "",
    val weightRange: List<Int> = listOf()
) : Parcelable
