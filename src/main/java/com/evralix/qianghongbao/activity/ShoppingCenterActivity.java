/*
 * Shows the user's two balances and routes each shop tile to its own screen. The cash balance is
 * divided by 100 and shown with two decimals, and the second balance is shown as a whole number.
 * The nb and withdrawal tiles first show a reminder dialog on the first two presses, tracked by
 * the "praiseTime" preference, and open the WeChat exchange screen after that. Dialogs created
 * here get mHandler, which restarts the app or opens the bonus wall depending on the message code.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.widget.AdjustableImageView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShoppingCenterActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "[LM-Shopping]";
    private TextView tvPageTitle;
    private AdjustableImageView btnShopItemNb;
    private AdjustableImageView btnShopItemYysc;
    private AdjustableImageView btnShopItemMS;
    private AdjustableImageView btnShopItemWit;
    private ExchangeRemindDialog mRemindDialog;
    private TextView tvShoppingNB;
    private TextView tvShoppingCash;
    /**
     * Message code handled by mHandler to relaunch StartActivity in a cleared task.
     */
    private final int CONTINUE = 16124;
    /**
     * Code passed to ExchangeRemindDialog; mHandler has no case for it, so a message with this
     * code does nothing here.
     */
    private final int PRAISE = 177890;
    private int praiseTime = 0;
    private CashNotEnoughDialog cashNotEnoughDialog;
    private TextView tvShoppingNotEnough;
    private ArrayList<ImageButton> listShopItems = new ArrayList<ImageButton>();
    private ShareToTimelineDialog shareToDialog;
    private AdjustableImageView btnShopItemSp;
    /**
     * "##0.00" always prints two decimals and at least one integer digit: a raw balance of 5
     * becomes "0.05", and 1234 becomes "12.34".
     */
    private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
    private DecimalFormat decimalFormat1 = new DecimalFormat("##0");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_shopping_center);
        tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText(getResources().getString(R.string.title_shop_center));
        tvShoppingCash = (TextView) findViewById(R.id.tv_shopping_cash);
        tvShoppingCash.setText(decimalFormat.format(Config.getInstance().user_balance / 100f));
        tvShoppingNB = (TextView) findViewById(R.id.tv_shopping_nb);
        // "##0" drops the fraction, so this value is shown as a whole number.
        tvShoppingNB.setText(decimalFormat1.format(Config.getInstance().user_balance_nb));

        btnShopItemNb = (AdjustableImageView) findViewById(R.id.btn_shopping_nb);
        btnShopItemYysc = (AdjustableImageView) findViewById(R.id.btn_shopping_yysc);
        btnShopItemMS = (AdjustableImageView) findViewById(R.id.btn_shopping_seckill);
        btnShopItemWit = (AdjustableImageView) findViewById(R.id.btn_shopping_withdrawals);
        btnShopItemSp = (AdjustableImageView) findViewById(R.id.btn_shopping_shipin);
        btnShopItemSp.setOnClickListener(this);
        tvShoppingNotEnough = (TextView) findViewById(R.id.tv_shopping_not_enough);
        tvShoppingNotEnough.setOnClickListener(this);
        btnShopItemNb.setOnClickListener(this);
        btnShopItemYysc.setOnClickListener(this);
        btnShopItemMS.setOnClickListener(this);
        btnShopItemWit.setOnClickListener(this);
        // Built once and reused; it holds mHandler and the PRAISE code.
        mRemindDialog = new ExchangeRemindDialog(this, mHandler, PRAISE);

    }

    public void purchaseItem(int itemIndex) {
        Intent intentOrdering = new Intent(this, OrderingActivity.class);
        //trans data
        intentOrdering.putExtra("SHOP_ITEM_INDEX", itemIndex);
        startActivity(intentOrdering);
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean backKeyProc = false;
        // The back key is always consumed and finishes the activity through goBack; other keys go
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyProc = true;
            goBack(findViewById(R.id.btn_setting_back));
        } else {
            backKeyProc = super.onKeyDown(keyCode, event);
        }
        return backKeyProc;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 处理消息
            switch (msg.what) {
                case CONTINUE:
                    Intent intent = new Intent(ShoppingCenterActivity.this, StartActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes every activity in the task, so
                    // StartActivity becomes the only one and back cannot return here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    break;
                case 32770:
                    Intent newsIntent = new Intent(ShoppingCenterActivity.this, NbBonusWallActivity.class);
                    startActivity(newsIntent);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_shopping_not_enough) {
            // Created lazily on first tap and reused afterwards, so later taps show the same
            // dialog instance.
            if (cashNotEnoughDialog == null) {
                cashNotEnoughDialog = new CashNotEnoughDialog(this, mHandler);
                cashNotEnoughDialog.show();
            } else {
                cashNotEnoughDialog.show();
            }
        } else if (v.getId() == R.id.btn_shopping_nb) {
            // The count is re-read on each tap, so it persists across launches. Values 0 and 1
            // show the reminder and store 1 and 2; from 2 on, the tap opens the exchange screen.
            praiseTime = QianghongbaoApp.getInstance().getSharedPreferences().getInt("praiseTime", 0);
            if (praiseTime < 2 && mRemindDialog != null) {
                mRemindDialog.show();
                praiseTime++;
                QianghongbaoApp.getInstance().getSharedPreferences().edit().putInt("praiseTime", praiseTime).commit();
            } else {
                Intent intent = new Intent(this, WechatExchangeActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_shopping_yysc) {
            MobclickAgent.onEvent(this, "d17_22");
            Intent intentMall = new Intent(this, YyscMainActivity.class);
            startActivity(intentMall);
        } else if (v.getId() == R.id.btn_shopping_seckill) {

            Intent intentMS = new Intent(this, MiaoshaMainActivity.class);
            startActivity(intentMS);
        } else if (v.getId() == R.id.btn_shopping_withdrawals) {
            // Shares the same "praiseTime" counter with the nb tile, so two reminders in total are
            // shown across both tiles.
            praiseTime = QianghongbaoApp.getInstance().getSharedPreferences().getInt("praiseTime", 0);
            if (praiseTime < 2 && mRemindDialog != null) {
                mRemindDialog.show();
                praiseTime++;
                QianghongbaoApp.getInstance().getSharedPreferences().edit().putInt("praiseTime", praiseTime).commit();
            } else {
                Intent intent = new Intent(this, WechatExchangeActivity.class);
                startActivity(intent);
            }
        } else if (v.getId() == R.id.btn_shopping_shipin) {
                MobclickAgent.onEvent(this, "d38_02");
                // A new dialog is created on each tap; the 4 is passed along with mHandler.
                OpenAssistVideoTipsDialog dialog = new OpenAssistVideoTipsDialog(this, mHandler,
                        4);
                dialog.show();
        }
    }

    /**
     * True only when a stored ads config exists and the time since "key_install_time" exceeds
     * "yyvideo_show" seconds. For example, 3600 makes it true one hour after install. An empty
     * config or invalid JSON gives false.
     */
    private boolean isAssistShow() {
        SharedPreferences mSharp = QianghongbaoApp.getInstance().getSharedPreferences();
        String strConfig = mSharp.getString("key_config_ads", "");
        JSONObject configObj;
        try {
            if (!strConfig.equals("")) {
                configObj = new JSONObject(strConfig);
                long installTime = mSharp.getLong("key_install_time", 0);
                long init_ad_show = JSONUtil.getLong(configObj, "yyvideo_show");
                // yyvideo_show is in seconds, so it is multiplied by 1000 to compare with the
                // millisecond clock. A missing install time reads as 0, which makes any positive
                // elapsed time count.
                if (System.currentTimeMillis() - installTime > (init_ad_show * 1000)) {
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
