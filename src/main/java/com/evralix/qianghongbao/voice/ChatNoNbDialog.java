/*
 * A centred dialog with cancel and exchange buttons. Cancel dismisses. Exchange posts
 * UserInfoDetailActivity.MSG_ACTION_EXCHANGE to the handler passed to the (Context, Handler)
 * constructor and leaves the dialog open. Closing it then falls to the receiver or to the cancel
 * button.
 */
package com.evralix.qianghongbao.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.UserInfoDetailActivity;

/**
 * {@link ChatNoNbDialog} 你暂时没有牛币dialog
 *
 */
public class ChatNoNbDialog extends Dialog implements View.OnClickListener {

	private Button btnCancel;
	private Button btnExchange;
	
	/**
	 * Null unless the handler constructor was used; while it is null, exchange has no visible
	 * effect.
	 */
	private Handler parentHandler;
	
	/**
	 * @param context
	 * @param theme
	 */
	public ChatNoNbDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	/**
	 * @param context
	 */
	public ChatNoNbDialog(Context context) {
		super(context, R.style.style_dialog_general);
		
	}
	
	/**
	 * @param context
	 * @param handler
	 */
	public ChatNoNbDialog(Context context, Handler handler) {
		super(context, R.style.style_dialog_general);
		
		parentHandler = handler;
		
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_chat_nonb);
		
		btnCancel = (Button)findViewById(R.id.btn_dialog_chat_cancel);
		btnExchange = (Button)findViewById(R.id.btn_dialog_chat_exchange);
		
		btnCancel.setOnClickListener(this);
		btnExchange.setOnClickListener(this);
		
		// Sized from display metrics rather than the layout: 90% of width, 35% of height, centred.
		// On a 720x1280 screen that is 648x448 pixels.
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
		else if(v.getId() == R.id.btn_dialog_chat_exchange) {
			// 向主activity发消息
			if(parentHandler != null) {
				// obtainMessage binds the target handler, so sendToTarget needs no further setup;
				// the arg fields stay 0.
				Message msg = parentHandler.obtainMessage(UserInfoDetailActivity.MSG_ACTION_EXCHANGE);
				msg.sendToTarget();
			}
		}
	}
}
