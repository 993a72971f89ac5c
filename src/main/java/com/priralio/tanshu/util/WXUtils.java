/*
 * Helpers for the WeChat Open SDK that share a web page link with a scaled launcher-icon thumbnail
 * and launch an in-app payment from a server-issued order. A third helper PNG-encodes a bitmap for
 * message thumbnails. Sharing reuses a lazily created API bound to the app id stored under
 * wechatpay_appid, while payment builds its own API from the response's app id.
 */
package com.priralio.tanshu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.blankj.utilcode.util.SPUtils;
import com.priralio.tanshu.R;
import com.priralio.tanshu.bean.response.WXPayRes;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WXUtils {

    /**
     * Created on the first share and reused afterwards, so the app id it was created with stays
     * fixed for later shares.
     */
    private static IWXAPI api;

    private static final int THUMB_SIZE = 150;

    public static void shareToWX(Context context, String shareUrl, String description, String title, int type) {
        if (null == api) {
            api = WXAPIFactory.createWXAPI(context, SPUtils.getInstance().getString("wechatpay_appid"), false);
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The launcher icon is scaled to a 150x150 thumbnail. Both bitmaps are recycled: the
        // source one here, and the scaled one by bmpToByteArray after encoding.
        Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        Bitmap bitmap = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        thumb.recycle();
        msg.thumbData = WXUtils.bmpToByteArray(bitmap, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // type is the share scene constant and is passed straight through to the request.
        req.scene = type;
        api.sendReq(req);
    }

    private static String buildTransaction(final String type) {
        // Appends the current time in milliseconds to the type, so "webpage" becomes "webpage"
        // followed by that millisecond count and each request gets a distinct transaction tag.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 微信支付
     * @param responseBean
     */
    public static void payWechat(Context context, WXPayRes responseBean) {
        PayReq req = new PayReq();
        req.appId = responseBean.getAppid();
        // The response's app id is saved under wexin_appid before the request is sent.
        SPUtils.getInstance().put("wexin_appid",responseBean.getAppid());
        req.partnerId = responseBean.getPartnerid();
        req.prepayId = responseBean.getPrepayid();
        req.nonceStr = responseBean.getNoncestr();
        req.timeStamp = responseBean.getTimestamp();
        req.packageValue = responseBean.getPackageX();
        req.sign = responseBean.getSign();
        req.extData = responseBean.getExtData();

        IWXAPI api = WXAPIFactory.createWXAPI(context, responseBean.getAppid());
        api.sendReq(req);
    }

    //bitmap 转byte数组
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect. When needRecycle is true the
        // bitmap is recycled right after encoding, and callers must not use it again.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
