/*
 * Runs the client side of buying a VIP tier. It builds form parameters from stored login values
 * and device data, posts an order to the payment server, and later posts a verification for the
 * returned out_trade_no. Each network method enqueues one Volley request and reports back only
 * through its listener: the server's result code picks success, failure or pay-required, and any
 * Volley error is reported as a timeout. Plain and Web flows run in parallel; the Web one adds
 * platform_type and carries different order data. A lazily created singleton also holds the one
 * progress dialog that showProgressBar and hideProgressBar share.
 */
package com.evralix.qianghongbao.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PayUtil {

	/**
	 * Created on the first getInstance call and kept for the life of the process, so the dialog
	 * fields below are shared by every caller.
	 */
	private static PayUtil _INSTANCE;
	/**
	 * Only the most recent dialog from showProgressBar is held here; it is null before the first
	 * show and after hideProgressBar.
	 */
	public AlertDialog progressDialog;
	public TextView tvProgressInfo;
	
	/**
	 * Callbacks for the plain order flow; onPayRequired carries the six order identifiers needed
	 * to go on and pay.
	 */
	public interface WechatGetOrderListener {
		void onPaySuccess();
		void onPayFailure();
		void onPayTimeOut();
		void onPayRequired(OrderPaymentStatusBean paymentBean);
	}
    /**
     * Same four outcomes as WechatGetOrderListener, but onPayRequired carries only the trade
     * number and an orderInfo string.
     */
    public interface WechatGetOrderWebListener {
        void onPaySuccess();
        void onPayFailure();
        void onPayTimeOut();
        void onPayRequired(OrderPaymentStatusWebBean paymentBean);
    }
    /**
     * onPaySuccess receives the whole server response, so callers can read any extra fields the
     * verify endpoint returns.
     */
    public interface VerifyPaymentListener{
        void onPaySuccess(JSONObject response);
        void onPayFailure();
        void onPayTimeOut();
    }
    public static PayUtil getInstance() {
    	if (_INSTANCE == null) {
    		_INSTANCE = new PayUtil();
    	}
    	return _INSTANCE;
    }
    
    private PayUtil() {
    	
    }

    /**
     * Builds the verify request for one trade number, plus the login and device fields that every
     * request here sends.
     */
    public static Map<String, String> getPaymentVerifyParams(String mOutTradeNo) {
        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        // A missing preference yields an empty string, so a logged-out user still sends the key
        // with no value rather than failing here.
        String token = lmPref.getString("lm_login_wx_at", "");
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
        String userId = AndroidUtil.getDeviceTag();

        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", mOutTradeNo);
        params.put("token", token);
        params.put("wx_open_id", strOpenId);
        params.put("user_id", userId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        // The current time in milliseconds makes each request's parameters differ, even when the
        // same order is verified twice in a row.
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        return params;
    }

    /**
     * Identical to getPaymentVerifyParams except for the added platform_type field.
     */
    public static Map<String, String> getPaymentVerifyWebParams(String mOutTradeNo) {
        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        String token = lmPref.getString("lm_login_wx_at", "");
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
        String userId = AndroidUtil.getDeviceTag();

        Map<String, String> params = new HashMap<>();
        params.put("out_trade_no", mOutTradeNo);
        params.put("platform_type", "4");
        params.put("token", token);
        params.put("wx_open_id", strOpenId);
        params.put("user_id", userId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        return params;
    }

    /**
     * The caller's number goes out as vip_type, and cmd is fixed at 2 for every purchase request.
     */
    private Map<String, String> getVipBuyParams(int vipType) {
        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        String token = lmPref.getString("lm_login_wx_at", "");
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
        Map<String,String> params=new HashMap<>();
        params.put("cmd", "2");
        params.put("vip_type", Integer.toString(vipType));
        String userId = AndroidUtil.getDeviceTag();
        params.put("token", token);
        params.put("wx_open_id", strOpenId);
        params.put("user_id", userId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        return params;
    }
    /**
     * Same fields as getVipBuyParams plus platform_type 4, matching the Web verify parameters.
     */
    private Map<String, String> getVipBuyParamsWeb(int vipType) {
        SharedPreferences lmPref = QianghongbaoApp.getInstance().getSharedPreferences();
        String token = lmPref.getString("lm_login_wx_at", "");
        String strOpenId = lmPref.getString("lm_login_wx_open_id_new", "");
        Map<String,String> params=new HashMap<>();
        params.put("cmd", "2");
        params.put("vip_type", Integer.toString(vipType));
        params.put("platform_type", "4");
        String userId = AndroidUtil.getDeviceTag();
        params.put("token", token);
        params.put("wx_open_id", strOpenId);
        params.put("user_id", userId);
        params.put("package_name", AndroidUtil.getPackageName(QianghongbaoApp.getInstance()));
        params.put("random", Long.toString(System.currentTimeMillis()));
        params.put("channel", AndroidUtil.getUmengChannel(QianghongbaoApp.getInstance()));
        params.put("app_version", Integer.toString(AndroidUtil.getVersion(QianghongbaoApp.getInstance())));
        return params;
    }

    /**
     * Despite its name, payType is sent as vip_type. The outcome arrives later through exactly one
     * listener method, or none if the server answers with an unlisted code.
     */
    public void placeVIPOrder(int payType, final WechatGetOrderListener listener) {
        Map<String, String> reqParams = getVipBuyParams(payType);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay1.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int result = JSONUtil.getInt(response, "result");
                        // Code 0 means the server already considers the purchase done, so no
                        // payment step follows.
                        if (result == 0) {
                            listener.onPaySuccess();
                        } else if (result == 1 || result == 2) {
                            listener.onPayFailure();
                        } else if (result == 3) {
                            String strProductOrderId = JSONUtil.getString(response, "product_order_id");
                            String strTradeOrderId = JSONUtil.getString(response, "trade_order_id");
                            String strPrepareOrderId = JSONUtil.getString(response, "prepare_order_id");
                            String strOutTradeNo = JSONUtil.getString(response, "out_trade_no");
                            String strAppId = JSONUtil.getString(response, "app_id");
                            String strMchId = JSONUtil.getString(response, "mch_id");
                            OrderPaymentStatusBean paymentBean = new OrderPaymentStatusBean(
                                    strProductOrderId, strTradeOrderId, strOutTradeNo, strPrepareOrderId,
                                    strAppId, strMchId);
                            listener.onPayRequired(paymentBean);
                        }
                    }
                }, new Response.ErrorListener() {

					// Every Volley error, whatever its cause, is reported as a timeout, so
					// listeners cannot tell a network failure from a server error.
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listener.onPayTimeOut();
					}
				});
        // The tag differs from the Web flow's buy_vip_web, which keeps the two order requests
        // apart in the queue.
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_buy_vip");
    }

    /**
     * Posts to the same endpoint as placeVIPOrder, but for code 3 it reads only out_trade_no and
     * orderInfo.
     */
    public void placeVIPOrderWeb(int payType, final WechatGetOrderWebListener listener) {
        Map<String, String> reqParams = getVipBuyParamsWeb(payType);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay1.example/pay.jsp", reqParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        int result = JSONUtil.getInt(response, "result");
                        if (result == 0) {
                            listener.onPaySuccess();
                        } else if (result == 1 || result == 2) {
                            listener.onPayFailure();
                        } else if (result == 3) {
                            String strOutTradeNo = JSONUtil.getString(response, "out_trade_no");
                            String orderInfo = JSONUtil.getString(response, "orderInfo");
                            OrderPaymentStatusWebBean paymentBean = new OrderPaymentStatusWebBean(
                                    strOutTradeNo, orderInfo);
                            listener.onPayRequired(paymentBean);
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onPayTimeOut();
                    }
                });
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "buy_vip_web");
    }

    /**
     * Must be paired with hideProgressBar before being called again, because a second call
     * replaces the held dialog reference.
     */
    public void showProgressBar(Context cxt){
        View progressbarlayout = LayoutInflater.from(cxt).inflate(R.layout.layout_dialog_progressbar, null);
        tvProgressInfo = (TextView) progressbarlayout.findViewById(R.id.tv_progress_info);
        tvProgressInfo.setText(cxt.getString(R.string.payment_place_order));
        AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
        progressDialog = builder.create();
        progressDialog.show();
        // The custom layout is set after show() so that it replaces the content the dialog
        // installs when it is shown.
        progressDialog.getWindow().setContentView(progressbarlayout);
        WindowManager.LayoutParams lp =  progressDialog.getWindow().getAttributes();
        DisplayMetrics dm = cxt.getResources().getDisplayMetrics();
        lp.gravity = Gravity.CENTER;
        // 260dp wide
        lp.width = (int) (dm.density * 260);
        progressDialog.getWindow().setAttributes(lp);
    }

    public void hideProgressBar(){
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the reference makes a repeat call a no-op; tvProgressInfo keeps pointing at the
        // last layout's view.
        progressDialog = null;
    }

    /**
     * Asks the server whether the trade number returned with code 3 has been paid.
     */
    public void verifyPaymentStatus(String mOutTradeNo,  final VerifyPaymentListener listener) {
        Map<String,String> reqParams = getPaymentVerifyParams(mOutTradeNo);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay1.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
						int result = JSONUtil.getInt(response, "result");
						// Only 0 counts as paid; every other code goes to onPayFailure with no
						// detail.
						if (result == 0) {
							listener.onPaySuccess(response);
						} else {
							listener.onPayFailure();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						listener.onPayTimeOut();
					}
				});
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
	}

    /**
     * Same as verifyPaymentStatus but sends the Web parameters, including platform_type.
     */
    public void verifyPaymentStatusWeb(String mOutTradeNo,  final VerifyPaymentListener listener) {
        Map<String,String> reqParams = getPaymentVerifyWebParams(mOutTradeNo);
        NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
                "https://pay1.example/pay_order_verify.jsp", reqParams,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Every result other than 0, including -1, leads to onPayFailure.
                        int result = JSONUtil.getInt(response, "result", -1);
                        if (result == 0) {
                            listener.onPaySuccess(response);
                        } else {
                            listener.onPayFailure();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        listener.onPayTimeOut();
                    }
                });
        // Uses the same tag as verifyPaymentStatus, so both verify requests share one queue group.
        QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest, "http_tag_verify_payment");
    }
}
