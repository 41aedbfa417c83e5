/*
 * Checks the app's cold start, and that screens left early change nothing afterwards, through
 * Robolectric against StubServer. The first test follows the launcher intent to the splash screen
 * and advances the main looper's clock to show the splash holds for five seconds. It then opens
 * the main screen and compares its figures with StubServer's record of this device. The second
 * test leaves the splash and main screens part-way and runs the clock on, checking that no delayed
 * start or text change outlives them. Each test calls startServer itself, since the class has no
 * per-test setup.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import stub.server.State;
import stub.server.StubServer;

/** The start job: launcher -> splash -> (5 s) main screen with this device's balance and NB from the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {

    @Test
    public void launcherShowsSplashThenMainScreenWithServerBalance() throws Exception {
        startServer();
        resetConfig();
        // The manifest's launcher entry must resolve to the splash screen, not to the main screen.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), launcher.getComponent().getClassName());
        Activity splash = launch(launcher);

        // Four seconds in, the splash must still be up and must have started nothing; two more
        // seconds, six in all, carry it past its five-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse("splash left before its 5 s", splash.isFinishing());
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = nextStarted();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());

        Activity main = launch(next);
        TextView balance = main.findViewById(R.id.tv_start_lm_balance);
        TextView nb = main.findViewById(R.id.tv_start_nb);
        // The server stores the balance as 188 and the screen shows 1.88, the stored whole number
        // with two decimals; NB shows unchanged as 20.
        assertTrue("no balance from the server", waitFor(() -> "1.88".equals(balance.getText().toString()), 10000));
        assertEquals("20", nb.getText().toString());

        // The device id the app saved on its first run is the key StubServer registers the user
        // under.
        String device = QianghongbaoApp.getInstance().getSharedPreferences().getString("lucky_money_user_id_new", "");
        State.User user = StubServer.state().byDevice.get(device);
        assertNotNull("device not registered with the server", user);
        assertEquals(188, user.balance);
        assertEquals(20, user.nb);

        // Each listed control must really be shown, not just inflated, and a failure names the
        // resource entry that was missing.
        for (int id : new int[] {R.id.btn_start_account, R.id.btn_start_ms, R.id.btn_start_onemall, R.id.btn_start_lmgroup,
                R.id.btn_start_shake_bottom, R.id.btn_start_task, R.id.btn_start_vip, R.id.btn_start_share,
                R.id.btn_start_shake, R.id.btn_complaint, R.id.rl_start_vip_off, R.id.btn_switch}) {
            assertTrue(main.getResources().getResourceEntryName(id), main.findViewById(id).isShown());
        }
        assertTrue(texts(main.getWindow().getDecorView()).containsAll(
                java.util.Arrays.asList("余额(元)", "牛币", "开通VIP", "签到", "红包群", "一元商城", "赞助红包", "摇一摇", "任务", "我的账户", "群二维码大全")));
    }

    /** A splash left with back before its 5 s opens no main screen later; a closed main screen stops its winner line. */
    @Test
    public void leftScreensStartAndChangeNothingLater() {
        startServer();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup().visible();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Back is pressed at two seconds, then the screen is torn down and the clock runs six more
        // seconds, past the five-second mark where a still-pending start would appear.
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(nextStarted());

        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class).setup();
        TextView reward = main.get().findViewById(R.id.tv_reward);
        main.pause().stop().destroy();
        // The text is cleared after destroy, so any timer still writing the winner line during the
        // next 15 s would leave it non-empty.
        reward.setText("");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("", reward.getText().toString());
    }
}
