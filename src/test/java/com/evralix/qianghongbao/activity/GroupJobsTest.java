/*
 * Drives the group red-packet screens through their UI under Robolectric and checks what follows:
 * started intents, dialogs, toasts, and the user and order state read back from StubServer. Each
 * test first resets the install and writes the device tag. openGroup, row and rowTexts draw the
 * round list through its adapter, and waitStarted drains the queue of started activities. fireAs
 * posts an opening straight to the server as any device, which sets up races and earlier openings
 * before the UI acts. crowd adds openers and sets the server's page size. Several tests stop the
 * server to check the error paths.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.own_ad.OwnAdResponse;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.Config;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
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
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.StubServer;

/** Group rounds, opening a packet, the result screen, the group hub, sponsor trials, jokes and sharing (issue 8). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GroupJobsTest {

    @Before
    public void freshStart() {
        // Runs before every test, so each test starts from a fresh install with the device tag
        // below already written before any screen launches.
        freshInstall();
        // the device tag StartActivity makes on the first run, which every call of these screens carries
        QianghongbaoApp.getInstance().getSharedPreferences().edit()
                .putString("lucky_money_user_id_new", "group-jobs-phone").commit();
    }

    // ---- C-J1: the rounds of a group ----

    @Test
    public void roundListShowsServerRoundsAndPullAddsNoDuplicates() throws Exception {
        // openGroup waits until the adapter holds 5 entries: the pull label plus the 4 seeded
        // rounds.
        LMGroupActivity group = openGroup(0, 4);
        // Row 1 is the newest round. Across this file, row r shows round 105 - r, so row 1 is
        // round 104 and row 4 is round 101.
        List<String> newest = rowTexts(row(group, 1));
        assertTrue(newest.toString(), newest.contains("小明领取了红包0.88元"));
        assertTrue(newest.contains("查看大家的手气"));
        // Row 4 is the finished round, whose rows list its takers.
        List<String> finished = rowTexts(row(group, 4));
        assertTrue(finished.toString(), finished.contains("大牛领取了红包1.00元"));   // lucky: the last packet
        assertTrue(finished.contains("小明领取了红包1.20元"));                          // best and first
        assertEquals(View.VISIBLE, group.findViewById(R.id.ll_chronoscope).getVisibility());

        // A tap on the pull label refreshes the list. The wait below lasts until refreshing ends.
        pull(group.findViewById(R.id.expandable_list));
        assertTrue(waitFor(() -> !((PullToRefreshBase<?>) group.findViewById(R.id.expandable_list)).isRefreshing(), 10000));
        // Still 4 rounds after the refresh: the re-fetched rounds replace the rows rather than
        // being appended to them.
        assertEquals(4, list(group).getAdapter().getCount() - 1);

        // A second LMGroupActivity is built only to reach its countdown handler, read by
        // reflection from the field mHandler.
        ActivityController<LMGroupActivity> left = Robolectric.buildActivity(LMGroupActivity.class).setup().visible();
        Handler countdown = ReflectionHelpers.getField(left.get(), "mHandler");
        // Message 200 is the countdown's tick. Waiting for it proves the countdown is running
        // before the screen is torn down.
        assertTrue(waitFor(() -> countdown.hasMessages(200), 10000));
        // Pause, stop and destroy in order, as leaving the screen would, after which no tick may
        // remain queued.
        left.pause().stop().destroy();
        assertFalse(countdown.hasMessages(200));                            // left: the countdown stops
    }

    /** A post block sent with the rounds: its row shows under them and opens what it names. */
    @Test
    public void postRowShowsUnderTheRoundsAndOpensItsSource() throws Exception {
        // The server threads read the seed, so it is changed under the same lock. Adding "post"
        // makes the next round list carry a post block.
        synchronized (StubServer.state()) {
            StubServer.state().seed.getAsJsonObject("groups").add("post", com.google.gson.JsonParser.parseString(
                    "{\"type\":0,\"name\":\"小明\",\"content\":\"一元抢到了手机\",\"imgs\":{}}"));
        }
        // 5 rows now: rows 1 to 4 are rounds and row 5 is the post.
        LMGroupActivity group = openGroup(0, 5);                            // 4 rounds and the post
        View post = row(group, 5);
        assertEquals(List.of("小明", "来自一元商城", "一元抢到了手机"), rowTexts(post));
        post.findViewById(R.id.ll_lmgroup_post).performClick();
        waitStarted(YyscMainActivity.class);
    }

    // ---- C-J2: open a round ----

    @Test
    public void openRoundThroughOwnAdShowsServerAmount() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        // Row 3 is round 102 (105 - 3).
        row(group, 3).findViewById(R.id.img_group_lm_bg).performClick();    // round 102
        Dialog open = openDialogWithAd();
        // Tapping the packet itself, rather than the ad, only shows a toast. The packet opens
        // through the ad view below.
        open.findViewById(R.id.rl_open).performClick();
        assertEquals("点击赞助商广告可拆", ShadowToast.getTextOfLatestToast());
        open.findViewById(R.id.video_bonus_ad).performClick();

        Intent result = waitStarted(HongbaoResultActivity.class);
        int money = result.getIntExtra("my_lucky_money", 0);
        assertEquals(1, result.getIntExtra("my_lm_open_type", 0));
        assertTrue(money > 0);
        // The seeded balance 188 grows by exactly the amount the server returned. For example,
        // money 75 gives 263.
        assertEquals(188 + money, user().balance);
        assertFalse(open.isShowing());
        HongbaoResultActivity screen = launch(result);
        // Amounts are in cents and are shown as yuan with two decimals. For example, 123 gives
        // "1.23" and 5 gives "0.05".
        assertEquals(String.format("%d.%02d", money / 100, money % 100),
                ((TextView) screen.findViewById(R.id.tv_lm_result_money)).getText().toString());
        assertEquals("已存入红包账户", ((TextView) screen.findViewById(R.id.tv_lm_result_sub_1)).getText().toString());

        // Idling the main looper 300 ms lets the delayed follow-up run. waitStarted(null) then
        // takes whatever activity starts next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // then the sponsor's own ad is followed
        Intent ad = waitStarted(null);
        assertEquals(Intent.ACTION_VIEW, ad.getAction());
        // The ad either opens a page or installs a downloaded package, depending on the ad the
        // server sent.
        assertTrue(ad.toString(), "http://promo.site.example/".equals(ad.getDataString())
                || "application/vnd.android.package-archive".equals(ad.getType()));
    }

    /** A packet asked for too soon after the last one: the server says wait, the dialog asks again and opens it. */
    @Test
    public void openTooSoonWaitsThenOpens() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        // This device opens round 102 first, so its next opening comes too soon after the last
        // one.
        fireAs(AndroidUtil.getDeviceTag(), 102);
        int before = user().balance;
        // Row 1 is round 104.
        row(group, 1).findViewById(R.id.img_group_lm_bg).performClick();    // round 104, one packet left
        openDialogWithAd().findViewById(R.id.video_bonus_ad).performClick();
        // the dialog asks again after the server's wait, on the main looper's clock
        assertTrue(waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The last packet of round 104 is what the round holds beyond the 88 already taken:
            // 200 - 88 = 112.
            return user().balance == before + 200 - 88;
        }, 10000));
        Intent result = waitStarted(HongbaoResultActivity.class);
        assertEquals(200 - 88, result.getIntExtra("my_lucky_money", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // then the sponsor's own ad is followed
        assertEquals(Intent.ACTION_VIEW, waitStarted(null).getAction());
    }

    /** An invite packet (AccountCodeHongbaoDialog's open dialog, amount given) opened through the own ad. */
    @Test
    public void invitePacketThroughOwnAdShowsResultThenAd() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().visible().get();
        // The dialog is given its amount (88) directly rather than asking the server for a round.
        new GroupLMOpenDialog2(host, 88, new Handler(Looper.getMainLooper()), 512).show();
        Dialog open = openDialogWithAd();
        open.findViewById(R.id.video_bonus_ad).performClick();
        assertEquals(88, waitStarted(HongbaoResultActivity.class).getIntExtra("my_lucky_money", 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(Intent.ACTION_VIEW, waitStarted(null).getAction());
        assertFalse(open.isShowing());
    }

    /** The last packet taken by someone else between the list and the open: the result screen says too late. */
    @Test
    public void roundEmptiedMeanwhileShowsLate() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        // Another device takes round 104's last packet after the list was loaded but before this
        // device opens it.
        fireAs("another-phone", 104);
        row(group, 1).findViewById(R.id.img_group_lm_bg).performClick();
        openDialogWithAd().findViewById(R.id.video_bonus_ad).performClick();
        Intent result = waitStarted(HongbaoResultActivity.class);
        // Open type 3 marks the late result. The balance stays at the seeded 188.
        assertEquals(3, result.getIntExtra("my_lm_open_type", 0));
        HongbaoResultActivity screen = launch(result);
        assertEquals("来晚啦", ((TextView) screen.findViewById(R.id.tv_lm_result_money)).getText().toString());
        assertEquals(188, user().balance);
    }

    // ---- C-J3: a round already opened; a finished one ----

    @Test
    public void openedRoundShowsMyAmountAndFinishedRoundSaysSo() throws Exception {
        openGroup(0, 4);
        // fireAs returns the cents this device received from round 102.
        int money = fireAs(AndroidUtil.getDeviceTag(), 102);
        // Reloading the group gives a list in which round 102 already carries this device's take.
        LMGroupActivity group = openGroup(0, 4);
        View opened = row(group, 3);
        // For example, money 75 gives the row text with "0.75".
        String mine = "我领取了红包" + String.format("%d.%02d", money / 100, money % 100) + "元";
        assertTrue(rowTexts(opened).toString(), rowTexts(opened).contains(mine));
        opened.findViewById(R.id.img_group_lm_bg).performClick();
        Intent result = waitStarted(HongbaoResultActivity.class);
        // Tapping an opened round goes straight to the result screen with the earlier amount and
        // open type 1, with no open dialog.
        assertEquals(money, result.getIntExtra("my_lucky_money", 0));
        assertEquals(1, result.getIntExtra("my_lm_open_type", 0));

        // Row 4 is the finished round: tapping it shows a toast and no open dialog.
        row(group, 4).findViewById(R.id.img_group_lm_bg).performClick();
        assertEquals("红包已抢完！", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GroupLMOpenDialog2);
    }

    // ---- C-J4, C-J5: everyone's luck, the members ----

    /** On a small screen a page of rows fills it, so that scrolling to its end is a pull up. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h320dp-xhdpi")
    public void luckListsTheRoundsTakersPageByPage() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        int mine = fireAs(AndroidUtil.getDeviceTag(), 102);
        // Round 102 then has 7 takers (the seeded one, this device and 5 others), and the server
        // pages them 6 at a time.
        crowd(102, 5, 6);                                    // 阿花, me and 5 others
        row(group, 3).findViewById(R.id.tv_query_all_luck).performClick();
        GroupLuckActivity luck = launch(nextStarted());
        assertEquals("官方红包", text(luck, R.id.tv_page_title));
        ListView list = ((PullToRefreshListView) luck.findViewById(R.id.ptr_lm_group_list)).getRefreshableView();
        // The first page holds 6 rows. Scrolling to its last row asks for the next page, which
        // adds the 7th.
        assertTrue(waitFor(() -> rows(list) == 6, 10000));
        // The four texts after index 0 are the first two takers, each with its amount. This device
        // is shown by its invite code.
        assertEquals(List.of("阿花", "0.66元", "用户" + user().inviteCode, String.format("%d.%02d元", mine / 100, mine % 100)),
                texts(list).subList(1, 5));
        list.setSelection(list.getHeaderViewsCount() + 5);
        assertTrue(waitFor(() -> rows(list) == 7, 10000));
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h320dp-xhdpi")
    public void membersListWhoTookTheGroupsPacketsPageByPage() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        // 3 seeded members plus 4 new openers make 7, paged by 6, so the first page holds 6 and
        // the second adds 1.
        crowd(102, 4, 6);                                    // 小明, 阿花, 大牛 and 4 others
        group.findViewById(R.id.btn_lm_group_member).performClick();
        LMGroupMemberActivity members = launch(nextStarted());
        ListView list = ((PullToRefreshListView) members.findViewById(R.id.ptr_lm_group_list)).getRefreshableView();
        assertTrue(waitFor(() -> rows(list) == 6, 10000));
        assertEquals(List.of("小明", "阿花", "大牛"), texts(list).subList(1, 4));
        list.setSelection(list.getHeaderViewsCount() + 5);
        assertTrue(waitFor(() -> rows(list) == 7, 10000));
    }

    // ---- C-J6: prize explanation; not enough NB and its three ways ----

    @Test
    public void prizeExplanationLeadsToVipExplain() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        row(group, 4).findViewById(R.id.ll_detail_best).performClick();
        Dialog prize = ShadowDialog.getLatestDialog();
        assertTrue(prize instanceof PrizeDescDialog);
        prize.findViewById(R.id.btn_prize_vip).performClick();
        waitFor(() -> true, 0);
        assertFalse(prize.isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipExplainDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void notEnoughNbOffersVipBuyingAndBonusWall() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        int[] buttons = {R.id.btn_nb_vip, R.id.btn_nb_buy, R.id.btn_nb_earn};
        Class<?>[] targets = {VIPHomeActivity.class, OrderingActivity.class, NbBonusWallActivity.class};
        for (int i = 0; i < 3; i++) {
            // Row 2 is round 103. It costs 50 NB and the user holds 20, so the dialog below asks
            // for 50 - 20 = 30.
            row(group, 2).findViewById(R.id.img_group_lm_bg).performClick();    // round 103 costs 50 NB
            Dialog open = openDialogWithAd();
            open.findViewById(R.id.video_bonus_ad).performClick();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof NbNotEnoughDialog, 10000));
            Dialog nb = ShadowDialog.getLatestDialog();
            assertEquals("拆开这个红包还需要30牛币", ((TextView) nb.findViewById(R.id.tv_nb_need)).getText().toString());
            assertFalse(open.isShowing());
            // Each pass taps a different one of the dialog's three buttons and expects the
            // matching screen from targets.
            nb.findViewById(buttons[i]).performClick();
            Intent next = waitStarted(targets[i]);
            // Pass 1 is the buy button, whose OrderingActivity intent must carry shop item index
            // 7.
            if (i == 1) {
                assertEquals(7, next.getIntExtra("SHOP_ITEM_INDEX", 0));
            }
        }
        // None of the three ways pays anything, so the balance and NB stay as seeded.
        assertEquals(188, user().balance);
        assertEquals(20, user().nb);
    }

    // ---- C-J8: jokes ----

    @Test
    public void jokeRowOpensItsPage() throws Exception {
        LMGroupActivity group = openGroup(0, 4);
        // The joke in row 1 loads after the rounds, so the test waits for it to become visible.
        assertTrue(waitFor(() -> row(group, 1).findViewById(R.id.ll_joke).getVisibility() == View.VISIBLE, 10000));
        View joke = row(group, 1).findViewById(R.id.ll_joke);
        String title = ((TextView) joke.findViewById(R.id.tv_joke)).getText().toString();
        joke.performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getDataString(), view.getDataString().startsWith("http://content.example/article.jsp?id="));
        // The opened page's body is fetched and must contain the title the row showed.
        assertTrue(page(view.getDataString()).contains(title));
    }

    // ---- C-J9: login asked for by the server ----

    @Test
    public void groupAsksForLoginThenReloads() throws Exception {
        // Group type 3 is the one for which the server asks for login, which brings up the bind
        // dialog.
        LMGroupActivity group = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupActivity.class)
                .putExtra("lmgroup_type", 3));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof BindWeixinDialog, 10000));
        Dialog bind = ShadowDialog.getLatestDialog();
        bind.findViewById(R.id.btn_dialog_bind_weixin).performClick();
        waitFor(() -> true, 0);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The started entry activity is launched as the login callback would be. It finishes,
        // after which the group reloads.
        Activity entry = launch(waitStarted(com.evralix.hongbao360.wxapi.WXEntryActivity.class));
        assertTrue(waitFor(entry::isFinishing, 15000));
        // 2 entries: the pull label and the one round served after login.
        assertTrue(waitFor(() -> list(group).getAdapter().getCount() == 2, 15000));
        assertFalse(progress.isShowing());
        assertTrue(rowTexts(row(group, 1)).contains("查看大家的手气"));
        // The login stored the seeded open id on the server's user.
        assertEquals("oStubWx0000000000000000001A", user().openId);
    }

    // ---- C-J10, C-J11: the group hub ----

    @Test
    public void hubItemsOpenGroupSponsorsVideoHelperAndJokes() throws Exception {
        // Written before the hub launches, because the hub reads its item setup from this
        // preference when it is created.
        QianghongbaoApp.getInstance().getSharedPreferences().edit()
                .putString("key_config_ads", "{\"yyvideo_show\":0,\"qhb_plugin\":[]}").commit();
        LMGroupHomeActivity hub = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupHomeActivity.class));
        ListView items = hub.findViewById(R.id.list_lmgroups);
        // performItemClick takes the view, the position and the row id. No real view is needed for
        // these items.
        items.performItemClick(null, 0, 0);
        Intent group = nextStarted();
        assertEquals(LMGroupActivity.class.getName(), group.getComponent().getClassName());
        assertEquals(0, group.getIntExtra("lmgroup_type", -1));
        items.performItemClick(null, 1, 1);
        assertEquals(SponsorHongbaoMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        items.performItemClick(null, 2, 2);
        assertTrue(ShadowDialog.getLatestDialog() instanceof OpenAssistVideoTipsDialog);

        GridView jokes = hub.findViewById(R.id.gv_joke);
        // The joke grid fills from the server with 3 items. Item 1 opens the article whose id is
        // 2.
        assertTrue(waitFor(() -> jokes.getAdapter().getCount() == 3, 10000));
        jokes.getAdapter().getView(1, null, jokes).performClick();
        assertEquals("http://content.example/article.jsp?id=2", nextStarted().getDataString());
    }

    @Test
    public void hubVipOffersPlaceOrdersThatEndNotPaid() throws Exception {
        LMGroupHomeActivity hub = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupHomeActivity.class));
        // The hub's handler is reached by reflection and sent the message the gift offer would
        // send, without the offer's UI.
        Handler handler = ReflectionHelpers.getField(hub, "mHandler");
        int toasts = ShadowToast.shownToastCount();
        handler.sendEmptyMessage(LMGroupHomeActivity.MSG_GET_GIFT_MONKEY);   // as the gift offer would
        Intent pay = waitStarted(com.evralix.hongbao360.wxapi.WXPayEntryActivity.class);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The order placed by this message has kind "5".
        State.Order order = StubServer.orders().values().iterator().next();
        assertEquals("5", order.kind);
        launch(pay);
        // After the pay entry screen runs, the progress closes and a new toast appears, while the
        // order stays unpaid and the user stays non-VIP.
        assertTrue(waitFor(() -> !progress.isShowing() && ShadowToast.shownToastCount() > toasts, 10000));
        assertFalse(order.paid);
        assertEquals(0, user().vipLevel);

        // The VIP-3 message places a second order, of kind "7", which is also left unpaid.
        handler.sendEmptyMessage(LMGroupHomeActivity.MSG_JOIN_VIP_3);
        waitStarted(com.evralix.hongbao360.wxapi.WXPayEntryActivity.class);
        assertEquals(2, StubServer.orders().size());
        assertTrue(StubServer.orders().values().stream().anyMatch(o -> "7".equals(o.kind) && !o.paid));
    }

    // ---- C-J12, C-J13: the result screen ----

    @Test
    public void resultScreenShowsAmountAndRecommendedContent() throws Exception {
        HongbaoResultActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), HongbaoResultActivity.class)
                .putExtra("my_lm_open_type", 1).putExtra("my_lucky_money", 123));
        assertEquals("官方红包", ((TextView) screen.findViewById(R.id.tv_lm_result_title)).getText().toString());
        // 123 cents shows as "1.23".
        assertEquals("1.23", ((TextView) screen.findViewById(R.id.tv_lm_result_money)).getText().toString());
        WebView content = screen.findViewById(R.id.wv_content);
        assertTrue(waitFor(() -> "http://content.example/article.jsp?id=1".equals(shadowOf(content).getLastLoadedUrl()), 10000));
        screen.findViewById(R.id.tv_to_onemark).performClick();
        assertEquals(YyscMainActivity.class.getName(), waitStarted(YyscMainActivity.class).getComponent().getClassName());
    }

    /** Needs load_task_list, served by issue 11 (Tasks.java). */
    @Test
    public void resultScreenTaskOpensItsDetail() throws Exception {
        HongbaoResultActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), HongbaoResultActivity.class)
                .putExtra("my_lm_open_type", 1).putExtra("my_lucky_money", 100));
        ListView tasks = ((PullToRefreshListView) screen.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> tasks.getAdapter().getCount() > 1, 10000));
        // Position 0 is the list's header, so position 1 is the first task.
        View first = tasks.getAdapter().getView(1, null, tasks);
        assertFalse(((TextView) first.findViewById(R.id.tv_title)).getText().toString().isEmpty());
        tasks.performItemClick(first, 1, 0);
        Intent detail = waitStarted(com.evralix.qianghongbao.task.TaskDetailActivity.class);
        assertNotNull(detail.getSerializableExtra("TaskInfo"));
        assertEquals(0, detail.getIntExtra("VipStatus", -1));
    }

    // ---- C-J14: a sponsor trial ----

    @Test
    public void sponsorTrialPaysOnceThenCoolsDown() throws Exception {
        // Installed five minutes ago, the app has passed its trial, so the button offers the
        // reward. At one minute (two tests below) it still asks for the trial.
        install("com.example.sponsor.ledger", System.currentTimeMillis() - 5 * 60 * 1000);
        Intent detail = sponsorRow(0);
        SponsorHongbaoDetatilActivity trial = launch(detail);
        TextView button = trial.findViewById(R.id.btn_get_reward);
        assertEquals("牛牛记账", ((TextView) trial.findViewById(R.id.tv_nick)).getText().toString());
        assertEquals("领取红包", button.getText().toString());
        button.performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShakeGiftDialog3, 10000));
        Dialog gift = ShadowDialog.getLatestDialog();
        assertEquals("1.00", ((TextView) gift.findViewById(R.id.tv_money)).getText().toString());
        // The reward of 1.00 (100 cents) takes the seeded 188 to 288.
        assertEquals(288, user().balance);
        assertFalse(button.isEnabled());
        assertEquals(View.VISIBLE, trial.findViewById(R.id.ll_chronoscope).getVisibility());
        gift.findViewById(R.id.btn_get_reward).performClick();
        assertFalse(gift.isShowing());

        // Relaunching with the same intent must keep the button disabled and show the cooldown's
        // remaining hours.
        ActivityController<SponsorHongbaoDetatilActivity> again = Robolectric.buildActivity(SponsorHongbaoDetatilActivity.class, detail).setup().visible();
        assertFalse(again.get().findViewById(R.id.btn_get_reward).isEnabled());
        assertEquals("23", ((TextView) again.get().findViewById(R.id.tv_ms_main_hours)).getText().toString());
        // As with the group screen, leaving must remove the queued countdown tick.
        Handler countdown = ReflectionHelpers.getField(again.get(), "mHandler");
        again.pause().stop().destroy();
        assertFalse(countdown.hasMessages(200));                            // left: the countdown stops
    }

    @Test
    public void sponsorAppJustInstalledIsOpenedForItsTrial() throws Exception {
        install("com.example.sponsor.ledger", System.currentTimeMillis() - 60 * 1000);
        ComponentName main = new ComponentName("com.example.sponsor.ledger", "com.example.sponsor.ledger.Main");
        // A main activity with a MAIN/LAUNCHER filter is registered so the package manager can
        // resolve a launch intent for the sponsor package.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
        SponsorHongbaoDetatilActivity trial = launch(sponsorRow(0));
        TextView button = trial.findViewById(R.id.btn_get_reward);
        assertEquals("注册试用3分钟", button.getText().toString());
        button.performClick();
        // The trial opens the sponsor app's main activity and pays nothing yet.
        assertEquals(main, waitStarted(null).getComponent());
        assertEquals(188, user().balance);
    }

    @Test
    public void sponsorAppNotInstalledIsDownloadedAndInstalled() throws Exception {
        // Sponsor row 1 names an app that is not installed, so the button downloads it.
        SponsorHongbaoDetatilActivity trial = launch(sponsorRow(1));
        TextView button = trial.findViewById(R.id.btn_get_reward);
        assertEquals("注册试用3分钟", button.getText().toString());
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Intent install = waitStarted(null);
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points at the downloaded file, which must not be empty.
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(188, user().balance);
    }

    @Test
    public void sponsorDownloadFailingClosesItsProgress() throws Exception {
        SponsorHongbaoDetatilActivity trial = launch(sponsorRow(1));
        // The server is stopped before the tap, so the download fails and its progress must close
        // with the server-error toast.
        StubServer.stop();
        trial.findViewById(R.id.btn_get_reward).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error),
                ShadowToast.getTextOfLatestToast());
    }

    // ---- C-J18: sharing a news link ----

    @Test
    public void shareNewsLinkCountsFiveADay() throws Exception {
        // StartActivity is run first so that the config and its share link are loaded before the
        // bonus wall is used.
        Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> !Config.getInstance().shareUrl.isEmpty(), 10000));
        NbBonusWallActivity wall = launch(new Intent(RuntimeEnvironment.getApplication(), NbBonusWallActivity.class));
        for (int i = 0; i < 5; i++) {
            Dialog share = shareDialog(wall);
            // The two share buttons alternate, so both count toward the same daily total.
            share.findViewById(i % 2 == 0 ? R.id.btn_share_timeline : R.id.btn_share_wechat).performClick();
            Activity entry = launch(waitStarted(com.evralix.hongbao360.wxapi.WXEntryActivity.class));
            assertTrue(entry.isFinishing());
            // The counter in preferences rises by one per completed share: 1 to 5.
            assertEquals(i + 1, QianghongbaoApp.getInstance().getSharedPreferences().getInt("lmsq_free_share_times", 0));
        }
        // A sixth share is refused with a toast and starts nothing.
        shareDialog(wall).findViewById(R.id.btn_share_timeline).performClick();
        assertEquals("今天次数已满，请明天再来", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
    }

    @Test
    public void shareWithoutLinkOrServerTellsSo() throws Exception {
        NbBonusWallActivity wall = launch(new Intent(RuntimeEnvironment.getApplication(), NbBonusWallActivity.class));
        // Without StartActivity having run there is no share link yet, so loading fails and the
        // dialog's buttons stay hidden.
        wall.findViewById(R.id.img_bonus_banner).performClick();     // no config yet: nothing to shorten
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(waitFor(() -> "加载失败，请重新分享".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(View.GONE, share.findViewById(R.id.ll_block_action).getVisibility());

        // With the server down, the same tap ends in the server-error toast instead.
        StubServer.stop();
        wall.findViewById(R.id.img_bonus_banner).performClick();
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // ---- C-J19: own-ad clicks ----

    @Test
    public void ownAdClickOpensPageOrDownloadsApp() throws Exception {
        boolean page = false, apk = false;
        // The ad type can differ between launches, so the loop relaunches up to 20 times until
        // both kinds have been seen.
        for (int i = 0; i < 20 && !(page && apk); i++) {
            HongbaoResultActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), HongbaoResultActivity.class)
                    .putExtra("my_lm_open_type", 1).putExtra("my_lucky_money", 100));
            assertTrue(waitFor(() -> ReflectionHelpers.getField(screen, "ownAd") != null, 10000));
            OwnAdResponse ad = ReflectionHelpers.getField(screen, "ownAd");
            screen.findViewById(R.id.iv_icon).performClick();
            Intent next = waitStarted(null);
            assertEquals(Intent.ACTION_VIEW, next.getAction());
            // Type 1 opens a page. Any other type downloads a package and asks to install it.
            if (ad.getmType() == 1) {
                assertEquals("http://promo.site.example/", next.getDataString());
                page = true;
            } else {
                assertEquals("application/vnd.android.package-archive", next.getType());
                assertTrue(new File(next.getData().getPath()).length() > 0);
                apk = true;
            }
        }
        assertTrue(page && apk);
    }

    // ---- no answer ----

    @Test
    public void noServerShowsErrorToasts() throws Exception {
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        StubServer.stop();
        LMGroupActivity group = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupActivity.class));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        PullToRefreshBase<?> rounds = group.findViewById(R.id.expandable_list);
        // Refreshing ends after the failure, so the list can be pulled again.
        assertTrue(waitFor(() -> !rounds.isRefreshing(), 10000));          // the list can be pulled again
        HongbaoResultActivity result = launch(new Intent(RuntimeEnvironment.getApplication(), HongbaoResultActivity.class)
                .putExtra("my_lm_open_type", 1).putExtra("my_lucky_money", 100));
        PullToRefreshBase<?> tasks = result.findViewById(R.id.ptr_task_content);
        assertTrue(waitFor(() -> !tasks.isRefreshing(), 10000));
        // fireEnd is called by reflection as a pull from the list's end. With no answer there is
        // no next page, and refreshing must not start.
        ReflectionHelpers.callInstanceMethod(tasks, "fireEnd");            // a pull from the end: no page to ask for
        assertFalse(tasks.isRefreshing());
        // Cleared so that a toast shown earlier cannot satisfy the wait for the sponsor screen's
        // error.
        ShadowToast.reset();
        launch(new Intent(RuntimeEnvironment.getApplication(), SponsorHongbaoMainActivity.class));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void luckAndMembersWithoutServerSaySo() throws Exception {
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        StubServer.stop();
        launch(new Intent(RuntimeEnvironment.getApplication(), GroupLuckActivity.class).putExtra("LM_ID", 102));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        ShadowToast.reset();
        launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupMemberActivity.class));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // ---- helpers ----

    private static LMGroupActivity openGroup(int type, int rounds) throws Exception {
        LMGroupActivity group = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupActivity.class)
                .putExtra("lmgroup_type", type));
        // rounds + 1 because position 0 is the pull label.
        assertTrue(waitFor(() -> list(group).getAdapter().getCount() == rounds + 1, 10000));
        return group;
    }

    private static ListView list(LMGroupActivity group) {
        return ((PullToRefreshListView) group.findViewById(R.id.expandable_list)).getRefreshableView();
    }

    /** The row the list's adapter draws at position (0 is the pull label). */
    private static View row(LMGroupActivity group, int position) {
        // A null convertView makes the adapter inflate a new row, drawn from the current data but
        // not attached to a window.
        ListView lv = list(group);
        return lv.getAdapter().getView(position, null, lv);
    }

    /** A user's pull from the top: a tap on the pull label. */
    private static void pull(View ptr) {
        ListView lv = ((PullToRefreshListView) ptr).getRefreshableView();
        // Position 0 is the pull label. Tapping it is how a pull from the top is made here.
        lv.getAdapter().getView(0, null, lv).performClick();
    }

    /** The open dialog just shown, once its own ad is wired. */
    private static Dialog openDialogWithAd() {
        Dialog open = ShadowDialog.getLatestDialog();
        assertTrue(open instanceof GroupLMOpenDialog2);
        // The ad view gets its click listener only once the ad is ready. Before that, a tap on it
        // does nothing.
        assertTrue(waitFor(() -> open.findViewById(R.id.video_bonus_ad).hasOnClickListeners(), 10000));
        return open;
    }

    /** Waits for the next started activity (of that class, when given); earlier other starts are passed over. */
    private static Intent waitStarted(Class<?> cls) {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        assertTrue("no start of " + cls, waitFor(() -> {
            Intent i;
            // Drains the queue of started activities. Starts that do not match are dropped, so a
            // later call cannot see them.
            while ((i = nextStarted()) != null) {
                if (cls == null || (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName()))) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }

    /** Opens round id as the phone with that device tag would (another phone, or this one earlier): the money. */
    private static int fireAs(String device, int id) throws Exception {
        // The same form request a screen sends, made from the test thread for any device tag.
        String body = "cmd=fire&hb_type=0&hongbao_id=" + id + "&user_id=" + device;
        HttpURLConnection c = (HttpURLConnection) new URL("http://async.service.example/hongbao.jsp").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        String answer = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The answer must carry result 0. The opened amount, in cents, is read from its "money"
        // field.
        assertTrue(answer, answer.contains("\"result\":0"));
        return new org.json.JSONObject(answer).getInt("money");
    }

    /** Others open n packets of round id; then the server pages its lists by pageSize rows. */
    private static void crowd(int id, int n, int pageSize) throws Exception {
        for (int i = 0; i < n; i++) {
            fireAs("other-phone-" + i, id);
        }
        synchronized (StubServer.state()) {
            // The page size is set after the openings, so it applies to the lists the screens ask
            // for next.
            StubServer.state().seed.getAsJsonObject("groups").addProperty("page_size", pageSize);
        }
    }

    private static String page(String url) throws Exception {
        return new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Opens the sponsor list and taps its row at index; answers the detail screen's intent. */
    private static Intent sponsorRow(int index) throws Exception {
        SponsorHongbaoMainActivity main = launch(new Intent(RuntimeEnvironment.getApplication(), SponsorHongbaoMainActivity.class));
        ListView lv = ((PullToRefreshListView) main.findViewById(R.id.ptr_sponsor_task)).getRefreshableView();
        // 3 entries: the header plus two sponsors. Row index + 1 skips the header.
        assertTrue(waitFor(() -> lv.getAdapter().getCount() == 3, 10000));
        lv.performItemClick(lv.getAdapter().getView(index + 1, null, lv), index + 1, index + 1);
        return waitStarted(SponsorHongbaoDetatilActivity.class);
    }

    private static void install(String pkg, long firstInstallTime) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The shadow package manager records the package with the given first-install time, which
        // the sponsor screen compares against its trial length.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the bonus wall's banner; answers the share dialog once its buttons show. */
    private static Dialog shareDialog(NbBonusWallActivity wall) {
        wall.findViewById(R.id.img_bonus_banner).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareToTimelineDialog);
        // The share buttons show only once the share link is ready.
        assertTrue(waitFor(() -> share.findViewById(R.id.ll_block_action).getVisibility() == View.VISIBLE, 10000));
        return share;
    }

    /** The texts of a row's visible TextViews (the row is drawn by the adapter, not attached to a window). */
    private static List<String> rowTexts(View v) {
        List<String> out = new java.util.ArrayList<>();
        // A hidden view (INVISIBLE or GONE) and everything under it contributes nothing.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        // Empty texts are skipped, and children are read depth-first, so the list follows the
        // layout order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(rowTexts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
