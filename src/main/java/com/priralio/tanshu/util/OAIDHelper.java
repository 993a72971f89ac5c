/*
 * Requests the device's OAID through the MSA identifier SDK and hands it to a caller-supplied
 * AppIdsUpdater. getDeviceIds starts the SDK with this object as the listener, logs the returned
 * code with the elapsed time, and reports whether a result will arrive later. The identifier
 * itself comes through OnSupport, which forwards it to the stored listener.
 */
package com.priralio.tanshu.util;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OAIDHelper implements IIdentifierListener {

    private static final String TAG = "OAIDHelper";

    public interface AppIdsUpdater {
        void onIdsAvalid(boolean supported, String oaid);
    }

    private AppIdsUpdater _listener;

    public OAIDHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public  boolean getDeviceIds(Context cxt) {
        boolean result = false;

        String errorMSG = "";
        long start = System.currentTimeMillis();
        int errCode = initSdk(cxt);
        long costTime = System.currentTimeMillis() - start;
        // Only one code yields true. The three codes grouped below share one message. Any code not
        // listed leaves the message empty and the result false.
        switch (errCode) {
            case 1008612:
                errorMSG = "不支持的设备";
                break;
            case 1008611:
            case 1008613:
            case 1008615:
                errorMSG = "加载配置文件出错";
                break;
            case 1008614:
                // 结果异步返回，在回调中处理
                result = true;
                break;
        }
        Log.w(TAG, "获取OAID错误码：" + errCode + "，错误消息：" + errorMSG + "，耗时：" + costTime);
        return result;
    }

    private int initSdk(Context cxt) {
        return MdidSdkHelper.InitSdk(cxt, true, this);
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        // A null supplier ends the callback without notifying the listener, so the caller then
        // hears nothing.
        if (idSupplier == null) {
            return;
        }
        String oaid = idSupplier.getOAID();
        if (null != this._listener)
            this._listener.onIdsAvalid(b, oaid);
    }
}
