/*
 * Drives the shop screens through Robolectric against StubServer: buying NB from a red-packet
 * round, the one-yuan mall, the seckill list, and how each screen reacts when the server is gone.
 * Each test resets the install in freshStart and taps real views. It follows the intents the app
 * starts through started(), then checks both the screen and the orders and users StubServer
 * recorded. listsAndOpens holds the steps the two goods lists share. Because the seckill screen is
 * passed where a YyscMainActivity is expected, it compiles only as a subtype of that class.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.net.URL;
import java.nio.charset.StandardCharsets;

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

/** The shop's screens: buying NB, the one-yuan mall and the seckill list (issue 19). */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopJobsTest {

    @Before
    public void freshStart() {
        freshInstall();
        // the device tag StartActivity makes on the first run, which the orders carry
        QianghongbaoApp.getInstance().getSharedPreferences().edit()
                .putString("lucky_money_user_id_new", "shop-jobs-phone").commit();
    }

    @Test
    public void groupListBuyNbPlacesOrderThatEndsNotPaid() throws Exception {
        // lmgroup_type 0 picks which group list opens, and the test expects four rounds from the
        // server before it goes on.
        LMGroupActivity group = launch(new Intent(RuntimeEnvironment.getApplication(), LMGroupActivity.class)
                .putExtra("lmgroup_type", 0));
        ListView rounds = list(group, R.id.expandable_list);
        assertTrue(waitFor(() -> rows(rounds) == 4, 10000));
        rounds.getAdapter().getView(2, null, rounds).findViewById(R.id.img_group_lm_bg).performClick();  // 50 NB
        Dialog open = ShadowDialog.getLatestDialog();
        // The bonus button has no click listener when the dialog first shows, so a tap before
        // hasOnClickListeners turns true would do nothing.
        assertTrue(waitFor(() -> open.findViewById(R.id.video_bonus_ad).hasOnClickListeners(), 10000));
        open.findViewById(R.id.video_bonus_ad).performClick();
        // The device holds 20 NB, fewer than the 50 this round asks for, so the bonus tap leads to
        // NbNotEnoughDialog; its buy button opens the ordering screen.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof NbNotEnoughDialog, 10000));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_nb_buy).performClick();

        // The ordering screen is built from the very intent the dialog started, so every extra it
        // carries reaches onCreate.
        ActivityController<OrderingActivity> c = Robolectric.buildActivity(OrderingActivity.class,
                started(OrderingActivity.class.getName())).setup().visible();
        assertEquals("购买牛币", text(c.get(), R.id.tv_page_title));
        // Tapping the 500 button must create exactly one order on the server, with cmd "1" and
        // count 500, tied to this device's user.
        c.get().findViewById(R.id.btn_ordering_500).performClick();
        Intent wxPay = started("com.evralix.hongbao360.wxapi.WXPayEntryActivity");
        State.Order order = StubServer.orders().values().iterator().next();
        assertEquals("1", order.cmd);
        assertEquals(500, order.count);
        assertSame(user(), order.user);
        // Pausing the ordering screen before the payment entry runs, and resuming it once that
        // entry has finished, mirrors leaving for the payment app and coming back. The toast and
        // the closed dialog are checked only after the resume.
        c.pause();
        assertTrue(waitFor(launch(wxPay)::isFinishing, 5000));
        c.resume();
        // The payment entry never pays, so the order stays unpaid and the balance stays at the
        // starting 20 NB, while the screen asks the user to buy again.
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(order.paid);
        assertEquals(20, user().nb);
    }

    @Test
    public void mainScreenMallListsGoodsAndOpensARowsPage() throws Exception {
        StartActivity main = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        main.findViewById(R.id.tv_to_onemark).performClick();
        YyscMainActivity mall = launch(started(YyscMainActivity.class.getName()));
        assertEquals("一元商城", text(mall, R.id.tv_page_title));
        // The mall expects three rows; 蓝牙耳机 with its price and 电饭煲 come first, and the tapped
        // row's page must carry the mall's goods-detail title.
        listsAndOpens(mall, "蓝牙耳机", "价值299.00元", "电饭煲", 3, GeneralWebviewActivity.TITLE_YYSC_GOODS_DETAIL);
    }

    @Test
    public void shopSeckillListsGoodsAndOpensARowsPage() throws Exception {
        ShoppingCenterActivity shop = launch(new Intent(RuntimeEnvironment.getApplication(), ShoppingCenterActivity.class));
        shop.findViewById(R.id.btn_shopping_seckill).performClick();
        MiaoshaMainActivity seckill = launch(started(MiaoshaMainActivity.class.getName()));
        assertEquals("秒杀", text(seckill, R.id.tv_page_title));
        listsAndOpens(seckill, "充电宝", "秒杀价9.90元", "保温杯", 2, GeneralWebviewActivity.TITLE_MS_GOODS_DETAIL);
    }

    @Test
    public void noServerTellsSoOnEachScreen() throws Exception {
        // The two list screens use the app's generic server-error string from resources, while the
        // ordering screen shows its own literal text, checked below.
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        StubServer.stop();
        // The toast is reset for each screen so that a toast left by the previous screen cannot
        // satisfy the wait.
        for (Class<?> cls : new Class<?>[] {YyscMainActivity.class, MiaoshaMainActivity.class}) {
            ShadowToast.reset();
            YyscMainActivity screen = launch(new Intent(RuntimeEnvironment.getApplication(), cls));
            assertTrue(cls.getName(), waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
            // A failed load must also stop the pull-to-refresh spinner and leave the list with no
            // rows.
            assertFalse(((PullToRefreshBase<?>) screen.findViewById(R.id.ptr_goods)).isRefreshing());
            assertEquals(0, rows(list(screen, R.id.ptr_goods)));
        }
        // Item index 7 is the same one the chat dialogs' top-up buttons open in UserVoiceJobsTest.
        OrderingActivity ordering = launch(new Intent(RuntimeEnvironment.getApplication(), OrderingActivity.class)
                .putExtra("SHOP_ITEM_INDEX", 7));
        ordering.findViewById(R.id.btn_ordering_100).performClick();
        assertTrue(waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for the goods; checks the first two rows; taps the first: its page, with the goods-detail title. */
    private static void listsAndOpens(YyscMainActivity screen, String first, String firstPrice, String second,
                                      int count, int title) throws Exception {
        ListView lv = list(screen, R.id.ptr_goods);
        assertTrue(waitFor(() -> rows(lv) == count, 10000));
        // Adapter position 1, not 0, holds the first goods, and performItemClick below passes that
        // same position and id.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals(first, ((TextView) row.findViewById(R.id.tv_goods_name)).getText().toString());
        assertEquals(firstPrice, ((TextView) row.findViewById(R.id.tv_goods_price)).getText().toString());
        View next = lv.getAdapter().getView(2, null, lv);
        assertEquals(second, ((TextView) next.findViewById(R.id.tv_goods_name)).getText().toString());
        lv.performItemClick(row, 1, 1);
        Intent page = started(GeneralWebviewActivity.class.getName());
        assertEquals(title, page.getIntExtra("title", -1));
        // The page URL is actually fetched and must mention the first goods, showing that the row
        // opened its own detail page.
        String html = new String(new URL(page.getStringExtra("url_to_load")).openStream().readAllBytes(),
                StandardCharsets.UTF_8);
        assertTrue(html, html.contains(first));
    }

    private static ListView list(android.app.Activity a, int id) {
        // The pull-to-refresh wrapper is not itself a ListView; the rows and the adapter live on
        // the inner view it returns.
        return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
    }

    /** Waits for the app to start that activity (other starts passed over): its intent. */
    private static Intent started(String cls) {
        // A one-slot array lets the lambda hand back the match, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        assertTrue(cls, waitFor(() -> {
            // Each poll drains the started queue. Intents that don't match, including ones with no
            // component, are consumed and can't be seen by later calls.
            for (Intent i; (i = nextStarted()) != null; ) {
                if (i.getComponent() != null && cls.equals(i.getComponent().getClassName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        return found[0];
    }
}
