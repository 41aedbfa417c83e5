/*
 * Takes payment for publishing the user's QR code and then checks with the server that the payment
 * went through. The pay button shows a progress dialog and calls payPublish, which posts an order
 * with the session id from the intent. On result 3 it stores an order bean for the chosen pay type
 * and posts MSG_SHOW_QR, and the handler then starts Alipay or WeChat Pay. When the user comes
 * back, onResume sees that the dialog is still showing and calls verifyPaymentStatus. Its reply
 * posts 20481, 20482 or 20483, and each of these clears that type's bean, shows a toast and
 * finishes the activity.
 */
package com.evralix.qianghongbao.benefits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import bfb.Pay;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.YyscPaymentDialog;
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

import org.json.JSONException;
import org.json.JSONObject;

public class BenefitPayActivity extends Activity {

    /**
     * On this code the handler copies msg.arg1 into sessionPendingPay, which the next payPublish
     * sends as the session.
     */
    private static final int MSG_POST_SUBMIT_OK = 1;
    private static final String TAG = BenefitPayActivity.class.getSimpleName();

    private Bitmap bitmapHead, bitmapQr;

    @Bind(R.id.tv_page_title)
    TextView pageTitle;

    private YyscPaymentDialog mPaymentDialog;
    /**
     * Set by payPublish when an Alipay order succeeds; a non-zero out trade number makes onResume
     * verify it, and the handler nulls it once verification replies.
     */
    private JshyOrderPaymentStatusBean jshyPaymentBean;
    /**
     * Holds the WeChat order; onResume verifies it while its out trade number is non-empty, and
     * the handler nulls it after verification.
     */
    OrderPaymentStatusBean paymentBean;
    /**
     * These two values tag the pay type through payPublish and verifyPaymentStatus and come back
     * boxed in msg.obj; 0x3434 selects the _Normal request params.
     */
    private final int WECHAT_PAY = 0x3434;
    private final int ALI_PAY = 0x3535;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_act_pay);
        // Defaults to 0 when the intent has no "SessionPay" extra.
        sessionPendingPay = getIntent().getIntExtra("SessionPay",0);
        Log.e("sessionId",sessionPendingPay+"****");
        // Must follow setContentView, or the views to bind would not exist yet and pageTitle would
        // stay null.
        ButterKnife.bind(this);
        pageTitle.setText("发布我的二维码");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog is still showing only after an order was placed and payment launched; order
        // failures dismiss it, so onResume then skips verifying. On first start progressDialog is
        // null.
        if (progressDialog != null && progressDialog.isShowing()) {
            // An out trade number of 0 means no Alipay order was stored.
            if (jshyPaymentBean != null && jshyPaymentBean.getmOutTradeNo() != 0) {
                verifyPaymentStatus(ALI_PAY);
            }
            // verifyPaymentStatus only queues a request and leaves the dialog open, so when both
            // beans are set, both types are verified on the same resume.
            if (progressDialog != null && progressDialog.isShowing()) {
                if (paymentBean != null && !"".equals(paymentBean.getmOutTradeNo())) {
                    verifyPaymentStatus(WECHAT_PAY);
                }
            }
        }
    }

    @OnClick(R.id.btn_page_back)
    public void onPageBack() {
        finish();
    }

    /**
     * Pays the publish fee through WeChat Pay
     */
    @OnClick(R.id.btn_publish_pay)
    public void payForPublish() {
        // The analytics event is logged before any dialog or request.
        MobclickAgent.onEvent(this, "d37_42");
        // The dialog must be up before the order goes out, because its showing state is what
        // onResume later checks.
        showProgressBar();
        payPublish(WECHAT_PAY);
    }

    private final static int MSG_SHOW_QR = 24577;
    private int sessionPendingPay = 0;
    /**
     * Callbacks and payPublish post here with payType in msg.obj, and handleMessage does the UI
     * work and the payment launch on the activity's thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POST_SUBMIT_OK) {
                sessionPendingPay= msg.arg1;
            }else if (msg.what == 20481) {
                hideProgressBar();
                // A null msg.obj leaves payType at 0, so neither bean is cleared; for example an
                // obj of 0x3434 clears paymentBean.
                int payType = 0;
                if (msg.obj != null) {
                    payType = (Integer)msg.obj;
                }
                if (payType != 0) {
                    if (payType == WECHAT_PAY) {
                        paymentBean = null;
                    } else if (payType == ALI_PAY) {
                        jshyPaymentBean = null;
                    }
                }
                Toast.makeText(BenefitPayActivity.this,"恭喜您发布成功",Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.what == 20482) {
                hideProgressBar();
                int payType = 0;
                if (msg.obj != null) {
                    payType = (Integer)msg.obj;
                }
                if (payType != 0) {
                    if (payType == WECHAT_PAY) {
                        paymentBean = null;
                    } else if (payType == ALI_PAY) {
                        jshyPaymentBean = null;
                    }
                }
                Toast.makeText(BenefitPayActivity.this,"请重新购买",Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.what == 20483) {
                hideProgressBar();
                int payType = 0;
                if (msg.obj != null) {
                    payType = (Integer)msg.obj;
                }
                if (payType != 0) {
                    if (payType == WECHAT_PAY) {
                        paymentBean = null;
                    } else if (payType == ALI_PAY) {
                        jshyPaymentBean = null;
                    }
                }
                Toast.makeText(BenefitPayActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
                finish();
            } else if (msg.what == MSG_SHOW_QR) {
                // Unlike the other branches there is no null check, since payPublish always sets
                // obj before posting this code.
                int payType = (Integer)msg.obj;
                if (payType == ALI_PAY) {
                    // The dialog is left open with new text, so onResume will verify the payment
                    // when the user returns.
                    tvProgressInfo.setText("调起支付宝支付");
                    if (AndroidUtil.isAppInstalled("com.eg.android.AlipayGphone")) {
                        // mType is parsed with Integer.valueOf, which throws NumberFormatException
                        // if the server's Type is not numeric.
                        Pay.startPay(BenefitPayActivity.this, jshyPaymentBean.getmToken(), Integer.valueOf(jshyPaymentBean.getmType()),
                                jshyPaymentBean.getmAppId());
                    } else {
                        MobclickAgent.onEvent(BenefitPayActivity.this, "d432_2");
                        Toast.makeText(BenefitPayActivity.this,
                                "请先安装支付宝才可购买!", Toast.LENGTH_SHORT).show();
                    }
                } else if(payType == WECHAT_PAY){
                    // A missing WeChat app is only recorded as an event; the pay call still runs.
                    if (!AndroidUtil.isAppInstalled("com.tencent.mm")) {
                        MobclickAgent.onEvent(BenefitPayActivity.this, "d432_4");
                    }
                    WechatPayUtils.pay(paymentBean);
                }

            }else if(msg.what == 4096 * 7) {// 直接使用支付宝支付
                showProgressBar();
                payPublish(ALI_PAY);
            }else if(msg.what == 4096 * 7 + 256){ // 直接使用微信支付
                showProgressBar();
                payPublish(WECHAT_PAY);
            }
        }
    };


    /**
     * Places an order on the server. WECHAT_PAY uses the _Normal params and any other type uses
     * the other set. Only result 3 goes on to launch payment. Other results, JSON errors and
     * network errors close the progress dialog and say so.
     */
    private void payPublish(final int payType) {
        Map<String, String> requestParams;
        if (payType == WECHAT_PAY) {
            // Both param sets carry sessionPendingPay, so a value from the MSG_POST_SUBMIT_OK code
            // changes the next order.
            requestParams = NiuniuRequestUtils.getBenefitPublishPayParams_Normal(sessionPendingPay);
        } else {
            requestParams = NiuniuRequestUtils.getBenefitPublishPayParams(sessionPendingPay);
        }
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST, "https://pay.example/pay.jsp", requestParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.i(TAG, "onResponse" + jsonObject.toString());
                        try {
                            // getInt throws JSONException when "result" is missing or not a
                            // number, and that lands in the catch below as a server error.
                            int result = jsonObject.getInt("result");
                            if (result == 3) {
                                if (payType == WECHAT_PAY) {
                                    // Each getString throws if its key is absent, and paymentBean
                                    // is assigned only after all six reads, so a partial reply
                                    // leaves it unchanged.
                                    String strProductOrderId = jsonObject.getString("product_order_id"),
                                            strTradeOrderId = jsonObject.getString("trade_order_id"),
                                            strPrepareOrderId = jsonObject.getString("prepare_order_id"),
                                            strOutTradeNo = jsonObject.getString("out_trade_no"),
                                            strAppId = jsonObject.getString("app_id"),
                                            strMchId = jsonObject.getString("mch_id");
                                    paymentBean = new OrderPaymentStatusBean(strProductOrderId, strTradeOrderId,
                                            strOutTradeNo, strPrepareOrderId, strAppId, strMchId);
                                } else if (payType == ALI_PAY) {
                                    // The bean is stored in the field before its values are read;
                                    // out_trade_no is read as an int here, which is what onResume
                                    // compares with 0.
                                    jshyPaymentBean = new JshyOrderPaymentStatusBean();
                                    int outTradeNo = JSONUtil.getInt(jsonObject, "out_trade_no");
                                    jshyPaymentBean.setmOutTradeNo(outTradeNo);
                                    String tokenId = JSONUtil.getString(jsonObject, "Token_id");
                                    jshyPaymentBean.setmToken(tokenId);
                                    String type = JSONUtil.getString(jsonObject, "Type");
                                    jshyPaymentBean.setmType(type);
                                    String appId = JSONUtil.getString(jsonObject, "Appid");
                                    jshyPaymentBean.setmAppId(appId);
                                }
                                // Payment starts from handleMessage rather than here; payType goes
                                // along boxed in obj.
                                Message msg = mHandler.obtainMessage(MSG_SHOW_QR);
                                msg.obj = payType;
                                msg.sendToTarget();

                            } else {
                                Log.e(TAG, "Get pay order failed." + jsonObject.toString());
                                // Dismissing the dialog here means onResume will not try to verify
                                // an order that was never placed.
                                hideProgressBar();
                                Toast.makeText(BenefitPayActivity.this,"请重新购买",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            hideProgressBar();
                            Toast.makeText(BenefitPayActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.w(TAG, "onErrorResponse" + volleyError.toString());
                hideProgressBar();
                Toast.makeText(BenefitPayActivity.this,"服务器错误",Toast.LENGTH_SHORT).show();
            }
        });
        // Volley delivers both listeners on the main thread, so the toasts and dialog calls above
        // run there.
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest);
    }


    /**
     * Asks the server whether the stored order for payType was paid. It reads the bean for that
     * type, so the bean must be non-null; onResume checks this first. Result 0 sends the response
     * to NetUtil.parseConfig and posts 20481, any other result posts 20482, and a network error
     * posts 20483, each with payType in obj.
     */
    private void verifyPaymentStatus(final int payType) {
        Map<String, String> reqParams;
        if (payType == WECHAT_PAY) {
            // The request sends the package name, the trade number as a string and the app version
            // code; WeChat uses the _Normal param set.
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(),
                    String.valueOf(paymentBean.getmOutTradeNo()), Integer.toString(AndroidUtil.getVersion(this)));
        } else {
            reqParams = NiuniuRequestUtils.getPaymentVerifyParams(getPackageName(),
                    String.valueOf(jshyPaymentBean.getmOutTradeNo()), Integer.toString(AndroidUtil.getVersion(this)));
        }
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(
                Request.Method.POST, "https://pay.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        // JSONUtil.getInt needs no JSONException handling here, unlike
                        // jsonObject.getInt in payPublish.
                        int result = JSONUtil.getInt(jsonObject, "result");
                        if (result == 0) {
                            L.i(TAG, "should not come here");
                            NetUtil.parseConfig(jsonObject);
                            Message msg = mHandler.obtainMessage(20481);
                            msg.obj = payType;
                            msg.sendToTarget();
                        } else {
                            L.w(TAG, "payment failed.");
                            Message msg = mHandler.obtainMessage(20482);
                            msg.obj = payType;
                            msg.sendToTarget();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                L.e(TAG, "onErrorResponse" + volleyError.toString());
                Message msg = mHandler.obtainMessage(20483);
                msg.obj = payType;
                msg.sendToTarget();
            }
        });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");

    }

    /**
     * Replaced by each showProgressBar; isShowing on it is the flag onResume uses to decide
     * whether a payment is pending.
     */
    private AlertDialog progressDialog;
    private TextView tvProgressInfo;

    /**
     * Each call builds a new dialog and overwrites the field without dismissing the previous one.
     */
    private void showProgressBar() {
        // Inflated with no parent, because the view is given straight to the dialog window below.
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView)progressView.findViewById(R.id.tv_progress_info);
        // The text starts as the place-order message and the MSG_SHOW_QR handler changes it once
        // Alipay is launched.
        tvProgressInfo.setText(getString(R.string.payment_place_order));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        progressDialog = builder.create();
        // setContentView comes after show() because AlertDialog builds its own content when first
        // shown, which would replace a view set earlier.
        progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);
        // The width is changed after the content is set, so the custom view is sized by these
        // attributes.
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260dp in pixels: density 2.75 gives 715 px and 1.5 gives 390 px.
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }
    private void hideProgressBar() {
        // The null check covers a call before any dialog was created.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
