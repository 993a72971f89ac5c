/*
 * Carries a question's id, text and list of weighted options as a Parcelable value.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class Question(
    val id: Int = 0,
    val options: List<Option> = listOf(),
    val qText: String = ""
) : Parcelable
