package com.evralix.qianghongbao.util;

/**
 * A web-pay order as answered by pay.jsp (result 3): the trade number and the order info, a URL
 * opened in the browser.
 */
public class OrderPaymentStatusWebBean {
    public String mOutTradeNo;
    public String mOrderInfo;

    public OrderPaymentStatusWebBean(String outTradeNo, String orderInfo) {
        this.mOutTradeNo = outTradeNo;
        this.mOrderInfo = orderInfo;
    }

    public String getmOutTradeNo() {
        return mOutTradeNo;
    }

    public String getmOrderInfo() {
        return mOrderInfo;
    }
}
