package com.evralix.qianghongbao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

/**
 * 订单 (ordering): shows the shop item index it was given.
 */
public class OrderingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_plain_page);
        TextView tvPageTitle = (TextView) findViewById(R.id.tv_page_title);
        tvPageTitle.setText("订单");
        TextView tvPageContent = (TextView) findViewById(R.id.tv_page_content);
        tvPageContent.setText("SHOP_ITEM_INDEX: " + getIntent().getIntExtra("SHOP_ITEM_INDEX", 0));
    }

    public void goBack(View view) {
        finish();
    }
}
