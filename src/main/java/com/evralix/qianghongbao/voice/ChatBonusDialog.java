/*
 * Dialog shown after a call that displays the call length and the money earned from it, both
 * derived from a duration in seconds passed to the constructor. onCreate inflates the layout and
 * fills both texts once from that duration. The confirm button and the back key each show the same
 * toast and then close the dialog.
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
import android.widget.Toast;

import com.evralix.qianghongbao.R;

import java.text.DecimalFormat;

public class ChatBonusDialog extends Dialog implements View.OnClickListener{

    private TextView tvChatDuration;
    private TextView tvChatBonus;
    private Button btnConfirm;

    private Handler parentHandler;

    private DecimalFormat df = new DecimalFormat("##00");   // 补足两位，如1变成01
    /**
     * Two fixed decimals, so 0.15 stays "0.15" and 0.5 becomes "0.50".
     */
    private DecimalFormat df1 = new DecimalFormat("##0.00");

    private long callDuration;

    /**
     * With this constructor callDuration stays 0, so the dialog shows 00:00 and a bonus of 0.00.
     */
    public ChatBonusDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    public ChatBonusDialog(Context context, Handler parentHandler, long callDuration){
        super(context, R.style.style_dialog_general);
        this.parentHandler = parentHandler;
        this.callDuration = callDuration;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_callee_bonus);

        tvChatDuration = (TextView) findViewById(R.id.tv_dialog_chat_duration);
        tvChatBonus = (TextView) findViewById(R.id.tv_dialog_chat_bonus);
        btnConfirm = (Button) findViewById(R.id.btn_dialog_chat_confirm);
        btnConfirm.setOnClickListener(this);

        tvChatDuration.setText("本次通话" + getCallDuration());
        tvChatBonus.setText("¥" + getCallBonus());

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(getWindow().getAttributes());
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            Toast.makeText(getContext(), "钱已经存入我的账户。", Toast.LENGTH_SHORT).show();
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btn_dialog_chat_confirm){

            Toast.makeText(getContext(), "钱已经存入我的账户。", Toast.LENGTH_SHORT).show();

            dismiss();
        }
    }

    /**
     * Splits the seconds into hour, minute and second fields, each padded to two digits, and shows
     * the hour field only when it is non-zero; for example 3725 gives 01:02:05 and 65 gives 01:05.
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
     * Rounds up to whole minutes before pricing: 125 seconds is 2 full minutes plus 5 seconds, so
     * 3 minutes at 0.05 gives "0.15".
     */
    private String getCallBonus(){

        // 计费逻辑：按分（60秒）计费，每分0.05元，不满1分算1分。
        long minute = callDuration / 60;
        if(callDuration % 60 > 0) minute += 1;

        return df1.format(0.05 * minute);
    }
}
