package com.evralix.qianghongbao.activity;

import android.content.Context;

/**
 * 提现提醒, shown by the cash-out button of WechatExchangeActivity.
 */
public class ExchangeQcodeRemindDialog extends PlainDialog {

    public ExchangeQcodeRemindDialog(Context context) {
        super(context, "提现提醒");
    }
}
