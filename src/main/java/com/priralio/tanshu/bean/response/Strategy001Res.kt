/*
 * Moves a banner ad list, a membership config and ten text fields between components as a
 * Parcelable. writeToParcel lays down the ad count, each ad, the config, then the strings;
 * createFromParcel reads them back in that same sequence, so the two must change together.
 */
package com.priralio.tanshu.bean.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class Strategy001Res(
    val bannerAds: ArrayList<BannerAd> = arrayListOf(),
    val membershipConfig: MembershipConfig = MembershipConfig(),
    val flbd_desc_1: String = "",
    val flbd_desc_2: String = "",
    val flbd_desc_3: String = "",
    val flbd_desc_4: String = "",
    val flbd_title_1: String = "",
    val flbd_title_2: String = "",
    val flbd_title_4: String = "",
    val flbd_words_1: String = "",
    val flbd_words_2: String = "",
    val flbd_words_3: String = ""
) : Parcelable {

    /**
     * The parcel carries no field names, so any field added, removed or reordered here must be
     * mirrored in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(bannerAds.size)
        for (bannerAd in bannerAds) {
            bannerAd.writeToParcel(parcel, 0)
        }
        // The config follows the last ad directly, so the reader reaches it only after reading
        // exactly bannerAds.size ads.
        membershipConfig.writeToParcel(parcel, 0)
        // All ten fields are non-null Strings, so the !! reads in createFromParcel hold for
        // parcels written here.
        parcel.writeString(flbd_desc_1)
        parcel.writeString(flbd_desc_2)
        parcel.writeString(flbd_desc_3)
        parcel.writeString(flbd_desc_4)
        parcel.writeString(flbd_title_1)
        parcel.writeString(flbd_title_2)
        parcel.writeString(flbd_title_4)
        parcel.writeString(flbd_words_1)
        parcel.writeString(flbd_words_2)
        parcel.writeString(flbd_words_3)
    }

    /**
     * Zero declares no special contents such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Strategy001Res> {
        override fun createFromParcel(parcel: Parcel): Strategy001Res {
            // Items are written back to back after their count, without per-item markers
            var size = parcel.readInt()
            val bannerAds = ArrayList<BannerAd>(size)
            // Reads exactly the stored count: with 2, two ads are read and then the membership
            // config; with 0, reading goes straight to the config.
            while (size != 0) {
                bannerAds.add(ParcelizeCreators.BANNER_AD.createFromParcel(parcel))
                size--
            }
            return Strategy001Res(
                bannerAds,
                MembershipConfig.CREATOR.createFromParcel(parcel),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Strategy001Res?> {
            return arrayOfNulls(size)
        }
    }
}
