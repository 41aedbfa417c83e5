package com.evralix.qianghongbao.activity;

/**
 * 秒杀 (seckill), opened from the shop.
 */
public class MiaoshaMainActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "秒杀";
    }
}
