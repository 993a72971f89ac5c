// Stand-in for the MSA OAID SDK's MdidSdkHelper, written from this app's calls; not that SDK's code.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

/** No device-id service here: every device is unsupported and the listener is never called. */
public class MdidSdkHelper {

    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return 1008612;
    }
}
