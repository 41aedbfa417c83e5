/*
 * One lazily built instance holds an IWXAPI registered with the app id. Both public share methods
 * pass through sendWebpage, which packs the URL, title, description and an optional thumbnail into
 * one request for the chosen scene. The send result is only logged.
 */
package com.evralix.qianghongbao.util.wxapi;

import android.content.Context;
import android.graphics.Bitmap;

import com.evralix.qianghongbao.util.L;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Shares a web page to WeChat (a chat or the timeline). WeChat's answer comes back through
 * wxapi.WXEntryActivity.
 */
public class WeiXinUtils {
    private static final String TAG = "[LM-WeiXinUtils]";
    private static final String APP_ID = "YOUR_WX_APP_ID";
    private static final int THUMB_SIZE = 150;

    /**
     * Built on the first getInstence call and kept for the process; later context arguments are
     * ignored.
     */
    private static WeiXinUtils _INSTANCE;
    private IWXAPI api;

    public static synchronized WeiXinUtils getInstence(Context context) {
        if (_INSTANCE == null) {
            _INSTANCE = new WeiXinUtils(context);
        }
        return _INSTANCE;
    }

    private WeiXinUtils(Context context) {
        // The application context keeps the static instance from holding the first caller's
        // Activity. false turns off the SDK's signature check.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, false);
        api.registerApp(APP_ID);
    }

    public void sendUrlMsg(Context context, String url, Bitmap thumb, String title, String description,
                           boolean toTimeline) {
        // context is not used. toTimeline chooses the timeline scene, and otherwise the page goes
        // to a single chat.
        sendWebpage(url, thumb, title, description,
                toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession);
    }

    public void shareWebToTimeline(String title, String description, Bitmap thumb, String url) {
        sendWebpage(url, thumb, title, description, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void sendWebpage(String url, Bitmap thumb, String title, String description, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            // Scaled to 150×150 whatever its shape, so non-square images are stretched. The
            // caller's bitmap itself is not changed.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
            msg.setThumbImage(thumbBmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based tag lets WeChat's reply be matched to this send. Two sends in the same
        // millisecond get the same tag.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        boolean sent = api.sendReq(req);
        L.i(TAG, "sendWebpage() scene:" + scene + " sent:" + sent);
    }
}
