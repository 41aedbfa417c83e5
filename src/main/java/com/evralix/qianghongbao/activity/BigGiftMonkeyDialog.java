package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * Gift-pack dialog of the group hub. The first commit only names it (LMGroupHomeActivity keeps a
 * field of this type and dismisses it), so this is its plainest form: a title and a close button.
 */
public class BigGiftMonkeyDialog extends Dialog {

    public BigGiftMonkeyDialog(Context context) {
        super(context, R.style.style_dialog_general);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_cd_simple_dialog);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText("大礼包");
        findViewById(R.id.btn_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
