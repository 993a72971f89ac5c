// Stand-in for the Umeng push SDK's UTrack, written from this app's calls; not that SDK's code.
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
