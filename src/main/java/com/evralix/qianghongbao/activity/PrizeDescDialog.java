/*
 * A dialog that explains the round's prizes and either closes itself or asks the handler given at
 * construction to show the VIP information.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.evralix.qianghongbao.R;

/**
 * Explains the lucky and best prizes of a group round. "了解VIP特权" posts 3000 to the parent
 * handler, which dismisses this dialog and shows the VIP explanation (LMGroupActivity).
 */
public class PrizeDescDialog extends Dialog implements View.OnClickListener {

    public static final int MSG_SHOW_VIP = 3000;

    private Handler parentHandler;

    public PrizeDescDialog(Context context, Handler handler) {
        super(context, R.style.style_dialog_general);
        parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_prize_desc);
        // A touch outside the window also closes it.
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // The window takes 85% of the screen width, e.g. 918 px on a 1080 px screen, and is
        // centred; the other attributes are copied from the window.
        lp.width = (int) (metric.widthPixels * 0.85);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        findViewById(R.id.btn_prize_vip).setOnClickListener(this);
        findViewById(R.id.btn_prize_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The VIP button only sends MSG_SHOW_VIP and leaves the dialog open, so closing it is up
        // to the handler; with a null handler the press does nothing.
        if (v.getId() == R.id.btn_prize_vip) {
            if (parentHandler != null) {
                parentHandler.sendEmptyMessage(MSG_SHOW_VIP);
            }
        } else if (v.getId() == R.id.btn_prize_close) {
            dismiss();
        }
    }
}
