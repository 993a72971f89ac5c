/*
 * Wraps the fake audio list, which defaults to an empty ArrayList rather than null.
 */
package com.priralio.tanshu.bean.response

data class Extra (
    val   fakeAudioList: ArrayList<FakeAudio> = ArrayList()
)
