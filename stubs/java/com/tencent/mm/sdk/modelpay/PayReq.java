// Stand-in for the old WeChat SDK's PayReq, which no registry serves: only the members this app's helpers use. Type 5.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public PayReq() {
    }

    @Override
    public int getType() {
        return TYPE;
    }
}
