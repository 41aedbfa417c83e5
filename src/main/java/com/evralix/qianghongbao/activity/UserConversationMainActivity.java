package com.evralix.qianghongbao.activity;

/**
 * 消息 (mailbox), opened from the main screen and the account page.
 */
public class UserConversationMainActivity extends PlainPageActivity {

    @Override
    protected String getPageTitle() {
        return "消息";
    }
}
