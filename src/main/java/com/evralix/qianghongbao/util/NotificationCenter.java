package com.evralix.qianghongbao.util;

import android.os.Handler;
import android.os.Looper;

import com.evralix.qianghongbao.interf.IWXAuthentication;

import java.util.ArrayList;
import java.util.List;

/**
 * Static hub for the WeChat login result. WXEntryActivity fires it (possibly from a worker thread);
 * every subscribed IWXAuthentication is told on the main thread. A listener is held once however
 * often it subscribes.
 */
public class NotificationCenter {
    private static final String TAG = "[LM-NOTIFY]";

    /** Message type of the WeChat authentication result. */
    public static final int TYPE_WX_AUTHENTICATION = 1;

    private static final List<IWXAuthentication> wxAuthListeners = new ArrayList<IWXAuthentication>();
    private static Handler mainHandler;

    public static void subscribeWXAuthentication(IWXAuthentication listener) {
        if (listener == null) {
            return;
        }
        synchronized (wxAuthListeners) {
            if (!wxAuthListeners.contains(listener)) {
                wxAuthListeners.add(listener);
            }
        }
    }

    public static void unSubscribeWXAuthentication(IWXAuthentication listener) {
        synchronized (wxAuthListeners) {
            wxAuthListeners.remove(listener);
        }
    }

    /** type 1: status "success", "failure" or "cancel" goes to onSuccess / onFailure / onCancel. */
    public static void fireMessage(final int type, final String status) {
        L.i(TAG, "fireMessage " + type + " " + status);
        if (type != TYPE_WX_AUTHENTICATION) {
            return;
        }
        getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                List<IWXAuthentication> listeners;
                synchronized (wxAuthListeners) {
                    listeners = new ArrayList<IWXAuthentication>(wxAuthListeners);
                }
                for (IWXAuthentication listener : listeners) {
                    if ("success".equals(status)) {
                        listener.onSuccess();
                    } else if ("failure".equals(status)) {
                        listener.onFailure();
                    } else if ("cancel".equals(status)) {
                        listener.onCancel();
                    }
                }
            }
        });
    }

    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
