/*
 * Shows the signed-in user's account page: it reads the user's details from Config and the open id
 * from preferences, then fills in the VIP badge, days left, avatar, name, balances and invite
 * code. updateUserInformation runs from onCreate, again from onResume, and after a WeChat login,
 * which arrives through NotificationCenter and is passed to accountHandler. onClick sends each row
 * to another activity or dialog. For a web VIP payment, the handler places the order, keeps the
 * returned bean and opens its URL in a browser. onResume then polls that order while PayUtil's
 * progress dialog is still showing. The WeChat subscription is made in onCreate and removed in
 * onDestroy.
 */
package com.evralix.qianghongbao.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.interf.IWXAuthentication;
import com.evralix.qianghongbao.task.MyTaskActivity;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.OrderPaymentStatusBean;
import com.evralix.qianghongbao.util.OrderPaymentStatusWebBean;
import com.evralix.qianghongbao.util.PayUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NiuNiuAccountActivity extends BaseActivity implements View.OnClickListener, IWXAuthentication {
	private static final String TAG = "[LM-AccountActivity]";
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
	private ImageButton btnPageOption;
	private TextView tvPageTitle;

	/**
	 * VIP status
	 * */
	private ImageView imgVipStatus;
	private TextView tvVipDays;

	/**
	 * 用户头像和账号ID
	 * */
	private NetworkImageView imgAccountHead;
	private TextView tvAccountName;
	private TextView tvAccountInvalid;

	/**
	 * 账号余额
	 * */
	private TextView tvAccountBalance;

	/**
	 * 账号养成币
	 * */
	private TextView tvAccountNb;

	/**
	 * 邀请码
	 * */
	private TextView tvInviteCode;

	/**
	 * 相应页面的按钮
	 * */
	private ViewGroup vgAccountProfile; // 我的资料
	private ViewGroup vgAccountMailbox; // 消息
	private ViewGroup vgAccountCash; // 余额明细
	private ViewGroup vgAccountNb; // 养成币明细
	private ViewGroup vgAccountNews;
	private ViewGroup vgAccountTask; // 我的任务
	private ViewGroup vgAccountFresher;
	private ViewGroup vgAccountFeedback;
	private ViewGroup vgAccountSecret;
	private ViewGroup vgAccountWithdraw; // 提币

	private RelativeLayout rlCodeHongbao;
	private RelativeLayout rlAddCode; // 活动加码

	private ViewGroup llAccountNotify;
	private ViewGroup llAccountInformation;

	private TextView tvaccountNotify;
	private TextView tvaccountNotifyGoTo;
	private TextView tvLoginOut;

	/**
	 * Message code posted by onSuccess so the handler refreshes the page after a WeChat login.
	 */
	private final int LOGINSUCCESS = 0x11001;
	private VipDownloadRemindDialog mRemindDialog;
	private HongBaoCountRemindDialog mHongBaoCountDialog;
	private BindWeixinDialog bindWeixinDialog;

	private AlertDialog progressDialog;
	private InviteInputDialog fresherDialog;

	private SecretGiftDialog secretGiftDialog;
	private AccountCodeHongbaoDialog codeHongbaoDialog;
	private AccountAddCodeDialog addCodeDialog;
	/**
	 * Indexed directly by Config.user_vip_type, so only types 0 to 4 have an icon; types 3 and 4
	 * share the same drawable.
	 */
	private int[] ICON_VIP_TYPE = { R.drawable.icon_vip_type_0, R.drawable.icon_vip_type_1, R.drawable.icon_vip_type_2,
			R.drawable.icon_vip_type_3, R.drawable.icon_vip_type_3 };
	private FeedbackAgent agent;
	/* 支付 */
	private OrderPaymentStatusBean mPaymentBean;
	private OrderPaymentStatusWebBean mPaymentBeanWeb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_account);

		tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
		tvPageTitle.setText(R.string.title_niuniu_account);
		btnPageOption = (ImageButton) findViewById(R.id.btn_page_option);
		btnPageOption.setOnClickListener(this);

		llAccountNotify = (LinearLayout) findViewById(R.id.account_information);
		tvaccountNotify = (TextView) findViewById(R.id.tv_account_infor);
		tvaccountNotifyGoTo = (TextView) findViewById(R.id.tv_info_to_detail);
		tvaccountNotifyGoTo.setOnClickListener(this);

		llAccountInformation = (LinearLayout) findViewById(R.id.ll_account_info);
		llAccountInformation.setOnClickListener(this);
		imgVipStatus = (ImageView) findViewById(R.id.img_vip_status);
		tvVipDays = (TextView) findViewById(R.id.tv_vip_days);
		imgVipStatus.setOnClickListener(this);

		imgAccountHead = (NetworkImageView) findViewById(R.id.img_user_head);
		tvAccountName = (TextView) findViewById(R.id.tv_account_name);
		tvAccountInvalid = (TextView) findViewById(R.id.tv_account_invalid);
		vgAccountProfile = (ViewGroup) findViewById(R.id.ll_account_profile);
		vgAccountProfile.setOnClickListener(this);
		vgAccountMailbox = (ViewGroup) findViewById(R.id.ll_account_mailbox);
		vgAccountMailbox.setOnClickListener(this);
		vgAccountCash = (ViewGroup) findViewById(R.id.ll_account_cash);
		vgAccountCash.setOnClickListener(this);
		vgAccountNb = (ViewGroup) findViewById(R.id.ll_account_nb);
		vgAccountNb.setOnClickListener(this);
		vgAccountWithdraw = (ViewGroup) findViewById(R.id.ll_account_withdraw);
		vgAccountWithdraw.setOnClickListener(this);
		vgAccountTask = (ViewGroup) findViewById(R.id.ll_account_task);
		vgAccountTask.setOnClickListener(this);

		tvAccountBalance = (TextView) findViewById(R.id.tv_account_balance);
		tvInviteCode = (TextView) findViewById(R.id.tv_account_code);
		tvAccountNb = (TextView) findViewById(R.id.tv_account_nb);

		vgAccountNews = (ViewGroup) findViewById(R.id.ll_account_news);
		vgAccountNews.setOnClickListener(this);

		vgAccountFresher = (ViewGroup) findViewById(R.id.ll_account_fresher);
		vgAccountFeedback = (ViewGroup) findViewById(R.id.ll_account_feedback);
		vgAccountSecret = (ViewGroup) findViewById(R.id.ll_account_secret);
		vgAccountFresher.setOnClickListener(this);
		vgAccountFeedback.setOnClickListener(this);
		vgAccountSecret.setOnClickListener(this);
		rlCodeHongbao = (RelativeLayout) findViewById(R.id.ll_account_code_hongbao);
		rlAddCode = (RelativeLayout) findViewById(R.id.ll_account_add_code);
		rlCodeHongbao.setOnClickListener(this);
		rlAddCode.setOnClickListener(this);
		tvLoginOut = (TextView) findViewById(R.id.tv_loginout);
		tvLoginOut.setOnClickListener(this);
		// Runs after every view lookup, because it writes into these views and would hit null
		// fields if called earlier.
		updateUserInformation();

		agent = new FeedbackAgent(this);
		// check if the app developer has replied to the feedback or not.
		agent.sync();

		// Registers this activity for WeChat results (onSuccess, onFailure, onCancel); onDestroy
		// removes it so no result reaches a destroyed activity.
		NotificationCenter.subscribeWXAuthentication(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		L.i(TAG, "onResume..." + gConfig.user_wx_openid);
		// Refreshes the page on every return, since screens opened from here (payment, settings,
		// login) can change Config.
		updateUserInformation();

		/* 轮询订单充值状态-暂时支持仅限一笔订单 */
		if (PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing()
				&& mPaymentBean != null && !"".equals(mPaymentBean.getmOutTradeNo())) {
			PayUtil.getInstance().verifyPaymentStatus(mPaymentBean.mOutTradeNo, new PayUtil.VerifyPaymentListener() {

				@Override
				public void onPaySuccess(JSONObject object) {
					NetUtil.parseConfig(object);
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onPayFailure() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPayTimeOut() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			});
		}

		// Polls only while PayUtil's progress dialog is still up and a web order number is held,
		// which is the case after onPayRequired opened the payment page in a browser and the user
		// comes back. If either check fails, nothing is polled.
		if (PayUtil.getInstance().progressDialog != null && PayUtil.getInstance().progressDialog.isShowing()
				&& mPaymentBeanWeb != null && !"".equals(mPaymentBeanWeb.getmOutTradeNo())) {
			PayUtil.getInstance().verifyPaymentStatusWeb(mPaymentBeanWeb.mOutTradeNo, new PayUtil.VerifyPaymentListener() {

				@Override
				public void onPaySuccess(JSONObject object) {
					// Passes the server's reply to NetUtil.parseConfig before closing the dialog,
					// so Config holds the new VIP state on the next refresh.
					NetUtil.parseConfig(object);
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();

				}

				@Override
				public void onPayFailure() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onPayTimeOut() {
					PayUtil.getInstance().hideProgressBar();
					Toast.makeText(NiuNiuAccountActivity.this, "服务器错误", Toast.LENGTH_SHORT).show();
				}
			});
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any open progress dialog so its window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		NotificationCenter.unSubscribeWXAuthentication(this);
	}

	@Override
	public void onSuccess() {
		// The progress dialog is hidden only when a bind dialog exists, since that is the path
		// that shows it during login. The refresh is always posted.
		if (bindWeixinDialog != null) {
			bindWeixinDialog.dismiss();
			hideProgressBar();
		}
		// Routes the refresh through accountHandler, which is created on the activity's thread, so
		// the views are updated there.
		accountHandler.sendEmptyMessage(LOGINSUCCESS);
	}

	@Override
	public void onFailure() {
		L.i(TAG, "WX login failed.");
		// A failed or cancelled WeChat login closes the account page rather than showing it in a
		// partly signed-in state.
		finish();
	}

	@Override
	public void onCancel() {
		L.i(TAG, "WX login failed.");
		finish();
	}

	/**
	 * Builds the whole display from Config and the stored open id. An empty open id is treated as
	 * signed out: the logout button is hidden, no avatar is loaded and the name falls back to
	 * "ID:" plus the invite code.
	 */
	private void updateUserInformation() {
		String strOpenId = gPref.getString("lm_login_wx_open_id_new", "");

		if (strOpenId.equals("")) {
			tvLoginOut.setVisibility(View.GONE);
		} else {
			tvLoginOut.setVisibility(View.VISIBLE);
		}

		if (gConfig.notification_msg.equals("")) {
			llAccountNotify.setVisibility(View.GONE);
		} else {
			tvaccountNotify.setText(Config.getInstance().notification_msg);
			llAccountNotify.setVisibility(View.VISIBLE);
		}
		// Throws ArrayIndexOutOfBoundsException if user_vip_type lies outside 0 to 4.
		imgVipStatus.setImageResource(ICON_VIP_TYPE[Config.getInstance().user_vip_type]);
		if (gConfig.user_vip_type > 0) {
			// Whole days left, with the remainder cut off: an end date 3.5 days away gives
			// 302400000 / 86400000 = 3. Once the end date has passed the result is zero or
			// negative.
			long numOfDays = (Config.getInstance().user_vip_end_date - System.currentTimeMillis()) / (24 * 60 * 60 * 1000);
			tvVipDays.setText(Integer.toString((int) numOfDays));
			ImageView bgVipDays = (ImageView) findViewById(R.id.bg_vip_days);
			bgVipDays.setVisibility(View.VISIBLE);
		} else {
			imgVipStatus.setOnClickListener(this);
		}
		if (!gConfig.user_headimg.equals("") && !strOpenId.equals("")) {
			imgAccountHead.setImageUrl(Config.getInstance().user_headimg, QianghongbaoApp.getInstance()
					.getVolleyImageLoader());
		}
		if (!gConfig.user_name.equals("") && !strOpenId.equals("")) {
			tvAccountName.setText(Config.getInstance().user_name);
		} else {
			tvAccountName.setText("ID:" + Config.getInstance().user_invite_code);
		}

		// The balance is stored in hundredths, so 1234 shows as 12.34 and 5 as 0.05.
		tvAccountBalance.setText(decimalFormat.format(Config.getInstance().user_balance / 100f));

		tvInviteCode.setText(Config.getInstance().user_invite_code);
		// Formatted with no fraction digits.
		tvAccountNb.setText(decimalFormat1.format(Config.getInstance().user_balance_nb));
		if (gConfig.user_state > 0) {
			// Nothing here hides it again, so once shown for a positive user_state it stays
			// visible for the life of the activity.
			tvAccountInvalid.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Back always closes this page and reports the key as handled. All other keys go to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			ret = true;
			break;
		default:
			ret = super.onKeyDown(keyCode, event);

			break;
		}
		return ret;
	}

	/**
	 * Each call builds a new AlertDialog and replaces progressDialog, so only the latest one can
	 * be dismissed through the field.
	 */
	private void showProgressBar() {
		L.i(TAG, "showProgressBar called in onCreate");
		LayoutInflater inflater = LayoutInflater.from(this);
		View progressView = inflater.inflate(R.layout.layout_dialog_progressbar, null);
		tvProgressInfo = (TextView) progressView.findViewById(R.id.tv_progress_info);
		tvProgressInfo.setText(getString(R.string.login_wx));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		progressDialog = builder.create();
		progressDialog.show();
		// The custom view is set after show(), because an AlertDialog lays out its own content on
		// first show and would replace a view set earlier.
		progressDialog.getWindow().setContentView(progressView);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		lp.gravity = Gravity.CENTER;
		// 260dp in pixels: a density of 2.75 gives 715 px.
		lp.width = (int) (dm.density * 260); // 宽度
		progressDialog.getWindow().setAttributes(lp);
	}

	private TextView tvProgressInfo;

	/**
	 * Safe to call before any dialog has been created; it then does nothing.
	 */
	private void hideProgressBar() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public void goBack(View view) {
		finish();
	}

	/**
	 * Two decimal places for the balance and none for the second count.
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("##0.00");
	private DecimalFormat decimalFormat1 = new DecimalFormat("##0");
	/**
	 * Receives the login refresh and messages from the dialogs that are given this handler. The
	 * numeric codes are compared as literals.
	 */
	private Handler accountHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINSUCCESS:// 成功登录微信
				updateUserInformation();
				break;
			case VipDownloadRemindDialog.PAYWECHAT:
				PayUtil.getInstance().showProgressBar(NiuNiuAccountActivity.this);
				// Places a web VIP order through PayUtil, with its progress dialog already
				// showing.
				PayUtil.getInstance().placeVIPOrderWeb(23, new PayUtil.WechatGetOrderWebListener() {

					@Override
					public void onPaySuccess() {
						PayUtil.getInstance().hideProgressBar();
						Toast.makeText(NiuNiuAccountActivity.this, "恭喜您成为牛牛VIP", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onPayFailure() {
						PayUtil.getInstance().hideProgressBar();
						Toast.makeText(NiuNiuAccountActivity.this, "请重新购买", Toast.LENGTH_SHORT).show();

					}

					@Override
					public void onPayRequired(OrderPaymentStatusWebBean paymentBean) {
						// Keeps the order so onResume can poll its status once the user returns
						// from the browser.
						mPaymentBeanWeb = paymentBean;
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The order info is used as the URL for the browser to open.
						Uri content_url = Uri.parse(mPaymentBeanWeb.getmOrderInfo());
						intent.setData(content_url);
						startActivity(intent);
					}

					@Override
					public void onPayTimeOut() {
					}
				});

				break;

			case 28673:
				// Expects fresherDialog to have been created by the fresher row click. It closes
				// that dialog, then sets the progress text, which relies on showProgressBar having
				// just set tvProgressInfo.
				fresherDialog.dismiss();
				showProgressBar();
				tvProgressInfo.setText(getResources().getString(R.string.loading));
				break;
			case 4098:
				showProgressBar();
				break;
			case 28675:
				Toast.makeText(NiuNiuAccountActivity.this, R.string.error_network_server_error, Toast.LENGTH_SHORT)
						.show();
				hideProgressBar();
				break;

			case 28674: {
				// msg.obj must be a JSON string. Result 0 shows the success dialog with "money",
				// and any other result shows "error_info" in a toast. progressDialog must already
				// exist, since it is dismissed without a null check.
				JSONObject dataJson = JSONUtil.getJSON((String) msg.obj);
				int iresult = JSONUtil.getInt(dataJson, "result");
				int iMoney = JSONUtil.getInt(dataJson, "money");

				double dBalance = JSONUtil.getDouble(dataJson, "balance");
				String sErrorInfo = JSONUtil.getString(dataJson, "error_info");

				progressDialog.dismiss();
				if (iresult != 0) {
					Toast.makeText(NiuNiuAccountActivity.this, sErrorInfo, Toast.LENGTH_SHORT).show();
				} else {
					InviteOkDialog inviteOkDialog = new InviteOkDialog(NiuNiuAccountActivity.this, iMoney,
							accountHandler);
					inviteOkDialog.show();
				}

				break;
			}
			}
		};
	};

	@Override
	public void onClick(View v) {
		// Opens notification_url in whatever app handles it, and shows a toast if no app does.
		if (v.getId() == R.id.tv_info_to_detail) {
			Uri uri = Uri.parse(Config.getInstance().notification_url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			try {
				startActivity(it);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "打开系统浏览器应用失败！", Toast.LENGTH_SHORT).show();
			}
		} else if (v.getId() == R.id.ll_account_info || v.getId() == R.id.img_vip_status) {
			MobclickAgent.onEvent(NiuNiuAccountActivity.this, "d17_13");
			VipExplainDialog dialog = new VipExplainDialog(NiuNiuAccountActivity.this);
			dialog.show();
		} else if (v.getId() == R.id.ll_account_profile) {
			Intent intent = new Intent(this, UserDetailActivity.class);
			intent.putExtra("TYPE_VIEW", 1);
			// Passes the stored open id, which is an empty string when signed out.
			intent.putExtra("USER_ID", gPref.getString("lm_login_wx_open_id_new", ""));
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_mailbox) {
			Intent intent = new Intent(this, UserConversationMainActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_cash || v.getId() == R.id.ll_account_nb) {
			MobclickAgent.onEvent(NiuNiuAccountActivity.this, "d17_18");
			Intent intent = new Intent(this, NiuNiuAccountRecordsActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_withdraw) {
			MobclickAgent.onEvent(NiuNiuAccountActivity.this, "d17_14");

			// Withdrawal checks run in order. With no open id it asks the user to bind WeChat. If
			// either hongbao count is below 8 it shows the reminder. Otherwise VIP types above 3
			// open the shop, and lower types get the VIP dialog.
			if (gPref.getString("lm_login_wx_open_id_new", "").equals("")) {
				bindWeixinDialog = new BindWeixinDialog(NiuNiuAccountActivity.this, accountHandler);
				bindWeixinDialog.show();
			} else {
				if (Config.getInstance().taskHongBaoCount < 8 || Config.getInstance().merHongBaoCount < 8) {
					// Both reminder dialogs are created once and reused on later clicks.
					if (mHongBaoCountDialog == null) {
						mHongBaoCountDialog = new HongBaoCountRemindDialog(NiuNiuAccountActivity.this);
					}
					mHongBaoCountDialog.show();

				} else {
					if (Config.getInstance().user_vip_type > 3) {
						Intent intent = new Intent(this, ShoppingCenterActivity.class);
						startActivity(intent);
					} else {
						if (mRemindDialog == null) {
							// Receives accountHandler; the handler has a case for
							// VipDownloadRemindDialog.PAYWECHAT.
							mRemindDialog = new VipDownloadRemindDialog(NiuNiuAccountActivity.this, accountHandler);
						}
						mRemindDialog.show();
					}
				}

			}
		} else if (v.getId() == R.id.ll_account_news) {
			Intent intent = new Intent(this, NbBonusWallActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_nb) {
			Intent intent = new Intent(this, NbBonusWallActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_fresher) {
			// A new dialog on each click; the handler dismisses the latest one through this field.
			fresherDialog = new InviteInputDialog(NiuNiuAccountActivity.this, accountHandler);
			fresherDialog.show();
		} else if (v.getId() == R.id.btn_page_option) {
			MobclickAgent.onEvent(NiuNiuAccountActivity.this, "d17_19");
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_feedback) {
			agent.startFeedbackActivity();
		} else if (v.getId() == R.id.ll_account_secret) {
			if (secretGiftDialog == null)
				secretGiftDialog = new SecretGiftDialog(this);
			secretGiftDialog.show();
		} else if (v.getId() == R.id.tv_loginout) {
			// Clears the stored open id with commit(), which writes synchronously, then closes the
			// page. The next visit treats the user as signed out.
			QianghongbaoApp.getInstance().getSharedPreferences().edit().putString("lm_login_wx_open_id_new", "")
					.commit();
			finish();
		} else if (v.getId() == R.id.ll_account_task) {
			Intent intent = new Intent(this, MyTaskActivity.class);
			startActivity(intent);
		} else if (v.getId() == R.id.ll_account_code_hongbao) {
			// The code-hongbao and add-code dialogs are rebuilt on each click rather than reused.
			codeHongbaoDialog = new AccountCodeHongbaoDialog(this);
			codeHongbaoDialog.show();
		} else if (v.getId() == R.id.ll_account_add_code) {
			addCodeDialog = new AccountAddCodeDialog(this);
			addCodeDialog.show();
		}
	}
}
