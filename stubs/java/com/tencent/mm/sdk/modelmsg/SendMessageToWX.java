// Stand-in for the old WeChat SDK's SendMessageToWX, which no registry serves: only the members this app (and its
// helpers) use. Share request (message, scene) and its answer; type 2.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    public static final int TYPE = 2;

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        public Req() {
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }

    public static class Resp extends BaseResp {

        public Resp() {
        }

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
