/*
 * Static device and app helpers built on PackageManager, TelephonyManager, WifiManager,
 * ConnectivityManager and the media store. The overloads without a Context take the application
 * object from appContext, which is why intents started from it carry FLAG_ACTIVITY_NEW_TASK.
 * Lookups catch the failures the platform reports and fall back to a default instead of throwing:
 * 0 or "" for versions and channel, "" or null for device ids, false for installation checks. No
 * state is kept between calls.
 */
package com.evralix.qianghongbao.util;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.evralix.qianghongbao.QianghongbaoApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Device and app helpers over the Android APIs. The overloads without a Context use the application.
 */
public class AndroidUtil {
    private static final String TAG = "[LM-ANDROID]";

    /** Network kinds given by getNetWorkStatus. */
    private static final int NETWORK_NONE = 0;
    /**
     * These constants are private, so callers compare getNetWorkStatus against the bare numbers 0
     * to 5.
     */
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;
    private static final int NETWORK_MOBILE_OTHER = 5;

    /**
     * Used by the no-Context overloads; it is not an Activity, so startActivity through it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private static Context appContext() {
        return QianghongbaoApp.getInstance();
    }

    /** The device user id kept by StartActivity (pref lucky_money_user_id_new), "" before it is made. */
    public static String getDeviceTag() {
        return QianghongbaoApp.getInstance().getSharedPreferences().getString("lucky_money_user_id_new", "");
    }

    public static int getVersion() {
        return getVersion(appContext());
    }

    /** The app's versionCode, 0 if unknown. */
    public static int getVersion(Context context) {
        try {
            // Looks up the app's own package with flag 0, as only versionCode is needed.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The app's versionName, "" if unknown. */
    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest doesn't set it, so it is turned into "".
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUmengChannel() {
        return getUmengChannel(appContext());
    }

    /** The manifest's application meta-data UMENG_CHANNEL, "" if there is none. */
    public static String getUmengChannel(Context context) {
        try {
            // GET_META_DATA is required; without it metaData stays null and the channel reads as
            // "".
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                // Read as Object and converted with toString because a value that looks like a
                // number is stored as an Integer: a channel of 1001 comes back as Integer 1001,
                // and getString would give null.
                Object value = appInfo.metaData.get("UMENG_CHANNEL");
                if (value != null) {
                    return value.toString();
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(TAG, "getUmengChannel: " + e.getMessage());
        }
        return "";
    }

    public static String getPackageName() {
        return getPackageName(appContext());
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(String packageName) {
        return isInstalled(appContext(), packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        // Null or empty names return false without asking the PackageManager.
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Starts the package's launcher activity; nothing if it has none. */
    public static void startApp(String packageName) {
        Context context = appContext();
        // Null when the package isn't installed or has no launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            L.w(TAG, "startApp: no launch intent for " + packageName);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Opens the package installer for the APK file at the path. */
    public static void installApp(Context context, String filePath) {
        // The path becomes a file Uri before it is handed to DownloadUtil.installApp.
        DownloadUtil.installApp(Uri.fromFile(new File(filePath)), context);
    }

    /** The package's first install time (ms), 0 if it is not installed. */
    public static long getAppInstallTime(String packageName) {
        try {
            PackageInfo info = appContext().getPackageManager().getPackageInfo(packageName, 0);
            // Milliseconds since the epoch.
            return info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The IMEI (device id); the ANDROID_ID when it can't be read; "" if neither. */
    public static String getImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // getDeviceId needs the phone-state permission; without it a SecurityException is
                // thrown, logged, and the fallback below is used.
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            L.w(TAG, "getImei: " + e.getMessage());
        }
        // An empty id counts as missing too, so both null and "" fall back to ANDROID_ID.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /** The IMSI (subscriber id), null when there is no SIM or it can't be read. */
    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String imsi = tm.getSubscriberId();
                // An empty id is treated as no id, so callers see null in both cases.
                if (imsi != null && imsi.length() > 0) {
                    return imsi;
                }
            }
        } catch (SecurityException e) {
            L.w(TAG, "getImsi: " + e.getMessage());
        }
        return null;
    }

    /** The Wi-Fi MAC address ("aa:bb:..."), "" when it can't be read. */
    public static String getMac(Context context) {
        try {
            // WifiManager is taken from the application context, as one got from an activity
            // context can keep that activity alive.
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A missing service and missing connection info both end in "".
            WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
            if (info != null && info.getMacAddress() != null) {
                return info.getMacAddress();
            }
        } catch (SecurityException e) {
            L.w(TAG, "getMac: " + e.getMessage());
        }
        return "";
    }

    /** The hardware serial number as Build gives it ("unknown" where the system hides it). */
    public static String getSerialNumber() {
        // Build.SERIAL is a static field, so this needs no Context.
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    /** NETWORK_NONE, NETWORK_WIFI, NETWORK_2G, NETWORK_3G, NETWORK_4G or NETWORK_MOBILE_OTHER. */
    public static int getNetWorkStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, is NETWORK_NONE (0).
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, also gives
        // NETWORK_MOBILE_OTHER (5).
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_MOBILE_OTHER;
        }
        // Maps the mobile subtype to a generation: EDGE gives 2, HSPA gives 3, LTE gives 4; any
        // subtype not listed, including unknown and newer ones, gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            default:
                return NETWORK_MOBILE_OTHER;
        }
    }

    /** Opens the url in a browser. */
    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // An Activity can start into its own task; any other Context needs FLAG_ACTIVITY_NEW_TASK,
        // or startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder (sub folder named after the package)
     * and asks the media scanner to add it to the gallery.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp) {
        // Writes under the shared Pictures folder, so it needs external storage write access;
        // mkdirs' result isn't checked, and a folder that couldn't be made shows up as an
        // IOException when the stream opens.
        File appDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                context.getPackageName());
        if (!appDir.exists()) {
            appDir.mkdirs();
        }
        // Named from the current time to the second, so two saves in the same second write to the
        // same file.
        String fileName = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
        File file = new File(appDir, fileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (IOException e) {
            L.e(TAG, "saveImageToGallery: " + e.getMessage());
            // Returning here skips the scanner broadcast; the finally block still closes the
            // stream.
            return;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a successful write, so the gallery picks up a complete file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /** Inserts the bitmap into the gallery through the MediaStore (as a JPEG). */
    public static void saveImageToGallery2(Context context, Bitmap bmp) {
        // Goes through the MediaStore instead of a file path, so the system chooses where the
        // image is stored.
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME,
                "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        // insert gives null when the row can't be created; nothing is written then.
        if (uri == null) {
            L.e(TAG, "saveImageToGallery2: insert failed");
            return;
        }
        java.io.OutputStream out = null;
        try {
            out = context.getContentResolver().openOutputStream(uri);
            // openOutputStream can give null, in which case no bytes are written.
            if (out != null) {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            L.e(TAG, "saveImageToGallery2: " + e.getMessage());
        } finally {
            // Closed in finally so the stream is released whether or not the write failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
