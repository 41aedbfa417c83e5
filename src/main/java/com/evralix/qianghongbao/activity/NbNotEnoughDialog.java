/*
 * A dialog that tells how many NB opening a packet still needs. Each of its three buttons maps to
 * one of the public message codes, which is sent to the handler given at construction before the
 * dialog closes.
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
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * Shown when opening a round needs more NB (牛币) than the user has. Offers VIP (4000), buying NB
 * (4001) and the bonus wall (4002); each posts its code to the parent handler and closes.
 */
public class NbNotEnoughDialog extends Dialog implements View.OnClickListener {

    /**
     * Public so the receiving handler can switch on these names rather than on the raw numbers.
     */
    public static final int MSG_JOIN_VIP = 4000;
    public static final int MSG_BUY_NB = 4001;
    public static final int MSG_EARN_NB = 4002;

    private Handler parentHandler;
    private int mNbNeed;

    public NbNotEnoughDialog(Context context, int nbNeed, Handler handler) {
        super(context, R.style.style_dialog_general);
        mNbNeed = nbNeed;
        parentHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_nb_not_enough);
        setCanceledOnTouchOutside(true);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(getWindow().getAttributes());
        DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
        // The window takes 85% of the screen width, e.g. 918 px on a 1080 px wide screen, and is
        // centred; copying the current attributes first keeps the style's other settings.
        lp.width = (int) (metric.widthPixels * 0.85);
        lp.gravity = Gravity.CENTER;
        getWindow().setAttributes(lp);

        ((TextView) findViewById(R.id.tv_nb_need)).setText("拆开这个红包还需要" + mNbNeed + "牛币");
        findViewById(R.id.btn_nb_vip).setOnClickListener(this);
        findViewById(R.id.btn_nb_buy).setOnClickListener(this);
        findViewById(R.id.btn_nb_earn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int what;
        if (v.getId() == R.id.btn_nb_vip) {
            what = MSG_JOIN_VIP;
        } else if (v.getId() == R.id.btn_nb_buy) {
            what = MSG_BUY_NB;
        } else if (v.getId() == R.id.btn_nb_earn) {
            what = MSG_EARN_NB;
        } else {
            // Any other view returns without dismissing; with a null handler the dialog still
            // closes but sends nothing.
            return;
        }
        if (parentHandler != null) {
            parentHandler.sendEmptyMessage(what);
        }
        dismiss();
    }
}
