// Stand-in for ThinDownloadManager's DownloadRequest, which no registry serves: only the members this app calls.
// Holds what to fetch, where to write it (a Uri whose getPath() is the file) and whom to tell.
package com.thin.downloadmanager;

import android.net.Uri;

public class DownloadRequest {

    public enum Priority {
        HIGH
    }

    private final Uri mUri;
    private Uri mDestinationURI;
    private DefaultRetryPolicy mRetryPolicy;
    private Priority mPriority;
    private Object mDownloadContext;
    private DownloadStatusListener mDownloadListener;
    private int mDownloadId;

    public DownloadRequest(Uri uri) {
        mUri = uri;
    }

    public DownloadRequest setRetryPolicy(DefaultRetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
        return this;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setPriority(Priority priority) {
        mPriority = priority;
        return this;
    }

    public DownloadRequest setDownloadContext(Object downloadContext) {
        mDownloadContext = downloadContext;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadStatusListener downloadListener) {
        mDownloadListener = downloadListener;
        return this;
    }

    Uri getUri() {
        return mUri;
    }

    Uri getDestinationURI() {
        return mDestinationURI;
    }

    DownloadStatusListener getDownloadListener() {
        return mDownloadListener;
    }

    void setDownloadId(int downloadId) {
        mDownloadId = downloadId;
    }

    int getDownloadId() {
        return mDownloadId;
    }
}
