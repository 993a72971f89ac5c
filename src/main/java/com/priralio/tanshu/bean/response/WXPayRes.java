/*
 * Carries the WeChat prepay order the server returns; it is read-only apart from extData.
 * MoneyActivity stores order_refid in UserManager and tags the order "vip" before passing it to
 * WXUtils.payWechat. WXPayEntryActivity checks that tag to choose the VIP path.
 */
package com.priralio.tanshu.bean.response;

import com.google.gson.annotations.SerializedName;

/**
 * 微信支付下单结果. extData is set by the app before it goes to WeChat.
 */
public class WXPayRes {

    private String appid;
    private String partnerid;
    private String prepayid;
    private String noncestr;
    private String timestamp;
    // "package" is a Java keyword
    @SerializedName("package")
    private String packageX;
    private String sign;
    private String extData;
    /**
     * Not a WeChat field; it is the app's own order id, kept for later reference.
     */
    private String order_refid;

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getNoncestr() {
        return noncestr;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getPackageX() {
        return packageX;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }

    public void setExtData(String extData) {
        this.extData = extData;
    }

    public String getOrder_refid() {
        return order_refid;
    }
}
