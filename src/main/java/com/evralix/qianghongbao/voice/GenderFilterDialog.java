/*
 * A small filter dialog with female, male and both options, moved toward the top-right by window
 * offsets. Tapping an option sends the matching FILTER_* constant to the handler given at
 * construction, as the message's what code, and dismisses. With no handler, taps do nothing and
 * the dialog stays open. The back key dismisses it directly.
 */
package com.evralix.qianghongbao.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public class GenderFilterDialog extends Dialog implements View.OnClickListener {
	
	/**
	 * These values are the Message what codes the receiving handler switches on, so they must stay
	 * distinct.
	 */
	public final static int FILTER_GENDER_BOTH = 0;			// 过滤性别双方
	public final static int FILTER_MALE_ONLY = 1; 			// 只过滤男性
	public final static int FILTER_FEMALE_ONLY = 2;			// 只过滤女性

	private TextView tvGenderBoth;
	private TextView tvMaleOnly;
	private TextView tvFemaleOnly;
	
	/**
	 * Receiver of the filter choice; null with the one-argument constructor.
	 */
	private Handler parentHandler;
	
	/**
	 * @param context
	 */
	public GenderFilterDialog(Context context) {
		super(context, R.style.style_dialog_general);
		
	}
	
	/**
	 * @param context
	 * @param handler
	 */
	public GenderFilterDialog(Context context, Handler handler) {
		super(context, R.style.style_dialog_general);
		
		parentHandler = handler;
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_dialog_chatlist_filter);
		
		tvFemaleOnly = (TextView)findViewById(R.id.btn_filter_female);
		tvMaleOnly = (TextView)findViewById(R.id.btn_filter_male);
		tvGenderBoth = (TextView)findViewById(R.id.btn_filter_both);
		
		tvFemaleOnly.setOnClickListener(this);
		tvMaleOnly.setOnClickListener(this);
		tvGenderBoth.setOnClickListener(this);
		
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		// x and y are offsets from the window's gravity position, shifting it right and up, 120dp
		// in pixels each. With density 3 on 1080x1920: x =
		// 540 - 360 = 180, y = -960 + 360 = -600.
		lp.x = metric.widthPixels / 2 - (int)(metric.density * 120);
		lp.y = - metric.heightPixels / 2 + (int)(metric.density * 120) ;
		getWindow().setAttributes(lp);
	}
	
	/* (non-Javadoc)
	 * @see android.app.Dialog#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back dismisses the dialog and returns true, so the event is consumed and skips the
		// default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.dismiss();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btn_filter_female:
			// dismiss sits inside the null check, so without a handler the dialog stays open after
			// a tap.
			if(parentHandler != null) {
				Message msg = parentHandler.obtainMessage(FILTER_FEMALE_ONLY);
				msg.sendToTarget();
				this.dismiss();
			}
			
			break;
		case R.id.btn_filter_male:
			if(parentHandler != null) {
				Message msg = parentHandler.obtainMessage(FILTER_MALE_ONLY);
				msg.sendToTarget();
				this.dismiss();
			}
			
			break;
		case R.id.btn_filter_both:
			if(parentHandler != null) {
				Message msg = parentHandler.obtainMessage(FILTER_GENDER_BOTH);
				msg.sendToTarget();
				this.dismiss();
			}
			
			break;

		default:
			break;
		}
	}
}
