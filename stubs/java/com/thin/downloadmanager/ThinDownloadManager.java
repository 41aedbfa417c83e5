// Stand-in for ThinDownloadManager, which no registry serves: only the members this app calls.
// add() really downloads the request's Uri over HTTP (HttpURLConnection) on a worker thread into the file at
// getDestinationURI().getPath() (parent directories created) and reports progress (0-100), completion or failure
// (with a non-null message) to the request's listener on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each added request gets its own new thread, with no shared queue. Neither the request's priority
 * nor its retry policy is ever read, so requests are not ordered and a failed download is reported
 * once and not tried again, unlike ThinDownloadManager, which queues requests by priority for a
 * fixed set of dispatcher threads and retries by the retry policy.
 */
public class ThinDownloadManager {

    private static final int ERROR_IO = 1001;
    private static final int TIMEOUT_MS = 20000;

    private static final AtomicInteger sNextId = new AtomicInteger(1);

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ThinDownloadManager() {
    }

    public int add(final DownloadRequest request) {
        final int id = sNextId.getAndIncrement();
        request.setDownloadId(id);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }, "ThinDownloadManager-" + id).start();
        return id;
    }

    private void download(DownloadRequest request) {
        File dest = new File(request.getDestinationURI().getPath());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                postFailed(request, code, "HTTP " + code + " for " + request.getUri());
                return;
            }
            long total = conn.getContentLength();
            File parent = dest.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(dest);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(request, total, done, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            postComplete(request);
        } catch (IOException e) {
            dest.delete();
            postFailed(request, ERROR_IO, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postProgress(final DownloadRequest request, final long total, final long done, final int progress) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListener listener = request.getDownloadListener();
                if (listener != null) {
                    listener.onProgress(request.getDownloadId(), total, done, progress);
                }
            }
        });
    }

    private void postComplete(final DownloadRequest request) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListener listener = request.getDownloadListener();
                if (listener != null) {
                    listener.onDownloadComplete(request.getDownloadId());
                }
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int errorCode, final String errorMessage) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadStatusListener listener = request.getDownloadListener();
                if (listener != null) {
                    listener.onDownloadFailed(request.getDownloadId(), errorCode, errorMessage);
                }
            }
        });
    }
}
