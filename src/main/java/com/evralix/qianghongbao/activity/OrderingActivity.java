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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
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

    private AlertDialog progressDialog;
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
        if (progressDialog != null && progressDialog.isShowing() && paymentBean != null && !"".equals(paymentBean.getmOutTradeNo())) {
            verifyPaymentStatus();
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
        paymentBean = null;
        showProgressBar();
        placeNBOrder();
    }

    private void showProgressBar() {
        View progressView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_progressbar, null);
        TextView tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(getString(R.string.payment_place_order));

        progressDialog = new AlertDialog.Builder(this).create();
        progressDialog.show();
        progressDialog.getWindow().setContentView(progressView);
        WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        lp.width = (int) dm.density * 260;
        progressDialog.getWindow().setAttributes(lp);
    }

    private void hideProgressBar() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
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
                        payHandler.sendEmptyMessage(20483);
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_nb");
    }

    private void verifyPaymentStatus() {
        Map<String, String> reqParams = NiuniuRequestUtils.getPaymentVerifyParams_Normal(getPackageName(),
                paymentBean.getmOutTradeNo(), Integer.toString(AndroidUtil.getVersion(this)));
        NiuniuJSONObjectRequest verifyRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "http://pay1.payserver.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        L.i(TAG, "onResponse" + jsonObject.toString());
                        if (JSONUtil.getInt(jsonObject, "result") == 0) {
                            NetUtil.parseConfig(jsonObject);
                            payHandler.sendEmptyMessage(20481);
                        } else {
                            payHandler.sendEmptyMessage(20482);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        L.e(TAG, "onErrorResponse" + volleyError.toString());
                        payHandler.sendEmptyMessage(20483);
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(verifyRequest, "http_tag_verify_payment");
    }

    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 20481:
                    hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "购买成功", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case 20482:
                    hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
                    break;
                case 20483:
                    hideProgressBar();
                    paymentBean = null;
                    Toast.makeText(OrderingActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
                    break;
                case 24577:
                    WechatPayUtils.pay(paymentBean);
                    break;
            }
        }
    };
}
