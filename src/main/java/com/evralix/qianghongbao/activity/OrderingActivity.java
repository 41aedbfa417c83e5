/*
 * Buys NB in three fixed amounts through WeChat Pay. A button sets the count and shows PayUtil's
 * progress bar, then placeNBOrder posts the order; the answer either ends the attempt with a toast
 * or stores an OrderPaymentStatusBean and starts the payment. When the activity resumes while that
 * progress bar is still showing and a bean with a trade number exists, PayUtil verifies the
 * payment and reports the outcome to payHandler. paymentBean is shared by these steps, and each
 * final outcome clears it so that a later resume does not verify the same order again.
 */
package com.evralix.qianghongbao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.PayUtil;
import com.evralix.qianghongbao.util.WechatPayUtils;

import java.util.Map;

import org.json.JSONObject;

/**
 * 购买牛币, opened with SHOP_ITEM_INDEX 7 (NB) when NB run short. A count button places the NB order
 * (getNBBuyParams, pay.jsp cmd 1) and starts WeChat Pay as the VIP orders do; back on this screen
 * with the progress still up, the order is verified.
 */
public class OrderingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "[LM-Ordering]";

    /**
     * Made non-null only by an order answer with result 3; null means no order is waiting for
     * payment.
     */
    private OrderPaymentStatusBean paymentBean;
    private int nbCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ordering);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("购买牛币");
        findViewById(R.id.btn_ordering_100).setOnClickListener(this);
        findViewById(R.id.btn_ordering_500).setOnClickListener(this);
        findViewById(R.id.btn_ordering_1000).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // All conditions together mean an order was placed and handed to WeChat Pay and no outcome
        // has arrived yet; the empty-string check skips a bean whose out_trade_no is empty.
        if (PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing() && paymentBean != null && !"".equals(paymentBean.getmOutTradeNo())) {
            PayUtil.getInstance().verifyPaymentStatus(paymentBean.getmOutTradeNo(), new PayUtil.VerifyPaymentListener() {
                @Override
                public void onPaySuccess(JSONObject object) {
                    NetUtil.parseConfig(object);
                    payHandler.sendEmptyMessage(20481);
                }

                @Override
                public void onPayTimeOut() {
                    payHandler.sendEmptyMessage(20483);
                }

                @Override
                public void onPayFailure() {
                    payHandler.sendEmptyMessage(20482);
                }
            });
        }
    }

    public void goBack(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ordering_100) {
            nbCount = 100;
        } else if (v.getId() == R.id.btn_ordering_500) {
            nbCount = 500;
        } else if (v.getId() == R.id.btn_ordering_1000) {
            nbCount = 1000;
        }
        // Cleared before the new order, so a resume while the request is running does not verify
        // the previous order.
        paymentBean = null;
        PayUtil.getInstance().showProgressBar(this);
        placeNBOrder();
    }

    private void placeNBOrder() {
        String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");
        Map<String, String> reqParams = NiuniuRequestUtils.getNBBuyParams(strOpenId, nbCount);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.payserver.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        int result = JSONUtil.getInt(jsonObject, "result");
                        // Results 1 and 2 lead to the "请重新购买" toast and 3 leads to payment; any
                        // other value posts no message.
                        if (result == 1 || result == 2) {
                            payHandler.sendEmptyMessage(20482);
                        } else if (result == 3) {
                            paymentBean = new OrderPaymentStatusBean(JSONUtil.getString(jsonObject, "product_order_id"),
                                    JSONUtil.getString(jsonObject, "trade_order_id"), JSONUtil.getString(jsonObject, "out_trade_no"),
                                    JSONUtil.getString(jsonObject, "prepare_order_id"), JSONUtil.getString(jsonObject, "app_id"),
                                    JSONUtil.getString(jsonObject, "mch_id"));
                            payHandler.sendEmptyMessage(24577);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        // A failed request is shown as a server error and ends the attempt like
                        // the other failures.
                        payHandler.sendEmptyMessage(20483);
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_nb");
    }

    /**
     * Created while the activity is built on the main thread, so its messages run there and can
     * show toasts and finish the activity. 20481 is success, 20482 asks the user to buy again and
     * 20483 is a server error; each of these hides the progress bar and clears paymentBean. 24577
     * starts payment with the bean that was just stored.
     */
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20481:
                    PayUtil.getInstance().hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                    // Only success closes the screen; the two failure cases keep it open for
                    // another try.
                    finish();
                    break;
                case 20482:
                    PayUtil.getInstance().hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                case 20483:
                    PayUtil.getInstance().hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case 24577:
                    // The progress bar stays up here, which is what lets onResume start
                    // verification when the user comes back from payment.
                    WechatPayUtils.pay(paymentBean);
                    break;
            }
        }
    };
}
