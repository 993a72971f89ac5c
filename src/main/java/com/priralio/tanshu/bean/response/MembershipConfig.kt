/*
 * Holds four membership display strings and implements Parcelable by hand, writing and reading
 * them in one fixed order.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcel
import android.os.Parcelable

data class MembershipConfig(
    val complianceTip: String = "",
    val vipBtn: String = "",
    val vipOriginalPrice: String = "",
    val vipTextTip: String = ""
) : Parcelable {

    /**
     * Order here must stay in step with the constructor arguments in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(complianceTip)
        parcel.writeString(vipBtn)
        parcel.writeString(vipOriginalPrice)
        parcel.writeString(vipTextTip)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Creator : Parcelable.Creator<MembershipConfig> {
        /**
         * Any null string read from the Parcel throws at the !! assertion.
         */
        override fun createFromParcel(parcel: Parcel): MembershipConfig {
            return MembershipConfig(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
        }

        override fun newArray(size: Int): Array<MembershipConfig?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * Exposed as a static field so Android can locate the creator.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<MembershipConfig> = Creator()
    }
}
