package com.evralix.qianghongbao.util;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;

/**
 * Starts WeChat Pay for an order placed by pay.jsp. The answer comes back through
 * wxapi.WXPayEntryActivity.
 */
public class WechatPayUtils {
    private static final String TAG = "[LM-WechatPay]";
    private static final String APP_ID = "YOUR_WX_PAY_APP_ID";

    public static void pay(OrderPaymentStatusBean paymentBean) {
        IWXAPI api = WXAPIFactory.createWXAPI(QianghongbaoApp.getInstance(), APP_ID);
        api.registerApp(APP_ID);

        PayReq req = new PayReq();
        req.appId = paymentBean.getmAppId();
        req.partnerId = paymentBean.getmMchId();
        req.prepayId = paymentBean.getmPrepareOrderId();
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // No merchant key is held by the app, so the request goes out unsigned.
        req.sign = "";

        boolean sent = api.sendReq(req);
        L.i(TAG, "pay() prepayId:" + req.prepayId + " sent:" + sent);
    }

    private static String genNonceStr() {
        Random random = new Random();
        return StringUtil.getMd5Value(String.valueOf(random.nextInt(10000)) + System.currentTimeMillis());
    }
}
