// Stand-in for Android-PullToRefresh's PullToRefreshBase, which no registry serves: only the members this app calls.
// A vertical LinearLayout wrapping the refreshable view (getRefreshableView()) plus a small "pull" label; no custom
// XML attributes, the mode is BOTH until setMode.
// setRefreshing() shows the refreshing state in the label and fires the listener (onRefresh, or
// onPullDownToRefresh for an OnRefreshListener2); onRefreshComplete() ends it. A user pull: tapping the label
// is a pull from the start, scrolling an overflowing list to its last row is a pull from the end (each only
// when the mode allows it and no refresh is running).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private static final String REFRESHING_LABEL = "正在刷新...";

    private final T mRefreshableView;
    private final TextView mLabel;
    private final LoadingLayoutProxy mLoadingLayoutProxy;
    private CharSequence mPullLabel = "下拉刷新";
    private Mode mMode = Mode.BOTH;
    private boolean mRefreshing;
    private boolean mWasAtEnd = true;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mLabel = new TextView(context);
        mLabel.setGravity(Gravity.CENTER);
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        mLabel.setPadding(pad, pad, pad, pad);
        mLabel.setText(mPullLabel);
        mLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fireStart();
            }
        });
        mLoadingLayoutProxy = new LoadingLayoutProxy(this);
        mRefreshableView = createRefreshableView(context, attrs);
        // The XML attributes also reach the wrapped view (numColumns, divider, listSelector...); the id, padding
        // and background stay on this layout only.
        mRefreshableView.setId(NO_ID);
        mRefreshableView.setPadding(0, 0, 0, 0);
        mRefreshableView.setBackground(null);
        addRefreshableView(mRefreshableView, mLabel);
    }

    /** Creates the wrapped view from this view's XML attributes (attrs may be null). */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Puts the wrapped view and the label into this layout. */
    protected abstract void addRefreshableView(T refreshableView, TextView label);

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    public final void setRefreshing() {
        setRefreshing(true);
    }

    public final void setRefreshing(boolean doScroll) {
        startRefresh(true);
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        mRefreshing = false;
        mLabel.setText(mPullLabel);
    }

    public final LoadingLayoutProxy getLoadingLayoutProxy() {
        return mLoadingLayoutProxy;
    }

    void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        if (!mRefreshing) {
            mLabel.setText(pullLabel);
        }
    }

    /** A user pull from the start (top). */
    void fireStart() {
        if (mMode.allowsStart() && !mRefreshing) {
            startRefresh(true);
        }
    }

    /** A user pull from the end (bottom). */
    void fireEnd() {
        if (mMode.allowsEnd() && !mRefreshing) {
            startRefresh(false);
        }
    }

    /** Called by the wrapped list whenever it scrolls or lays out; a scroll onto the last row pulls from the end. */
    void onInnerScrolled(AbsListView view) {
        int count = view.getCount();
        int childCount = view.getChildCount();
        boolean atEnd = count > 0 && childCount > 0
                && view.getLastVisiblePosition() == count - 1
                && view.getChildAt(childCount - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
        boolean overflows = childCount > 0
                && (view.getFirstVisiblePosition() > 0 || view.getChildAt(0).getTop() < view.getPaddingTop());
        boolean wasAtEnd = mWasAtEnd;
        mWasAtEnd = atEnd;
        if (atEnd && !wasAtEnd && overflows) {
            fireEnd();
        }
    }

    private void startRefresh(boolean fromStart) {
        mRefreshing = true;
        mLabel.setText(REFRESHING_LABEL);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (fromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
