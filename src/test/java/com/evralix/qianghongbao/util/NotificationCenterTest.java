/*
 * Checks that a login result fired from a background thread reaches the subscribed
 * IWXAuthentication on the main looper. The listener records each callback together with the
 * thread it ran on. fireOnWorker fires from a new thread, waits for that thread to end, then runs
 * the main looper's queue so deliveries finish before anything is asserted.
 */
package com.evralix.qianghongbao.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evralix.qianghongbao.interf.IWXAuthentication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NotificationCenter: a WeChat login result fired on a worker thread reaches the listeners on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    private final List<String> calls = new ArrayList<String>();

    private final IWXAuthentication listener = new IWXAuthentication() {
        @Override
        public void onSuccess() {
            record("success");
        }

        @Override
        public void onFailure() {
            record("failure");
        }

        @Override
        public void onCancel() {
            record("cancel");
        }

        private void record(String what) {
            calls.add(what + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
        }
    };

    @After
    public void tearDown() {
        // Subscriptions go through static methods, so the listener is removed after each test and
        // cannot pick up messages fired by other tests.
        NotificationCenter.unSubscribeWXAuthentication(listener);
    }

    private static void fireOnWorker(final String status) throws InterruptedException {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                // In these tests, message type 1 carries the login status string, which picks
                // onSuccess, onFailure or onCancel.
                NotificationCenter.fireMessage(1, status);
            }
        });
        t.start();
        t.join();
        // idle() runs everything posted to the main looper, so the callbacks have happened by the
        // time the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void workerThreadResultReachesListenerOnMainThread() throws Exception {
        NotificationCenter.subscribeWXAuthentication(listener);
        NotificationCenter.subscribeWXAuthentication(listener); // held once
        fireOnWorker("success");
        fireOnWorker("failure");
        fireOnWorker("cancel");
        // Each status appears exactly once, so the second subscribe added no duplicate, and every
        // callback ran on the main thread.
        assertEquals(Arrays.asList("success@main", "failure@main", "cancel@main"), calls);

        NotificationCenter.unSubscribeWXAuthentication(listener);
        fireOnWorker("success");
        // The count is still three, because once unsubscribed the listener no longer receives
        // fired results.
        assertEquals(3, calls.size());
    }
}
