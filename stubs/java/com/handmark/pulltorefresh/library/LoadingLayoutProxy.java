// Stand-in for Android-PullToRefresh's loading-layout proxy, which no registry serves: only the members this app calls.
// Returned by PullToRefreshBase.getLoadingLayoutProxy(); setPullLabel sets the text of the view's pull label.
package com.handmark.pulltorefresh.library;

public class LoadingLayoutProxy {

    private final PullToRefreshBase<?> mView;

    LoadingLayoutProxy(PullToRefreshBase<?> view) {
        mView = view;
    }

    public void setPullLabel(CharSequence label) {
        mView.setPullLabel(label);
    }
}
