package com.evralix.qianghongbao.util;

/**
 * A WeChat Pay order as answered by pay.jsp (result 3): the ids WechatPayUtils turns into a PayReq,
 * and the trade number later sent to pay_order_verify.jsp.
 */
public class OrderPaymentStatusBean {
    private String mProductOrderId;
    private String mTradeOrderId;
    public String mOutTradeNo;
    private String mPrepareOrderId;
    private String mAppId;
    private String mMchId;

    public OrderPaymentStatusBean(String productOrderId, String tradeOrderId, String outTradeNo,
                                  String prepareOrderId, String appId, String mchId) {
        this.mProductOrderId = productOrderId;
        this.mTradeOrderId = tradeOrderId;
        this.mOutTradeNo = outTradeNo;
        this.mPrepareOrderId = prepareOrderId;
        this.mAppId = appId;
        this.mMchId = mchId;
    }

    public String getmOutTradeNo() {
        return mOutTradeNo;
    }

    public String getmPrepareOrderId() {
        return mPrepareOrderId;
    }

    public String getmAppId() {
        return mAppId;
    }

    public String getmMchId() {
        return mMchId;
    }
}
