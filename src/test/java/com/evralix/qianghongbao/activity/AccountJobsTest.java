/*
 * Robolectric tests that drive the main, account, records, shop, cash-out, invite, push and web
 * screens against StubServer. Each test starts from freshInstall, opens StartActivity through
 * openStart, then clicks views and checks which activity was started, which dialog is showing, or
 * what StubServer recorded. Server state is changed while holding the StubServer.state() monitor,
 * then the start controller is paused and resumed so the app fetches the account again and the
 * test waits for the new values. assertStarts, opensDialog and enterInviteCode idle the main
 * looper once after each click so posted work runs before checking.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.task.MyTaskActivity;
import com.evralix.qianghongbao.task.TaskMainActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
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

/** Main screen, account, records, shop, cash-out and invite jobs (issue 7) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AccountJobsTest {

    /**
     * Controller of the StartActivity from the latest openStart; tests pause and resume it to make
     * the app reload the account, even while another screen is on top.
     */
    private ActivityController<StartActivity> start;

    @Before
    public void freshStart() {
        // Each test gets a newly seeded server and cleared singletons and static listeners, so
        // nothing an earlier test left behind changes what this one sees.
        freshInstall();
    }

    // ---- main screen ----

    @Test
    public void mainScreenButtonsLeadWhereTheirCodeSays() {
        StartActivity main = openStart();
        assertStarts(main, R.id.btn_start_ms, LMGroupActivity.class);
        // lastStarted is the intent assertStarts just captured; the group screen must be opened
        // with type 0.
        assertEquals(0, lastStarted.getIntExtra("lmgroup_type", -1));
        assertStarts(main, R.id.btn_start_onemall, YyscMainActivity.class);
        // The one-mall button must have started exactly one screen, with nothing else queued.
        assertNull(nextStarted());
        assertStarts(main, R.id.tv_to_onemark, YyscMainActivity.class);
        assertStarts(main, R.id.btn_start_vip, NiuNiuAccountActivity.class);
        assertStarts(main, R.id.btn_start_shake_bottom, ShakeMainActivity.class);
        assertStarts(main, R.id.btn_start_task, TaskMainActivity.class);
        // opensDialog already asserts a new dialog is showing; the instanceof check tells which
        // dialog the click chose.
        assertTrue(opensDialog(main, R.id.btn_start_account) instanceof SignGiftDialog);
        assertTrue(opensDialog(main, R.id.rl_start_vip_off) instanceof VipExplainDialog);

        main.findViewById(R.id.btn_start_shake).performClick();
        Intent promo = nextStarted();
        assertEquals(Intent.ACTION_VIEW, promo.getAction());
        assertEquals("http://promo.site.example/", promo.getDataString());
        main.findViewById(R.id.btn_complaint).performClick();
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:01000000000", call.getDataString());

        View mailbox = main.findViewById(R.id.tv_start_mailbox);
        // The mailbox stays hidden while the user has no mail; setting mailbox to 1 and refreshing
        // must reveal it.
        assertEquals(View.GONE, mailbox.getVisibility());
        synchronized (StubServer.state()) {
            user().mailbox = 1;
        }
        // Pause then resume makes the main screen query the account again.
        start.pause().resume();
        assertTrue(waitFor(() -> mailbox.getVisibility() == View.VISIBLE, 10000));
        assertStarts(main, R.id.tv_start_mailbox, UserConversationMainActivity.class);
    }

    @Test
    public void assistantEntryOpensDialogByAdsConfigAndPaidState() {
        StartActivity main = openStart();
        // With the seeded state the assistant entry shows the tips dialog.
        assertTrue(opensDialog(main, R.id.btn_start_lmgroup) instanceof OpenAssistTipsDialog);

        synchronized (StubServer.state()) {
            user().qhbFunction = true;
        }
        start.pause().resume();
        // Waits until the refreshed account has reached Config, which the click handler reads.
        assertTrue(waitFor(() -> Config.getInstance().qhbFunction, 10000));
        assertTrue(opensDialog(main, R.id.btn_start_lmgroup) instanceof QhbPluginDialog);

        synchronized (StubServer.state()) {
            user().qhbFunction = false;
            StubServer.state().seed.getAsJsonObject("ads_config").addProperty("assist_shipin", 2);
        }
        // The screen is destroyed and rebuilt rather than resumed, so openStart waits for the
        // changed ads_config to be fetched and kept again.
        start.pause().stop().destroy();
        main = openStart();
        assertTrue(opensDialog(main, R.id.btn_start_lmgroup) instanceof OpenAssistVideoTipsDialog);
    }

    @Test
    public void unlockAssistantPlacesOrderAndEndsNotPaid() throws Exception {
        StartActivity main = openStart();
        Dialog tips = opensDialog(main, R.id.btn_start_lmgroup);
        tips.findViewById(R.id.dlg_action_confirm).performClick();
        Intent[] pay = new Intent[1];
        // Assigning inside the lambda keeps the intent that ended the wait; calling nextStarted
        // again would dequeue a different one or null.
        assertTrue(waitFor(() -> (pay[0] = nextStarted()) != null, 10000));
        assertEquals("com.evralix.hongbao360.wxapi.WXPayEntryActivity", pay[0].getComponent().getClassName());
        // Takes the first order StubServer holds; after freshInstall this is the order the confirm
        // button placed.
        State.Order order = StubServer.orders().values().iterator().next();
        assertEquals("5", order.cmd);
        assertEquals("2", order.kind);
        assertSame(user(), order.user);

        Activity payEntry = launch(pay[0]);
        // The pay entry screen finishes at once and the order stays unpaid, so the resume below
        // must leave the plugin locked in Config and on the server.
        assertTrue(payEntry.isFinishing());
        assertFalse(order.paid);
        start.pause().resume();
        // A fixed 1.5 s of idling gives a refresh time to arrive before checking that nothing
        // changed.
        waitFor(() -> false, 1500);
        assertFalse(Config.getInstance().qhbFunction);
        assertFalse(user().qhbFunction);
    }

    @Test
    public void backKeyShowsExitAdThenConfirmLeavesAndEnterOpensIt() {
        StartActivity main = openStart();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ExitAppDialog);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.ll_exit_ads).getVisibility());
        String name = ((TextView) exit.findViewById(R.id.tv_exit_name)).getText().toString();
        // The exit ad is chosen from exit_ads, so either of the two seeded names may show.
        assertTrue(name, name.equals("牛牛抢红包极速版") || name.equals("每日福利"));
        exit.findViewById(R.id.btn_exit_confirm).performClick();
        // A zero-time wait still idles the looper once, running the work the click posted.
        waitFor(() -> true, 0);
        assertTrue(main.isFinishing());

        synchronized (StubServer.state()) {   // one html ad left, so "enter" has one outcome
            StubServer.state().seed.getAsJsonObject("ads_config").getAsJsonArray("exit_ads").remove(0);
        }
        // The rebuilt screen reads the trimmed exit_ads, so only the second name can appear.
        main = openStart();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exit = ShadowDialog.getLatestDialog();
        assertEquals("每日福利", ((TextView) exit.findViewById(R.id.tv_exit_name)).getText().toString());
        // Enter opens the ad's page and dismisses the dialog, but the screen stays open.
        exit.findViewById(R.id.btn_exit_enter).performClick();
        waitFor(() -> true, 0);
        Intent page = nextStarted();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://promo.site.example/", page.getDataString());
        assertFalse(exit.isShowing());
        assertFalse(main.isFinishing());
    }

    @Test
    public void rewardTickerOpensTodaysCashOuts() throws Exception {
        StartActivity main = openStart();
        main.findViewById(R.id.tv_reward).performClick();
        RewardActivity reward = launch(nextStarted());
        ListView list = reward.findViewById(R.id.lv_record_list);
        // The ticker screen lists two cash-out rows from the seeded data.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        List<String> shown = texts(reward.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("今日提现"));
        assertTrue(shown.toString(), shown.contains("红包小红"));
        assertTrue(shown.toString(), shown.contains("500.00元") && shown.contains("700.00元"));
    }

    // ---- account ----

    @Test
    public void accountOverviewShowsServerFactsAndOpensNotice() {
        StartActivity main = openStart();
        // Ten days plus an hour ahead, so the shown remaining days stay at 10 while the test runs.
        long end = System.currentTimeMillis() + 10L * 24 * 60 * 60 * 1000 + 3600000;
        synchronized (StubServer.state()) {
            State.User u = user();
            // Balance is kept in cents: 1234 is shown as 12.34.
            u.balance = 1234;
            u.nb = 56;
            u.vipLevel = 2;
            u.vipEnd = end;
            u.state = 1;
            JsonObject config = StubServer.state().seed.getAsJsonObject("config");
            config.addProperty("notification_msg", "系统维护通知");
            config.addProperty("notification_url", "http://promo.site.example/notice");
        }
        start.pause().resume();
        // user_state turning 1 shows that the refreshed account has arrived.
        assertTrue(waitFor(() -> Config.getInstance().user_state == 1, 10000));
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class, nextStarted())
                .setup().visible().get();

        String code = user().inviteCode;
        assertEquals("12.34", text(account, R.id.tv_account_balance));
        assertEquals("56", text(account, R.id.tv_account_nb));
        assertEquals("10", text(account, R.id.tv_vip_days));
        // Without a WeChat sign-in the name reads ID: followed by the invite code, and the log-out
        // button stays hidden.
        assertEquals("ID:" + code, text(account, R.id.tv_account_name));
        assertEquals(code, text(account, R.id.tv_account_code));
        assertEquals(View.VISIBLE, account.findViewById(R.id.tv_account_invalid).getVisibility());
        assertEquals(View.GONE, account.findViewById(R.id.tv_loginout).getVisibility());
        assertEquals(View.VISIBLE, account.findViewById(R.id.account_information).getVisibility());
        assertEquals("系统维护通知", text(account, R.id.tv_account_infor));

        account.findViewById(R.id.tv_info_to_detail).performClick();
        Intent notice = nextStarted();
        assertEquals(Intent.ACTION_VIEW, notice.getAction());
        assertEquals("http://promo.site.example/notice", notice.getDataString());
    }

    @Test
    public void logOutForgetsTheWechatAccount() {
        ActivityController<NiuNiuAccountActivity> c = signIn();
        NiuNiuAccountActivity account = c.get();
        // After sign-in the head image is the URL the server returned for the WeChat profile.
        assertEquals("http://data.adconfig.example/img/head1.png",
                ((NetworkImageView) account.findViewById(R.id.img_user_head)).getImageURL());
        account.findViewById(R.id.tv_loginout).performClick();
        assertTrue(account.isFinishing());
        // The default "x" tells a stored empty open id apart from a missing key; logging out must
        // leave an empty string.
        assertEquals("", QianghongbaoApp.getInstance().getSharedPreferences().getString("lm_login_wx_open_id_new", "x"));

        // A new account screen after logging out falls back to the invite-code name.
        NiuNiuAccountActivity again = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get();
        assertEquals(View.GONE, again.findViewById(R.id.tv_loginout).getVisibility());
        assertEquals("ID:" + user().inviteCode, text(again, R.id.tv_account_name));
    }

    @Test
    public void recordsListTheAccountsRowsPageByPage() {
        StartActivity main = openStart();
        synchronized (StubServer.state()) {
            // page_size 1 makes each request return one row, so paging shows through the two
            // seeded records.
            StubServer.state().seed.getAsJsonObject("accounts").addProperty("page_size", 1);
        }
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class, nextStarted())
                .setup().visible().get();
        account.findViewById(R.id.ll_account_cash).performClick();
        ActivityController<NiuNiuAccountRecordsActivity> c = Robolectric
                .buildActivity(NiuNiuAccountRecordsActivity.class, nextStarted()).setup().visible();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.ptr_account_balance)).getRefreshableView();
        // The first load shows one row, the next resume loads the second page, and a third resume
        // finds nothing more and keeps two.
        assertTrue(waitFor(() -> rows(list) == 1, 10000));
        c.pause().resume();
        assertTrue(waitFor(() -> rows(list) == 2, 10000));
        c.pause().resume();
        waitFor(() -> false, 1000);
        assertEquals(2, rows(list));
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("新用户赠送牛币") && shown.contains("20个"));
        assertTrue(shown.toString(), shown.contains("新用户红包") && shown.contains("1.88元"));
        // The gift row must be listed before the packet row.
        assertTrue(shown.toString(), shown.indexOf("新用户赠送牛币") < shown.indexOf("新用户红包"));

        // With the server gone, a refresh must toast the server-error text and stop the
        // pull-to-refresh spinner.
        StubServer.stop();
        c.pause().resume();
        String serverError = c.get().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(((PullToRefreshListView) c.get().findViewById(R.id.ptr_account_balance)).isRefreshing());
    }

    @Test
    public void withdrawGateLeadsByBindingCountsAndVip() {
        ActivityController<NiuNiuAccountActivity> c = signIn();
        NiuNiuAccountActivity account = c.get();
        account.findViewById(R.id.ll_account_withdraw).performClick();
        // Signed in but with no task packets passed, the withdraw gate first shows the count
        // reminder.
        Dialog counts = ShadowDialog.getLatestDialog();
        assertTrue(counts instanceof HongBaoCountRemindDialog);
        assertEquals("1.通过8个任务红包(已通过0个)", ((TextView) counts.findViewById(R.id.tv_task_count)).getText().toString());
        counts.findViewById(R.id.btn_get).performClick();
        assertFalse(counts.isShowing());

        synchronized (StubServer.state()) {
            // 8 task packets meet the shown target of 8; the merchant count is the value the wait
            // below watches.
            user().taskHongbaoCount = 8;
            user().merchantHongbaoCount = 9;
        }
        start.pause().resume();
        assertTrue(waitFor(() -> Config.getInstance().merHongBaoCount == 9, 10000));
        // With the counts met and the vip level from sign-in, the gate now shows the VIP download
        // reminder.
        assertTrue(opensDialog(account, R.id.ll_account_withdraw) instanceof VipDownloadRemindDialog);

        synchronized (StubServer.state()) {
            // vipLevel 4 with a day left lets the gate open the shop.
            user().vipLevel = 4;
            user().vipEnd = System.currentTimeMillis() + 86400000L;
        }
        start.pause().resume();
        assertTrue(waitFor(() -> Config.getInstance().user_vip_type == 4, 10000));
        assertStarts(account, R.id.ll_account_withdraw, ShoppingCenterActivity.class);
    }

    @Test
    public void shopCentreShowsBalancesGatesCashOutAndOpensTiles() throws Exception {
        openStart();
        synchronized (StubServer.state()) {
            // 60000 cents is shown as 600.00.
            user().balance = 60000;
            user().nb = 300;
        }
        start.pause().resume();
        assertTrue(waitFor(() -> Config.getInstance().user_balance == 60000, 10000));
        ShoppingCenterActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingCenterActivity.class));
        assertEquals("600.00", text(shop, R.id.tv_shopping_cash));
        assertEquals("300", text(shop, R.id.tv_shopping_nb));

        // The first withdrawal press and then the nb press each show the praise reminder; the
        // withdrawal press after them opens the cash-out screen.
        for (int i = 0; i < 2; i++) {
            shop.findViewById(i == 0 ? R.id.btn_shopping_withdrawals : R.id.btn_shopping_nb).performClick();
            Dialog praise = ShadowDialog.getLatestDialog();
            assertTrue(praise instanceof ExchangeRemindDialog && praise.isShowing());
            assertTrue(texts(praise.getWindow().getDecorView()).contains("请去应用市场留下五星好评可开启此功能"));
            praise.dismiss();
        }
        assertStarts(shop, R.id.btn_shopping_withdrawals, WechatExchangeActivity.class);
        assertStarts(shop, R.id.btn_shopping_yysc, YyscMainActivity.class);
        assertStarts(shop, R.id.btn_shopping_seckill, MiaoshaMainActivity.class);
        // the video offer starts its plugin's download at once (the ads config names it) and may close when done
        shop.findViewById(R.id.btn_shopping_shipin).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenAssistVideoTipsDialog);
        assertTrue(opensDialog(shop, R.id.tv_shopping_not_enough) instanceof CashNotEnoughDialog);
    }

    @Test
    public void cashOutScreenChipsReminderAndRecords() throws Exception {
        signIn();
        // not made visible: its endless marquee would keep Robolectric's frame clock ticking for many seconds
        WechatExchangeActivity cash = Robolectric.buildActivity(WechatExchangeActivity.class)
                .create().start().postCreate(null).resume().get();
        ViewGroup chips = cash.findViewById(R.id.ll_content);
        // Three amount chips; clicking the middle one selects it and turns its text white.
        assertEquals(3, chips.getChildCount());
        assertEquals("500元", ((TextView) chips.getChildAt(0)).getText().toString());
        assertEquals("700元", ((TextView) chips.getChildAt(2)).getText().toString());
        TextView chip = (TextView) chips.getChildAt(1);
        chip.performClick();
        assertEquals(cash.getResources().getColor(R.color.white), chip.getCurrentTextColor());
        // Exchanging with a chip chosen shows the QR-code reminder.
        assertTrue(opensDialog(cash, R.id.btn_exchange) instanceof ExchangeQcodeRemindDialog);

        cash.findViewById(R.id.tv_exchange_record).performClick();
        TransferRecordsActivity records = launch(nextStarted());
        ListView list = records.findViewById(R.id.lv_record_list);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 2, 10000));
        List<String> shown = texts(list);
        // The pending cash-out is listed first, ahead of the finished one.
        assertEquals(shown.toString(), "提现处理中", shown.get(0));
        assertTrue(shown.toString(), shown.contains("600.00元") && shown.contains("提现成功") && shown.contains("500.00元"));
    }

    @Test
    public void cashOutRecordsOfAPhoneNotSignedInShowTheNoRecordsReminder() throws Exception {
        openStart();
        TransferRecordsActivity records = launch(new Intent(RuntimeEnvironment.getApplication(), TransferRecordsActivity.class));
        // A phone that is not signed in gets the reminder dialog and an empty list.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExchangeRemindDialog, 10000));
        assertEquals(0, ((ListView) records.findViewById(R.id.lv_record_list)).getAdapter().getCount());
    }

    // ---- invite codes and invite packets ----

    @Test
    public void inviteCodeRewardsOnceAndChecksShortOwnAndUnknownCodes() throws Exception {
        signIn();
        // Registers a second device so a real code other than this phone's exists.
        String other = otherPhone("submit_device_info");
        synchronized (StubServer.state()) {
            // 188 cents is the 1.88 new-user packet.
            assertEquals(188, user().balance);
        }
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get();

        // A four-digit code is refused with a toast at once, so no wait is needed.
        enterInviteCode(account, "1234");
        assertEquals("请输入邀请码", ShadowToast.getTextOfLatestToast());
        enterInviteCode(account, "999999");
        assertTrue(waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        enterInviteCode(account, user().inviteCode);
        assertTrue(waitFor(() -> "不能填写自己的邀请码".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A valid code of another phone credits 100 cents once (188 to 288), and the dialog shows
        // 1.00.
        enterInviteCode(account, other);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof InviteOkDialog, 10000));
        assertEquals("1.00", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_money_get)).getText().toString());
        assertEquals(288, user().balance);

        // A second use is refused and the balance stays at 288.
        enterInviteCode(account, other);
        assertTrue(waitFor(() -> "您已填写过邀请码".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(288, user().balance);
    }

    @Test
    public void inviteCodeWithNoServerToastsServerError() {
        signIn();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get();
        // The server is stopped after the screen has loaded, so only the invite request fails.
        StubServer.stop();
        enterInviteCode(account, "100002");
        String serverError = account.getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void invitePacketsCountOpenAndRunOut() throws Exception {
        StartActivity main = openStart();
        otherPhone("submit_device_info");
        // The other phone marks a packet for this phone's code, which leaves one packet unclaimed.
        otherPhone("invite_bonus_mark", "invite_code", user().inviteCode);
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class, nextStarted())
                .setup().visible().get();

        Dialog packets = opensDialog(account, R.id.ll_account_code_hongbao);
        TextView count = packets.findViewById(R.id.tv_num);
        assertTrue(waitFor(() -> "您有1个邀请红包未领取".equals(count.getText().toString()), 10000));
        assertEquals("1", ((TextView) packets.findViewById(R.id.tv_img_num)).getText().toString());
        assertEquals("邀请码 " + user().inviteCode, ((TextView) packets.findViewById(R.id.tv_invite_code)).getText().toString());

        packets.findViewById(R.id.rl_hongbao).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof GroupLMOpenDialog2, 10000));
        assertTrue(waitFor(() -> "您有0个邀请红包未领取".equals(count.getText().toString()), 10000));
        // Opening the packet credits 88 cents and drops the count to 0.
        assertEquals(188 + 88, user().balance);

        ShadowDialog.getLatestDialog().dismiss();
        packets.findViewById(R.id.rl_hongbao).performClick();
        // With no packet left, the click only toasts.
        assertEquals("红包次数不够", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inviterCodeSendsThemAPacketAndEmptyCodeIsRefused() throws Exception {
        StartActivity main = openStart();
        String other = otherPhone("submit_device_info");
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class, nextStarted())
                .setup().visible().get();

        Dialog add = opensDialog(account, R.id.ll_account_add_code);
        add.findViewById(R.id.btn_commit).performClick();
        // An empty code is refused with a toast and the dialog stays open.
        assertEquals("邀请码不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        waitFor(() -> true, 0);
        ((EditText) add.findViewById(R.id.et_invite_code)).setText("999999");
        add.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(() -> "邀请码不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(add.isShowing());

        ((EditText) add.findViewById(R.id.et_invite_code)).setText(other);
        add.findViewById(R.id.btn_commit).performClick();
        assertTrue(waitFor(() -> "发红包成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(add.isShowing());
        // The other phone's own count query now reports one packet.
        assertTrue(otherPhone("query_invite_bonus_mark_count").contains("\"count\":1"));
    }

    @Test
    public void accountTilesOpenTheirScreens() {
        StartActivity main = openStart();
        main.findViewById(R.id.btn_start_vip).performClick();
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class, nextStarted())
                .setup().visible().get();
        assertStarts(account, R.id.ll_account_profile, UserDetailActivity.class);
        // The profile screen is opened with TYPE_VIEW 1.
        assertEquals(1, lastStarted.getIntExtra("TYPE_VIEW", -1));
        assertStarts(account, R.id.ll_account_mailbox, UserConversationMainActivity.class);
        assertStarts(account, R.id.ll_account_nb, NiuNiuAccountRecordsActivity.class);
        assertStarts(account, R.id.ll_account_news, NbBonusWallActivity.class);
        assertStarts(account, R.id.ll_account_task, MyTaskActivity.class);
        assertStarts(account, R.id.btn_page_option, SettingActivity.class);
        assertTrue(opensDialog(account, R.id.ll_account_secret) instanceof SecretGiftDialog);
        assertTrue(opensDialog(account, R.id.ll_account_code_hongbao) instanceof AccountCodeHongbaoDialog);
        assertTrue(opensDialog(account, R.id.ll_account_add_code) instanceof AccountAddCodeDialog);
        assertTrue(opensDialog(account, R.id.ll_account_fresher) instanceof InviteInputDialog);
        account.findViewById(R.id.ll_account_feedback).performClick();
        // Feedback must not close the account screen.
        assertFalse(account.isFinishing());
    }

    // ---- push page and web pages ----

    @Test
    public void pushPageShowsAmountOfEachIntentAndBinds() {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), PushNotifyActivity.class).putExtra("MONEY", 1234);
        ActivityController<PushNotifyActivity> c = Robolectric.buildActivity(PushNotifyActivity.class, first).setup().visible();
        PushNotifyActivity push = c.get();
        // MONEY is in cents: 1234 is shown as 12.34.
        assertEquals("12.34", text(push, R.id.txt_money_get));
        assertEquals(View.VISIBLE, push.findViewById(R.id.btn_bind_wechat).getVisibility());

        // newIntent on the same instance must replace the shown amount.
        c.newIntent(new Intent(RuntimeEnvironment.getApplication(), PushNotifyActivity.class)
                .putExtra("MONEY", 500).putExtra("INVITE_COUNT", 2));
        assertEquals("5.00", text(push, R.id.txt_money_get));

        push.findViewById(R.id.btn_bind_wechat).performClick();
        // Bind opens the WeChat entry screen.
        assertEquals("com.evralix.hongbao360.wxapi.WXEntryActivity", nextStarted().getComponent().getClassName());
        push.findViewById(R.id.btn_push_close).performClick();
        assertTrue(push.isFinishing());
    }

    @Test
    public void webPagesLoadTheirUrlUnderTheirTitle() throws Exception {
        GeneralWebviewActivity one = launch(new Intent(RuntimeEnvironment.getApplication(), GeneralWebviewActivity.class)
                .putExtra("url_to_load", "http://news.example/a.html").putExtra("title", GeneralWebviewActivity.TITLE_NEWS_DETAIL));
        assertEquals("新闻详情", text(one, R.id.tv_page_title));
        assertEquals("http://news.example/a.html",
                shadowOf((WebView) one.findViewById(R.id.webview_general)).getLastLoadedUrl());

        GeneralWebviewActivity2 two = launch(new Intent(RuntimeEnvironment.getApplication(), GeneralWebviewActivity2.class)
                .putExtra("url_to_load", "http://content.example/b.html").putExtra("title", "内容详情"));
        assertEquals("内容详情", text(two, R.id.tv_page_title));
        assertEquals("http://content.example/b.html",
                shadowOf((WebView) two.findViewById(R.id.webview_general)).getLastLoadedUrl());
        // checkActivities(true) makes startActivity throw when no activity matches, so the
        // download listener falls back to its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // a download no app takes
        shadowOf((WebView) two.findViewById(R.id.webview_general)).getDownloadListener()
                .onDownloadStart("data:text/plain,a", "", "", "text/plain", 1);
        assertEquals("无法打开应用", ShadowToast.getTextOfLatestToast());
        two.findViewById(R.id.btn_page_back).performClick();
        assertTrue(two.isFinishing());

        // Without a url the screen finishes at once.
        GeneralWebviewActivity2 empty = launch(new Intent(RuntimeEnvironment.getApplication(), GeneralWebviewActivity2.class));
        assertTrue(empty.isFinishing());
    }

    // ---- helpers ----

    private Intent lastStarted;

    /** Starts the main screen and waits until the server knows the device and the ads config is kept. */
    private StartActivity openStart() {
        // Kept in the field so tests can pause and resume this instance later.
        start = Robolectric.buildActivity(StartActivity.class).setup().visible();
        // The clicks that follow need all four: a device tag, the device registered on the server,
        // the ads config kept in preferences and an invite code in Config.
        assertTrue(waitFor(() -> !AndroidUtil.getDeviceTag().isEmpty()
                && StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag())
                && !QianghongbaoApp.getInstance().getSharedPreferences().getString("key_config_ads", "").isEmpty()
                && !Config.getInstance().user_invite_code.isEmpty(), 10000));
        // Drains what the start queued, so assertStarts sees only the intent of its own click.
        while (nextStarted() != null) {
            // forget what came before
        }
        return start.get();
    }

    /** Signs in through the withdraw tile's bind dialog and the WeChat stand-in, as ServerJobsTest does. */
    private ActivityController<NiuNiuAccountActivity> signIn() {
        StartActivity main = openStart();
        main.findViewById(R.id.btn_start_vip).performClick();
        ActivityController<NiuNiuAccountActivity> c = Robolectric
                .buildActivity(NiuNiuAccountActivity.class, nextStarted()).setup().visible();
        c.get().findViewById(R.id.ll_account_withdraw).performClick();   // not bound yet: the withdraw gate asks to bind
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindWeixinDialog);
        bind.findViewById(R.id.btn_dialog_bind_weixin).performClick();
        waitFor(() -> true, 0);
        // The account screen is paused while the WeChat entry runs and resumed afterwards, so it
        // reloads the signed-in account on resume.
        c.pause();
        try {
            Activity entry = launch(nextStarted());
            assertTrue(waitFor(entry::isFinishing, 15000));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        c.resume();
        // The WeChat profile name on the account screen shows the sign-in has completed.
        assertTrue(waitFor(() -> "牛牛小明".equals(text(c.get(), R.id.tv_account_name)), 15000));
        return c;
    }

    private void assertStarts(Activity from, int viewId, Class<?> target) {
        from.findViewById(viewId).performClick();
        // A zero-time wait idles the looper once so the click's posted start runs.
        waitFor(() -> true, 0);
        // Kept in lastStarted so tests can check the extras afterwards.
        lastStarted = nextStarted();
        assertNotNull("nothing started by " + from.getResources().getResourceEntryName(viewId), lastStarted);
        assertEquals(target.getName(), lastStarted.getComponent().getClassName());
    }

    private static Dialog opensDialog(Activity from, int viewId) {
        Dialog before = ShadowDialog.getLatestDialog();
        from.findViewById(viewId).performClick();
        waitFor(() -> true, 0);
        Dialog d = ShadowDialog.getLatestDialog();
        // assertNotSame makes sure the click made a new dialog rather than finding an earlier one
        // still latest.
        assertNotSame(before, d);
        assertTrue(d.isShowing());
        return d;
    }

    private static void enterInviteCode(NiuNiuAccountActivity account, String code) {
        account.findViewById(R.id.ll_account_fresher).performClick();
        // The dialog the fresher tile just opened.
        Dialog invite = ShadowDialog.getLatestDialog();
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText(code);
        invite.findViewById(R.id.btn_fresher_open).performClick();
        waitFor(() -> true, 0);
    }

    /**
     * Another phone of the app calling cmd.jsp with its own device id (as its screens would); answers the body, or
     * for submit_device_info that phone's invite code.
     */
    private static String otherPhone(String cmd, String... kv) throws Exception {
        // Posts as a device with user_id other-phone and an empty token and open id; kv holds
        // name/value pairs, so (invite_code, 100002) appends &invite_code=100002.
        StringBuilder form = new StringBuilder("cmd=" + cmd + "&user_id=other-phone&token=&wx_open_id=");
        for (int i = 0; i < kv.length; i += 2) {
            form.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection http = (HttpURLConnection) new URL("http://api.example/cmd.jsp").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the form and waits for the reply.
        String body = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // For submit_device_info the body is ignored and the new device's code is read from server
        // state instead.
        return "submit_device_info".equals(cmd) ? StubServer.state().byDevice.get("other-phone").inviteCode : body;
    }
}
