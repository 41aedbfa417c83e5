/*
 * Receives WeChat SDK callbacks for two flows: share results and OAuth login. onCreate and
 * onNewIntent hand each incoming intent to the SDK, which calls back onReq or onResp on this
 * activity. A share result is posted on EventBus, counted in shared preferences on success and
 * relayed to the static parentHandler. A login result is either reported at once as cancel or
 * failure, or starts a background thread that exchanges the code for a token, fetches the profile
 * and posts it to the bind endpoint. Login outcomes reach the rest of the app only as
 * NotificationCenter messages of type TYPE_WX_AUTHENTICATION.
 */
package com.evralix.hongbao360.wxapi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.activity.BaseActivity;
import com.evralix.qianghongbao.signal.WXShareEvent;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.UTF8StringRequest;

import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
	private static final String TAG = "[LM-WXEntry]";
	/**
	 * Static so other code can listen for successful shares; nothing here assigns it, so it is
	 * null-checked before each use.
	 */
	public static Handler parentHandler;
	
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The api must be registered before handleIntent so the SDK can route this intent's
		// request or response back to onReq or onResp.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
		api.registerApp("YOUR_WX_APP_ID");

		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent consistent with the intent just handled when
		// the activity is reused.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
		L.i("WX", baseReq.toString());
		// Requests from WeChat are only logged, and the activity closes straight away.
		finish();
	}

	@Override
	public void onResp(BaseResp baseResp) {
		if (baseResp instanceof SendMessageToWX.Resp) {
			// Every share result is posted whatever its code, so subscribers also see cancels and
			// errors.
			EventBus.getDefault().post(new WXShareEvent(baseResp.errCode));
			if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
				SharedPreferences mShare = QianghongbaoApp.getInstance()
						.getSharedPreferences();
				// Adds one to the stored successful-share count, starting from 0 when the key is
				// absent: no key gives 1, and a stored 3 becomes 4.
				mShare.edit()
						.putInt(
								"lmsq_free_share_times",
								mShare.getInt(
										"lmsq_free_share_times",
										0) + 1).commit();
			}
		}
		if (baseResp instanceof SendAuth.Resp) {
			SendAuth.Resp authResp = (SendAuth.Resp) baseResp;
			// -2 is reported as "cancel", 0 carries a code to exchange, and any other code goes to
			// the final else and reports "failure".
			if (-2 == authResp.errCode) {
				NotificationCenter.fireMessage(
						NotificationCenter.TYPE_WX_AUTHENTICATION,
						"cancel");
			} else if (authResp.errCode == 0) {
				String strCode = authResp.code;
				L.i("WX", "weixin code:" + strCode);
				final String URL1 = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID" +
						"&secret=YOUR_WX_APP_SECRET" + "&code=" + strCode + "&grant_type=authorization_code";

				// RequestFuture.get blocks until Volley delivers the result, and Volley delivers
				// on the main thread, so these chained synchronous calls have to run off the UI
				// thread or they would never complete.
				Thread mThread = new Thread(new Runnable() {
					public void run() {
						try {
							boolean wxAuthenticateSuccess = true;
							// synchronous request to get wechat access token.
							RequestFuture<String> futureToken = RequestFuture
									.newFuture();
							StringRequest tokenRequest = new StringRequest(
									URL1, futureToken, futureToken);
							QianghongbaoApp
									.getInstance()
									.addToRequestQueue(tokenRequest);
							String resultToken = "";
							try {
								resultToken = futureToken.get();
							} catch (InterruptedException e) {
								// A failed wait only clears the flag; parsing still runs on the
								// empty result, and if that throws, the outer catch reports
								// failure.
								wxAuthenticateSuccess = false;
							} catch (ExecutionException e) {
								wxAuthenticateSuccess = false;
							}

							 JSONObject jsonToken = JSONUtil.getJSON(resultToken);
							 // JSONObject.getString throws when a key is missing, so a token reply
							 // without access_token or openid ends in the outer catch and a
							 // "failure" message.
							 String strToken = jsonToken.getString("access_token");
							 String strOpenId = jsonToken.getString("openid");
							 String URL2 =
							 "https://api.weixin.qq.com/sns/userinfo?access_token="
							 + strToken + "&openid=" + strOpenId;

							 // synchronous request to get user info
							 RequestFuture<String> future = RequestFuture
							 .newFuture();
							 UTF8StringRequest request = new UTF8StringRequest(
							 URL2, future, future);
							 QianghongbaoApp.getInstance().addToRequestQueue(
							 request);
							 String resultLogin = "";
							 try {
							 resultLogin = future.get();
							 } catch (InterruptedException e) {
								 wxAuthenticateSuccess = false;
							 } catch (ExecutionException e) {
								 wxAuthenticateSuccess = false;
							 }
							 L.i("WX", resultLogin);

							 JSONObject jsonLogin =
							 JSONUtil.getJSON(resultLogin);
							 String strCity = JSONUtil.getString(jsonLogin,
							 "city");
							 String strProvince = JSONUtil.getString(jsonLogin,
							 "province");
							 String strCountry = JSONUtil.getString(jsonLogin,
							 "country");
							 String strLanguage = JSONUtil.getString(jsonLogin,
							 "language");
							 String strNick = JSONUtil.getString(jsonLogin,
							 "nickname");
							 String strUnionId = JSONUtil.getString(jsonLogin,
							 "unionid");
							 String strHeadImg = JSONUtil.getString(jsonLogin,
							 "headimgurl");
							 // Profile fields are read through JSONUtil rather than the throwing
							 // getters; from here on the openid is the one from the profile, not
							 // the one from the token reply.
							 int nGender = JSONUtil.getInt(jsonLogin, "sex");
							 String strOpenId2 = JSONUtil.getString(jsonLogin,
							 "openid");
							 // The token and the profile openid are saved only when that openid is
							 // non-empty; the bind request below is sent either way.
							 if (strOpenId2 != null && !strOpenId2.equals("")) {
							 WXEntryActivity.this.gEditor
							 .putString("lm_login_wx_at",
							 strToken)
							 .commit();
							 WXEntryActivity.this.gEditor
							 .putString("lm_login_wx_open_id_new",
							 strOpenId2)
							 .commit();

							 }
							 // The device tag fills both user id arguments of the bind parameters.
							 String userId = AndroidUtil.getDeviceTag();
							 Map<String, String> params = NiuniuRequestUtils
							 .getBindWechatParams(userId, strOpenId2, strUnionId,
							 strToken, strCity, strProvince, strCountry,
							 strLanguage, strNick, nGender, strHeadImg, userId);
							
							 NiuniuJSONObjectRequest objRequest = new NiuniuJSONObjectRequest(
							 Request.Method.POST,
							 "https://uc.example/cmd.jsp", params,
							 new Response.Listener<JSONObject>() {
							 @Override
							 public void onResponse(JSONObject jsonObject) {
							 L.i(TAG, "onResponse" + jsonObject.toString());
							 int nResult = JSONUtil.getInt(jsonObject,
							 "result");
							 // Only a bind result of 0 applies the returned config and reports
							 // "success"; any other result clears the saved openid before
							 // reporting "failure".
							 if (nResult == 0) {
							 NetUtil.parseConfig(jsonObject);
							 NotificationCenter.fireMessage(NotificationCenter.TYPE_WX_AUTHENTICATION, "success");
							 } else {
							 WXEntryActivity.this.gEditor
							 .putString("lm_login_wx_open_id_new",
							 "")
							 .commit();
							 NotificationCenter.fireMessage(NotificationCenter.TYPE_WX_AUTHENTICATION, "failure");
							 }
							
							 }
							 },
							 new com.android.volley.Response.ErrorListener() {
							
							 @Override
							 public void onErrorResponse(VolleyError volleyError) {
							 L.e(TAG, "onErrorResponse" + volleyError.toString());
							 // A network error clears the saved openid the same way a rejected
							 // result does.
							 WXEntryActivity.this.gEditor
							 .putString("lm_login_wx_open_id_new", "")
							 .commit();
							 NotificationCenter.fireMessage(NotificationCenter.TYPE_WX_AUTHENTICATION, "failure");
							 }
							 });
							
							 // The bind request is queued asynchronously, so this thread goes on
							 // to finish before the listener runs; "success" is reported only from
							 // that listener.
							 QianghongbaoApp
							 .getInstance()
							 .addToRequestQueue(objRequest,
							 "http_tag_3_bind_wechat");

							L.i("WX", strNick + "|" + strHeadImg + "|" + strUnionId);
							// If either synchronous fetch failed, "failure" is sent here even
							// though the bind request is already queued, so its listener may later
							// send a second outcome.
							if (!wxAuthenticateSuccess) {
								NotificationCenter.fireMessage(
										NotificationCenter.TYPE_WX_AUTHENTICATION, "failure");
							}
							WXEntryActivity.this.finish();
						} catch (Exception e) {
							// Any exception in the chain, such as a JSON error, is logged and
							// reported as "failure" instead of ending the thread silently.
							L.e(TAG, e.getMessage());
							NotificationCenter.fireMessage(NotificationCenter.TYPE_WX_AUTHENTICATION, "failure");
						}
					}
				});
				mThread.start();

			} else {
				NotificationCenter
						.fireMessage(
								NotificationCenter.TYPE_WX_AUTHENTICATION,
								"failure");
			}
		} else if (baseResp instanceof SendMessageToWX.Resp) {
			SendMessageToWX.Resp resp = (SendMessageToWX.Resp) baseResp;
			L.i(TAG, "SendMessageToWX errCode:" + resp.errCode + "-" + resp.errStr);
			if(resp.errCode == 0) {
				if(parentHandler != null) {
					Message msg = parentHandler.obtainMessage(1000);
					msg.sendToTarget();
				}
			}
		}
		// The activity finishes as soon as the response is handled; for a login the worker thread
		// keeps running and calls finish again when it is done.
		this.finish();
	}

}
