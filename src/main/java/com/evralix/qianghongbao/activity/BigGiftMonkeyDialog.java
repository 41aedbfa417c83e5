package com.evralix.qianghongbao.activity;

import android.content.Context;

/**
 * Gift-pack dialog of the group hub (LMGroupHomeActivity keeps a field of this type and dismisses it).
 */
public class BigGiftMonkeyDialog extends PlainDialog {

    public BigGiftMonkeyDialog(Context context) {
        super(context, "大礼包");
    }
}
