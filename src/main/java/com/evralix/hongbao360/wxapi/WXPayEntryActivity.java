/*
 * Receives WeChat payment results and relays them to the static orderingHandler. The SDK passes
 * each intent from onCreate or onNewIntent to onResp. On a successful pay response, onResp
 * refreshes the server config through queryConfig, sends a success message and closes. On any
 * nonzero code it sends a failure message and closes. queryConfig and syncDeviceConfig each post a
 * request to the same command endpoint and handle the JSON reply in Volley callbacks.
 */
package com.evralix.hongbao360.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.hongbao360.R;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private static final String TAG = "[LM-WXPay]";
	/**
	 * Static so code that starts a payment can receive its outcome; it is null-checked before each
	 * use, and when it is unset outcomes are only logged.
	 */
	public static Handler orderingHandler = null;

	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_PAY_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest payment result when the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests are only logged and, unlike responses, do not finish the activity.
		L.i(TAG, "onReq, req:" + req.toString());
	}

	@Override
	public void onResp(BaseResp resp) {
		L.i(TAG, "onPayFinish, errCode = " + resp.errCode + ",errStr = " + resp.errStr);
		// A zero code on a response of any other type neither sends a message nor finishes, so the
		// activity stays open.
		if (resp.errCode == 0) {
			// 5: pay command
			if (resp.getType() == 5) {
				// Pay successfully
				queryConfig();
				// queryConfig only queues its request, so this message and finish happen before
				// the config reply arrives.
				if (orderingHandler != null) {
					Message msg = orderingHandler.obtainMessage(24578);
					msg.sendToTarget();
				}
				finish();
			}

		} else {
			if (orderingHandler != null) {
				Message msg = orderingHandler.obtainMessage(24580);
				msg.sendToTarget();
			}
			finish();
		}
	}

	/**
	 * Posts the config parameters built from the app version and lets NetUtil.parseConfig apply
	 * the reply; a failure only shows a toast.
	 */
	private void queryConfig() {
		String userId = "";
		Map<String, String> params = NiuniuRequestUtils.getConfigParams(userId, AndroidUtil.getVersion(this));

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "https://uc.example/cmd.jsp", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject jsonObject) {
						L.i(TAG, "onResponse" + jsonObject.toString());
						NetUtil.parseConfig(jsonObject);
					}
				},
				new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						L.e(TAG, "onErrorResponse" + volleyError.toString());

						// A TimeoutError gets its own message, and every other Volley error is
						// shown as a server error.
						if (volleyError instanceof TimeoutError) {
							Toast.makeText(
									WXPayEntryActivity.this,
									getString(R.string.error_network_timeout),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									WXPayEntryActivity.this,
									getString(R.string.error_network_server_error),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
				"http_tag_1_register_user");
	}

	/**
	 * Fetches the device config and, when the result is 0 and the config carries an extra object,
	 * stores that object as a JSON string under key_config_extra; without an extra object the
	 * stored value is left unchanged.
	 */
	private void syncDeviceConfig() {
		Map<String, String> params = NiuniuRequestUtils.getDeviceConfigParams();

		NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
				Request.Method.POST, "https://uc.example/cmd.jsp", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Log.i(TAG, "onResponse" + jsonObject.toString());
						int nResult = JSONUtil.getInt(jsonObject, "result");
						if (nResult == 0) {
							JSONObject jsonConfig = JSONUtil.getJSON(jsonObject,
									"config");
							JSONObject jsonExtra = JSONUtil.getJSON(jsonConfig,
									"extra");
							if (jsonExtra != null) {
								SharedPreferences gPref = QianghongbaoApp
										.getInstance().getSharedPreferences();
								gPref.edit()
										.putString("key_config_extra",
												jsonExtra.toString()).commit();
							}
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
						Log.w(TAG, "onErrorResponse" + volleyError.toString());
						// The toast uses the application context, so it does not depend on this
						// activity still being alive.
						Toast.makeText(QianghongbaoApp.getInstance()
								.getApplicationContext(), "网络连接错误，请检查后重试",
								Toast.LENGTH_SHORT).show();
					}
				});
		QianghongbaoApp.getInstance().addToRequestQueue(objRequest);
	}
}
