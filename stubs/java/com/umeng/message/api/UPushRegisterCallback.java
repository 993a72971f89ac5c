// Stand-in for the Umeng push SDK's UPushRegisterCallback, written from this app's calls; not that SDK's code.
package com.umeng.message.api;

public interface UPushRegisterCallback {
    void onSuccess(String deviceToken);

    void onFailure(String errCode, String errDesc);
}
