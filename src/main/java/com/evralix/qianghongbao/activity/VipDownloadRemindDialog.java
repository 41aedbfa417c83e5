/*
 * Payment prompt for unlocking VIP level 4. For WeChat, the payment is delegated to the owner's
 * handler. For Alipay, the dialog first posts an order request to the payment server; when the
 * reply carries order info, it runs the Alipay SDK payment on a background thread. The SDK result
 * comes back to mHandler, which shows a success or failure toast and closes the dialog on success.
 * The order's trade number is also saved on the application object.
 */
package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ali.PayResult;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;

import java.util.Map;

import org.json.JSONObject;

public class VipDownloadRemindDialog extends Dialog {
	@Bind(R.id.dlg_title_bar)
	TextView titleBar;
	@Bind(R.id.tv_content)
	TextView tvContent;
	@Bind(R.id.tv_explain)
	TextView tvExplain;
	@Bind(R.id.btn_pay_wechat)
	Button btnPayWechat;	
	public static final int PAYWECHAT = 3421236;
	/**
	 * When this value is passed as the type, onCreate retitles the dialog for unlocking the shake
	 * limit.
	 */
	public static int TYPE_SHAKE = 343567;

	private Context mContext;
	private Handler parentHandler;
	private int mType;
	/**
	 * Message codes posted to mHandler.
	 */
	private final int SDK_PAY_FLAG = 561992;
	private final int PAY_SUCCESS = 432280;
	private final int PAY_FAUILER = 431720;
	private final int PAY_TIMEOUT = 226180;

	private String mOutTradeNo;

	/**
	 * Created without a looper argument, so it runs on the thread that builds the dialog. That is
	 * normally the UI thread, which lets the toasts and dismiss run there even though payAli posts
	 * from a worker thread.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					VipDownloadRemindDialog.this.dismiss();
				} else {
					Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			default:
				break;
			}
		};
	};



	/**
	 * parentHandler must be non-null for the WeChat button to work, because onPayWechat sends to
	 * it.
	 */
	public VipDownloadRemindDialog(Context context, Handler handler) {
		super(context,R.style.style_dialog_general);
		parentHandler = handler;
		this.mContext = context;

	}

	public VipDownloadRemindDialog(Context context) {
		super(context,R.style.style_dialog_general);
		this.mContext = context;

	}
	public VipDownloadRemindDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;

	}

	public VipDownloadRemindDialog(Context ctx,Handler handler, int type){
		super(ctx,R.style.style_dialog_general);
		parentHandler = handler;
		mContext = ctx;
		mType = type;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_vip_download_remind);
		ButterKnife.bind(this);
		// Records an analytics event each time the dialog is created.
		MobclickAgent.onEvent(getContext(), "d37_47");
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
		dialogParams.copyFrom(this.getWindow().getAttributes());
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		// The width is 85% of the screen, so 1080 px gives 918; the height keeps the window's
		// current value.
		dialogParams.width = (int) (metrics.widthPixels * 0.85);
		dialogParams.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(dialogParams);		

		if(mType == TYPE_SHAKE){
			titleBar.setText("VIP4级解锁摇一摇限制");
		}

	}


	@OnClick(R.id.btn_pay_ali)
	void onPayAli() {

		placeVIPOrder_Ali();


	}
	@OnClick(R.id.btn_pay_wechat)
	void onPayWechat() {

		// The owner's handler receives PAYWECHAT and carries out the WeChat payment; this dialog
		// stays open.
		parentHandler.sendEmptyMessage(PAYWECHAT);


	}



	private void placeVIPOrder_Ali() {

		// The reply's integer result field chooses the next step.
		Map<String, String> params = NiuniuRequestUtils.getVipBuyParams_Ali();

		NiuniuJSONObjectRequest placeOrderRequest = new NiuniuJSONObjectRequest(Request.Method.POST, "http://pay.example/pay.jsp",
				params,
				new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject jsonObject) {

				int result = JSONUtil.getInt(jsonObject, "result");
				// Results 0, 1 and 2 post messages to mHandler. Result 3 carries the order info
				// needed for payment. Any other value does nothing.
				if (result == 0) {
					Message msg = mHandler.obtainMessage(20481);
					msg.sendToTarget();
				} else if (result == 1 || result == 2) {
					Message msg = mHandler.obtainMessage(20482);
					msg.sendToTarget();
				} else if (result == 3) {
					// 有orderInfo字段
					mOutTradeNo = JSONUtil.getString(jsonObject, "out_trade_no");	
					String strAppId = JSONUtil.getString(jsonObject, "orderInfo");
					// Stored on the application object so code outside this dialog can read the
					// trade number later.
					QianghongbaoApp.getInstance().tmpOutTradeNoAli = mOutTradeNo;
					payAli(strAppId);
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError volleyError) {
				String strError = volleyError.getMessage();
				// Any network error is reported as PAY_TIMEOUT.
				Message msg = mHandler.obtainMessage(PAY_TIMEOUT);
				msg.sendToTarget();
			}
		});

		// The tag lets the Volley queue cancel this request by name.
		QianghongbaoApp.getInstance().addToRequestQueue(placeOrderRequest,
				"http_tag_buy_vip");

	}

	private void payAli(final String orderInfo){
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// PayTask needs an Activity, so this dialog must be built with an Activity context
				// or this cast throws ClassCastException.
				PayTask alipay = new PayTask((Activity) mContext);
				// payV2 blocks until the payment finishes, which is why it runs on a separate
				// thread; true asks the SDK to show its loading UI.
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

}
