/*
 * Shows a centered dialog that offers a lite app when the user taps the reward button. VIP level 4
 * users either launch the app if it is installed or download its APK into the external cache and
 * install it. Other users are passed to VipDownloadRemindDialog to pay. onCreate must run before
 * any click, because it sets savePath, the download folder. A SharedPreferences flag keyed by the
 * destination path marks a finished download, so a later click installs the cached file instead of
 * downloading it again.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListener;
import com.thin.downloadmanager.ThinDownloadManager;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingReponse;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.DownloadUtil;

import java.io.File;
import java.text.DecimalFormat;

public class Vip4FreeDownloadDialog extends Dialog{


	private static final String TAG = "[LM-ShakeGift]";
	public final static int GIFT_TYPE_VIP = 1;
	public final static int GIFT_TYPE_CASH = 2;

	private AdLilupingReponse ad;
	private Context mContext;
	private DecimalFormat df = new DecimalFormat("##0.00");
	private final int GETADINFO = 9046;
	private int mMoney;
	private VipDownloadRemindDialog mRemindDialog;
	private String savePath;
	private Handler parentHandler;
	/**
	 * Application preferences. Each completed download stores true under its full destination
	 * path, and downloadFile reads that entry before starting a new download.
	 */
	private SharedPreferences mSharPre = QianghongbaoApp.getInstance().getSharedPreferences();

	/**
	 * Only the context and handler are stored; the other arguments are not kept.
	 */
	public Vip4FreeDownloadDialog(Context context, int money, String name,
			String iconUrl, String openUrl,Handler handler) {
		super(context,R.style.style_dialog_general);
		parentHandler = handler;
		mContext = context;
	}
	
	public Vip4FreeDownloadDialog(Context context, int money){
		super(context,R.style.style_dialog_general);
		mContext = context;
		mMoney = money;
	}
	
	public Vip4FreeDownloadDialog(Context context, Handler handler){
		super(context,R.style.style_dialog_general);
		mContext = context;
		parentHandler = handler;
	}
	
	public Vip4FreeDownloadDialog(Context ctx){
		super(ctx,R.style.style_dialog_general);
		mContext = ctx;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_vip_download);
		ButterKnife.bind(this);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
		// Copies the current window attributes first, so only the size and gravity change.
		dialogParams.copyFrom(this.getWindow().getAttributes());
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		// The window is 90% of screen width and 50% of screen height; for example, a 1080x1920
		// screen gives a 972x960 dialog.
		dialogParams.width = (int) (metrics.widthPixels * 0.9);
		dialogParams.height = (int) (metrics.heightPixels * 0.5);
		dialogParams.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(dialogParams);
		initView();
	}


	private void initView() {
		// The path ends with a file separator so a file name can be appended directly. It is set
		// here, so clickGet depends on onCreate having run first.
		savePath = mContext.getExternalCacheDir().toString() + File.separator;
	};



	@OnClick(R.id.btn_get_reward)
	public void clickGet() {
		if(Config.getInstance().user_vip_type == 4){ //VIP4会员可直接下载
			// If the app is already installed, it is opened and this dialog closes. Otherwise the
			// dialog stays open until the download completes or fails.
			if(AndroidUtil.isAppInstalled("com.evralix.litelm")){
				AndroidUtil.startApp("com.evralix.litelm");
				this.dismiss();
			}else{
				downloadFile("http://downloads.example/mp/lite.apk", savePath+"com.evralix.litelm.apk");
			}
		}
		else{
			// The remind dialog is created once and reused on later clicks; this dialog closes
			// after showing it.
			if(mRemindDialog == null){
				mRemindDialog = new VipDownloadRemindDialog(mContext,parentHandler);
			}
			mRemindDialog.show();
			this.dismiss();
		}

	}
	

	private void downloadFile(String downloadstr, final String destinationstr){
		final Uri uri = Uri.parse(downloadstr);
		final Uri destinationUri = Uri.parse(destinationstr);
		final Uri installUri = Uri.parse("file://"+destinationstr);
		Log.e("==DownTest==",destinationstr+"DF==");
		File file = new File(destinationstr);
		Log.e("==DownTest==", file.exists()+"****"+mSharPre.getBoolean(destinationstr, false));
		// Both checks must hold to skip the download. A file can exist from an unfinished download
		// without the flag, and the flag can outlive a deleted cache file.
		if(file.exists()&&mSharPre.getBoolean(destinationstr, false)){
			DownloadUtil.installApp(installUri, mContext);
			return;
		}
		// A high-priority request with the library's default retry policy; this dialog is passed
		// as the download context.
		DownloadRequest downloadRequest = new DownloadRequest(uri)
        .setRetryPolicy(new DefaultRetryPolicy())
        .setDestinationURI(destinationUri).setPriority(DownloadRequest.Priority.HIGH)
        .setDownloadContext(this)
        .setDownloadListener(new DownloadStatusListener() {
            @Override
            public void onDownloadComplete(int id) {
            	Log.e("==downLoad==", "complete");
				Log.e("==DownTest==",destinationstr+"DF==22");
				// commit writes synchronously, so the flag is stored before the install starts.
				mSharPre.edit().putBoolean(destinationstr, true).commit();
				DownloadUtil.installApp(installUri, mContext);
            	Vip4FreeDownloadDialog.this.dismiss();
            }

            @Override
            public void onDownloadFailed(int id, int errorCode,
                    String errorMessage) {
            	Log.e("==downLoad==", "Failed"+errorMessage.toString());
            	// On failure the dialog just closes. No flag is written, so the next click
            	// downloads again.
            	Vip4FreeDownloadDialog.this.dismiss();
            }

            @Override
            public void onProgress(int id, long totalBytes,
                    long downlaodedBytes, int progress) {
            	 Log.e("==downLoad==", "Progress"+progress);
            	 
            }
        });
		// A new manager is created for each download.
		ThinDownloadManager  mDownloadManager = new ThinDownloadManager();
		mDownloadManager.add(downloadRequest); 

	}

	/**
	 * Lets the owner close the payment prompt. Does nothing if the prompt was never created or is
	 * not showing.
	 */
	public void dimissRemind(){
		if(mRemindDialog != null && mRemindDialog.isShowing()){
			mRemindDialog.dismiss();
		}
	}




}
