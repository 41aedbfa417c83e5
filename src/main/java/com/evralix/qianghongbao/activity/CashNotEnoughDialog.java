/*
 * A dialog whose two action buttons each send one empty message to the Handler passed in and then
 * close it; the close button only dismisses and sends nothing.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.evralix.qianghongbao.R;

/**
 * 余额不足: tells how to earn more and reports the choice to the shop's Handler,
 * CONTINUE (back to the main screen) or TO_BONUS_WALL (the bonus wall).
 */
public class CashNotEnoughDialog extends Dialog implements View.OnClickListener {

    /**
     * These are private, so the receiving Handler has to compare msg.what against 16124 and 32770
     * by value, and changing either number breaks that match.
     */
    private final int CONTINUE = 16124;
    private final int TO_BONUS_WALL = 32770;

    private Handler parentHandler;

    public CashNotEnoughDialog(Context context, Handler parentHandler) {
        super(context, R.style.style_dialog_general);
        this.parentHandler = parentHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_cash_not_enough);
        findViewById(R.id.btn_dialog_continue).setOnClickListener(this);
        findViewById(R.id.btn_dialog_bonus_wall).setOnClickListener(this);
        findViewById(R.id.btn_dialog_close).setOnClickListener(this);
    }

    /**
     * Each branch sends before dismiss(), so the message is queued even though the dialog closes;
     * views other than the three buttons have no effect.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_continue) {
            parentHandler.sendEmptyMessage(CONTINUE);
            dismiss();
        } else if (v.getId() == R.id.btn_dialog_bonus_wall) {
            parentHandler.sendEmptyMessage(TO_BONUS_WALL);
            dismiss();
        } else if (v.getId() == R.id.btn_dialog_close) {
            dismiss();
        }
    }
}
