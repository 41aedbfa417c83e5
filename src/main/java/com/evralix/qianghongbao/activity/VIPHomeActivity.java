/*
 * Runs a VIP purchase screen: each of three buttons or rows sets an item code, shows a progress
 * dialog and posts an order to the pay server. Every server reply or network error becomes a
 * message on payHandler, with the pay type in obj. The handler either starts the external payment
 * for that type or dismisses the dialog, clears the matching order bean and shows a toast. When
 * the user comes back, onResume reads "dialog still showing plus a bean with a trade number" as an
 * unsettled order and asks the server to verify it. The order beans, the progress dialog and
 * vipItemSelected are shared by all these steps, so the click → order → handler → resume order
 * matters.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import bfb.Pay;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.hongbao360.wxapi.WXPayEntryActivity;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.JshyOrderPaymentStatusBean;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Implementing OnClickListener lets one onClick serve the back button, the three VIP buttons and
 * their three row layouts.
 */
public class VIPHomeActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "[LM-VIPHome]";
    private Button btnBeVIP1;
    private Button btnBeVIP2;
    private Button btnBeVIP3;

    /**
     * Shared by every order and verification flow; onResume treats "still showing" as the sign
     * that a payment is in flight, so it must stay open while the external payment screen is up.
     */
    private AlertDialog progressDialog;
    /**
     * Reassigned on each showProgressBar call; handler cases 24578 and 24577 write to it, so they
     * rely on showProgressBar having run first.
     */
    private TextView tvProgressInfo;

    /**
     * Filled from a result 3 reply; onResume verifies when its out trade number is non-empty, and
     * handler messages 20481, 20482 and 20483 tagged WECHAT_PAY clear it.
     */
    private OrderPaymentStatusBean paymentBean;
    /**
     * Holds an int out trade number; onResume treats 0 as "no order to verify", and messages
     * tagged ALI_PAY clear it.
     */
    private JshyOrderPaymentStatusBean jshyPaymentBean;
    private YyscPaymentDialog mPaymentDialog;

    /**
     * Pay-type tags sent in Message.obj so the shared handler knows which bean to use or clear;
     * they only need to differ from each other and from 0, which the handler treats as untagged.
     */
    private final int WECHAT_PAY = 13364;
    private final int ALI_PAY = 13621;

    /**
     * Item code sent to the order endpoint; onClick sets 5, 6 or 7, and onResume resets it to 0.
     */
    private int vipItemSelected;
    private final int[] vipItemPrice = {1, 1990, 9900, 24000, 18000};

    /**
     * Wires the back button plus the buttons and rows to onClick and sets the title, then posts an
     * order through placeVIPOrderAli at once, while vipItemSelected still holds its default 0 and
     * no progress dialog exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_vip_home);

        ImageButton btnPageBack = (ImageButton)findViewById(R.id.btn_page_back);
        btnPageBack.setOnClickListener(this);
        TextView tvVIPHomeTitle = (TextView)findViewById(R.id.tv_page_title);

        btnBeVIP1 = (Button)findViewById(R.id.btn_vip_1);
        btnBeVIP2 = (Button)findViewById(R.id.btn_vip_2);
        btnBeVIP3 = (Button)findViewById(R.id.btn_vip_3);
        btnBeVIP1.setOnClickListener(this);
        btnBeVIP2.setOnClickListener(this);
        btnBeVIP3.setOnClickListener(this);

        findViewById(R.id.ll_join_vip1).setOnClickListener(this);
        findViewById(R.id.ll_join_vip2).setOnClickListener(this);
        findViewById(R.id.ll_join_vip3).setOnClickListener(this);

        tvVIPHomeTitle.setText(getResources().getString(R.string.title_vip_home));

        // Replies to this call carry no pay type, so a result 0 still reaches case 20481, which
        // shows the toast and finishes the activity, while other replies clear no bean.
        placeVIPOrderAli();
    }

    /**
     * Each call inflates a new layout and creates a new dialog, overwriting progressDialog and
     * tvProgressInfo.
     */
    private void showProgressBar() {
        L.i(TAG, "showProgressBar called in onCreate");
        View progressView = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        progressView = inflater.inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView)progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.payment_place_order));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        progressDialog.show();
        // Content is set after show() because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp;
        lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260 dp converted to pixels, e.g. density 2.0 gives a 520 px wide dialog.
        lp.width = (int)(dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    /**
     * The null check covers messages that arrive before any dialog exists, such as replies to the
     * request started in onCreate.
     */
    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Runs when the user returns from the external payment screen. The two checks are independent,
     * so if both beans hold trade numbers two verifications are sent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        vipItemSelected = 0;//Reset selected VIP item to invalid.
        if(progressDialog != null && progressDialog.isShowing() && jshyPaymentBean != null && 0 != jshyPaymentBean.getmOutTradeNo()) {
            verifyPaymentStatus(ALI_PAY);
        }
        if (progressDialog != null && progressDialog.isShowing() && paymentBean != null && !"".equals(paymentBean.getmOutTradeNo())) {
            verifyPaymentStatus(WECHAT_PAY);
        }
    }

    /**
     * The back button finishes; any other view maps to item code 5, 6 or 7 and starts a WECHAT_PAY
     * order. An id that matches no case falls to default and still orders with the current
     * vipItemSelected.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_page_back) {
            finish();
        } else {
            switch (v.getId()) {
                case R.id.btn_vip_1:
                case R.id.ll_join_vip1:
                    vipItemSelected = 5;
                    break;
                case R.id.btn_vip_2:
                case R.id.ll_join_vip2:
                    vipItemSelected = 6;
                    break;
                case R.id.btn_vip_3:
                case R.id.ll_join_vip3:
                    vipItemSelected = 7;
                    break;
                default:
                    break;
            }
            // Clearing the old bean stops onResume from verifying a previous order while the new
            // order request is still pending.
            paymentBean = null;
            // Hands payHandler to WXPayEntryActivity through a static field so that activity can
            // post to this screen.
            WXPayEntryActivity.orderingHandler = payHandler;
            showProgressBar();
            placeVIPOrder(WECHAT_PAY);
        }
    }

    /**
     * Reads the stored user and open ids (empty string when absent), picks the parameter builder
     * by pay type and posts to pay.jsp. Result 0 sends 20481, 1 or 2 sends 20482, 3 stores a bean
     * and sends 24577, and a network error sends 20483, all tagged with payType. Any other result
     * sends nothing, which leaves the progress dialog open.
     */
    private void placeVIPOrder(int payType) {
        String strUserId = gPref.getString("lucky_money_user_id_new", "");
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        Map<String, String> reqParams;
        if(WECHAT_PAY == payType) {
           reqParams = NiuniuRequestUtils.getVipBuyParams_Normal(strUserId, strOpenId, vipItemSelected);
        } else {
           reqParams = NiuniuRequestUtils.getVipBuyParams(strUserId, strOpenId, vipItemSelected);
        }

        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.payserver.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if(result == 0) {
                            L.w(TAG, "should not come here");
                            Message msg = payHandler.obtainMessage(20481);
                            msg.obj = payType;
                            msg.sendToTarget();
                        } else if(result == 1 || result == 2) {
                            L.w(TAG, "payment failed.");
                            Message msg = payHandler.obtainMessage(20482);
                            msg.obj = payType;
                            msg.sendToTarget();
                        } else if(result == 3) {
                            L.i(TAG, "Call wx pay ....");
                            if(WECHAT_PAY == payType) {
                                // The WECHAT_PAY branch keeps every id as a string in one
                                // OrderPaymentStatusBean, which case 24577 later passes whole to
                                // WechatPayUtils.pay.
                                String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                                String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                                String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                                String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                                String strAppId = JSONUtil.getString(jsonObject, "app_id");
                                String strMchId = JSONUtil.getString(jsonObject, "mch_id");
                                paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                            } else if(ALI_PAY == payType) {
                                jshyPaymentBean = new JshyOrderPaymentStatusBean();
                                // Unlike the WECHAT_PAY branch, out_trade_no is read here as an
                                // int; a value of 0 makes onResume skip verification for this
                                // order.
                                int strOutTradeNo = JSONUtil.getInt(jsonObject, "out_trade_no");
                                jshyPaymentBean.setmOutTradeNo(strOutTradeNo);
                                String tokenId = JSONUtil.getString(jsonObject, "Token_id");
                                jshyPaymentBean.setmToken(tokenId);
                                String type = JSONUtil.getString(jsonObject, "Type");
                                jshyPaymentBean.setmType(type);
                                String appId = JSONUtil.getString(jsonObject, "Appid");
                                jshyPaymentBean.setmAppId(appId);
                            }
                            // The bean is assigned before the message is sent, so case 24577 finds
                            // it filled when the message is handled.
                            Message wxPayMsg = payHandler.obtainMessage(24577);
                            wxPayMsg.obj = payType;
                            wxPayMsg.sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        Message msg = payHandler.obtainMessage(20483);
                        msg.obj = payType;
                        msg.sendToTarget();
                    }
                });

        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
    }

    /**
     * Only called from onResume after it has checked that the matching bean is non-null. Builds
     * the verify parameters from the package name, the bean's out trade number as text and the app
     * version. A result 0 reply is first given to NetUtil.parseConfig and then sends 20481; any
     * other result sends 20482, and a network error sends 20483. Each message carries payType so
     * the handler clears the right bean.
     */
    private void verifyPaymentStatus(int payType) {
        Map<String, String> reqParams;
        if(ALI_PAY == payType) {
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                    String.valueOf(jshyPaymentBean.getmOutTradeNo()),
                    Integer.toString(AndroidUtil.getVersion(this)));
        } else {
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(),
                    String.valueOf(paymentBean.getmOutTradeNo()),
                    Integer.toString(AndroidUtil.getVersion(this)));
        }
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.payserver.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if(result == 0) {
                            L.i(TAG, "should not come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = payHandler.obtainMessage(20481);
                            msg.obj = payType;
                            msg.sendToTarget();
                        } else {
                            L.w(TAG, "payment failed.");
                            Message msg = payHandler.obtainMessage(20482);
                            msg.obj = payType;
                            msg.sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        Message msg = payHandler.obtainMessage(20483);
                        msg.obj = payType;
                        msg.sendToTarget();
                    }
                });

        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }

    /**
     * Created with the no-argument Handler constructor while the activity is built, so it binds to
     * that thread's Looper; all messages, including those posted from WXPayEntryActivity, are
     * handled there.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Dismisses the dialog, clears the bean for the tagged pay type (none when obj is
                // absent), then toasts and finishes the activity.
                case 20481:
                    hideProgressBar();
                    int type = 0;
                    if(msg.obj != null) {
                        type = (Integer)msg.obj;
                    }
                    if(type != 0) {
                        if(WECHAT_PAY == type) {
                            paymentBean = null;
                        } else if(ALI_PAY == type) {
                            jshyPaymentBean = null;
                        }
                    }
                    Toast.makeText(VIPHomeActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                // Same dismissal and bean clearing as 20481, but the activity stays open so the
                // user can buy again.
                case 20482:
                    hideProgressBar();
                    type = 0;
                    if(msg.obj != null) {
                        type = (Integer)msg.obj;
                    }
                    if(type != 0) {
                        if(WECHAT_PAY == type) {
                            paymentBean = null;
                        } else if(ALI_PAY == type) {
                            jshyPaymentBean = null;
                        }
                    }
                    Toast.makeText(VIPHomeActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                // Sent for network errors from either request; the handling matches 20482 apart
                // from the toast text.
                case 20483:
                    hideProgressBar();
                    type = 0;
                    if(msg.obj != null) {
                        type = (Integer)msg.obj;
                    }
                    if(type != 0) {
                        if(WECHAT_PAY == type) {
                            paymentBean = null;
                        } else if(ALI_PAY == type) {
                            jshyPaymentBean = null;
                        }
                    }
                    Toast.makeText(VIPHomeActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                // Only changes the progress text, so it fails if showProgressBar has never run.
                case 24578:
                    tvProgressInfo.setText(getString(R.string.payment_verify_order));
                    break;
                // Re-sent to this same handler as 20482, so the dialog is dismissed with no bean
                // cleared because the new message has no obj.
                case 24580:
                    sendMessage(obtainMessage(20482));
                    break;
                case 24577: {
                    // Orders placed without a pay type carry no obj
                    int type1 = msg.obj != null ? (Integer)msg.obj : 0;
                    // Integer.valueOf throws NumberFormatException if the stored Type string is
                    // not numeric, and a null jshyPaymentBean here would throw as well.
                    if(type1 == ALI_PAY) {
                        tvProgressInfo.setText("调起支付宝支付");
                        Pay.startPay(VIPHomeActivity.this,
                         jshyPaymentBean.getmToken(),Integer.valueOf(jshyPaymentBean.getmType()), jshyPaymentBean.getmAppId());
                    } else  if(type1 == WECHAT_PAY){
                        // The progress dialog stays open so onResume can verify on return; an
                        // untagged message (type 0) starts no payment at all.
                        WechatPayUtils.pay(paymentBean);
                    }
                }
                    break;
                // If the package named here is not installed, an analytics event is logged and a
                // toast shown, and no order is placed.
                case YyscPaymentDialog.PAY_ALI:
                    if (!AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone")) {
                        MobclickAgent.onEvent(VIPHomeActivity.this, "d432_2");
                        Toast.makeText(VIPHomeActivity.this, "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
                    } else {
                        showProgressBar();
                        placeVIPOrder(ALI_PAY);
                    }
                    break;
                // Unlike PAY_ALI, a missing package only logs an event; the progress dialog and
                // the order still go ahead.
                case YyscPaymentDialog.PAY_WECHAT:
                    if (!AndroidUtil.isAppInstalled("com.tencent.mm")) {
                        MobclickAgent.onEvent(VIPHomeActivity.this, "d432_4");
                    }
                    showProgressBar();
                    placeVIPOrder(WECHAT_PAY);
                    break;
            }
        }
    };

    /**
     * Posts the same pay.jsp order using the getVipBuyParams_Normal builder from the WECHAT_PAY
     * path, but sends messages without obj. So results clear no bean, and after a result 3 only
     * paymentBean is filled; case 24577 then sees type 0 and starts no payment.
     */
    private void placeVIPOrderAli() {
        String strUserId = gPref.getString("lucky_money_user_id_new", "");
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getVipBuyParams_Normal(strUserId, strOpenId, vipItemSelected);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.payserver.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if(result == 0) {
                            L.w(TAG, "should not come here");
                            Message msg = payHandler.obtainMessage(20481);
                            msg.sendToTarget();
                        } else if(result == 1 || result == 2) {
                            L.w(TAG, "payment failed.");
                            Message msg = payHandler.obtainMessage(20482);
                            msg.sendToTarget();
                        } else if(result == 3) {
                            L.i(TAG, "Call wx pay ....");
                                String strProductOrderId = JSONUtil.getString(jsonObject, "product_order_id");
                                String strTradeOrderId = JSONUtil.getString(jsonObject, "trade_order_id");
                                String strPrepareOrderId = JSONUtil.getString(jsonObject, "prepare_order_id");
                                String strOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");
                                String strAppId = JSONUtil.getString(jsonObject, "app_id");
                                String strMchId = JSONUtil.getString(jsonObject, "mch_id");
                                paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                            Message wxPayMsg = payHandler.obtainMessage(24577);
                            wxPayMsg.sendToTarget();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        Message msg = payHandler.obtainMessage(20483);
                        msg.sendToTarget();
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
    }
}
