/*
 * A dialog that shows a title fixed at construction and closes on its only button; subclasses just
 * pass their title.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * A plain dialog: its title and a close button.
 */
public class PlainDialog extends Dialog implements View.OnClickListener {

    private final String mTitle;

    /**
     * Only stores the title; the layout and the text are set in onCreate, when the dialog is first
     * created.
     */
    public PlainDialog(Context context, String title) {
        super(context, R.style.style_dialog_general);
        mTitle = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_plain);
        TextView tvTitle = (TextView) findViewById(R.id.tv_dialog_title);
        tvTitle.setText(mTitle);
        findViewById(R.id.btn_dialog_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the close button is wired, so every press reaching here dismisses.
        if (v.getId() == R.id.btn_dialog_close) {
            dismiss();
        }
    }
}
