/*
 * A dialog with three buttons: either pay button posts an empty message with PAY_ALI or PAY_WECHAT
 * to the handler given at construction and then dismisses, while close only dismisses.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evralix.qianghongbao.R;

/**
 * 说明:选择支付方式的对话框。支付宝发 28672，微信发 28928 给父 handler
 */
public class YyscPaymentDialog extends Dialog implements View.OnClickListener {

	public static final int PAY_ALI = 28672;
	public static final int PAY_WECHAT = 28928;

	/**
	 * Must not be null, as both pay buttons send through it; each message is handled on that
	 * handler's thread.
	 */
	private Handler parentHandler;

	public YyscPaymentDialog(Context context, Handler handler) {
		super(context, R.style.style_dialog_general);
		parentHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_yysc_payment);
		findViewById(R.id.btn_pay_ali).setOnClickListener(this);
		findViewById(R.id.btn_pay_wechat).setOnClickListener(this);
		findViewById(R.id.btn_pay_close).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Close sends nothing, so the parent gets no message when the user backs out.
		switch (v.getId()) {
		case R.id.btn_pay_ali:// 直接使用支付宝支付
			parentHandler.sendEmptyMessage(PAY_ALI);
			dismiss();
			break;
		case R.id.btn_pay_wechat:// 直接使用微信支付
			parentHandler.sendEmptyMessage(PAY_WECHAT);
			dismiss();
			break;
		case R.id.btn_pay_close:
			dismiss();
			break;
		}
	}

}
