// Stand-in for ThinDownloadManager's DefaultRetryPolicy, which no registry serves: only the members this app calls.
// The app only creates one and hands it to DownloadRequest.setRetryPolicy; the stand-in does not retry.
package com.thin.downloadmanager;

public class DefaultRetryPolicy {

    public DefaultRetryPolicy() {
    }
}
