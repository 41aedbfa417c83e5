/*
 * Drives the task screens end to end under Robolectric, with StubServer answering the app's
 * requests. Most tests open StartActivity so the device gets registered, set that user's VIP level
 * in the server state, then click through the task list, detail, submit and records screens. The
 * helpers chain in that order: taskList builds the list screen, detailFromList and submitScreen
 * click onward from it, pickScreenshot feeds a gallery result, and commit presses upload and
 * returns the closing toast. Assertions read both the app's views and StubServer's state (users,
 * uploaded files, orders), and some tests stop the server to follow the failure paths.
 */
package com.evralix.qianghongbao.task;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.QianghongbaoApp;
import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.ExchangeRemindDialog;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.activity.VIPHomeActivity;
import com.evralix.qianghongbao.activity.VipExplainDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.NotificationCenter;
import com.evralix.qianghongbao.util.PayUtil;
import com.evralix.qianghongbao.util.SharePreUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.State;
import stub.server.StubServer;
import stub.server.Tasks;

/** The task screens' jobs (survey F §1) against the stand-in server, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskJobsTest {

    /**
     * Runs before every test, so each test begins from freshInstall rather than from what an
     * earlier test left behind.
     */
    @Before
    public void freshStart() {
        freshInstall();
    }

    /** The main screen (which registers the device), then its task button: the task list. */
    private static TaskMainActivity taskList() throws Exception {
        return taskList(0);
    }

    /** The same, for a user of that VIP level (0: none). */
    private static TaskMainActivity taskList(int vipLevel) throws Exception {
        // setup() takes StartActivity through create, start and resume; it registers the device,
        // and the next line polls the server for that registration.
        ActivityController<StartActivity> startController = Robolectric.buildActivity(StartActivity.class).setup().visible();
        StartActivity start = startController.get();
        // The user record only exists once registration has reached the server, so waiting for it
        // must come before the VIP fields are written below.
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
        // The server state is locked while the user is changed, because the server reads and
        // writes the same State from its own thread.
        synchronized (StubServer.state()) {
            State.User u = StubServer.state().byDevice.get(AndroidUtil.getDeviceTag());
            u.vipLevel = vipLevel;
            // 30L keeps the sum in long: 30 * 24 * 60 * 60 * 1000 is 2,592,000,000 ms, which is
            // more than int can hold.
            u.vipEnd = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        }
        start.findViewById(R.id.btn_start_task).performClick();
        // Behind the task list as on a phone: its endless marquee would move the clock on by minutes a pass.
        startController.pause().windowFocusChanged(false).stop();
        Intent next;
        // Skips any other started intents (null ends the loop) until the one for TaskMainActivity,
        // which is then used to build the real list screen.
        while ((next = nextStarted()) != null && !TaskMainActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        // Only create() runs here, so the marquee can be changed before start and resume make it
        // run.
        ActivityController<TaskMainActivity> c = Robolectric.buildActivity(TaskMainActivity.class, next).create();
        // Robolectric runs a marquee's frames back to back on every idle (seconds each): the text stays, the scrolling stops.
        ((TextView) c.get().findViewById(R.id.tv_marquee)).setEllipsize(TextUtils.TruncateAt.END);
        return c.start().postCreate(null).resume().visible().get();
    }

    @Test
    public void taskListPagesAndOpensDetail() throws Exception {
        // Each ListView count below includes the pull-to-refresh header as item 0, so one page of
        // 10 tasks gives 1 + 10.
        TaskMainActivity main = taskList();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 10, 10000));
        assertTrue(((TextView) main.findViewById(R.id.tv_marquee)).getText().toString().contains("刚刚赚了"));
        assertTrue(texts(list).containsAll(Arrays.asList("下载牛牛阅读并注册", "奖励2.5元")));

        // Scrolling far past the end triggers the pull-up load; the second page adds 2 tasks, for
        // 1 + 12.
        list.scrollListBy(100000);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 12, 10000));
        // A pull-up past the last page (no cursor left) ends at once.
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptr_task_content);
        list.scrollListBy(100000);
        assertTrue(waitFor(() -> !ptr.isRefreshing(), 10000));

        // Position 1 is the first task, id 101; the intent carries it as a serializable
        // TaskNewInfo, along with VipStatus 0 for a non-VIP user.
        list.performItemClick(list.getChildAt(0), 1, 0);
        Intent detail = nextStarted();
        assertEquals(TaskDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(101, ((TaskNewInfo) detail.getSerializableExtra("TaskInfo")).getId());
        assertEquals(0, detail.getIntExtra("VipStatus", -1));
    }

    /** The task list's row at position (1 = first task, after the pull header): the detail screen it starts. */
    private static Intent detailFromList(int position) throws Exception {
        return detailFromList(position, 0);
    }

    /**
     * Builds its own list screen at the given VIP level, waits until the row exists, and clicks it
     * without a row view (null); the detail intent is returned unlaunched.
     */
    private static Intent detailFromList(int position, int vipLevel) throws Exception {
        TaskMainActivity main = taskList(vipLevel);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() > position, 10000));
        list.performItemClick(null, position, 0);
        return nextStarted();
    }

    @Test
    public void detailShowsStepsAndOpensAttachments() throws Exception {
        // Task 101's steps come back as three rows, in this order: an APK download, an image and a
        // link.
        TaskDetailActivity detail = launch(detailFromList(1));
        assertEquals("下载牛牛阅读并注册", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("奖励2.5元", ((TextView) detail.findViewById(R.id.tv_reward_detail)).getText().toString());
        ListView steps = (ListView) detail.findViewById(R.id.lv_step);
        assertEquals(3, steps.getAdapter().getCount());
        View apk = steps.getAdapter().getView(0, null, steps);
        View image = steps.getAdapter().getView(1, null, steps);
        View link = steps.getAdapter().getView(2, null, steps);
        assertEquals("2", ((TextView) image.findViewById(R.id.tv_label)).getText().toString());
        assertEquals("注册账号", ((TextView) image.findViewById(R.id.tv_title)).getText().toString());
        // The image step shows its picture only in iv_task1; the second image slot stays hidden.
        assertEquals(View.GONE, image.findViewById(R.id.iv_task2).getVisibility());

        image.findViewById(R.id.iv_task1).performClick();
        Intent full = nextStarted();
        assertEquals(ImageGeneralTaskActivity.class.getName(), full.getComponent().getClassName());
        // Tapping the image opens the full-screen viewer, with the URL and the "NewTask" tag as
        // extras.
        assertEquals("http://data.adconfig.example/img/step101.png", full.getStringExtra("url_to_load"));
        assertEquals("NewTask", full.getStringExtra("TagImg"));

        link.findViewById(R.id.iv_task1).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://promo.site.example/", web.getDataString());

        // The APK step downloads behind a DownloadDialog; once the dialog closes, an install
        // intent for the saved file is expected.
        apk.findViewById(R.id.iv_task1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadDialog && progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        // After the download the submit button is still enabled.
        assertTrue(detail.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void submitOpensRewardDialogForNonVipAndUploadForVip() throws Exception {
        // Non-VIP path: submit opens TaskDetailShowDialog, which offers the VIP bonus (+1.0)
        // beside the plain screenshot upload (+1.5).
        TaskDetailActivity detail = launch(detailFromList(1));
        detail.findViewById(R.id.btn_submit).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof TaskDetailShowDialog && reward.isShowing());
        assertEquals("VIP额外任务奖励+1.0元", ((TextView) reward.findViewById(R.id.btn_vip)).getText().toString());
        assertEquals("上传任务截图 +1.5元", ((TextView) reward.findViewById(R.id.btn_normal)).getText().toString());
        reward.findViewById(R.id.btn_vip).performClick();
        // A zero-timeout wait with an always-true check, used after clicks so that work they post
        // can run before the next assertion.
        waitFor(() -> true, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipExplainDialog);
        reward.findViewById(R.id.btn_normal).performClick();
        waitFor(() -> true, 0);
        Intent submit = nextStarted();
        assertEquals(TaskSubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(101, ((TaskNewInfo) submit.getSerializableExtra("info")).getId());
        // Choosing the normal upload closes the reward dialog and starts TaskSubmitActivity for
        // task 101.
        assertFalse(reward.isShowing());

        // A VIP at level 4 opening row 2 (task 102) skips the reward dialog: submit goes straight
        // to TaskSubmitActivity.
        Intent vipDetail = detailFromList(2, 4);
        assertEquals(4, vipDetail.getIntExtra("VipStatus", 0));
        TaskDetailActivity vip = launch(vipDetail);
        vip.findViewById(R.id.btn_submit).performClick();
        Intent direct = nextStarted();
        assertEquals(TaskSubmitActivity.class.getName(), direct.getComponent().getClassName());
        assertEquals(102, ((TaskNewInfo) direct.getSerializableExtra("info")).getId());
    }

    @Test
    public void vipWebPurchaseFromRewardDialogEndsNotPaid() throws Exception {
        // The controller is kept so the screen can later be paused and resumed, as if the user
        // came back from the browser.
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class, detailFromList(1))
                .setup().visible();
        c.get().findViewById(R.id.btn_submit).performClick();
        // rl_main in the reward dialog starts a VIP purchase, shown by PayUtil's progress dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_main).performClick();
        waitFor(() -> true, 0);
        Dialog progress = PayUtil.getInstance().progressDialog;
        assertTrue(progress.isShowing());
        Intent[] page = new Intent[1];
        // A one-element array holds the intent, because the lambda can only assign into an
        // effectively final variable.
        assertTrue(waitFor(() -> (page[0] = nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        // The order number is the last path segment of the payment page URL; the server keeps that
        // order with kind "23".
        String no = page[0].getData().getLastPathSegment();
        assertEquals("https://pay1.example/order/" + no, page[0].getDataString());
        assertEquals("23", StubServer.orders().get(no).kind);

        // Pausing and resuming makes the app check the order. Since it was never paid, the
        // progress closes, the "请重新购买" toast shows and the order stays unapplied.
        c.pause().resume();
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.orders().get(no).applied);
    }

    /** Row position of the list (1 = first task) opened, then its submit button (and, for non-VIPs, btn_normal). */
    private static TaskSubmitActivity submitScreen(TaskMainActivity main, int position) throws Exception {
        // Non-VIP users get TaskDetailShowDialog on submit and VIP users do not, so the dialog is
        // only clicked through when it is actually showing.
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() > position, 10000));
        list.performItemClick(null, position, 0);
        TaskDetailActivity detail = launch(nextStarted());
        detail.findViewById(R.id.btn_submit).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        if (reward instanceof TaskDetailShowDialog && reward.isShowing()) {
            reward.findViewById(R.id.btn_normal).performClick();
            waitFor(() -> true, 0);
        }
        // Whichever way submit went, the next started intent is the TaskSubmitActivity, which is
        // launched and returned.
        return launch(nextStarted());
    }

    /** A screenshot picked from the gallery into a slot (img_ss_1..3). */
    private static void pickScreenshot(TaskSubmitActivity submit, int slot, int color) throws Exception {
        // Tapping a slot opens a chooser; item 1 is the gallery entry, confirmed by the
        // ACTION_GET_CONTENT request that follows.
        submit.findViewById(slot).performClick();
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        chooser.getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(submit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The colour is part of the file name, so different screenshots in one test do not
        // overwrite each other's file.
        File shot = new File(submit.getCacheDir(), "shot" + color + ".png");
        // The picture is a solid 60×100 colour, so any pixel of what is uploaded can be checked
        // against that colour.
        Bitmap bmp = Bitmap.createBitmap(60, 100, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result goes back through the activity's result path, as a gallery pick would,
        // carrying the file URI.
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(shot)));
    }

    /** btn_commit, then the upload's answer: the toast it ends with (the progress dialog gone). */
    private static String commit(TaskSubmitActivity submit) {
        // Clearing toasts first means the toast read at the end can only come from this upload.
        ShadowToast.reset();
        submit.findViewById(R.id.btn_commit).performClick();
        // The progress dialog must show right after the click and close when the server answers;
        // the toast then carries the outcome.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void submitProofUploadsScreenshotAndOpensRecords() throws Exception {
        TaskSubmitActivity submit = submitScreen(taskList(), 1);
        // The second sample image opens the full-screen viewer on task 101's sample101b URL.
        submit.findViewById(R.id.iv_sample2).performClick();
        Intent sample = nextStarted();
        assertEquals(ImageGeneralTaskActivity.class.getName(), sample.getComponent().getClassName());
        assertEquals("http://data.adconfig.example/img/sample101b.png", sample.getStringExtra("url_to_load"));

        pickScreenshot(submit, R.id.img_ss_1, Color.RED);
        assertNotNull(((ImageView) submit.findViewById(R.id.img_ss_1)).getDrawable());
        ((EditText) submit.findViewById(R.id.et_number)).setText("13800000000");
        // On success the submit screen opens the records screen and finishes itself.
        assertEquals("提交成功", commit(submit));
        assertEquals(MyTaskActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(submit.isFinishing());
        // The submission is remembered locally as one entry under the task id "101"; the records
        // screen uses these times for its countdown.
        assertEquals(1, SharePreUtil.getList(QianghongbaoApp.getInstance().getSharedPreferences(), "101").size());
        assertEquals(1, StubServer.state().files.size());
        byte[] jpg = StubServer.state().files.values().iterator().next();
        // (30, 50) is the centre of the 60×100 shot. The checks allow for JPEG loss while still
        // requiring red: red above 200, green under 60.
        int pixel = BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getPixel(30, 50);
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
    }

    @Test
    public void submitErrorsNoScreenshotRepeatAndNoAnswer() throws Exception {
        TaskMainActivity main = taskList();
        TaskSubmitActivity submit = submitScreen(main, 1);
        // With no screenshot picked, the upload is refused with the fill-in-everything message;
        // picking into slot 2 alone is then enough to succeed.
        assertEquals("上传失败,请将数据填写完整", commit(submit));
        pickScreenshot(submit, R.id.img_ss_2, Color.BLUE);
        assertEquals("提交成功", commit(submit));

        // A second submission of task 101 is turned away by the server as a repeat.
        TaskSubmitActivity again = submitScreen(main, 1);
        pickScreenshot(again, R.id.img_ss_1, Color.BLUE);
        assertEquals("请不要重复提交", commit(again));

        TaskSubmitActivity other = submitScreen(main, 2);
        pickScreenshot(other, R.id.img_ss_1, Color.GREEN);
        // With the server stopped, the upload ends with the app's server-error string, and the
        // screen stays open so the user can retry.
        StubServer.stop();
        assertEquals(other.getString(R.string.error_network_server_error), commit(other));
        assertFalse(other.isFinishing());
    }

    @Test
    public void countLimitDialogLeadsToVipHome() throws Exception {
        TaskMainActivity main = taskList();
        // A non-VIP user gets two successful submissions; the third hits the daily limit.
        for (int position = 1; position <= 2; position++) {
            TaskSubmitActivity submit = submitScreen(main, position);
            pickScreenshot(submit, R.id.img_ss_1, Color.GRAY);
            assertEquals("提交成功", commit(submit));
        }
        TaskSubmitActivity third = submitScreen(main, 3);
        pickScreenshot(third, R.id.img_ss_1, Color.GRAY);
        // The third commit's toast is ignored; what matters is the TaskCountLimitDialog it opens.
        commit(third);
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit instanceof TaskCountLimitDialog && limit.isShowing());
        // btn_to_vip closes the limit dialog and opens VIPHomeActivity.
        limit.findViewById(R.id.btn_to_vip).performClick();
        waitFor(() -> true, 0);
        assertFalse(limit.isShowing());
        assertEquals(VIPHomeActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void myTaskRecordsShowStatusesAndCountdown() throws Exception {
        // VIP level 4 lifts the limit, so all three tasks (101, 102, 103) can be submitted.
        TaskMainActivity main = taskList(4);
        for (int position = 1; position <= 3; position++) {
            TaskSubmitActivity submit = submitScreen(main, position);
            pickScreenshot(submit, R.id.img_ss_1, Color.GRAY);
            assertEquals("提交成功", commit(submit));
        }
        // Submitted a day ago (103, run out) and two hours ago (102); 101 just now.
        for (int id : new int[]{102, 103}) {
            // Moves the stored submission times back: 102 by 2 hours, 103 by 25 hours. The
            // countdown runs 24 hours from these times, so 103 has run out and 102 has just under
            // 22 hours left.
            long at = System.currentTimeMillis() - (id == 102 ? 2 : 25) * 3600_000L;
            SharePreUtil.saveList(QianghongbaoApp.getInstance().getSharedPreferences(), "" + id, List.of(Map.of("" + id, "" + at)));
        }
        // nextStarted() is the records intent left by the last successful commit.
        ActivityController<MyTaskActivity> recordsController = Robolectric.buildActivity(MyTaskActivity.class, nextStarted()).setup().visible();
        MyTaskActivity records = recordsController.get();
        ListView list = ((PullToRefreshListView) records.findViewById(R.id.ptr_task_record)).getRefreshableView();
        // Waits for the header plus three records, and for all four rows to be laid out as child
        // views.
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 3 && list.getChildCount() == 4, 10000));
        assertEquals(Arrays.asList("审核中", "审核中", "审核中"), rewards(list));
        // Child 1 is task 103 and child 2 is task 102. 103's hours field is hidden because its 24
        // hours are up; 102 shows 21, since 22:00:00 minus the elapsed time reads 21:59:xx.
        View ranOut = list.getChildAt(1), twoHours = list.getChildAt(2);
        assertEquals(View.GONE, ranOut.findViewById(R.id.tv_ms_main_hours).getVisibility());
        assertEquals("21", ((TextView) twoHours.findViewById(R.id.tv_ms_main_hours)).getText().toString());

        // Their row views bound again for 101 (as the list reuses a view): 101's time alone, its digits shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Both rows are bound again to position 3 (task 101), as view reuse would do. After
        // another 800 ms they must show 101's "23" hours and a visible hours field, with nothing
        // left over from their earlier records.
        list.getAdapter().getView(3, ranOut, list);
        list.getAdapter().getView(3, twoHours, list);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        for (View row : new View[]{ranOut, twoHours}) {
            assertEquals(View.VISIBLE, row.findViewById(R.id.tv_ms_main_hours).getVisibility());
            assertEquals("23", ((TextView) row.findViewById(R.id.tv_ms_main_hours)).getText().toString());
        }

        // The verdicts, then a pull-down: the reused rows of the judged records show no countdown.
        int balance = StubServer.state().byDevice.get(AndroidUtil.getDeviceTag()).balance;
        // Tasks.review judges one record each time (it returns 1). Together the two verdicts raise
        // the user's balance by 70 + 80.
        assertEquals(1, Tasks.review(102, false));
        assertEquals(1, Tasks.review(103, true));
        assertEquals(balance + 70 + 80, StubServer.state().byDevice.get(AndroidUtil.getDeviceTag()).balance);
        ((TextView) org.robolectric.util.ReflectionHelpers.getField(records.findViewById(R.id.ptr_task_record), "mLabel")).performClick();
        assertTrue(waitFor(() -> rewards(list).containsAll(Arrays.asList("通过", "拒绝")), 10000));
        // After the refresh, only rows still "审核中" keep the countdown block ll_chronoscope; judged
        // rows hide it even though their views are reused.
        for (int row = 1; row <= 3; row++) {
            boolean underReview = "审核中".equals(rewards(list).get(row - 1));
            assertEquals(underReview ? View.VISIBLE : View.GONE, list.getChildAt(row).findViewById(R.id.ll_chronoscope).getVisibility());
        }
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("填写问卷", "通过", "关注公众号", "拒绝", "下载牛牛阅读并注册", "审核中")));
        View reviewing = list.getChildAt(3);
        assertEquals(View.VISIBLE, reviewing.findViewById(R.id.ll_chronoscope).getVisibility());
        // Task 101 was submitted moments ago, so it reads 23 hours and 59 minutes.
        assertEquals("23", ((TextView) reviewing.findViewById(R.id.tv_ms_main_hours)).getText().toString());
        assertEquals("59", ((TextView) reviewing.findViewById(R.id.tv_ms_main_mins)).getText().toString());

        // tv_right on the task list opens the records screen as well.
        main.findViewById(R.id.tv_right).performClick();
        assertEquals(MyTaskActivity.class.getName(), nextStarted().getComponent().getClassName());

        ListView tasks = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        // Row 1 (101, under review) shows the remaining time on a disabled submit button; row 3
        // (103, passed) shows "已完成", also disabled.
        tasks.performItemClick(null, 1, 0);
        ActivityController<TaskDetailActivity> detailController = Robolectric.buildActivity(TaskDetailActivity.class, nextStarted()).setup().visible();
        Button reviewingDetail = (Button) detailController.get().findViewById(R.id.btn_submit);
        assertTrue(waitFor(() -> reviewingDetail.getText().toString().startsWith("任务审核中 23:59:"), 10000));
        assertFalse(reviewingDetail.isEnabled());
        tasks.performItemClick(null, 3, 0);
        Button passedDetail = (Button) launch(nextStarted()).findViewById(R.id.btn_submit);
        assertTrue(waitFor(() -> "已完成".equals(passedDetail.getText().toString()), 10000));
        assertFalse(passedDetail.isEnabled());

        // Closed, the records and the detail count down no more.
        recordsController.pause().stop().destroy();
        detailController.pause().stop().destroy();
        TextView secs = (TextView) reviewing.findViewById(R.id.tv_ms_main_secs);
        String secsLeft = secs.getText().toString(), detailLeft = reviewingDetail.getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(secsLeft, secs.getText().toString());
        assertEquals(detailLeft, reviewingDetail.getText().toString());
    }

    /** The status texts of the shown record rows, top to bottom. */
    private static List<String> rewards(ListView list) {
        // Starts at child 1, skipping the pull header at child 0, so the list holds only record
        // rows.
        List<String> out = new java.util.ArrayList<>();
        for (int i = 1; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_reward)).getText().toString());
        }
        return out;
    }

    /** A closed task list no longer hears WeChat's sign-in answers (a cancel would close it). */
    @Test
    public void closedTaskListHearsNoSignIn() {
        // The screen is created and destroyed straight away. A "cancel" sign-in answer fired
        // afterwards must not reach it, so it never starts finishing.
        ActivityController<TaskMainActivity> c = Robolectric.buildActivity(TaskMainActivity.class).create().destroy();
        NotificationCenter.fireMessage(NotificationCenter.TYPE_WX_AUTHENTICATION, "cancel");
        waitFor(() -> true, 0);
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void noRecordsDialogLeadsToTasks() throws Exception {
        // With nothing submitted, the records screen shows ExchangeRemindDialog; its "做任务" button
        // opens the task list and finishes the records screen.
        TaskMainActivity main = taskList();
        main.findViewById(R.id.tv_right).performClick();
        MyTaskActivity records = launch(nextStarted());
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExchangeRemindDialog, 10000));
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals("做任务", ((TextView) none.findViewById(R.id.tv_btn1)).getText().toString());
        none.findViewById(R.id.tv_btn1).performClick();
        waitFor(() -> true, 0);
        assertEquals(TaskMainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(records.isFinishing());
    }

    @Test
    public void fullScreenSampleSavesToGallery() throws Exception {
        // The viewer is started directly, with the same extras the step and sample taps put in.
        Intent sample = new Intent(QianghongbaoApp.getInstance(), ImageGeneralTaskActivity.class)
                .putExtra("url_to_load", "http://data.adconfig.example/img/sample101a.png").putExtra("TagImg", "NewTask");
        ImageGeneralTaskActivity full = launch(sample);
        ImageView img = (ImageView) full.findViewById(R.id.img_fullscreen);
        // Volley's ImageLoader hands a loaded image over 100 ms later (on the looper's clock).
        assertTrue(waitFor(() -> {
            // Each polling round moves the looper clock 100 ms, so the delayed image delivery gets
            // its turn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return img.getDrawable() != null;
        }, 10000));
        assertEquals(View.VISIBLE, full.findViewById(R.id.btn_save).getVisibility());
        ShadowContentResolver gallery = shadowOf(full.getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();   // the gallery's first row (Robolectric numbers rows from 1)
        // Output for the gallery's row 1 goes into a byte buffer, so the saved bytes can be
        // decoded afterwards.
        gallery.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        full.findViewById(R.id.btn_save).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Saving shows "保存成功", writes an image the decoder can read, and closes the viewer.
        assertNotNull(BitmapFactory.decodeByteArray(saved.toByteArray(), 0, saved.size()));
        assertTrue(full.isFinishing());
    }

    @Test
    public void noAnswerOnListDetailAndOrder() throws Exception {
        TaskMainActivity main = taskList();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptr_task_content);
        // The first page must be fully loaded and the refresh finished before the server stops, so
        // every failure after that comes from the stopped server.
        assertTrue(waitFor(() -> ptr.getRefreshableView().getAdapter().getCount() == 1 + 10 && !ptr.isRefreshing(), 10000));
        StubServer.stop();
        String serverError = main.getString(R.string.error_network_server_error);

        // A pull-down refresh that gets no answer toasts the server error and keeps the 11 items
        // already shown.
        ptr.setRefreshing(true);
        assertTrue(waitFor(() -> !ptr.isRefreshing(), 10000));
        assertEquals(serverError, ShadowToast.getTextOfLatestToast());
        assertEquals(1 + 10, ptr.getRefreshableView().getAdapter().getCount());

        ListView list = ptr.getRefreshableView();
        list.performItemClick(null, 1, 0);
        ShadowToast.reset();
        // The toast is reset before the detail screen opens, so the error it waits for comes from
        // loading the detail. The submit button stays enabled all the same.
        TaskDetailActivity detail = launch(nextStarted());
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(detail.findViewById(R.id.btn_submit).isEnabled());

        detail.findViewById(R.id.btn_submit).performClick();
        // Starting a VIP purchase with no server ends on the "服务器错误" toast. The latest dialog is
        // then the purchase progress, not the reward dialog, and it has already closed.
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_main).performClick();
        assertTrue(waitFor(() -> "服务器错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress instanceof TaskDetailShowDialog);
        assertFalse(progress.isShowing());

        ListView steps = (ListView) detail.findViewById(R.id.lv_step);
        // The APK step still opens DownloadDialog, which closes with the "下载失败" toast when the
        // download cannot complete.
        steps.getAdapter().getView(0, null, steps).findViewById(R.id.iv_task1).performClick();
        Dialog download = ShadowDialog.getLatestDialog();
        assertTrue(download instanceof DownloadDialog && download.isShowing());
        assertTrue(waitFor(() -> !download.isShowing(), 10000));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
    }
}
