/*
 * Response model holding intro, test, banner ad and membership configuration, each defaulting to
 * an empty instance, and able to travel inside a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the fields in the same order: introConfig, test, the banner
 * ads as a count followed by each entry, and then membershipConfig.
 */
package com.priralio.tanshu.bean.response

import android.os.Parcel
import android.os.Parcelable

data class ZzcsRes(
    val introConfig: IntroConfig = IntroConfig(),
    val test: Test = Test(),
    val bannerAds: ArrayList<BannerAd> = arrayListOf(),
    val membershipConfig: MembershipConfig = MembershipConfig()
) : Parcelable {

    /**
     * Each nested object writes its fields inline with no null marker, so the reader has to call
     * the matching creator directly at the same position in the stream.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        introConfig.writeToParcel(parcel, 0)
        test.writeToParcel(parcel, 0)
        parcel.writeInt(bannerAds.size)
        bannerAds.forEach {
            it.writeToParcel(parcel, 0)
        }
        membershipConfig.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ZzcsRes> {
        override fun createFromParcel(parcel: Parcel): ZzcsRes {
            val introConfig = IntroConfig.CREATOR.createFromParcel(parcel)
            val test = Test.CREATOR.createFromParcel(parcel)
            // Banner ads are written as a count followed by the raw entries
            var count = parcel.readInt()
            val bannerAds = ArrayList<BannerAd>(count)
            // A count of 0 gives an empty list; a written size of 2 reads exactly two entries
            // before membershipConfig is read.
            while (count != 0) {
                bannerAds.add(ParcelizeCreators.BANNER_AD.createFromParcel(parcel))
                count--
            }
            val membershipConfig = MembershipConfig.CREATOR.createFromParcel(parcel)
            return ZzcsRes(introConfig, test, bannerAds, membershipConfig)
        }

        override fun newArray(size: Int): Array<ZzcsRes?> {
            return arrayOfNulls(size)
        }
    }


}
