package com.evralix.qianghongbao;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import stub.server.State;
import stub.server.StubServer;

/** Helpers the tests share: the stand-in server, waiting for Volley's answers, reading a screen. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Starts the stand-in server (stubs/server) once for the whole run. */
    public static void startServer() {
        StubServer.start();
    }

    /**
     * A fresh install on a fresh server: the server's state from the seed, the app's singletons (which keep the
     * application of the test that made them) and static listeners as a new process has them (ButterKnife's click
     * guard on, no screen of an earlier test waiting for WeChat's sign-in or WeChat Pay's answer).
     */
    public static void freshInstall() {
        StubServer.stop();
        StubServer.start();
        resetConfig();
        for (Class<?> single : new Class<?>[]{com.evralix.qianghongbao.util.PayUtil.class,
                com.evralix.qianghongbao.util.wxapi.WeiXinUtils.class, com.evralix.qianghongbao.ad.AdLilupingMgr.class,
                com.evralix.qianghongbao.mdht_ad.MdhtAdMgr.class, com.evralix.qianghongbao.own_ad.OwnAdMgr.class}) {
            org.robolectric.util.ReflectionHelpers.setStaticField(single, "_INSTANCE", null);
        }
        ((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                com.evralix.qianghongbao.util.NotificationCenter.class, "wxAuthListeners")).clear();
        org.robolectric.util.ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        com.evralix.hongbao360.wxapi.WXPayEntryActivity.orderingHandler = null;
    }

    /** Forgets the Config the app keeps for the whole process, as a new process of the app would. */
    public static void resetConfig() {
        org.robolectric.util.ReflectionHelpers.setStaticField(com.evralix.qianghongbao.util.Config.class, "INSTANCE", null);
    }

    /** Idles the main looper until cond holds or ms of real time have passed; answers whether it holds. */
    public static boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
    }

    /** Starts the activity that intent names, as Android would, and brings it to the screen. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    /**
     * Starts the main screen, which registers the device with the server (every call carries its tag), and drops
     * what it asked to start.
     */
    public static void startApp() {
        Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
        while (nextStarted() != null) {
            // what the main screen asked to start
        }
    }

    /** Signs the phone in with WeChat as the app does: SendAuth through the SDK, the stand-in's answer, WXEntryActivity. */
    public static void signIn() throws ClassNotFoundException {
        startApp();
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WX_APP_ID").sendReq(req);
        Activity entry = launch(nextStarted());
        assertTrue(waitFor(() -> entry.isFinishing() && !QianghongbaoApp.getInstance().getSharedPreferences()
                .getString("lm_login_wx_open_id_new", "").isEmpty(), 15000));
    }

    /** The server's account of this phone. */
    public static State.User user() {
        return StubServer.state().byDevice.get(AndroidUtil.getDeviceTag());
    }

    /** The rows of a list's adapter, its header views (a pull label) left out. */
    public static int rows(android.widget.ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** The text of the TextView with that id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the shown TextViews (buttons included) under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
