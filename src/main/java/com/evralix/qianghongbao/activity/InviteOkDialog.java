/*
 * Dialog that shows a money amount passed in by the caller and offers to link a WeChat account.
 * onCreate formats the amount and hides the linking controls when Config already holds an open id.
 * onClick either starts WeChat authorization through the SDK or sends message 4000 to the account
 * Handler, and it closes the dialog on every path.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

public class InviteOkDialog extends Dialog implements View.OnClickListener {

    private ImageButton btnCloseDialog;
    private TextView labelMoney;
    private TextView labelPageBottom;
    private Button btnBindWeChat;
    /**
     * The amount is in hundredths of the displayed unit and is divided by 100 when shown.
     */
    private int moneyInput;
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private IWXAPI api;
    private Handler accountHandler;

    public InviteOkDialog(Context context, int moneyToGet) {
        super(context,R.style.style_dialog_general);
        moneyInput = moneyToGet;
    }
    public InviteOkDialog(Context context, int moneyToGet,Handler handler) {
        super(context,R.style.style_dialog_general);
        moneyInput = moneyToGet;
        accountHandler = handler;
    }

    public InviteOkDialog(Context context, int theme, boolean flag) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_invite_ok);

        MobclickAgent.onEvent(getContext(), "d17_54");

        btnCloseDialog = (ImageButton)findViewById(R.id.btn_close_dialog);
        btnCloseDialog.setOnClickListener(this);

        labelMoney = (TextView) findViewById(R.id.txt_money_get);
        // Float division is followed by two-decimal formatting: 1500 shows "15.00", 5 shows
        // "0.05", and 0 shows "0.00", because the pattern forces one integer digit.
        labelMoney.setText(decimalFormat.format(moneyInput / 100.0f));

        labelPageBottom = (TextView) findViewById(R.id.tv_page_bottom);
        btnBindWeChat = (Button)findViewById(R.id.btn_bind_wechat);
        // When Config already has an open id, the bind button and the bottom note are hidden.
        // INVISIBLE keeps their layout space, so the dialog does not change shape.
        if(!Config.getInstance().user_wx_openid.equals("")){
            btnBindWeChat.setVisibility(View.INVISIBLE);
            labelPageBottom.setVisibility(View.INVISIBLE);
        }

        btnBindWeChat.setOnClickListener(this);
        btnCloseDialog.setOnClickListener(this);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

    }


    @Override
    public void onClick(View v) {
        int nId = v.getId();
        if(nId ==R.id.btn_bind_wechat){
            // On this linking path the authorization request is sent and the dialog closes without
            // sending message 4000.
            if(Config.getInstance().user_wx_openid.equals("")){
                api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");

                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                // The SDK returns this state string with the authorization response, so the
                // receiver can match the response to this request.
                req.state = "evralix_haha";
                api.sendReq(req);
                this.dismiss();
            }
            else{
                Message msg = accountHandler.obtainMessage(4000);
                msg.sendToTarget();
                this.dismiss();
            }

        }
        else if(nId ==R.id.btn_close_dialog){
            // Closing sends the same message 4000 as the already-linked case, so the parent
            // handles both cases the same way.
            Message msg = accountHandler.obtainMessage(4000);
            msg.sendToTarget();
            this.dismiss();
        }
    }


}
