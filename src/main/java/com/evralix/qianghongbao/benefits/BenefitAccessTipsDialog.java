/*
 * Shows a centered tip dialog sized from the screen width, and logs one analytics event when it is
 * created and another when the user taps it. The handler given to the two-argument handler
 * constructor is the only way the dialog reports back. The other two constructors leave it null,
 * and then both click handlers do nothing and do not close the dialog. Sizing runs in onCreate
 * after binding and copies the current window attributes first, so only width, height and gravity
 * change.
 */
package com.evralix.qianghongbao.benefits;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.StartActivity;

/**
 * Tips dialog. Its confirm button and its main area both post StartActivity.MSG_PAY_BENEFIT to the
 * caller's handler and then close.
 */
public class BenefitAccessTipsDialog extends Dialog {
    /**
     * Null unless the handler constructor is used; the posted message is handled on that handler's
     * own thread.
     */
    private Handler parentHandler;

    public BenefitAccessTipsDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public BenefitAccessTipsDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public BenefitAccessTipsDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        this.parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_benefit_tips);
        ButterKnife.bind(this);
        MobclickAgent.onEvent(getContext(), "d37_49");
        // 设置对话框窗口大小
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.copyFrom(getWindow().getAttributes());
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Example: a 1080-pixel-wide screen gives width 864 and height 1728; the multiply comes
        // before the divide, so integer truncation happens only once.
        params.width = metrics.widthPixels * 8 / 10;
        params.height = params.width * 2;
        params.gravity = Gravity.CENTER;
        getWindow().setAttributes(params);
    }

    @OnClick(R.id.dlg_action_confirm)
    void onConfirm() {
        // With no handler the tap is ignored and the dialog stays open.
        if (this.parentHandler != null) {
            MobclickAgent.onEvent(getContext(), "d37_50");
            Message msg = this.parentHandler.obtainMessage(StartActivity.MSG_PAY_BENEFIT);
            msg.sendToTarget();
            // The message is queued before dismissing, so it still reaches the handler even though
            // the dialog closes right away.
            dismiss();
        }
    }

    @OnClick(R.id.ll_main)
    void onTo() {
        if (this.parentHandler != null) {
            MobclickAgent.onEvent(getContext(), "d37_50");
            Message msg = this.parentHandler.obtainMessage(StartActivity.MSG_PAY_BENEFIT);
            msg.sendToTarget();
            dismiss();
        }
    }
}
