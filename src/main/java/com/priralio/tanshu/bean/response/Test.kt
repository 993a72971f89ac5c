/*
 * Parcels a test's questions and scorecard as two blocks, each a count followed by its items,
 * questions first. createFromParcel must read every question before it can read the scorecard
 * count, because that count sits right after the last question.
 */
package com.priralio.tanshu.bean.response

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable

@SuppressLint("ParcelCreator")
data class Test(
    val questions: ArrayList<Question> = arrayListOf(),
    val scorecard: ArrayList<Scorecard> = arrayListOf()
) :Parcelable{

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(questions.size)
        for (question in questions) {
            question.writeToParcel(parcel, 0)
        }
        // Its position depends on the data each Question wrote before it.
        parcel.writeInt(scorecard.size)
        for (score in scorecard) {
            score.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Test> {
        override fun createFromParcel(parcel: Parcel): Test {
            // Items are written back to back after their count, without per-item markers
            var questionCount = parcel.readInt()
            val questions = ArrayList<Question>(questionCount)
            // With a count of 3, three questions are read and the next int is the scorecard count;
            // a count of 0 reads none.
            while (questionCount != 0) {
                questions.add(ParcelizeCreators.QUESTION.createFromParcel(parcel))
                questionCount--
            }
            var scoreCount = parcel.readInt()
            val scorecard = ArrayList<Scorecard>(scoreCount)
            while (scoreCount != 0) {
                scorecard.add(ParcelizeCreators.SCORECARD.createFromParcel(parcel))
                scoreCount--
            }
            return Test(questions, scorecard)
        }

        override fun newArray(size: Int): Array<Test?> {
            return arrayOfNulls(size)
        }
    }
}
