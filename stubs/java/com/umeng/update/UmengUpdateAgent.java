// Stand-in for Umeng's UmengUpdateAgent, which no registry serves: only the members this app calls.
// The update check is a plain no-op.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    private UmengUpdateAgent() {
    }

    public static void setUpdateCheckConfig(boolean checkConfig) {
    }

    public static void update(Context context) {
    }
}
