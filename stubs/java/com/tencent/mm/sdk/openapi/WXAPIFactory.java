// Stand-in for the old WeChat SDK's WXAPIFactory, which no registry serves: only the members this app uses.
// WeChat itself cannot be had, so the IWXAPI it makes answers each request the way WeChat would, inside the
// calling app: sendReq starts <package>.wxapi.WXEntryActivity (SendAuth, SendMessageToWX) or
// <package>.wxapi.WXPayEntryActivity (PayReq) with extras describing the response, and handleIntent turns those
// extras back into the response and hands it to onResp.
//   SendAuth.Req        -> SendAuth.Resp, errCode 0, a fresh code "wxcode-<uuid>", the request's state
//   SendMessageToWX.Req -> SendMessageToWX.Resp, errCode 0 (delivered); the started intent carries the shared
//                          webpage's url as EXTRA_SHARED_URL, the link friends are given
//   PayReq              -> PayResp, errCode -2 (user cancelled: nothing is ever paid here)
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory {

    public static final String EXTRA_SHARED_URL = "_wxapi_stand_in_shared_url";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInWXAPI(context, appId);
    }

    private static class StandInWXAPI implements IWXAPI {

        private static final String EXTRA_TYPE = "_wxapi_stand_in_resp_type";
        private static final String EXTRA_ERR_CODE = "_wxapi_stand_in_resp_errcode";
        private static final String EXTRA_TRANSACTION = "_wxapi_stand_in_resp_transaction";
        private static final String EXTRA_CODE = "_wxapi_stand_in_resp_code";
        private static final String EXTRA_STATE = "_wxapi_stand_in_resp_state";

        private final Context mContext;
        private String mAppId;

        StandInWXAPI(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String entry;
            int errCode;
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                entry = ".wxapi.WXEntryActivity";
                errCode = BaseResp.ErrCode.ERR_OK;
                intent.putExtra(EXTRA_CODE, "wxcode-" + UUID.randomUUID());
                intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof SendMessageToWX.Req) {
                entry = ".wxapi.WXEntryActivity";
                errCode = BaseResp.ErrCode.ERR_OK;
                WXMediaMessage msg = ((SendMessageToWX.Req) req).message;
                if (msg.mediaObject instanceof WXWebpageObject) {
                    intent.putExtra(EXTRA_SHARED_URL, ((WXWebpageObject) msg.mediaObject).webpageUrl);
                }
            } else if (req instanceof PayReq) {
                entry = ".wxapi.WXPayEntryActivity";
                errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
            } else {
                return false;
            }
            String pkg = mContext.getPackageName();
            intent.setClassName(pkg, pkg + entry);
            intent.putExtra(EXTRA_TYPE, req.getType());
            intent.putExtra(EXTRA_ERR_CODE, errCode);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                return false;
            }
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra(EXTRA_TYPE, 0)) {
                case SendAuth.TYPE:
                    SendAuth.Resp authResp = new SendAuth.Resp();
                    authResp.code = intent.getStringExtra(EXTRA_CODE);
                    authResp.state = intent.getStringExtra(EXTRA_STATE);
                    resp = authResp;
                    break;
                case SendMessageToWX.TYPE:
                    resp = new SendMessageToWX.Resp();
                    break;
                case PayReq.TYPE:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            handler.onResp(resp);
            return true;
        }
    }
}
