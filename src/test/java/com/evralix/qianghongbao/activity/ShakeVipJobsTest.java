/*
 * Robolectric tests that drive the shake, daily sign-in, share bonus wall, assistant plugin and
 * VIP screens through clicks and injected accelerometer events while StubServer answers their
 * network calls. Assertions then check views, toasts, started intents and the server's user and
 * order records. Most tests open mainScreen() first, because the server only knows the phone after
 * StartActivity has made its device tag. Server state is edited inside synchronized blocks on
 * StubServer.state(). The helpers read ShadowDialog's latest dialog and drain the started-activity
 * queue through startedUntil(), so each tap is followed by a lookup of what it opened.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.AndroidUtil;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;

/** Issue 9's jobs: shake, sign-in gift, bonus wall, assistant plugins, VIP screens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShakeVipJobsTest {

    /**
     * One day in milliseconds (86,400,000), used to set a VIP end time 30 days ahead.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Runs before every test, so each one starts from freshInstall() with no state carried over
     * from another test.
     */
    @Before
    public void freshStart() {
        freshInstall();
    }

    // ---- D-J1 shake for a red packet ----

    @Test
    public void shakeDrawsPacketShowsResultAndNewWinner() throws Exception {
        // shakeScreen() returns only after the first load, so the lucky-winner fields already hold
        // the seeded winner.
        ActivityController<ShakeMainActivity> c = shakeScreen();
        ShakeMainActivity sma = c.get();
        assertEquals("恭喜获得牛牛商城红包2.88元", text(sma, R.id.tv_shake_lucky_title));
        assertEquals("红包小红", text(sma, R.id.tv_shake_lucky_name));

        // The shake opens the sign gift dialog, and its countdown label is checked before the
        // poster is tapped.
        shakePhone();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign instanceof SignGiftDialog);
        assertEquals("摇一摇倒计时", text(sma, R.id.tv_time_explain));
        // 18 is in hundredths: the result screen shows it as "0.18", and the balance grows from
        // the seeded 188 to 206. The chance count drops from 3 to 2.
        Intent result = tapPosterUntil(sign, HongbaoResultActivity.class);
        assertEquals(18, result.getIntExtra("my_lucky_money", 0));
        assertEquals(1, result.getIntExtra("my_lm_open_type", 0));
        assertTrue(texts(launch(result).getWindow().getDecorView()).contains("0.18"));
        assertEquals(2, user().shakeLeft);
        assertEquals(188 + 18, user().balance);

        // Only a pause/resume makes the screen reload, so it is needed before the new count and
        // the user's own win replace the seeded winner.
        c.pause().resume();
        assertTrue(waitFor(() -> "今日还能摇2次".equals(text(sma, R.id.tv_shake_left)), 10000));
        assertEquals("牛牛用户" + user().inviteCode, text(sma, R.id.tv_shake_lucky_name));
        assertEquals("恭喜获得牛牛商城红包0.18元", text(sma, R.id.tv_shake_lucky_title));
        assertTrue(text(sma, R.id.tv_shake_lucky_info).startsWith("第1次摇一摇 "));
    }

    @Test
    public void shakeWithNoChanceLeftOrNoServer() throws Exception {
        ActivityController<ShakeMainActivity> c = shakeScreen();
        // The user record is changed while holding the state object's monitor, so the edit stays
        // within that lock.
        synchronized (StubServer.state()) {
            user().shakeLeft = 0;
        }
        // The reload brings 0 chances. The next shake then yields only a toast, and the latest
        // dialog must not be a new sign gift dialog.
        c.pause().resume();
        assertTrue(waitFor(() -> "今日还能摇0次".equals(text(c.get(), R.id.tv_shake_left)), 10000));
        shakePhone();
        assertEquals("今日机会已用完", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof SignGiftDialog);

        // With the server down, the reload on resume fails, and the test waits for the
        // server-error string from resources as a toast.
        StubServer.stop();
        c.pause().resume();
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // ---- D-J2 the shake limit leads to the VIP4 offer ----

    @Test
    public void tenthShakeIn12HoursOffersVip4NotPaid() throws Exception {
        ActivityController<ShakeMainActivity> c = shakeScreen();
        // A save_time one minute ago and show_times of 10 make the next shake the tenth within 12
        // hours, which opens the VIP4 remind dialog instead of a draw.
        QianghongbaoApp.getInstance().getSharedPreferences().edit()
                .putLong("save_time", System.currentTimeMillis() - 60000).putInt("show_times", 10).commit();
        shakePhone();
        Dialog remind = ShadowDialog.getLatestDialog();
        assertTrue(remind instanceof VipDownloadRemindDialog);
        assertEquals("VIP4级解锁摇一摇限制", ((TextView) remind.findViewById(R.id.dlg_title_bar)).getText().toString());

        remind.findViewById(R.id.btn_pay_wechat).performClick();
        // The payment page opens as ACTION_VIEW. Its order number is the URL's last path segment,
        // and it looks up an order of kind "23".
        Intent page = startedUntil(Intent.ACTION_VIEW, null);
        String no = page.getDataString().substring(page.getDataString().lastIndexOf('/') + 1);
        assertEquals("23", StubServer.orders().get(no).kind);
        // Resuming after the page makes the app re-check the order, and an unpaid order gives the
        // re-purchase toast.
        c.pause().resume();
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The Alipay button leaves an unpaid order of kind "22" and a failure toast. The VIP level
        // stays 0 through both payment paths.
        remind.findViewById(R.id.btn_pay_ali).performClick();
        assertTrue(waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(StubServer.orders().values().stream().anyMatch(o -> "22".equals(o.kind) && !o.paid));
        assertEquals(0, user().vipLevel);
    }

    // ---- D-J3 the gift pack: upgrade, more chances for NB, mall ----

    @Test
    public void giftPackUpgradeOrderEndsNotPaid() throws Exception {
        ActivityController<ShakeMainActivity> c = shakeScreen();
        // The add-VIP icon opens the gift pack dialog. Its upgrade button places an order of kind
        // "9" and starts WXPayEntryActivity.
        c.get().findViewById(R.id.iv_add_vip).performClick();
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("摇一摇大礼包", ((TextView) gift.findViewById(R.id.tv_shake_gift_brand)).getText().toString());
        gift.findViewById(R.id.btn_dialog_shake_upgrade).performClick();
        Intent wxPay = startedUntil(null, "com.evralix.hongbao360.wxapi.WXPayEntryActivity");
        State.Order order = StubServer.orders().values().iterator().next();
        assertEquals("9", order.kind);

        // The shake screen is paused while the pay entry activity runs and finishes, then resumed.
        // The resume is where the order check and its toast appear.
        c.pause();
        assertTrue(waitFor(launch(wxPay)::isFinishing, 5000));
        c.resume();
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(order.paid);
        assertEquals(0, user().shakeVip);

        // The dialog is shown again before its mall button is tapped, and that tap opens
        // YyscMainActivity.
        gift.show();
        gift.findViewById(R.id.btn_dialog_shake_onemall).performClick();
        assertEquals(YyscMainActivity.class.getName(), startedUntil(null, YyscMainActivity.class.getName()).getComponent().getClassName());
    }

    @Test
    public void shakeAgainBuysChanceWithNbUntilShort() throws Exception {
        ActivityController<ShakeMainActivity> c = shakeScreen();
        synchronized (StubServer.state()) {
            // One chance left sets up "shake again". That buy lifts it to 2 and takes NB from the
            // seeded amount down to 10.
            user().shakeLeft = 1;
        }
        c.pause().resume();
        assertTrue(waitFor(() -> "今日还能摇1次".equals(text(c.get(), R.id.tv_shake_left)), 10000));

        c.get().findViewById(R.id.rl_shake_lucky).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_again).performClick();
        assertTrue(waitFor(() -> "今日还能摇2次".equals(text(c.get(), R.id.tv_shake_left)), 10000));
        assertEquals(10, user().nb);

        synchronized (StubServer.state()) {
            // With 5 NB the same buy is refused with a balance-too-low toast, and the chance count
            // stays at 1.
            user().shakeLeft = 1;
            user().nb = 5;
        }
        c.pause().resume();
        assertTrue(waitFor(() -> "今日还能摇1次".equals(text(c.get(), R.id.tv_shake_left)), 10000));
        c.get().findViewById(R.id.rl_shake_lucky).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_shake_again).performClick();
        assertTrue(waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, user().shakeLeft);
    }

    // ---- D-J4 the last winner's prize link ----

    @Test
    public void lastWinnerPrizeOpensItsLink() throws Exception {
        ActivityController<ShakeMainActivity> c = shakeScreen();
        // The prize image of the last winner starts ACTION_VIEW on the seeded brand link.
        c.get().findViewById(R.id.img_shake_lucky_prize).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://promo.site.example/brand/1", view.getDataString());
    }

    // ---- D-J5 the daily sign-in gift ----

    @Test
    public void signInPaysOnceADayThenShowsAlreadySigned() throws Exception {
        StartActivity main = mainScreen().get();
        // The account button opens the sign dialog. Its poster leads to SignResultActivity with 10
        // (shown as "0.10"), and the balance becomes 188 + 10.
        main.findViewById(R.id.btn_start_account).performClick();
        Intent first = tapPosterUntil(ShadowDialog.getLatestDialog(), SignResultActivity.class);
        assertEquals(10, first.getIntExtra("amount", 0));
        assertEquals(188 + 10, user().balance);
        SignResultActivity result = launch(first);
        assertEquals("0.10", text(result, R.id.tv_lm_result_money));
        assertEquals(View.VISIBLE, result.findViewById(R.id.tv_unit).getVisibility());
        assertEquals("已连续签到1天", text(result, R.id.tv_sign_time));
        // rows() skips the pull header, so the count of 1 is the single signer, the current user,
        // with 0.10.
        android.widget.ListAdapter list = rows(R.id.ptr_sign_result_content, result);
        assertEquals(1, list.getCount());
        View row = list.getView(0, null, null);
        assertEquals("牛牛用户" + user().inviteCode, ((TextView) row.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("0.10元", ((TextView) row.findViewById(R.id.tv_money)).getText().toString());

        // A second sign-in the same day sends no "amount" extra but still sends the one-user list.
        // The result screen shows the already-signed text, hides the unit and pays nothing more.
        main.findViewById(R.id.btn_start_account).performClick();
        Intent again = tapPosterUntil(ShadowDialog.getLatestDialog(), SignResultActivity.class);
        assertFalse(again.hasExtra("amount"));
        assertEquals(1, ((ArrayList<?>) again.getSerializableExtra("user_list")).size());
        SignResultActivity second = launch(again);
        assertEquals("今日已签到", text(second, R.id.tv_lm_result_money));
        assertEquals(View.GONE, second.findViewById(R.id.tv_unit).getVisibility());
        assertEquals(188 + 10, user().balance);
    }

    @Test
    public void signInWithNoServerTellsAndClosesAndWithNoAdOpensByItsButton() throws Exception {
        StartActivity main = mainScreen().get();
        main.findViewById(R.id.btn_start_account).performClick();
        Dialog sign = ShadowDialog.getLatestDialog();
        View poster = sign.findViewById(R.id.video_bonus_ad);
        // The poster only gets a click listener once the dialog has loaded, so the test waits for
        // it before stopping the server.
        assertTrue(waitFor(poster::hasOnClickListeners, 10000));
        StubServer.stop();
        poster.performClick();
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failed call the dialog is dismissed as well as the toast being shown.
        assertFalse(sign.isShowing());

        StubServer.start();
        synchronized (StubServer.state()) {                                    // no own ad either
            // An empty ad_api array leaves the dialog without its own ad. Then the rl_open button
            // becomes the way to sign in, and it still pays 10.
            StubServer.state().seed.getAsJsonObject("ads_config").add("ad_api", new com.google.gson.JsonArray());
        }
        main.findViewById(R.id.btn_start_account).performClick();
        View open = ShadowDialog.getLatestDialog().findViewById(R.id.rl_open);
        assertTrue(waitFor(open::hasOnClickListeners, 10000));
        open.performClick();
        assertEquals(10, startedUntil(null, SignResultActivity.class.getName()).getIntExtra("amount", 0));
    }

    @Test
    public void signResultRowOfAUserWithoutHeadShowsNoEarlierHead() throws Exception {
        // Two users are parsed from JSON: the first has a head image URL and the second has none.
        com.google.gson.Gson gson = new com.google.gson.Gson();
        ArrayList<com.evralix.qianghongbao.signal.SignUserInfo> users = new ArrayList<>();
        for (String user : new String[]{"{\"headimg_url\":\"http://data.adconfig.example/img/head2.png\",\"nick\":\"a\"}",
                "{\"nick\":\"b\"}"}) {
            users.add(gson.fromJson(user, com.evralix.qianghongbao.signal.SignUserInfo.class));
        }
        SignResultActivity result = launch(new Intent(RuntimeEnvironment.getApplication(), SignResultActivity.class)
                .putExtra("user_list", users));
        android.widget.ListAdapter list = rows(R.id.ptr_sign_result_content, result);
        View row = list.getView(0, null, null);
        android.widget.ImageView head = row.findViewById(R.id.img_head);
        java.util.function.BooleanSupplier headShown = () -> {                  // Picasso hands over its loads every 200 ms
            // Idling 250 ms, more than Picasso's 200 ms hand-over, lets each check see a finished
            // load.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return head.getDrawable() != null;
        };
        assertTrue(waitFor(headShown, 10000));
        // Binding user b into the same view is expected to clear a's image. So over a shorter 1000
        // ms wait, no head image may appear.
        assertSame(row, list.getView(1, row, null));                         // the row reused for the next user
        assertFalse(waitFor(headShown, 1000));
    }

    // ---- D-J7 the share-to-earn bonus wall ----

    @Test
    public void bonusWallListsPagesAndOpensRows() throws Exception {
        mainScreen();
        // The wall's first page brings 6 rows and an NbWallAmountDialog showing 0.00. Its reward
        // button closes the dialog.
        NbBonusWallActivity wall = Robolectric.buildActivity(NbBonusWallActivity.class).setup().visible().get();
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) wall
                .findViewById(R.id.ptr_bonus_wall)).getRefreshableView();
        android.widget.ListAdapter rows = rows(R.id.ptr_bonus_wall, wall);
        assertTrue(waitFor(() -> rows.getCount() == 6, 10000));
        Dialog amount = ShadowDialog.getLatestDialog();
        assertTrue(amount instanceof NbWallAmountDialog);
        assertEquals("0.00", ((TextView) amount.findViewById(R.id.tv_money)).getText().toString());
        amount.findViewById(R.id.btn_get_reward).performClick();
        assertFalse(amount.isShowing());
        assertTrue(text(wall, R.id.tv_invite_code).endsWith(user().inviteCode));

        View first = rows.getView(0, null, list);
        // 150 NB shows as ¥1.50. Row 2 is a share-only item, so it has no progress, and row 3 has
        // no bonus and an empty progress.
        assertEquals("¥1.50", ((TextView) first.findViewById(R.id.tv_money)).getText().toString());
        assertEquals("150牛币", ((TextView) first.findViewById(R.id.tv_news_bonus)).getText().toString());
        assertEquals("已发24%", ((TextView) first.findViewById(R.id.tv_news_progress)).getText().toString());
        View share = rows.getView(2, null, list);
        assertEquals("分享", ((TextView) share.findViewById(R.id.tv_news_bonus)).getText().toString());
        assertEquals("", ((TextView) share.findViewById(R.id.tv_news_progress)).getText().toString());
        View noBonus = rows.getView(3, null, list);
        assertEquals("", ((TextView) noBonus.findViewById(R.id.tv_news_progress)).getText().toString());

        // Scrolling to the end loads the next page, taking 6 rows to 9. A pull from the top
        // reloads only the first page, back to 6.
        list.setSelection(6);
        assertTrue(waitFor(() -> rows.getCount() == 9, 10000));
        list.setSelection(0);                                                  // back at the top, where a pull starts
        list.getAdapter().getView(0, null, list).performClick();             // the pull label: a pull from the top
        assertTrue(waitFor(() -> rows.getCount() == 6, 10000));

        // A row click opens GeneralWebviewActivity with the news URL and a title extra of 33. The
        // row's share button opens ShareToTimelineDialog.
        first.performClick();
        Intent page = nextStarted();
        assertEquals(GeneralWebviewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://promo.site.example/news/1", page.getStringExtra("url_to_load"));
        assertEquals(33, page.getIntExtra("title", 0));
        first.findViewById(R.id.btn_news_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareToTimelineDialog);
    }

    @Test
    public void bonusWallWithoutServerStaysEmpty() throws Exception {
        mainScreen();
        StubServer.stop();
        // reset() clears earlier dialogs, so a null latest dialog shows the wall opened none after
        // its failed load.
        ShadowDialog.reset();
        NbBonusWallActivity wall = Robolectric.buildActivity(NbBonusWallActivity.class).setup().visible().get();
        com.handmark.pulltorefresh.library.PullToRefreshListView ptr = wall.findViewById(R.id.ptr_bonus_wall);
        // The test waits for the refresh spinner to stop, which shows the failed load has
        // finished, before it checks that the list is empty.
        assertTrue(waitFor(() -> !ptr.isRefreshing(), 10000));
        assertEquals(0, rows(R.id.ptr_bonus_wall, wall).getCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bonusWallLeftBeforeItsFirstPageShowsNoDialog() {
        mainScreen();
        ShadowDialog.reset();
        // Only create() runs, so the back tap and destroy() come before the first page can arrive.
        ActivityController<NbBonusWallActivity> c = Robolectric.buildActivity(NbBonusWallActivity.class).create();
        c.get().findViewById(R.id.btn_page_back).performClick();
        c.destroy();
        // This wait always runs its full 2 seconds, leaving time for a late response to try to
        // show the amount dialog.
        waitFor(() -> false, 2000);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sharedLinkOpenedByFriendPaysSharerTodaysBonus() throws Exception {
        // A sign-in first gives the user a balance, and the test reads it before any share.
        signIn();
        int balance = user().balance;
        NbBonusWallActivity wall = openWall();
        assertEquals("0.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
        // Row 0 has given 37 of its 150 NB: 37/150 is 24.67, shown as 24%. After one friend opens
        // the link it has 38/150 = 25.33, shown as 25%.
        assertEquals("已发24%", progress(wall, 0));                            // give_nb 37 of nb 150
        String link = share(wall, 0);
        assertTrue(link, link.startsWith("http://news.example/s.jsp?c="));
        // Row 1 has already given all 200 of 200, so opening its link adds nothing. That is why
        // the balance grows by exactly 1, shown as 0.01, across both links.
        String usedUp = share(wall, 1);                                          // give_nb 200 of nb 200
        for (String url : new String[]{link, usedUp}) {
            // The shared URL is fetched over HTTP as a friend's browser would, and the page must
            // carry a news_id parameter.
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {  // a friend opens it
                assertTrue(new String(in.readAllBytes(), "UTF-8").contains("news_id="));
            }
        }

        // Reopening the wall reloads the amount and the progress, which now show the friend's
        // visit.
        NbBonusWallActivity again = openWall();
        assertEquals("0.01", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_money)).getText().toString());
        assertEquals("已发25%", progress(again, 0));
        assertEquals("已发100%", progress(again, 1));
        assertEquals(balance + 1, user().balance);
    }

    // ---- D-J8 the assistant plugins ----

    @Test
    public void assistantPluginsLaunchInstalledOrDownloadAndInstall() throws Exception {
        ActivityController<StartActivity> c = paidAssistant();
        // Only the video plugin's package is installed. Its row launches that package's main
        // activity, while the other row downloads an APK.
        installed("com.evralix.fvc");
        c.get().findViewById(R.id.btn_start_lmgroup).performClick();
        Dialog plugins = ShadowDialog.getLatestDialog();
        assertTrue(plugins instanceof QhbPluginDialog);
        assertEquals("微信红包助手", ((TextView) plugins.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = (ListView) plugins.findViewById(R.id.dlg_lv_plugin);
        assertEquals(2, lv.getAdapter().getCount());

        View video = lv.getAdapter().getView(0, null, lv);
        assertEquals("看视频抢红包", ((TextView) video.findViewById(R.id.tv_item_plugin_name)).getText().toString());
        video.findViewById(R.id.btn_item_plugin_start).performClick();
        assertEquals("com.evralix.fvc", startedUntil(Intent.ACTION_MAIN, null).getComponent().getPackageName());

        View assist = lv.getAdapter().getView(1, null, lv);
        assist.findViewById(R.id.btn_item_plugin_start).performClick();
        // The progress bar shows during the download, and the install intent points at a non-empty
        // APK file whose path holds the plugin name. After that the bar hides again.
        assertEquals(View.VISIBLE, plugins.findViewById(R.id.dlg_plugin_progress).getVisibility());
        Intent install = startedUntil(Intent.ACTION_VIEW, null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().contains("微信红包助手"));
        assertTrue(new java.io.File(install.getData().getPath()).length() > 0);
        assertTrue(waitFor(() -> plugins.findViewById(R.id.dlg_plugin_progress).getVisibility() == View.GONE, 5000));
    }

    // ---- D-J9 the unlock prompt ----

    @Test
    public void unpaidAssistantOffersUnlockOrder() throws Exception {
        StartActivity main = mainScreen().get();
        // The test waits for key_config_ads to be cached, because the tips dialog for an unpaid
        // user depends on the ads config.
        assertTrue(waitFor(() -> !QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads", "").isEmpty(), 10000));
        main.findViewById(R.id.btn_start_lmgroup).performClick();
        Dialog tips = ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof OpenAssistTipsDialog);
        // Confirm closes the tips and places an order with cmd "5" and kind "2". The order stays
        // unpaid and qhbFunction stays false.
        tips.findViewById(R.id.dlg_action_confirm).performClick();
        assertFalse(tips.isShowing());
        startedUntil(null, "com.evralix.hongbao360.wxapi.WXPayEntryActivity");
        State.Order order = StubServer.orders().values().stream().filter(o -> "5".equals(o.cmd)).findFirst().get();
        assertEquals("2", order.kind);
        assertFalse(order.paid);
        assertFalse(user().qhbFunction);
    }

    // ---- D-J10 the video helper ----

    @Test
    public void videoHelperDownloadsAndInstallsAtOnce() throws Exception {
        mainScreen();
        // The ads config must be cached before the shop's video button is tapped, and that tap
        // opens the video tips dialog.
        assertTrue(waitFor(() -> !QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads", "").isEmpty(), 10000));
        ShoppingCenterActivity shop = Robolectric.buildActivity(ShoppingCenterActivity.class).setup().visible().get();
        shop.findViewById(R.id.btn_shopping_shipin).performClick();
        Dialog video = ShadowDialog.getLatestDialog();
        assertTrue(video instanceof OpenAssistVideoTipsDialog);
        assertEquals("下载成功领取3元", ((TextView) video.findViewById(R.id.tv_content)).getText().toString());
        // The dialog has no confirm button: the download and the install intent start at once, and
        // the dialog closes on its own within 5 seconds.
        assertEquals(View.GONE, video.findViewById(R.id.dlg_action_confirm).getVisibility());
        Intent install = startedUntil(Intent.ACTION_VIEW, null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().contains("看视频抢红包"));
        assertTrue(waitFor(() -> !video.isShowing(), 5000));
    }

    // ---- D-J11 buy a VIP tier ----

    @Test
    public void vipTiersPlaceOrdersThatEndNotPaid() throws Exception {
        mainScreen();
        ActivityController<VIPHomeActivity> c = Robolectric.buildActivity(VIPHomeActivity.class).setup().visible();
        // Each VIP button in turn places an order, runs the pay entry activity and returns to the
        // re-purchase toast. With i from 0 to 2, the expected kinds are "5", "6" and "7".
        int[] buttons = {R.id.btn_vip_1, R.id.ll_join_vip2, R.id.btn_vip_3};
        for (int i = 0; i < buttons.length; i++) {
            // The toast is reset so each pass waits for its own toast, not the one left by the
            // previous pass.
            ShadowToast.reset();
            c.get().findViewById(buttons[i]).performClick();
            Intent wxPay = startedUntil(null, "com.evralix.hongbao360.wxapi.WXPayEntryActivity");
            c.pause();
            assertTrue(waitFor(launch(wxPay)::isFinishing, 5000));
            c.resume();
            assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
            String kind = Integer.toString(5 + i);
            assertTrue(kind, StubServer.orders().values().stream().anyMatch(o -> kind.equals(o.kind) && !o.paid));
        }
        assertFalse(c.get().isFinishing());
        assertEquals(0, user().vipLevel);

        // Once the server is stopped, the first tier's tap yields a literal error text, not the
        // resource string used elsewhere.
        StubServer.stop();
        c.get().findViewById(R.id.btn_vip_1).performClick();
        assertTrue(waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // ---- D-J12 the VIP4 lite-app download ----

    @Test
    public void liteAppForVip4OnlyDownloadsOrLaunches() throws Exception {
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> user() != null, 10000));
        // The switch opens a dialog whose reward button shows VipDownloadRemindDialog for a
        // non-VIP user.
        c.get().findViewById(R.id.btn_switch).performClick();
        // The result is discarded, so the call serves only to let queued main-thread work run
        // before the next dialog lookup.
        waitFor(() -> true, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_get_reward).performClick();
        waitFor(() -> true, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipDownloadRemindDialog);

        synchronized (StubServer.state()) {
            // VIP level 4 with an end date 30 days ahead. The resume reloads the user until Config
            // reports type 4, and then the switch opens Vip4FreeDownloadDialog.
            user().vipLevel = 4;
            user().vipEnd = System.currentTimeMillis() + 30 * DAY;
        }
        c.pause().resume();
        assertTrue(waitFor(() -> com.evralix.qianghongbao.util.Config.getInstance().user_vip_type == 4, 10000));
        c.get().findViewById(R.id.btn_switch).performClick();
        waitFor(() -> true, 0);
        Dialog lite = ShadowDialog.getLatestDialog();
        assertTrue(lite instanceof Vip4FreeDownloadDialog);
        lite.findViewById(R.id.btn_get_reward).performClick();
        // The lite app is not installed yet, so the reward button downloads its APK, named by
        // package, and closes the dialog.
        Intent install = startedUntil(Intent.ACTION_VIEW, null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("com.evralix.litelm.apk"));
        assertFalse(lite.isShowing());

        // Once the package is installed, the same button launches its main activity instead of
        // downloading.
        installed("com.evralix.litelm");
        c.get().findViewById(R.id.btn_switch).performClick();
        waitFor(() -> true, 0);
        Dialog again = ShadowDialog.getLatestDialog();
        again.findViewById(R.id.btn_get_reward).performClick();
        assertEquals("com.evralix.litelm", startedUntil(Intent.ACTION_MAIN, null).getComponent().getPackageName());
        assertFalse(again.isShowing());
    }

    // ---- helpers ----

    /** The bonus wall as the account screen's ll_account_news opens it, once its first page and amount dialog are in. */
    private static NbBonusWallActivity openWall() throws Exception {
        // The reset keeps an older NbWallAmountDialog from meeting the wait below before this wall
        // has shown its own.
        ShadowDialog.reset();
        Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get()
                .findViewById(R.id.ll_account_news).performClick();
        // The account screen only starts the wall, so the test builds the started intent itself
        // with launch().
        NbBonusWallActivity wall = launch(startedUntil(null, NbBonusWallActivity.class.getName()));
        assertTrue(waitFor(() -> rows(R.id.ptr_bonus_wall, wall).getCount() == 6
                && ShadowDialog.getLatestDialog() instanceof NbWallAmountDialog, 10000));
        return wall;
    }

    /**
     * Builds a fresh view for a position from the wrapped adapter, with the refreshable list as
     * parent, so the view reflects current data.
     */
    private static View row(NbBonusWallActivity wall, int position) {
        return rows(R.id.ptr_bonus_wall, wall).getView(position, null, ((com.handmark.pulltorefresh.library
                .PullToRefreshListView) wall.findViewById(R.id.ptr_bonus_wall)).getRefreshableView());
    }

    /**
     * Returns the progress text of one row, such as "已发24%".
     */
    private static String progress(NbBonusWallActivity wall, int position) {
        return ((TextView) row(wall, position).findViewById(R.id.tv_news_progress)).getText().toString();
    }

    /** Shares the row's item to WeChat Moments as the user does; answers the link WeChat was given. */
    private static String share(NbBonusWallActivity wall, int position) throws Exception {
        // The share dialog's action block only appears after it has loaded. Then the timeline
        // button starts WXEntryActivity, which finishes at once.
        row(wall, position).findViewById(R.id.btn_news_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> share.findViewById(R.id.ll_block_action).getVisibility() == View.VISIBLE, 10000));
        share.findViewById(R.id.btn_share_timeline).performClick();
        Intent wx = startedUntil(null, "com.evralix.hongbao360.wxapi.WXEntryActivity");
        assertTrue(launch(wx).isFinishing());
        // The URL passed to WeChat is read from the intent extra named by the WeChat SDK's
        // factory.
        return wx.getStringExtra(com.tencent.mm.sdk.openapi.WXAPIFactory.EXTRA_SHARED_URL);
    }

    /** The main screen of a user who has unlocked the assistant (as a paid order would), ads config cached. */
    private static ActivityController<StartActivity> paidAssistant() {
        // The user must exist on the server before qhbFunction can be switched on in its record.
        ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> user() != null, 10000));
        synchronized (StubServer.state()) {
            user().qhbFunction = true;
        }
        // The resume reloads the user, and the wait ends only when both the unlock flag and the
        // ads config have arrived.
        c.pause().resume();
        assertTrue(waitFor(() -> com.evralix.qianghongbao.util.Config.getInstance().qhbFunction
                && !QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads", "").isEmpty(), 10000));
        return c;
    }

    /** Puts a package with a launcher activity on the phone. */
    private static void installed(String pkg) {
        // The component is the package name plus ".MainActivity". A MAIN/LAUNCHER filter on it
        // lets the app find it as the launch activity.
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".MainActivity");
        org.robolectric.shadows.ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(main);
        android.content.IntentFilter launcher = new android.content.IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    /**
     * The sensor service of the Robolectric application, shared by shakeScreen() and shakePhone().
     */
    private static SensorManager sensors() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /** The main screen once the server knows the phone (StartActivity makes the device id the calls carry). */
    private static ActivityController<StartActivity> mainScreen() {
        // The wait needs both a non-empty device tag and a user record on the server.
        ActivityController<StartActivity> main = Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> !AndroidUtil.getDeviceTag().isEmpty() && user() != null, 10000));
        return main;
    }

    /** The list's own adapter (the pull-to-refresh list adds its label as a header). */
    private static android.widget.ListAdapter rows(int ptrId, android.app.Activity a) {
        // The pull-to-refresh list wraps its adapter in a HeaderViewListAdapter for the pull
        // label. The wrapped adapter gives counts and positions without that header.
        ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(ptrId)).getRefreshableView();
        return ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /**
     * The shake screen as the main screen opens it, with an accelerometer, after its first load. The main screen
     * goes behind it as on a phone: paused, without the window focus, stopped. Left in front, its endless marquee
     * would go on: each pass moves Robolectric's clock on by minutes (15 ms a tick), and a pass that falls due
     * among the shake's own frames runs out the 30-second countdown within one idle.
     */
    private static ActivityController<ShakeMainActivity> shakeScreen() {
        // The accelerometer must exist before the shake screen is created, or the screen finds no
        // sensor to listen to.
        shadowOf(sensors()).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<StartActivity> main = mainScreen();
        main.get().findViewById(R.id.btn_start_shake_bottom).performClick();
        main.pause().windowFocusChanged(false).stop();
        // The shake screen is built from the intent the main screen started, so it gets the same
        // extras.
        ActivityController<ShakeMainActivity> c = Robolectric.buildActivity(ShakeMainActivity.class,
                startedUntil(null, ShakeMainActivity.class.getName())).setup().visible();
        // The first load shows 3 chances and the lucky-winner block.
        assertTrue(waitFor(() -> "今日还能摇3次".equals(text(c.get(), R.id.tv_shake_left)), 10000));
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.rl_shake_lucky).getVisibility());
        return c;
    }

    /** A hard shake, as the accelerometer reports it. */
    private static void shakePhone() {
        // The values 20, 3 and 9.8 give a magnitude of about 22.5 m/s², well above gravity's 9.8.
        Sensor acc = sensors().getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(acc).setValues(new float[]{20f, 3f, 9.8f}).build());
        // The result is discarded, so this only lets the listener's posted work run before the
        // caller looks up the dialog.
        waitFor(() -> true, 0);
    }

    /** Waits for the sign dialog's own ad, taps it, answers the started activity of that class. */
    private static Intent tapPosterUntil(Dialog sign, Class<?> cls) {
        // The listener is set only once the ad has loaded, so tapping earlier would do nothing.
        View poster = sign.findViewById(R.id.video_bonus_ad);
        assertTrue(waitFor(poster::hasOnClickListeners, 10000));
        poster.performClick();
        return startedUntil(null, cls.getName());
    }

    /** Waits for an activity start with that action and/or class, passing over others. */
    private static Intent startedUntil(String action, String className) {
        // A one-slot array holds the match, because the lambda can only capture effectively final
        // variables.
        Intent[] found = new Intent[1];
        assertTrue(action + " " + className, waitFor(() -> {
            // Each poll drains the queue of started intents, so intents that don't match are
            // dropped for good. A null action or class name matches anything, and implicit intents
            // without a component never match a class name.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if ((action == null || action.equals(i.getAction())) && (className == null
                        || (i.getComponent() != null && className.equals(i.getComponent().getClassName())))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }
}
