/*
 * Shows a lucky-money dialog that carries one advertisement and opens the money when the user taps
 * that ad. initView asks AdLilupingMgr for an ad; on failure initOwnAd loads the app's own ads and
 * picks one at random. Each ad type has its own show method, which wires the tap handlers, and its
 * own openTheLuckyMoney overload. That overload either starts the result activity at once (type
 * 512) or posts a request to the server and relays the outcome to the caller's Handler. Both paths
 * then post a delayed message to myHandler, which clicks the ad (or downloads its APK) and
 * dismisses the dialog.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingMgr;
import com.evralix.qianghongbao.ad.AdLilupingReponse;
import com.evralix.qianghongbao.own_ad.OwnAdMgr;
import com.evralix.qianghongbao.own_ad.OwnAdResponse;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.DownloadUtil;
import com.evralix.qianghongbao.util.JSONUtil;
import com.evralix.qianghongbao.util.L;
import com.evralix.qianghongbao.util.NetUtil;
import com.evralix.qianghongbao.util.NiuniuJSONObjectRequest;
import com.evralix.qianghongbao.util.NiuniuRequestUtils;
import com.evralix.qianghongbao.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class GroupLMOpenDialog2 extends Dialog {

	private static final String TAG = GroupLMOpenDialog2.class.getSimpleName();
	private AdLilupingMgr adMgr;
	private AdLilupingReponse mAd;
	private OwnAdMgr ownAdMgr;
	private OwnAdResponse mOwnAd;
	private String savePath;
	/**
	 * Message code that tells myHandler to click an OwnAdResponse; it is kept apart from 200 (open
	 * again) and 1000 (click a third-party ad).
	 */
	private final int CLICKOWNAD = 74904;
	/**
	 * Holds one boolean per downloaded APK path, set in downloadFile once a download completes, so
	 * a later click can install without downloading again.
	 */
	private SharedPreferences mSharPre = QianghongbaoApp.getInstance()
			.getSharedPreferences();

	FrameLayout mBonusFrame;

	private Context mContext;
	private NiuniuJSONObjectRequest objRequest;
	/**
	 * Sent as request parameters only on the server path; the first constructor leaves them at 0
	 * and null.
	 */
	private int currentLMId;
	private String currentLMTitle;
	private Handler parentHandler;
	private int lmGroupType;
	/**
	 * A value of 512 makes both openTheLuckyMoney overloads show mAmount locally instead of asking
	 * the server; any other value, including the default 0, takes the server path.
	 */
	private int mType;
	// mAmount: The Lucky Money Amount to show.
	private int mAmount;
	/**
	 * Spinner overlay inflated anew by each show method, added to mBonusFrame when the ad is
	 * tapped, and removed in myHandler right before dismiss.
	 */
	private View viewLoading;

	public GroupLMOpenDialog2(Context context) {
		super(context, R.style.style_dialog_general);
		mContext = context;
	}

	/**
	 * Used with an amount already known; with type 512 the opening skips the server entirely.
	 */
	public GroupLMOpenDialog2(Context context, int amount, Handler handler,
			int type) {
		super(context, R.style.style_dialog_general);
		mContext = context;
		mAmount = amount;
		parentHandler = handler;
		mType = type;
	}

	/**
	 * Used for server-side opening: lmId and lmGroupType go into the open request, and mType stays
	 * 0.
	 */
	public GroupLMOpenDialog2(Context context, int lmId, String lmTitle,
			int lmGroupType, Handler handler) {
		super(context, R.style.style_dialog_general);
		currentLMId = lmId;
		currentLMTitle = lmTitle;
		parentHandler = handler;
		this.lmGroupType = lmGroupType;
		mContext = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		adMgr = AdLilupingMgr.getInstance();
		ownAdMgr = OwnAdMgr.getInstance();
		savePath = mContext.getExternalCacheDir().toString() + File.separator;
		setContentView(R.layout.layout_dialog_sign);
		ButterKnife.bind(this);

		mBonusFrame = (FrameLayout) findViewById(R.id.frame_video_bonus);

		// Sizes the window to 85% of the screen each way, e.g. a 1080x1920 display gives 918x1632.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = this.getContext().getResources()
				.getDisplayMetrics();
		lp.width = (int) (metric.widthPixels * 0.85);
		lp.height = (int) (metric.heightPixels * 0.85);

		getWindow().setAttributes(lp);
		// Starts the asynchronous ad load; both show methods do nothing unless the dialog is
		// already showing when the callback arrives.
		initView();
	}

	/**
	 * Runs on the main thread, so the delayed messages below can touch views and call dismiss.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// A 200 message means the server asked to wait and try again; one carrying an
			// OwnAdResponse goes back to the own-ad overload.
			if (msg.what == 200 && msg.obj instanceof OwnAdResponse) {
				openTheLuckyMoney((OwnAdResponse) msg.obj);
			} else if (msg.what == 200) {
				// A 200 message from the third-party path carries no object, so the retry falls
				// back to the stored mAd.
				openTheLuckyMoney(mAd);
			} else if (msg.what == 1000) {
				// A null ad (no ad was loaded) leaves the dialog open and the spinner in place.
				if (msg.obj != null) {
					AdLilupingReponse ad = (AdLilupingReponse) msg.obj;
					// The deeplink is preferred over the landing page; click-tracking URLs are
					// reported in either case.
					if (ad.deeplink != null) {
						adMgr.clickAd(ad.deeplink, ad.title);
						if (ad.clickUrls != null && ad.clickUrls.length > 0) {
							adMgr.exposeAd(ad.clickUrls);
						}
					} else {
						adMgr.clickAd(ad.landingPageUrl, ad.title);
						if (ad.clickUrls != null && ad.clickUrls.length > 0) {
							adMgr.exposeAd(ad.clickUrls);
						}
					}

					// Removes the spinner before dismissing so viewLoading has no parent the next
					// time it is added.
					mBonusFrame.removeView(viewLoading);
					dismiss();
				}
			} else if (msg.what == CLICKOWNAD) {
				if (msg.obj != null) {
					OwnAdResponse ad = (OwnAdResponse) msg.obj;
					// Type 0 is an app to download and install; type 1 is passed to OwnAdMgr as a
					// URL click; other types are only dismissed.
					if (ad.getmType() == 0) {
						// Hashing the URL plus the id gives a fixed file name per ad, so clicking
						// the same ad again finds the same file and its saved flag.
						String urlMd5 = StringUtil.getMd5Value(ad.getmUrl()
								+ ad.getmId());
						downloadFile(ad.getmUrl(), savePath + urlMd5 + ".apk");
					} else if (ad.getmType() == 1) {
						ownAdMgr.clickAd(ad.getmUrl());
					}
					mBonusFrame.removeView(viewLoading);
					dismiss();
				}
			}
		}
	};

	/**
	 * Fallback used only when the third-party ad fails; an empty list or a failure shows nothing,
	 * so the dialog keeps its bare layout.
	 */
	private void initOwnAd() {
		ownAdMgr.loadAd(new OwnAdMgr.LoadAdCallback() {

			@Override
			public void onSuccess(List<OwnAdResponse> respList) {
				if (respList.size() > 0) {
					Random r = new Random();
					// nextInt(size) gives an index from 0 to size-1, e.g. 0..2 for three ads.
					int index = r.nextInt(respList.size());
					mOwnAd = respList.get(index);
					showOwnAdCommon(mOwnAd);
				}
			}

			@Override
			public void onFailure() {

			}
		});
	}

	/**
	 * Wires the own ad's poster and buttons; apart from the ad fields, its logic is the same as
	 * showAdCommon.
	 */
	private void showOwnAdCommon(OwnAdResponse ad) {
		if (isShowing()) {
			viewLoading = LayoutInflater.from(getContext()).inflate(
					R.layout.dlg_loading, null);
			((TextView) ButterKnife.findById(viewLoading, R.id.text_loading))
					.setText("");
			ImageView mLoading = ButterKnife.findById(viewLoading,
					R.id.img_loading);
			Animation rotateAnimation = AnimationUtils.loadAnimation(
					getContext(), R.anim.loading_animation);
			mLoading.startAnimation(rotateAnimation);

			final ImageButton closeDialog = (ImageButton) findViewById(R.id.video_bonus_close);
			RelativeLayout rlOpen = (RelativeLayout) findViewById(R.id.rl_open);

			rlOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With an ad present, the open area only shows a toast telling the user to tap
					// the sponsor ad, so the money opens only through the poster.
					if (ad != null) {
						Toast.makeText(QianghongbaoApp.getInstance(),
								"点击赞助商广告可拆", Toast.LENGTH_SHORT).show();
					} else {
						if (!viewLoading.isShown()) {
							mBonusFrame.addView(viewLoading);
						}
						openTheLuckyMoney(ad);
					}
				}
			});

			if (ad != null) {

				final ImageView mAdPoster = (ImageView) findViewById(R.id.video_bonus_ad);
				// The icon is loaded only when non-empty; otherwise the poster keeps its layout
				// image but still takes taps.
				if (ad.getmIcon() != null && !"".equals(ad.getmIcon())) {
					Glide.with(getContext()).load(ad.getmIcon())
							.into(mAdPoster).onStart();
				}
				mAdPoster.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// isShown() is false while the overlay is detached, which prevents adding
						// it twice.
						if (!viewLoading.isShown()) {
							mBonusFrame.addView(viewLoading);
						}
						openTheLuckyMoney(ad);
					}
				});

			}

			closeDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Asks for slot type 2; a failure switches to the own-ad source, so at most one ad source
	 * fills the dialog.
	 */
	private void initView() {
		adMgr.loadAd(2, "YOUR_AD_SLOT_ID", new AdLilupingMgr.LoadAdCallback() {

			@Override
			public void onSuccess(AdLilupingReponse ad) {
				Log.i(TAG, ad.toString());
				if (ad != null) {
					mAd = ad;
					showAdCommon(ad);
				}
			}

			@Override
			public void onFailure() {
				initOwnAd();
			}
		});

	}

	/**
	 * Same wiring as showOwnAdCommon, for the third-party ad, plus an impression report.
	 */
	private void showAdCommon(AdLilupingReponse ad) {
		if (isShowing()) {
			viewLoading = LayoutInflater.from(getContext()).inflate(
					R.layout.dlg_loading, null);
			((TextView) ButterKnife.findById(viewLoading, R.id.text_loading))
					.setText("");
			ImageView mLoading = ButterKnife.findById(viewLoading,
					R.id.img_loading);
			Animation rotateAnimation = AnimationUtils.loadAnimation(
					getContext(), R.anim.loading_animation);
			mLoading.startAnimation(rotateAnimation);

			final ImageButton closeDialog = (ImageButton) findViewById(R.id.video_bonus_close);
			RelativeLayout rlOpen = (RelativeLayout) findViewById(R.id.rl_open);

			rlOpen.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ad != null) {
						Toast.makeText(QianghongbaoApp.getInstance(),
								"点击赞助商广告可拆", Toast.LENGTH_SHORT).show();
					} else {
						// getParent() is null only while the overlay is detached; addView would
						// fail if it were attached already.
						if (viewLoading.getParent() == null) {
							mBonusFrame.addView(viewLoading);
						}
						openTheLuckyMoney(ad);
					}
				}
			});

			if (ad != null) {
				TextView view = (TextView) findViewById(R.id.tv_title);

				final ImageView mAdPoster = (ImageView) findViewById(R.id.video_bonus_ad);
				// Only the first image URL is shown; with no images the poster keeps its layout
				// image.
				if (ad.imgurls != null && ad.imgurls.length > 0) {
					Glide.with(getContext()).load(ad.imgurls[0])
							.into(mAdPoster).onStart();
				}

				// Reports the impression once, when the ad is bound, not on each tap.
				adMgr.exposeAd(ad.viewUrls);

				mAdPoster.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// A second tap must not add the loading view again
						if (viewLoading.getParent() == null) {
							mBonusFrame.addView(viewLoading);
						}
						openTheLuckyMoney(ad);
					}
				});

			}

			closeDialog.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dismiss();
				}
			});

		}
	}

	/**
	 * Opens the money, then schedules the ad click; the ad object travels in the message and is
	 * clicked by myHandler about 200 ms later.
	 */
	private void openTheLuckyMoney(AdLilupingReponse ad) {
		// Local path: the result activity shows mAmount right away and no request is made.
		if (mType == 512) {
			Intent intentResult = new Intent(mContext,
					HongbaoResultActivity.class);
			intentResult.putExtra("my_lucky_money", mAmount);
			intentResult.putExtra("my_lm_open_type", HongbaoResultActivity.DIALOG_TYPE_GROUP_LM);
			mContext.startActivity(intentResult);

			Message msgAd = Message.obtain();
			msgAd.what = 1000;
			msgAd.obj = ad;
			myHandler.sendMessageDelayed(msgAd, 200);

		} else {
			// The stored open id is empty if the key was never saved; it is sent as-is along with
			// the app version.
			String strOpenId = QianghongbaoApp.getInstance()
					.getSharedPreferences()
					.getString("lm_login_wx_open_id_new", "");
			Map<String, String> reqParams = NiuniuRequestUtils
					.getLmGroupOpenParams(strOpenId, currentLMId, lmGroupType,
							"" + AndroidUtil.getVersion(getContext()));
			objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
					"http://async.service.example/hongbao.jsp", reqParams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							L.i(TAG, "onResponse" + jsonObject.toString());
							int result = JSONUtil.getInt(jsonObject, "result");
							// Every handled case except 6 sends the parent one message and then
							// schedules the ad click; any other result value does neither, so the
							// dialog stays open.
							switch (result) {
							case 0:
							case 1:

								// Results 0 and 1 both count as a successful open; the parent gets
								// message 8193 with the money as obj.
								NetUtil.parseConfig(jsonObject);
								MobclickAgent.onEvent(getContext(), "d17_28");
								// 强制弹出广告

								final int nMoney = JSONUtil.getInt(jsonObject,
										"money");

								Message msgOpenSuccess = parentHandler
										.obtainMessage(8193);
								msgOpenSuccess.arg1 = HongbaoResultActivity.DIALOG_TYPE_GROUP_LM;
								msgOpenSuccess.obj = nMoney;
								msgOpenSuccess.sendToTarget();

								Message msgOpenSuccessAd = Message.obtain();
								msgOpenSuccessAd.what = 1000;
								msgOpenSuccessAd.obj = ad;
								myHandler.sendMessageDelayed(msgOpenSuccessAd,
										200);

								break;

							// Result 2 sends message 8193 tagged DIALOG_TYPE_LATER and carries no
							// amount.
							case 2:
								Message msgOpenLater = parentHandler
										.obtainMessage(8193);
								msgOpenLater.arg1 = HongbaoResultActivity.DIALOG_TYPE_LATER;
								msgOpenLater.sendToTarget();

								Message msgOpenLaterAd2 = Message.obtain();
								msgOpenLaterAd2.what = 1000;
								msgOpenLaterAd2.obj = ad;
								myHandler.sendMessageDelayed(msgOpenLaterAd2,
										200);
								break;

							// Result 3 sends message 8197 with need_nb in arg1; error_info is read
							// but not used.
							case 3:
								MobclickAgent.onEvent(getContext(), "d17_29");
								JSONUtil.getString(jsonObject, "error_info");
								int nbNeed = JSONUtil.getInt(jsonObject,
										"need_nb");
								Message msgNbNotEnough = parentHandler
										.obtainMessage(8197);
								msgNbNotEnough.arg1 = nbNeed;
								msgNbNotEnough.sendToTarget();

								Message msgNbNotEnoughAd = Message.obtain();
								msgNbNotEnoughAd.what = 1000;
								msgNbNotEnoughAd.obj = ad;
								myHandler.sendMessageDelayed(msgNbNotEnoughAd,
										200);
								break;

							// Result 6 repeats the whole open after the server's wait value in
							// milliseconds, e.g. wait=1500 posts message 200 after 1.5 s; the ad
							// is not clicked yet.
							case 6:
								final int nWait = JSONUtil.getInt(jsonObject,
										"wait");
								L.i(TAG, "Jason wait for :" + nWait);
								Message msgDelay = Message.obtain();
								msgDelay.what = 200;
								myHandler.sendMessageDelayed(msgDelay, nWait);
								break;
							}
						}

					}, new Response.ErrorListener() {
						// Both branches only log the error, so a failed request leaves the dialog
						// and any spinner as they are.
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (volleyError instanceof TimeoutError) {
								L.w(TAG, "onErrorResponse"
										+ volleyError.toString());
							} else {
								L.w(TAG, "onErrorResponse"
										+ volleyError.toString());
							}
						}
					});
			QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
					"http_tag_9_group_lm_open");
		}
	}

	/**
	 * Own-ad twin of the overload above; it differs in routing ad clicks through CLICKOWNAD and in
	 * attaching the ad to the retry message, so myHandler returns here.
	 */
	private void openTheLuckyMoney(OwnAdResponse ad) {
		if (mType == 512) {
			Intent intentResult = new Intent(mContext,
					HongbaoResultActivity.class);
			intentResult.putExtra("my_lucky_money", mAmount);
			intentResult.putExtra("my_lm_open_type", HongbaoResultActivity.DIALOG_TYPE_GROUP_LM);
			mContext.startActivity(intentResult);

			Message msgAd = Message.obtain();
			msgAd.what = CLICKOWNAD;
			msgAd.obj = ad;
			myHandler.sendMessageDelayed(msgAd, 200);

		} else {
			String strOpenId = QianghongbaoApp.getInstance()
					.getSharedPreferences()
					.getString("lm_login_wx_open_id_new", "");
			Map<String, String> reqParams = NiuniuRequestUtils
					.getLmGroupOpenParams(strOpenId, currentLMId, lmGroupType,
							"" + AndroidUtil.getVersion(getContext()));
			objRequest = new NiuniuJSONObjectRequest(Request.Method.POST,
					"http://async.service.example/hongbao.jsp", reqParams,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							L.i(TAG, "onResponse" + jsonObject.toString());
							int result = JSONUtil.getInt(jsonObject, "result");
							switch (result) {
							case 0:
							case 1:

								NetUtil.parseConfig(jsonObject);
								MobclickAgent.onEvent(getContext(), "d17_28");
								// 强制弹出广告

								final int nMoney = JSONUtil.getInt(jsonObject,
										"money");

								Message msgOpenSuccess = parentHandler
										.obtainMessage(8193);
								msgOpenSuccess.arg1 = HongbaoResultActivity.DIALOG_TYPE_GROUP_LM;
								msgOpenSuccess.obj = nMoney;
								msgOpenSuccess.sendToTarget();

								Message msgOpenSuccessAd = Message.obtain();
								msgOpenSuccessAd.what = CLICKOWNAD;
								msgOpenSuccessAd.obj = ad;
								myHandler.sendMessageDelayed(msgOpenSuccessAd,
										200);

								break;

							case 2:
								Message msgOpenLater = parentHandler
										.obtainMessage(8193);
								msgOpenLater.arg1 = HongbaoResultActivity.DIALOG_TYPE_LATER;
								msgOpenLater.sendToTarget();

								Message msgOpenLaterAd2 = Message.obtain();
								msgOpenLaterAd2.what = CLICKOWNAD;
								msgOpenLaterAd2.obj = ad;
								myHandler.sendMessageDelayed(msgOpenLaterAd2,
										200);
								break;

							case 3:
								MobclickAgent.onEvent(getContext(), "d17_29");
								JSONUtil.getString(jsonObject, "error_info");
								int nbNeed = JSONUtil.getInt(jsonObject,
										"need_nb");
								Message msgNbNotEnough = parentHandler
										.obtainMessage(8197);
								msgNbNotEnough.arg1 = nbNeed;
								msgNbNotEnough.sendToTarget();

								Message msgNbNotEnoughAd = Message.obtain();
								msgNbNotEnoughAd.what = CLICKOWNAD;
								msgNbNotEnoughAd.obj = ad;
								myHandler.sendMessageDelayed(msgNbNotEnoughAd,
										200);
								break;

							case 6:
								final int nWait = JSONUtil.getInt(jsonObject,
										"wait");
								L.i(TAG, "Jason wait for :" + nWait);
								Message msgDelay = Message.obtain();
								msgDelay.what = 200;
								// Carrying the ad makes the instanceof check in myHandler select
								// this overload again.
								msgDelay.obj = ad;
								myHandler.sendMessageDelayed(msgDelay, nWait);
								break;
							}
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							if (volleyError instanceof TimeoutError) {
								L.w(TAG, "onErrorResponse"
										+ volleyError.toString());
							} else {
								L.w(TAG, "onErrorResponse"
										+ volleyError.toString());
							}
						}
					});
			QianghongbaoApp.getInstance().addToRequestQueue(objRequest,
					"http_tag_9_group_lm_open");
		}
	}

	/**
	 * Installs the APK at destinationstr, downloading it first unless an earlier download to the
	 * same path already completed.
	 */
	private void downloadFile(String downloadstr, final String destinationstr) {

		Uri downloadUri = Uri.parse(downloadstr);
		final Uri destinationUri = Uri.parse(destinationstr);
		final Uri installUri = Uri.parse("file://" + destinationstr);
		File file = new File(destinationstr);

		// Requires both the file and the completion flag, so a file that exists without the flag
		// is downloaded again.
		if (file.exists() && mSharPre.getBoolean(destinationstr, false)) {
			DownloadUtil.installApp(installUri, mContext);
		} else {
			DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
					.setRetryPolicy(new DefaultRetryPolicy())
					.setDestinationURI(destinationUri)
					.setPriority(DownloadRequest.Priority.HIGH)
					.setDownloadContext(this)
					.setDownloadListener(new DownloadStatusListener() {

						@Override
						public void onDownloadComplete(int id) {
							// The flag is set only on completion; a failed download sets nothing
							// and shows nothing, so the next click retries.
							mSharPre.edit().putBoolean(destinationstr, true)
									.commit();
							DownloadUtil.installApp(installUri, mContext);
						}

						@Override
						public void onDownloadFailed(int id, int errorCode,
								String errorMessage) {
						}

						@Override
						public void onProgress(int id, long totalBytes,
								long downlaodedBytes, int progress) {
						}
					});
			// A new manager is created for each download.
			ThinDownloadManager downloadManager = new ThinDownloadManager();
			downloadManager.add(downloadRequest);
		}
	}
}
