package com.evralix.qianghongbao.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands a downloaded APK to the system package installer.
 */
public class DownloadUtil {
    private static final String TAG = "[LM-DOWNLOAD]";

    /** Opens the package installer for the APK at the (file://) uri. */
    public static void installApp(Uri fileUri, Context context) {
        L.i(TAG, "installApp " + fileUri);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
