/*
 * Shows a money amount passed in the launching intent and lets a user without a bound WeChat
 * account start WeChat authorization. onCreate and onNewIntent both read the "MONEY" extra in
 * hundredths and format it for the label. Both onCreate and onClick read user_wx_openid from the
 * Config singleton. In onCreate it decides whether the bind button and bottom hint are shown. In
 * onClick it decides whether a tap on the bind button sends a WeChat SDK auth request or opens
 * NiuNiuAccountActivity.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;

import java.text.DecimalFormat;

//未绑定微信用户push
public class PushNotifyActivity extends Activity implements View.OnClickListener {
    /**
     * Always prints two fractional digits and at least one integer digit, so 1234 becomes "12.34"
     * and 5 becomes "0.05".
     */
    private DecimalFormat df2 = new DecimalFormat("##0.00");

    private static final String TAG = "[LM-Notify]";
    private ImageButton btnCloseActivity;
    private Button btnBindWechat;
    private TextView labelMoneyGet;
    private TextView labelPageBottom;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_notify_invitee);
        labelMoneyGet = (TextView) findViewById(R.id.txt_money_get);
        labelPageBottom = (TextView) findViewById(R.id.label_page_bottom);
        btnCloseActivity = (ImageButton) findViewById(R.id.btn_push_close);
        btnCloseActivity.setOnClickListener(this);
        btnBindWechat = (Button) findViewById(R.id.btn_bind_wechat);
        btnBindWechat.setOnClickListener(this);
        // getExtras() must return a bundle here; a missing "MONEY" key yields 0, shown as "0.00".
        int money = getIntent().getExtras().getInt("MONEY");
        // Casting to float before dividing keeps the fraction: int division would turn 1234 into
        // 12, float gives 12.34.
        String strMoney = df2.format((float) money / 100);
        labelMoneyGet.setText(strMoney);

        Config config = Config.getInstance();
        // A non-empty openid means the account is already bound. INVISIBLE hides the views but
        // keeps their layout space.
        if (!config.user_wx_openid.equals("")) {
            //隐藏绑定按钮、隐藏底部提示
            btnBindWechat.setVisibility(View.INVISIBLE);
            labelPageBottom.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an existing instance is reused; only the money label is refreshed, and button
        // visibility keeps the state set in onCreate.
        int money = intent.getExtras().getInt("MONEY");
        intent.getExtras().getInt("INVITE_COUNT");
        String strMoney = df2.format((float) money / 100);
        labelMoneyGet.setText(strMoney);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_push_close) {
            //关闭当前activity
            finish();
        } else if (v.getId() == R.id.btn_bind_wechat) {
            Config config = Config.getInstance();
            // Re-checked at tap time, since the openid can change after onCreate ran.
            if (config.user_wx_openid.equals("")) {
                //进行微信账号绑定
                api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
                api.registerApp("YOUR_WX_APP_ID");

                SendAuth.Req req = new SendAuth.Req();
                // Asks for authorization with user-profile scope; the SDK carries req.state along
                // with the request.
                req.scope = "snsapi_userinfo";
                req.state = "example_haha";
                api.sendReq(req);
            } else {
                //显示“我的钱包-牛牛账户”
                Intent intentAccount = new Intent(this, NiuNiuAccountActivity.class);
                startActivity(intentAccount);
            }
        }
    }
}
