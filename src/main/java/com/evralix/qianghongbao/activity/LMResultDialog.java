package com.evralix.qianghongbao.activity;

import android.content.Context;

/**
 * Result pop-up of a group round (an unused field of LMGroupActivity).
 */
public class LMResultDialog extends PlainDialog {

    public LMResultDialog(Context context) {
        super(context, "官方红包");
    }
}
