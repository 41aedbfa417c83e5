/*
 * A centred dialog with two buttons. Cancel just dismisses. The send button posts
 * UserInfoDetailActivity.MSG_ACTION_SEND_LM to the handler given at construction, then dismisses.
 * Only the (Context, Handler) constructor sets that handler; with the other two, send only closes
 * the dialog.
 */
package com.evralix.qianghongbao.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.UserInfoDetailActivity;

public class ChatNoAnswerDialog extends Dialog implements View.OnClickListener {

	private Button btnCancel;
	private Button btnSendLM;
	
	/**
	 * Target of the send message; null unless the handler constructor was used.
	 */
	private Handler parentHandler;
	
	/**
	 * @param context
	 * @param theme
	 */
	public ChatNoAnswerDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	/**
	 * @param context
	 */
	public ChatNoAnswerDialog(Context context) {
		super(context, R.style.style_dialog_general);
		
	}
	
	/**
	 * @param context
	 * @param handler
	 */
	public ChatNoAnswerDialog(Context context, Handler handler) {
		super(context, R.style.style_dialog_general);
		
		parentHandler = handler;
		
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_dialog_chat_noanswer);
		
		btnCancel = (Button)findViewById(R.id.btn_dialog_chat_cancel);
		btnSendLM = (Button)findViewById(R.id.btn_dialog_chat_send_lm);
		
		btnCancel.setOnClickListener(this);
		btnSendLM.setOnClickListener(this);
		
		// Copying the current window attributes keeps the theme's settings and overrides only size
		// and gravity: 90% of screen width and 35% of height, so a 1080x1920 pixel screen gives
		// 972x672.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		lp.width = (int)(metric.widthPixels * 0.9);
		lp.height = (int)(metric.heightPixels * 0.35);
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_dialog_chat_cancel) {
			this.dismiss();
		}
		else if(v.getId() == R.id.btn_dialog_chat_send_lm) {
			// The empty message carries only the what code, so the receiver gets no other data to
			// act on.
			if(parentHandler != null) {
				parentHandler.sendEmptyMessage(UserInfoDetailActivity.MSG_ACTION_SEND_LM);
			}
			this.dismiss();
		}
	}
}
