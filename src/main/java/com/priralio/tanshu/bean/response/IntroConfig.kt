/*
 * Carries seven display strings, including an original and a current price, and implements
 * Parcelable by hand so instances can be written to and rebuilt from a Parcel.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcel
import android.os.Parcelable

data class IntroConfig(
    val introText: String = "",
    val mainTitle: String = "",
    val originalPrice: String = "", // 原价
    val price: String = "", // 现价
    val secondaryTitle: String = "",
    val unlockTextTip: String = "",
    val unlockButtonText: String = "",
) : Parcelable {

    /**
     * Write order must match the constructor argument order used in createFromParcel, because a
     * Parcel is read back strictly in sequence.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(introText)
        parcel.writeString(mainTitle)
        parcel.writeString(originalPrice)
        parcel.writeString(price)
        parcel.writeString(secondaryTitle)
        parcel.writeString(unlockTextTip)
        parcel.writeString(unlockButtonText)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<IntroConfig> {
        /**
         * Reads the seven strings in the order they were written; a null read fails at the !!
         * assertion.
         */
        override fun createFromParcel(parcel: Parcel): IntroConfig {
            return IntroConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<IntroConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<IntroConfig> = Creator()
    }
}
