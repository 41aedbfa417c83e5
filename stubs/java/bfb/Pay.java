// Stand-in for the bfb payment SDK's Pay, which no registry serves: only the members this app calls.
// Billing stand-in: starts nothing; the app verifies the order on return and the server answers not paid.
package bfb;

import android.app.Activity;

public class Pay {

    private Pay() {
    }

    public static void startPay(Activity activity, String token, int type, String appId) {
    }
}
