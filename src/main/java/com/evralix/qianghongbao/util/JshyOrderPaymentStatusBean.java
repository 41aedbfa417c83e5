package com.evralix.qianghongbao.util;

/**
 * An Alipay order placed through the bfb ("Jshy") channel: its trade number and the token, type and
 * app id handed to bfb.Pay.startPay.
 */
public class JshyOrderPaymentStatusBean {
    private int mOutTradeNo;
    private String mToken;
    private String mType;
    private String mAppId;

    public JshyOrderPaymentStatusBean() {
    }

    public int getmOutTradeNo() {
        return mOutTradeNo;
    }

    public void setmOutTradeNo(int mOutTradeNo) {
        this.mOutTradeNo = mOutTradeNo;
    }

    public String getmToken() {
        return mToken;
    }

    public void setmToken(String mToken) {
        this.mToken = mToken;
    }

    public String getmType() {
        return mType;
    }

    public void setmType(String mType) {
        this.mType = mType;
    }

    public String getmAppId() {
        return mAppId;
    }

    public void setmAppId(String mAppId) {
        this.mAppId = mAppId;
    }
}
