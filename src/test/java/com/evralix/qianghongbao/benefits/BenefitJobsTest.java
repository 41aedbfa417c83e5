/*
 * Drives the benefit directory's screens under Robolectric against StubServer: browsing, reading a
 * code, saving it, publishing and paying for a promotion. The tests check what the screens show
 * and what the server state records. Each test launches or builds activities, taps views through
 * click, then waits for the asynchronous replies before asserting on views, toasts, saved files,
 * or server objects such as Benefits.Post and State.Order. Pay flows keep a fixed order: tap pay,
 * find the started pay entry intent, pause the screen, launch that entry, then resume the screen.
 * The helpers at the end supply picked images, a media provider that records inserts, colour
 * comparison with JPEG tolerance, and reflective access to the pull-to-refresh label.
 */
package com.evralix.qianghongbao.benefits;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Benefits;
import stub.server.State;
import stub.server.StubServer;

/** The QR-code directory's jobs (survey G §1), each driven through the app's own screens and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BenefitJobsTest {

    /**
     * RGB values without alpha, one for the head image slot and one for the QR slot, so the two
     * uploaded images can be told apart; in channels they are 229/57/53 and 30/136/229.
     */
    private static final int HEAD_RGB = 0xE53935, QR_RGB = 0x1E88E5;

    /**
     * Runs before every test, so each test starts from the state freshInstall sets up rather than
     * from what an earlier test left behind.
     */
    @Before
    public void freshStart() {
        freshInstall();
    }

    // ---- the main screen's entry (issue 15) ----

    @Test
    public void mainScreenShareOpensTheDirectoryBehindItsUnlock() throws Exception {
        // The controller is kept rather than only the activity because the test later calls pause
        // and resume on it to make the main screen load its config again.
        ActivityController<com.evralix.qianghongbao.activity.StartActivity> c =
                Robolectric.buildActivity(com.evralix.qianghongbao.activity.StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> user() != null, 10000));
        // Drains the intents the main screen started while setting up, so the later assertNull
        // sees only what the share tap starts.
        while (nextStarted() != null) {
            // what the main screen asked to start
        }
        click(c.get().findViewById(R.id.btn_start_share));
        // Without access, the share tap must start no activity and must show the access tips
        // dialog instead.
        assertNull(nextStarted());
        android.app.Dialog tips = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(tips instanceof BenefitAccessTipsDialog && tips.isShowing());
        click(tips.findViewById(R.id.dlg_action_confirm));
        assertFalse(tips.isShowing());
        // Confirming the dialog places an order on the server; the test waits for it because the
        // request runs asynchronously.
        assertTrue(waitFor(() -> !StubServer.orders().isEmpty(), 10000));
        State.Order order = StubServer.orders().values().iterator().next();
        // The command and kind strings are compared as the server records them; the pay flows
        // later expect kind "4", so "6" marks this order as the access order.
        assertEquals("5", order.cmd);
        assertEquals("6", order.kind);
        assertFalse(order.paid);
        assertFalse(user().qrAccess);

        // Paid, as only the test may set it: the next config the main screen loads opens the directory.
        user().qrAccess = true;
        // Pausing and resuming the main screen is what makes it fetch its config again and pick up
        // the new access flag.
        c.pause().resume();
        // Waits until the app-side Config reflects the flag, because the next tap decides on that
        // value and not on the server's.
        assertTrue(waitFor(() -> com.evralix.qianghongbao.util.Config.getInstance().qrAccess, 10000));
        click(c.get().findViewById(R.id.btn_start_share));
        Intent opened = nextStarted();
        assertEquals(BenefitHomeActivity.class.getName(), opened.getComponent().getClassName());
        // The directory's first page holds six posts once its query returns.
        GridView grid = grid(launch(opened));
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 6, 10000));
        assertTrue(titles(grid).contains("养猫铲屎官"));
    }

    // ---- G-J1 ----

    @Test
    public void directoryShowsEachPostOnceAndPagesOnPullUp() throws Exception {
        // Launched straight from an intent, without the main screen's access check.
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        GridView grid = grid(home);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 6 && grid.getChildCount() > 0, 10000));
        // Newest first: the seed's last six posts; the second query of onCreate replaced, not doubled, them.
        waitFor(() -> false, 300);
        assertEquals(6, grid.getAdapter().getCount());
        // Child 0 is the first visible cell, which must be the newest post.
        assertEquals("养猫铲屎官", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_benefit)).getText().toString());
        // The label text shows the grid is no longer refreshing after its first load.
        assertEquals("下拉刷新", pullLabel(home).getText().toString());

        // Scrolling far past the end starts the pull-up load of the next page, which brings the
        // total from six to eight.
        grid.scrollListBy(5000);
        assertTrue(waitFor(() -> grid.getAdapter().getCount() == 8, 10000));
        // Turning the titles into a set and still counting eight shows that no post came back
        // twice across the two pages.
        assertEquals(8, new HashSet<>(titles(grid)).size());
        assertTrue(titles(grid).contains("深圳宝妈交流群"));

        // Pull down (again once a pull-up the grid's own scrolling started has ended): the first page, alone.
        PullToRefreshBase<?> ptr = home.findViewById(R.id.ptr_benefit);
        // A tap is only sent while no refresh is running, so a pull-up started by the scroll
        // finishes first; the loop ends when the first page alone, six posts, is back.
        assertTrue(waitFor(() -> {
            if (!ptr.isRefreshing()) {
                pullLabel(home).performClick();
            }
            return grid.getAdapter().getCount() == 6;
        }, 10000));
    }

    // ---- G-J2 ----

    @Test
    public void openingACodeShowsItAndCountsTheRead() throws Exception {
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        GridView grid = grid(home);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 10000));
        // The server's post object is read here so that its live read count can be checked after
        // the detail screen opens.
        Benefits.Post post = post("养猫铲屎官");
        click(grid.getChildAt(0));
        // nextStarted returns the intent the grid tap started, and the detail screen is launched
        // from it.
        BenefitDetailActivity detail = launch(nextStarted());

        assertEquals("查看群二维码", text(detail, R.id.tv_page_title));
        assertEquals("养猫铲屎官", text(detail, R.id.tv_benefit_title));
        // The info line is the post's creation time formatted as month, day, hour and minute, four
        // spaces, then the read count before this visit, 97.
        assertEquals(new SimpleDateFormat("MM月dd日 HH:mm").format(post.created) + "    阅读97人次",
                text(detail, R.id.tv_benefit_info));
        assertEquals("猫粮猫砂团购，养猫问题互助", text(detail, R.id.tv_benefit_desc));
        // Opening the detail screen makes the server count the read, taking 97 to 98.
        assertTrue(waitFor(() -> post.readCount == 98, 10000));
        View qr = detail.findViewById(R.id.img_benefit_qr);
        // The QR image arrives through an image loader, so waitLoaded moves the main looper's
        // clock until a bitmap is set.
        assertTrue(waitLoaded(() -> ((android.widget.ImageView) qr).getDrawable() instanceof BitmapDrawable));
    }

    // ---- G-J3 ----

    @Test
    public void savingACodeWritesItToTheGallery() throws Exception {
        Benefits.Post post = post("养猫铲屎官");
        // The bean carries the same values the server holds, so the detail screen can be opened
        // without going through the grid.
        BenefitBean bean = new BenefitBean(post.id, post.title, post.summary, post.imgHead, post.imgQr, post.created,
                post.readCount, 1);
        BenefitDetailActivity detail = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitDetailActivity.class)
                .putExtra("extra_benefit", bean));
        android.widget.ImageView qr = detail.findViewById(R.id.img_benefit_qr);
        click(detail.findViewById(R.id.btn_benefit_save));   // before the code has loaded: nothing to save yet
        // A save tap before the bitmap is set only shows the loading toast and writes nothing.
        assertEquals("二维码加载中,请稍候", ShadowToast.getTextOfLatestToast());
        assertTrue(waitLoaded(() -> qr.getDrawable() instanceof BitmapDrawable));
        // The pixel at (4, 4) of the shown bitmap is the reference the saved JPEG is compared
        // with.
        int shown = ((BitmapDrawable) qr.getDrawable()).getBitmap().getPixel(4, 4);
        List<ContentValues> gallery = new ArrayList<>();
        // Registered under the "media" authority after the image loads, so the save that follows
        // inserts its gallery row into this recording provider.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(gallery));

        click(detail.findViewById(R.id.btn_benefit_save));
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The saved file goes into a folder under external storage; the test expects exactly one
        // file there after one save.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "福利二维码").listFiles();
        assertEquals(1, saved.length);
        // The file name is the post title, an underscore, a run of digits and .jpg.
        assertTrue(saved[0].getName(), saved[0].getName().matches("养猫铲屎官_\\d+\\.jpg"));
        byte[] jpeg = java.nio.file.Files.readAllBytes(saved[0].toPath());
        Bitmap file = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // Compared with tolerance because JPEG encoding shifts colours slightly.
        assertTrue(near(file.getPixel(4, 4), shown));
        assertEquals(1, gallery.size());
        // The gallery row points at the saved file by its absolute path in the DATA column and
        // carries the post title.
        assertEquals(saved[0].getAbsolutePath(), gallery.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("养猫铲屎官", gallery.get(0).getAsString(MediaStore.Images.Media.TITLE));
    }

    // ---- G-J4 ----

    @Test
    public void publishingUploadsTheCodeUnpaid() throws Exception {
        // Publishing needs a signed-in user; without one the screen asks to bind a pay account
        // instead.
        signIn();
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        click(home.findViewById(R.id.btn_benefit_publish));
        BenefitPublishActivity publish = launch(nextStarted());

        fillAndUpload(publish, "周末羽毛球", "南山体育馆每周六下午");
        // A successful upload switches the page from the publish layout to the pay layout.
        assertTrue(waitFor(() -> publish.findViewById(R.id.ll_page_pay).isShown(), 10000));
        assertFalse(publish.findViewById(R.id.ll_page_publish).isShown());
        assertEquals("还差一步即可推广", text(publish, R.id.tv_page_title));

        Benefits.Post post = post("周末羽毛球");
        assertEquals("南山体育馆每周六下午", post.summary);
        assertEquals(user(), post.owner);
        // Status 0 means the post is not promoted yet, because nothing has been paid.
        assertEquals(0, post.status());
        // The server's stored images are decoded and sampled at (10, 10) to confirm each picked
        // image reached its own slot.
        assertTrue(near(served(post.imgHead).getPixel(10, 10), HEAD_RGB));
        assertTrue(near(served(post.imgQr).getPixel(10, 10), QR_RGB));
    }

    // ---- G-J5 ----

    @Test
    public void payingThePromotionEndsNotPaid() throws Exception {
        signIn();
        // The controller is kept so payInWechat can pause and resume this same screen.
        ActivityController<BenefitPublishActivity> c = Robolectric.buildActivity(BenefitPublishActivity.class).setup().visible();
        BenefitPublishActivity publish = c.get();
        fillAndUpload(publish, "周末羽毛球", "南山体育馆每周六下午");
        assertTrue(waitFor(() -> publish.findViewById(R.id.ll_page_pay).isShown(), 10000));
        Benefits.Post post = post("周末羽毛球");

        click(publish.findViewById(R.id.btn_publish_pay));
        // The pay entry answers as cancelled, so the order that payInWechat returns is still
        // unpaid.
        State.Order order = payInWechat(c);
        // The promotion order refers to the post by its id, kept as a string.
        assertEquals(Integer.toString(post.id), order.fuliQrId);
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the failed verify the screen closes itself.
        assertTrue(publish.isFinishing());
        assertFalse(order.paid);
        assertEquals(0, post.status());
    }

    // ---- G-J6, G-J7 ----

    @Test
    public void myPostsShowTheirStatusAndAnUnpaidOnePaysNotPaid() throws Exception {
        signIn();
        // One promoted and one unpaid post of the signed-in user are added directly to the server
        // state.
        Benefits.Post paid = addPost("读书会", true);
        Benefits.Post unpaid = addPost("周末羽毛球", false);
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        click(home.findViewById(R.id.tv_right));
        BenefitMineActivity mine = launch(nextStarted());
        ListView list = list(mine);
        // Three children: the pull label followed by two post rows.
        assertTrue(waitFor(() -> list.getChildCount() == 3, 10000));     // the pull label, then the rows
        String today = new SimpleDateFormat("yyyy-MM-dd").format(unpaid.created);
        // The newest post comes first; each row shows title, creation date as year-month-day, and
        // status text.
        assertEquals(List.of("周末羽毛球", today, "未发布"), texts(list.getChildAt(1)));
        assertEquals(List.of("读书会", today, "已推广"), texts(list.getChildAt(2)));
        click(list.getChildAt(2));
        // Tapping a promoted row starts nothing.
        assertNull(nextStarted());

        click(list.getChildAt(1));
        Intent toPay = nextStarted();
        // The unpaid row starts the pay screen with the post id in the "SessionPay" extra; 0 is
        // only the default when the extra is absent.
        assertEquals(unpaid.id, toPay.getIntExtra("SessionPay", 0));
        ActivityController<BenefitPayActivity> c = Robolectric.buildActivity(BenefitPayActivity.class, toPay).setup().visible();
        click(c.get().findViewById(R.id.btn_publish_pay));
        State.Order order = payInWechat(c);
        assertEquals(Integer.toString(unpaid.id), order.fuliQrId);
        assertTrue(waitFor(() -> "请重新购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(c.get().isFinishing());
        assertEquals(0, unpaid.status());
        // The already promoted post keeps status 1 while the unpaid one stays at 0.
        assertEquals(1, paid.status());
    }

    /** Only the test may pay: once it has, the verify answers paid and the post is promoted everywhere. */
    @Test
    public void aPaidPromotionShowsAsPromotedAndInTheDirectory() throws Exception {
        // Same path as the unpaid case, except that the order is marked paid in the server state
        // before the screen resumes and verifies.
        signIn();
        Benefits.Post post = addPost("周末羽毛球", false);
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        GridView grid = grid(home);
        assertTrue(waitFor(() -> grid.getChildCount() > 0, 10000));
        // An unpaid post is not listed in the directory.
        assertFalse(titles(grid).contains("周末羽毛球"));
        BenefitMineActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitMineActivity.class));
        ListView list = list(mine);
        // Two children: the pull label and the single post row.
        assertTrue(waitFor(() -> list.getChildCount() == 2, 10000));
        click(list.getChildAt(1));
        ActivityController<BenefitPayActivity> c = Robolectric.buildActivity(BenefitPayActivity.class, nextStarted()).setup().visible();
        click(c.get().findViewById(R.id.btn_publish_pay));
        Intent[] wx = new Intent[1];
        // Keeps taking started intents until one exists; the array lets the lambda hand that
        // intent out.
        assertTrue(waitFor(() -> (wx[0] = nextStarted()) != null, 10000));
        // Flipping the flag between the pay tap and the resume is what makes the verify on resume
        // succeed.
        StubServer.orders().values().iterator().next().paid = true;
        // Pause, launch the pay entry, resume: the same order a real trip out to the pay app and
        // back produces.
        c.pause();
        launch(wx[0]);
        c.resume();
        assertTrue(waitFor(() -> "恭喜您发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A successful verify promotes the post on the server.
        assertEquals(1, post.status());

        click(pullLabel(mine));
        // Refreshing the list by tapping its label brings the promoted status into the row.
        assertTrue(waitFor(() -> texts(list.getChildAt(1)).contains("已推广"), 10000));
        click(list.getChildAt(1));
        assertNull(nextStarted());
        click(pullLabel(home));
        // After a refresh the new promoted post is the newest in the directory, so it fills the
        // first cell.
        assertTrue(waitFor(() -> "周末羽毛球".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_item_benefit)).getText().toString()), 10000));
    }

    // ---- error paths ----

    @Test
    public void publishChecksItsFieldsAndThePicker() throws Exception {
        signIn();
        BenefitPublishActivity publish = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitPublishActivity.class));
        // Both images and the title are set, but the description stays empty.
        pick(publish, R.id.img_publish_head, HEAD_RGB);
        pick(publish, R.id.img_publish_qr, QR_RGB);
        ((EditText) publish.findViewById(R.id.et_publish_title)).setText("周末羽毛球");
        click(publish.findViewById(R.id.btn_publish_now));
        assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
        waitFor(() -> false, 300);
        // The server still holds its initial eight posts, so the incomplete form uploaded nothing.
        assertEquals(8, Benefits.data().posts.size());
        assertTrue(publish.findViewById(R.id.ll_page_publish).isShown());

        // With checkActivities on, Robolectric throws when no activity resolves a started intent,
        // which leads the app to its no-gallery-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(publish.findViewById(R.id.img_publish_head));
        assertEquals("系统中没有安装有相册应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void publishWithoutWechatOrServerTellsSo() throws Exception {
        // The app is started without signing in, so publishing reaches the server-side check for a
        // bound pay account.
        startApp();
        BenefitPublishActivity publish = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitPublishActivity.class));
        fillAndUpload(publish, "周末羽毛球", "南山体育馆每周六下午");
        assertTrue(waitFor(() -> "请先到我的帐户绑定微信".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The refused publish added no post.
        assertEquals(8, Benefits.data().posts.size());

        signIn();
        // With the server stopped, the second tap fails on the network and the page must stay on
        // the publish layout.
        StubServer.stop();
        click(publish.findViewById(R.id.btn_publish_now));
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(publish.findViewById(R.id.ll_page_publish).isShown());
    }

    @Test
    public void listsWithoutServerStopRefreshingAndReloadLater() throws Exception {
        // The server is down before either list screen opens, so both first loads fail.
        StubServer.stop();
        BenefitHomeActivity home = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitHomeActivity.class));
        assertTrue(waitFor(() -> "下拉刷新".equals(pullLabel(home).getText().toString()), 10000));
        // The grid ends empty and its label returns to the pull-down text, so the refresh did not
        // hang.
        assertEquals(0, grid(home).getAdapter().getCount());
        BenefitMineActivity mine = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitMineActivity.class));
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Clearing the toast first means the next wait can only pass on a new error toast from the
        // manual refresh.
        ShadowToast.reset();
        click(pullLabel(mine));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals("下拉刷新", pullLabel(mine).getText().toString());

        // With the server back, one post is added for the signed-in user so both screens have
        // something to reload.
        StubServer.start();
        signIn();
        addPost("周末羽毛球", false);
        click(pullLabel(home));
        // The home grid reloads to six posts: the added post is unpaid, so the directory does not
        // list it.
        assertTrue(waitFor(() -> grid(home).getAdapter().getCount() == 6, 10000));
        click(pullLabel(mine));
        assertTrue(waitFor(() -> list(mine).getAdapter().getCount() == 2, 10000));   // the pull label and one row
    }

    @Test
    public void promotionOrderWithoutServerTellsServerError() throws Exception {
        signIn();
        BenefitPublishActivity publish = launch(new Intent(RuntimeEnvironment.getApplication(), BenefitPublishActivity.class));
        fillAndUpload(publish, "周末羽毛球", "南山体育馆每周六下午");
        assertTrue(waitFor(() -> publish.findViewById(R.id.ll_page_pay).isShown(), 10000));
        // Built now because looking up the post's id needs the server state before it stops.
        Intent toPay = new Intent(RuntimeEnvironment.getApplication(), BenefitPayActivity.class).putExtra("SessionPay", post("周末羽毛球").id);
        StubServer.stop();
        // The same check runs on both screens that offer a pay button: the publish screen's pay
        // layout and the pay screen.
        for (Activity screen : new Activity[]{publish, launch(toPay)}) {
            // Reset each round so the previous round's toast cannot satisfy this round's wait.
            ShadowToast.reset();
            click(screen.findViewById(R.id.btn_publish_pay));
            // The latest dialog after the tap is the progress dialog, which must be dismissed once
            // the error comes back.
            android.app.Dialog progress = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            assertTrue(waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void promotionVerifyWithoutServerTellsServerError() throws Exception {
        signIn();
        Benefits.Post unpaid = addPost("周末羽毛球", false);
        ActivityController<BenefitPayActivity> c = Robolectric.buildActivity(BenefitPayActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BenefitPayActivity.class).putExtra("SessionPay", unpaid.id))
                .setup().visible();
        click(c.get().findViewById(R.id.btn_publish_pay));
        // The server stops after the pay entry has answered and before the resume, so only the
        // verify call fails.
        payInWechat(c, true);
        assertTrue(waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // A failed verify also closes the screen.
        assertTrue(c.get().isFinishing());
    }

    // ---- helpers ----

    /**
     * The system's media store as an app of this target SDK (22, legacy storage) meets it: it takes a row naming
     * its file by _data (Robolectric's own media provider refuses _data, as the store does for new apps only).
     */
    private static final class Gallery extends ContentProvider {
        /**
         * The list is owned by the test, which reads back each inserted row from it.
         */
        private final List<ContentValues> rows;

        Gallery(List<ContentValues> rows) {
            this.rows = rows;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Stores a copy, so later changes to the caller's values do not alter what the test
            // checks.
            rows.add(new ContentValues(values));
            // Ids follow the row count, so the first insert returns the uri with id 1 appended.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public boolean onCreate() {
            // Returning true lets the provider be used once registered.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            // The tests only insert, so querying returns no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG image.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /** Idles the main looper, moving its clock on too (Volley's ImageLoader hands over its images 100 ms later). */
    private static boolean waitLoaded(BooleanSupplier cond) {
        // At most 200 rounds of 50 ms of looper time, about ten seconds, stopping as soon as the
        // condition holds.
        for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A short real wait alongside the looper idle gives background threads time to post
            // their results.
            waitFor(() -> false, 20);
        }
        // Checked once more so the last round's result is reported even when the loop ended on its
        // count.
        return cond.getAsBoolean();
    }

    /** Taps a view and lets the main looper run (ButterKnife takes the next tap only after that). */
    private static void click(View v) {
        v.performClick();
        // A wait on a condition that already holds lets the pending main-looper work run with no
        // delay.
        waitFor(() -> true, 0);
    }

    /** Picks both images through the gallery stand-in, types title and description, taps publish. */
    private static void fillAndUpload(BenefitPublishActivity publish, String title, String desc) throws Exception {
        // The head image is picked before the QR image, each with its own colour, so the server
        // copies can be told apart.
        pick(publish, R.id.img_publish_head, HEAD_RGB);
        pick(publish, R.id.img_publish_qr, QR_RGB);
        ((EditText) publish.findViewById(R.id.et_publish_title)).setText(title);
        ((EditText) publish.findViewById(R.id.et_publish_desc)).setText(desc);
        // Only taps publish; callers wait for the result themselves.
        click(publish.findViewById(R.id.btn_publish_now));
    }

    /** Taps an image slot and answers the picker's request with a JPEG of one colour. */
    private static void pick(Activity activity, int slot, int rgb) throws Exception {
        click(activity.findViewById(slot));
        // The picker is expected to be started for a result with a content-picking intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, asked.intent.getAction());
        // A 300×300 bitmap filled with the colour plus full alpha; 0xE53935 becomes 0xFFE53935.
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF000000 | rgb);
        // A real file is written because the app reads the picked image back through the returned
        // file uri.
        File file = File.createTempFile("pick", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // Delivers RESULT_OK with the file uri as the data, as a gallery app would answer the
        // picker.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static State.Order payInWechat(ActivityController<? extends Activity> c) throws Exception {
        // The usual case, where the server stays up through the verify.
        return payInWechat(c, false);
    }

    /**
     * After a pay tap: waits for the order and WeChat Pay to be started, lets WeChat (the stand-in: cancelled) answer,
     * comes back to the screen (its onResume verifies); with stopServer the server is gone by then.
     */
    private static State.Order payInWechat(ActivityController<? extends Activity> c, boolean stopServer) throws Exception {
        Intent[] wx = new Intent[1];
        assertTrue(waitFor(() -> {
            // Started intents are taken one by one until one names the pay entry activity; any
            // others are dropped along the way.
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".wxapi.WXPayEntryActivity")) {
                    wx[0] = i;
                    return true;
                }
            }
            return false;
        }, 10000));
        State.Order order = null;
        // Takes the last order the map's iteration yields.
        for (State.Order o : StubServer.orders().values()) {
            order = o;
        }
        assertEquals("5", order.cmd);
        // Kind "4" marks a promotion order, as opposed to the access order of kind "6".
        assertEquals("4", order.kind);
        c.pause();
        Activity entry = launch(wx[0]);
        // The pay entry finishes right after it answers.
        assertTrue(entry.isFinishing());
        if (stopServer) {
            StubServer.stop();
        }
        // Resuming the screen is what sends the verify request.
        c.resume();
        return order;
    }

    private static Benefits.Post addPost(String title, boolean promoted) {
        // Holds the server state's monitor while changing it, so the new post and the promotion
        // list change together for anything that locks the same object.
        synchronized (StubServer.state()) {
            // Adds a post owned by the current user, with a fixed description and empty image
            // URLs.
            Benefits.Post p = Benefits.data().add(user(), title, "介绍", "", "");
            if (promoted) {
                // A promoted post is recorded by adding its id, as a string, to the user's
                // promoted list.
                user().promotedFuliQr.add(Integer.toString(p.id));
            }
            return p;
        }
    }

    private static Benefits.Post post(String title) {
        // Finds the first post with this exact title among the server's posts.
        for (Benefits.Post p : Benefits.data().posts) {
            if (p.title.equals(title)) {
                return p;
            }
        }
        fail("no post " + title);
        // Never reached, because fail throws; it is only there so the method returns a value on
        // every path.
        return null;
    }

    /** The image the server serves back at url. */
    private static Bitmap served(String url) {
        // Files are keyed by the path part of the URL, without scheme, host or query.
        byte[] bytes = StubServer.state().files.get(URI.create(url).getPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static GridView grid(Activity home) {
        // The unchecked cast reaches the grid that sits inside the pull-to-refresh view.
        return ((PullToRefreshBase<GridView>) home.findViewById(R.id.ptr_benefit)).getRefreshableView();
    }

    private static ListView list(Activity mine) {
        // The same for the mine screen's list, which sits under a different view id.
        return ((PullToRefreshBase<ListView>) mine.findViewById(R.id.ptr_task_record)).getRefreshableView();
    }

    /** The pull-to-refresh stand-in's label: tapping it pulls down; it reads "正在刷新..." while refreshing. */
    private static TextView pullLabel(Activity a) {
        // The home screen uses its own pull view id, and any other activity is assumed to use the
        // list's.
        int id = a instanceof BenefitHomeActivity ? R.id.ptr_benefit : R.id.ptr_task_record;
        // mLabel is a private field of the pull view, read by reflection.
        return ReflectionHelpers.getField(a.findViewById(id), "mLabel");
    }

    private static List<String> titles(GridView grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row's view is built from the adapter with no recycled view, so titles include
            // rows that are not on screen, which getChildAt cannot reach.
            out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_item_benefit)).getText().toString());
        }
        return out;
    }

    /** Colours equal up to JPEG rounding. */
    private static boolean near(int argb, int rgb) {
        // Each of red, green and blue may differ by at most 8; for HEAD_RGB, a red of 235 against
        // 229 passes and 240 fails.
        return Math.abs(Color.red(argb) - (rgb >> 16 & 0xFF)) <= 8 && Math.abs(Color.green(argb) - (rgb >> 8 & 0xFF)) <= 8
                && Math.abs(Color.blue(argb) - (rgb & 0xFF)) <= 8;
    }
}
