package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * 一元商城 (opened from the main screen, the shop and the cash-out banner).
 */
public class YyscMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("一元商城");
    }

    public void goBack(View view) {
        finish();
    }
}
