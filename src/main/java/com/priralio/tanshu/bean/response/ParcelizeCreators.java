package com.priralio.tanshu.bean.response;

import android.os.Parcelable;

/**
 * Kotlin code can't name the CREATOR that @Parcelize generates, Java can. The Kotlin creators read
 * nested items through these.
 */
final class ParcelizeCreators {
    static final Parcelable.Creator<BannerAd> BANNER_AD = BannerAd.CREATOR;
    static final Parcelable.Creator<Question> QUESTION = Question.CREATOR;
    static final Parcelable.Creator<Scorecard> SCORECARD = Scorecard.CREATOR;
}
