package com.evralix.qianghongbao.activity;

/**
 * 一元商城 (opened from the main screen, the shop and the cash-out banner).
 */
public class YyscMainActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "一元商城";
    }
}
