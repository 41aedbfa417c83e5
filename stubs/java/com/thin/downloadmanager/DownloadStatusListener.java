// Stand-in for ThinDownloadManager's DownloadStatusListener, which no registry serves: only the members this app calls.
// ThinDownloadManager calls these on the main thread.
package com.thin.downloadmanager;

public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
