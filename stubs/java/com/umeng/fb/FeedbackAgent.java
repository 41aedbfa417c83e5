// Stand-in for Umeng's FeedbackAgent, which no registry serves: only the members this app calls.
// Syncing replies and opening the feedback screen are plain no-ops.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void sync() {
    }

    public void startFeedbackActivity() {
    }
}
