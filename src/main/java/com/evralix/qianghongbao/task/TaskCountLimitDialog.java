/*
 * Shows a centred dialog 90% of the screen wide and two-thirds as tall as it is wide. The VIP
 * button sends TOVIP to the parent handler and then closes the dialog; the close icon only
 * dismisses it. ButterKnife.bind must come after setContentView, so that the generated binder can
 * find both views.
 */
package com.evralix.qianghongbao.task;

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

public class TaskCountLimitDialog extends Dialog{

	private Context mContext;
	private Handler parentHandler;

	public static final int TOVIP = 10092;
	public static final int CLICKVIP = 18823;
	public static final int CLICKNORMAL = 19922;

	public TaskCountLimitDialog(Context context, Handler handler) {
		super(context, R.style.dialog_style_base);
		this.mContext = context;
		this.parentHandler = handler;
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_dialog_task_count_limit);
		ButterKnife.bind(this);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		// For a 1080-pixel-wide screen, this gives a width of 972 and a height of 648.
		lp.width = (int) (metric.widthPixels * 0.9);
		// 设置窗口高度
		lp.height = lp.width * 2 / 3;
		lp.gravity = Gravity.CENTER;
		getWindow().setAttributes(lp);
	}

	@OnClick(R.id.btn_to_vip)
	public void toVip(){
		// The handler passed to the constructor must not be null here.
		parentHandler.sendEmptyMessage(TOVIP);
		dismiss();
	}

	@OnClick(R.id.iv_close)
	public void clickClose() {
		this.dismiss();
	}

}
