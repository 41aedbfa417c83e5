/*
 * Full-width dialog anchored at the bottom that offers to bind a WeChat account. Tapping bind
 * builds a SendAuth request through the WeChat SDK, sends it, notifies the optional parent handler
 * with 4098 and closes the dialog. Tapping cancel or pressing back sends 4097 instead and closes
 * the dialog. Only the third constructor sets the parent handler, so with the other two nothing is
 * notified.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.R;

public class BindWeixinDialog extends Dialog implements View.OnClickListener{
    private static final String TAG = "[LM-BindWeixin]";
    /**
     * Created on each bind tap rather than when the dialog is constructed.
     */
    private IWXAPI api;
    private Button btnBindWeixin;
    private TextView tvCancel;

    private Handler parentHandler;

    public BindWeixinDialog(Context context, int theme) {
        super(context, theme);
    }

    public BindWeixinDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public BindWeixinDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_bind_weixin);
        btnBindWeixin = (Button) findViewById(R.id.btn_dialog_bind_weixin);
        tvCancel = (TextView) findViewById(R.id.tv_dialog_bind_cancel);
        btnBindWeixin.setOnClickListener(this);
        tvCancel.setOnClickListener(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // The width matches the screen and the gravity is bottom, so the dialog sits along the
        // lower edge. The height keeps the theme's value.
        lp.width = metric.widthPixels;
        lp.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_bind_weixin) {
            api = WXAPIFactory.createWXAPI(getContext(), "WECHAT_APP_ID", true);
            api.registerApp("WECHAT_APP_ID");
            SendAuth.Req req = new SendAuth.Req();
            // In WeChat OAuth, snsapi_userinfo asks for access to the user's profile. The state
            // string is returned with the auth response, so the reply can be matched to this
            // request.
            req.scope = "snsapi_userinfo";
            req.state = "evralix_haha";
            api.sendReq(req);

            // This message is sent as soon as sendReq returns, before WeChat replies, so 4098
            // means the request was sent, not that binding succeeded.
            if (parentHandler != null) {
                Message msg = parentHandler.obtainMessage(4098);
                msg.sendToTarget();
            }
            this.dismiss();
        } else if (v.getId() == R.id.tv_dialog_bind_cancel) {
            if (parentHandler != null) {
                Message msg = parentHandler.obtainMessage(4097);
                msg.sendToTarget();
            }
            this.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled like cancel: 4097 is sent and the key is consumed. Any other key
        // goes to the default Dialog handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (parentHandler != null) {
                Message msg = parentHandler.obtainMessage(4097);
                msg.sendToTarget();
            }
            this.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
