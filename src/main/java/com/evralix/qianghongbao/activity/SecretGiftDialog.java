package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * 神秘礼包 (secret gift), opened from the account page.
 */
public class SecretGiftDialog extends Dialog implements View.OnClickListener {

    public SecretGiftDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_plain);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvTitle.setText("神秘礼包");
        findViewById(R.id.btn_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_dialog_close) {
            dismiss();
        }
    }
}
