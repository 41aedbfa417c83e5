/*
 * Shows a centered explanation dialog that closes when its content is tapped or when the user
 * touches outside it. Its size comes from the screen height alone, so the dialog keeps the same
 * proportions on any screen width.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.ad.AdLilupingReponse;

import java.text.DecimalFormat;

public class VipExplainDialog extends Dialog{


	private static final String TAG = "[LM-ShakeGift]";
	public final static int GIFT_TYPE_VIP = 1;
	public final static int GIFT_TYPE_CASH = 2;

	private AdLilupingReponse ad;
	private Context mContext;
	private Handler mHandler = new Handler();
	private DecimalFormat df = new DecimalFormat("##0.00");
	private final int GETADINFO = 9046;
	private int mMoney;
	private Handler parentHandler;

	/**
	 * Only the context and handler are stored.
	 */
	public VipExplainDialog(Context context, int money, String name,
							  String iconUrl, String openUrl,Handler handler) {
		super(context,R.style.style_dialog_general);
		parentHandler = handler;
		mContext = context;
	}
	
	public VipExplainDialog(Context context, int money){
		super(context,R.style.style_dialog_general);
		mContext = context;
		mMoney = money;
	}
	
	public VipExplainDialog(Context ctx){
		super(ctx,R.style.style_dialog_general);
		mContext = ctx;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_vip_explain);
		ButterKnife.bind(this);
		this.setCanceledOnTouchOutside(true);
		WindowManager.LayoutParams dialogParams = new WindowManager.LayoutParams();
		dialogParams.copyFrom(this.getWindow().getAttributes());
		DisplayMetrics metrics = this.getContext().getResources().getDisplayMetrics();
		// The height is 70% of the screen and the width is 80% of that height, giving a fixed 4:5
		// shape. For example, a 1920 px tall screen gives a dialog 1344 high and 1075 wide.
		dialogParams.height = (int)(metrics.heightPixels*0.7);
		dialogParams.width = (int)(dialogParams.height * 0.8);
		dialogParams.gravity = Gravity.CENTER;
		this.getWindow().setAttributes(dialogParams);
		initView();
	}


	private void initView() {

	};



	@OnClick(R.id.ll_content)
	public void clickContent(){
		this.dismiss();
	}

}
