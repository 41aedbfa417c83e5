package com.evralix.qianghongbao.activity;

/**
 * 设置 (settings), opened from the account page.
 */
public class SettingActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "设置";
    }
}
