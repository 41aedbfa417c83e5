/*
 * Shows a full-width dialog pinned to the bottom of the screen that holds one progress bar.
 * Callers move the bar through updataPro on a 0–100 scale. Pressing back sends message 4097 to the
 * parent handler, if there is one, and then closes the dialog.
 */
package com.evralix.qianghongbao.task;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.evralix.qianghongbao.R;

public class DownloadDialog extends Dialog implements View.OnClickListener {

	/**
	 * This is null when the dialog is built with either of the first two constructors; back then
	 * only dismisses.
	 */
	private Handler parentHandler;

	private ProgressBar progressBar;

	public DownloadDialog(Context context, int theme) {
		super(context, theme);
	}

	public DownloadDialog(final Context context) {
		super(context, R.style.dialog_style_base);
	}

	public DownloadDialog(final Context context, Handler handler) {
		super(context, R.style.dialog_style_base);
		parentHandler = handler;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_task_download);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		// The current window attributes are copied first, so only the width and gravity change and
		// the theme's other settings are kept.
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		lp.width = metric.widthPixels;
		lp.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(lp);

		progressBar = (ProgressBar) findViewById(R.id.pb_download);
		progressBar.setMax(100);
	}

	/**
	 * Before onCreate has run, progressBar is null and the value is dropped. Values are read
	 * against the maximum of 100 set in onCreate.
	 */
	public void updataPro(int pro) {
		if (progressBar != null) {
			progressBar.setProgress(pro);
		}
	}

	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (parentHandler != null) {
				Message msg = parentHandler.obtainMessage(4097);
				msg.sendToTarget();
			}
			dismiss();
		}
		// Returning true for every key means no key reaches the default Dialog handling; only back
		// does anything.
		return true;
	}

}
