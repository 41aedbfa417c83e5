/*
 * A centred dialog with an unlock button and a close button. Close dismisses through its own
 * listener. Unlock posts UserInfoDetailActivity.MSG_ACTION_UNLOCK_ALBUM to the parent handler,
 * with the constructor's unlock value in arg1, then dismisses.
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

public class ChatUnlockAlbumDialog extends Dialog implements View.OnClickListener {

	private Button btnUnlock;
	
	private Handler parentHandler;
	
	/**
	 * Value sent as msg.arg1 on unlock; it stays 0 with the first two constructors, which never
	 * set it.
	 */
	private int toUnlock;
	
	/**
	 * @param context
	 * @param theme
	 */
	public ChatUnlockAlbumDialog(Context context, int theme) {
		super(context, theme);
		
	}
	
	/**
	 * @param context
	 */
	public ChatUnlockAlbumDialog(Context context) {
		super(context, R.style.style_dialog_general);
		
	}
	
	/**
	 * @param context
	 * @param handler
	 * @param unlock
	 */
	public ChatUnlockAlbumDialog(Context context, Handler handler, int unlock) {
		super(context, R.style.style_dialog_general);
		
		parentHandler = handler;
		this.toUnlock = unlock;
		
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.layout_chat_unlock);
		
		btnUnlock = (Button)findViewById(R.id.btn_dialog_unlock);
		
		btnUnlock.setOnClickListener(this);
		
		// The close button has its own listener, so its clicks do not pass through onClick.
		findViewById(R.id.btn_dialog_unlock_close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatUnlockAlbumDialog.this.dismiss();
			}
		});
		
		// Same sizing as the other chat dialogs: 90% of screen width and 35% of height, centred.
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
		else if(v.getId() == R.id.btn_dialog_unlock) {
			
			if(parentHandler != null) {
				Message msg = parentHandler.obtainMessage(UserInfoDetailActivity.MSG_ACTION_UNLOCK_ALBUM);
				// arg1 is the only payload, so the receiver reads the unlock value from it.
				msg.arg1 = toUnlock;
				msg.sendToTarget();
			}
			this.dismiss();
		}
	}
}
