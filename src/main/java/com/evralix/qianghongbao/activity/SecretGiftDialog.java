package com.evralix.qianghongbao.activity;

import android.content.Context;

/**
 * 神秘礼包 (secret gift), opened from the account page.
 */
public class SecretGiftDialog extends PlainDialog {

    public SecretGiftDialog(Context context) {
        super(context, "神秘礼包");
    }
}
