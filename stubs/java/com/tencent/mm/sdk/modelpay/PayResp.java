// Stand-in for the old WeChat SDK's PayResp, which no registry serves: only the members this app uses. Type 5.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public PayResp() {
    }

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
