/*
 * Centered confirmation dialog that logs an analytics event when created. On confirm it logs a
 * second event, sends StartActivity.MSG_PAY_ASSIT to the parent handler and closes. Only the
 * constructor that takes a Handler sets parentHandler.
 */
package com.evralix.qianghongbao.activity;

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

public class OpenAssistTipsDialog extends Dialog {

    private Handler parentHandler;


    public OpenAssistTipsDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public OpenAssistTipsDialog(Context context, int theme) {
        super(context, theme);
    }

    public OpenAssistTipsDialog(Context context, Handler pHandler) {
        super(context, R.style.style_dialog_general);
        parentHandler = pHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_assist_tips);
        // Has to follow setContentView so that the binder can find the confirm button in the
        // inflated layout.
        ButterKnife.bind(this);

        MobclickAgent.onEvent(getContext(), "d37_47");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        // The window is 85% of the screen width in pixels, e.g. 1080 gives 918; height is left to
        // the theme.
        lp.width = (int) (dm.widthPixels * 0.85);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);
    }

    @OnClick(R.id.dlg_action_confirm)
    void onConfirm() {
        // Without a parent handler, confirm does nothing and the dialog stays open.
        if(parentHandler != null) {
            MobclickAgent.onEvent(getContext(), "d37_48");
            Message msg = parentHandler.obtainMessage(StartActivity.MSG_PAY_ASSIT);
            msg.sendToTarget();
            dismiss();
        }
    }
}
