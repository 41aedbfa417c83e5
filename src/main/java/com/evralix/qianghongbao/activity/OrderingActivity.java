package com.evralix.qianghongbao.activity;

/**
 * 订单 (ordering): shows the shop item index it was given.
 */
public class OrderingActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "订单";
    }

    @Override
    protected String getPageContent() {
        return "SHOP_ITEM_INDEX: " + getIntent().getIntExtra("SHOP_ITEM_INDEX", 0);
    }
}
