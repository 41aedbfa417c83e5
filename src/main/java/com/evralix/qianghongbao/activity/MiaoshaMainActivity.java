package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * 秒杀 (seckill), opened from the shop.
 */
public class MiaoshaMainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("秒杀");
    }

    public void goBack(View view) {
        finish();
    }
}
