// Stand-in for the old WeChat SDK's SendAuth, which no registry serves: only the members this app (and its helpers) use.
// Login request (scope, state) and its answer (code, state); type 1.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    public static final int TYPE = 1;

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        public Req() {
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {

        public String code;
        public String state;

        public Resp() {
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
