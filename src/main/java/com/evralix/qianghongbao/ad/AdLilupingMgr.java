/*
 * Stand-in for the outside ad exchange's client: loadAd always reports failure (on the main thread)
 * so every caller falls back to the app's own ads (OwnAdMgr); clicks open the url in a browser and
 * exposures fire the tracking urls as plain GETs.
 */
package com.evralix.qianghongbao.ad;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.util.L;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Kept as one instance for the process; its main-thread handler is the only state it holds.
 */
public class AdLilupingMgr {
    private static final String TAG = "[LM-AdLiluping]";
    private static AdLilupingMgr _INSTANCE;

    /**
     * Bound to the main looper, so loadAd's callback runs on the main thread whichever thread
     * called loadAd.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface LoadAdCallback {
        void onSuccess(AdLilupingReponse ad);

        void onFailure();
    }

    /**
     * Synchronized so two threads calling it at once can't build two instances.
     */
    public static synchronized AdLilupingMgr getInstance() {
        if (_INSTANCE == null) {
            _INSTANCE = new AdLilupingMgr();
        }
        return _INSTANCE;
    }

    private AdLilupingMgr() {
    }

    /**
     * adCount and slotId are only logged; callback must be non-null, and onFailure is posted
     * rather than called, so code after a loadAd call on the main thread runs before it.
     */
    public void loadAd(int adCount, String slotId, final LoadAdCallback callback) {
        L.i(TAG, "loadAd() slot:" + slotId + " -> no ad exchange, failure");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure();
            }
        });
    }

    public void clickAd(String url) {
        clickAd(url, null);
    }

    /**
     * title is not used; FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
     * application context, which has no task of its own.
     */
    public void clickAd(String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        QianghongbaoApp.getInstance().startActivity(intent);
    }

    /**
     * A null or empty array sends nothing.
     */
    public void exposeAd(String[] urls) {
        if (urls == null || urls.length == 0) {
            return;
        }
        for (String url : urls) {
            // Each url gets its own GET; the body is ignored and a failure is only logged, so one
            // bad url doesn't stop the rest.
            StringRequest req = new StringRequest(Request.Method.GET, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    L.e(TAG, "exposeAd onErrorResponse" + volleyError.toString());
                }
            });
            QianghongbaoApp.getInstance().addToRequestQueue(req);
        }
    }

    /**
     * The device's first non-loopback IPv4 address, or "" if there is none.
     */
    public String getMobileIP() {
        try {
            // Any exception here, including the NullPointerException Collections.list throws when
            // getNetworkInterfaces returns null, ends in the catch and gives "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    // The first match in enumeration order wins, so with several interfaces up the
                    // address depends on that order.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            L.e(TAG, "getMobileIP() " + e.getMessage());
        }
        return "";
    }
}
