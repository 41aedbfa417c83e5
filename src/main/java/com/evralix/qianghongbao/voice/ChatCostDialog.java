/*
 * Dialog shown after a call that displays the call length and the coins paid for it, both derived
 * from a duration in seconds passed to the constructor. onCreate inflates the layout and fills
 * both texts once from that duration. The confirm button and the back key only close the dialog,
 * without any message.
 */
package com.evralix.qianghongbao.voice;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

public class ChatCostDialog extends Dialog implements View.OnClickListener{

    private TextView tvChatDuration;
    private TextView tvChatCost;
    private Button btnConfirm;

    private Handler parentHandler;

    private DecimalFormat df = new DecimalFormat("##00");   // 补足两位，如1变成01

    private long callDuration;

    /**
     * With this constructor callDuration stays 0, so the dialog shows 00:00 and a cost of 00.
     */
    public ChatCostDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public ChatCostDialog(Context context, Handler parentHandler, long callDuration){
        super(context, R.style.style_dialog_general);
        this.parentHandler = parentHandler;
        this.callDuration = callDuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_caller_cost);

        tvChatDuration = (TextView) findViewById(R.id.tv_dialog_chat_duration);
        tvChatCost = (TextView) findViewById(R.id.tv_dialog_chat_cost);
        btnConfirm = (Button) findViewById(R.id.btn_dialog_chat_confirm);
        btnConfirm.setOnClickListener(this);

        tvChatDuration.setText("本次通话" + getCallDuration());
        tvChatCost.setText("支付牛币" + getCallCost() + "个");

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_dialog_chat_confirm){
            dismiss();
        }
    }

    /**
     * Same layout as the duration text in the bonus dialog: 59 seconds gives 00:59, and 3600 gives
     * 01:00:00 because the hour field is then non-zero.
     */
    private String getCallDuration(){

        long hours = callDuration / 3600;
        long minute = callDuration % 3600 / 60;
        long seconds = callDuration % 60;

        StringBuilder sb = new StringBuilder();

        if(hours > 0)
            sb.append(df.format(hours)).append(":");

        if(minute >= 0)
            sb.append(df.format(minute)).append(":");

        if(seconds >= 0)
            sb.append(df.format(seconds));
        return sb.toString();
    }

    /**
     * Charges 10 coins per started minute: 61 seconds rounds up to 2 minutes, giving "20"; the
     * two-digit pattern turns a zero-second call into "00".
     */
    private String getCallCost(){

        // 计费逻辑：按分（60秒）计费，每分10个牛币，不满1分算1分。
        long minute = callDuration / 60;
        if(callDuration % 60 > 0) minute += 1;

        return df.format(10 * minute);
    }
}
