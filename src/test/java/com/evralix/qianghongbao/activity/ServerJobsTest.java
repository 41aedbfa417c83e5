/*
 * Drives the app's screens under Robolectric against StubServer, one scenario per test, and checks
 * both the screen and the server's state. Each test starts from freshInstall, then works the app
 * only through clicks, launches and lifecycle calls. Between steps, waitFor polls a condition with
 * a timeout, and nextStarted hands over the intent the app just started, which the test then
 * launches itself. Server data is changed directly through StubServer.state() and
 * StubServer.orders(), then a pause/resume makes the screen read it again. StubServer.stop() is
 * used to produce the failure paths.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.mdht_ad.MdhtAdMgr;
import com.evralix.qianghongbao.mdht_ad.MdhtAdResponse;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** The jobs that must work against the stand-in server, each driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ServerJobsTest {

    /** A fresh install on a fresh server: the server's state from the seed, the app's singletons empty. */
    @Before
    public void freshStart() {
        freshInstall();
    }

    @Test
    public void splashShowsOwnAdThenHandsOverToStart() throws Exception {
        // The package's launcher intent starts SplashActivity the way the home screen would,
        // instead of naming the class.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        SplashActivity splash = launch(launcher);
        ImageView ad = (ImageView) splash.findViewById(R.id.iv_ad);
        assertTrue(waitFor(() -> ad.getDrawable() != null, 15000));
        // Drawing the loaded drawable into an 8x8 bitmap and reading its centre pixel (4, 4) lets
        // the test tell which seed image was shown without knowing how it was decoded.
        Bitmap shown = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ad.getDrawable().setBounds(0, 0, 8, 8);
        ad.getDrawable().draw(new Canvas(shown));
        // The mask drops the alpha byte, so only the RGB value is compared and printed as the
        // failure message.
        int rgb = shown.getPixel(4, 4) & 0xFFFFFF;
        assertTrue(Integer.toHexString(rgb), near(rgb, 0xE53935) || near(rgb, 0x1E88E5));   // seed images ad1 / ad2
        assertTrue(splash.findViewById(R.id.rl_content).hasOnClickListeners());

        // This advances the main looper by five seconds of virtual time, so delayed tasks posted
        // by the splash run, including the handover to StartActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(StartActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void mainScreenShowsServerBalanceNbAndVip() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup().visible();
        StartActivity main = c.get();
        TextView balance = (TextView) main.findViewById(R.id.tv_start_lm_balance);
        TextView nb = (TextView) main.findViewById(R.id.tv_start_nb);
        // The balance is held in hundredths, so the seeded value 188 must appear as "1.88".
        assertTrue(waitFor(() -> "1.88".equals(balance.getText().toString()) && "20".equals(nb.getText().toString()), 10000));
        State.User user = user();
        assertEquals(188, user.balance);
        assertEquals(View.GONE, main.findViewById(R.id.rl_start_vip_on).getVisibility());

        // The four fields are changed while holding the lock on the state object, so any code that
        // takes the same lock sees them change together.
        synchronized (StubServer.state()) {
            user.balance = 5230;
            user.nb = 77;
            user.vipLevel = 2;
            user.vipEnd = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        }
        // The screen is expected to request the user again on resume, so 5230 shows as "52.30" and
        // VIP level 2 switches the VIP views and Config.user_vip_type.
        c.pause().resume();
        assertTrue(waitFor(() -> "52.30".equals(balance.getText().toString()) && "77".equals(nb.getText().toString()), 10000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_start_vip_on).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.rl_start_vip_off).getVisibility());
        assertEquals(2, Config.getInstance().user_vip_type);
    }

    @Test
    public void wechatLoginFromAccountScreen() throws Exception {
        StartActivity main = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        // Waits until the server holds a user for this device's tag, so navigation starts only
        // after device registration has reached the server.
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
        main.findViewById(R.id.btn_start_vip).performClick();
        ActivityController<NiuNiuAccountActivity> c = Robolectric
                .buildActivity(NiuNiuAccountActivity.class, nextStarted()).setup().visible();
        NiuNiuAccountActivity account = c.get();

        account.findViewById(R.id.ll_account_withdraw).performClick();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindWeixinDialog);
        bind.findViewById(R.id.btn_dialog_bind_weixin).performClick();
        // The result is ignored; the call is made only for what it runs before the latest dialog
        // is read.
        waitFor(() -> true, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        Intent wx = nextStarted();
        assertEquals("com.evralix.hongbao360.wxapi.WXEntryActivity", wx.getComponent().getClassName());

        // The account screen is paused while the WeChat entry activity runs in front of it, and
        // resumed once that activity has finished.
        c.pause();
        Activity entry = launch(wx);
        assertTrue(waitFor(entry::isFinishing, 15000));
        c.resume();

        TextView name = account.findViewById(R.id.tv_account_name);
        assertTrue(waitFor(() -> !progress.isShowing() && "牛牛小明".equals(name.getText().toString()), 15000));
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_loginout).getVisibility());
        assertFalse(bind.isShowing());
        // After login, the server's open-id index must point at the same user record as this
        // device.
        assertEquals(user(), StubServer.state().byOpenId.get("oStubWx0000000000000000001A"));
    }

    @Test
    public void wechatLoginWithoutTokenAnswerTellsTheWaitingAccountScreen() throws Exception {
        StartActivity main = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = launch(nextStarted());
        account.findViewById(R.id.ll_account_withdraw).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_bind_weixin).performClick();
        waitFor(() -> true, 0);
        Intent wx = nextStarted();
        // The WeChat intent was captured before the server stops, so the entry activity's own
        // request fails rather than the bind step.
        StubServer.stop();
        launch(wx);
        assertTrue(waitFor(account::isFinishing, 15000));   // the failure reached it
    }

    @Test
    public void mindhitAdLoadAsksCarrierAndAdHeightAndEndsWithoutAd() {
        // The subscriber id is set before loadAd so that the carrier parameter in the request is
        // derived from it.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSubscriberId("460031234567890");
        List<String> urls = new ArrayList<>();
        // Every finished request's URL is recorded, and the first one is taken as the ad request.
        QianghongbaoApp.getInstance().getRequestQueue().addRequestFinishedListener(r -> urls.add(r.getUrl()));
        boolean[] failed = new boolean[1];
        MdhtAdMgr.getInstance().loadAd(new MdhtAdMgr.LoadMdAdCallback() {
            @Override
            public void onFailure() {
                failed[0] = true;
            }

            @Override
            public void onSuccess(List<MdhtAdResponse> ads) {
                fail("no ad was served");
            }
        });
        assertTrue(waitFor(() -> failed[0], 10000));
        String url = urls.get(0);
        assertTrue(url, url.contains("&net_oper=3&"));   // China Telecom
        assertTrue(url, url.contains("&ad_w=360&ad_h=544&"));   // 85 % of 640 dp
    }

    @Test
    public void vipPurchaseFromMainScreenEndsNotPaidThenPaid() {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup().visible();
        StartActivity main = c.get();
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));

        // The switch button opens a reward dialog, and its reward button opens the VIP remind
        // dialog that the purchase runs from.
        main.findViewById(R.id.btn_switch).performClick();
        waitFor(() -> true, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_reward).performClick();
        waitFor(() -> true, 0);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof VipDownloadRemindDialog);

        String first = buyInBrowser(remind);
        c.pause().resume();
        // The first order is never marked paid, so the check made on resume must report that it
        // was not paid.
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));

        String second = buyInBrowser(remind);
        // Each tap on the pay button must create a new order, so the two order numbers differ.
        assertNotEquals(first, second);
        // Only the second order is marked paid, so the next resume must end in success, dismiss
        // the remind dialog and leave the user at VIP level 4.
        StubServer.orders().get(second).paid = true;
        c.pause().resume();
        assertTrue(waitFor(() -> "恭喜您成为牛牛VIP".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(remind.isShowing());
        c.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_start_vip_on).getVisibility());
        assertEquals(4, user().vipLevel);
    }

    @Test
    public void serverErrorCodeAndNoServerShowToasts() throws Exception {
        // No WeChat login has happened on this fresh install, so opening the invite code is
        // expected to be refused with the login toast.
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get();
        account.findViewById(R.id.ll_account_fresher).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText("123456");
        invite.findViewById(R.id.btn_fresher_open).performClick();
        assertTrue(waitFor(() -> "请先登录微信".equals(ShadowToast.getTextOfLatestToast()), 10000));

        StubServer.stop();
        // With the server stopped, the records screen's request must fail and show the generic
        // server-error string.
        Robolectric.buildActivity(NiuNiuAccountRecordsActivity.class).setup().visible();
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Taps the remind dialog's WeChat-pay button; answers the order number of the page the browser was sent to. */
    private static String buyInBrowser(Dialog remind) {
        remind.findViewById(R.id.btn_pay_wechat).performClick();
        Intent[] view = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, so the caller can
        // inspect it once the wait succeeds.
        assertTrue(waitFor(() -> (view[0] = nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, view[0].getAction());
        String url = view[0].getDataString();
        assertTrue(url, url.startsWith("https://pay1.example/order/"));
        // The order number is the last path segment of the URL; for example ".../order/A1" gives
        // "A1", which is then looked up in StubServer.orders().
        String no = url.substring(url.lastIndexOf('/') + 1);
        assertFalse(StubServer.orders().get(no).paid);
        return no;
    }

    /** Colours equal up to Glide's RGB_565 decoding. */
    private static boolean near(int rgb, int expected) {
        // Shifts 0, 8 and 16 pick the blue, green and red bytes; any channel more than 8 away
        // fails, so 0xE03C31 counts as near 0xE53935 (differences 5, 3 and 4).
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > 8) {
                return false;
            }
        }
        return true;
    }
}
