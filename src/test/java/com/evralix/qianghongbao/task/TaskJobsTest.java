package com.evralix.qianghongbao.task;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.activity.VipExplainDialog;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.PayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.StubServer;

/** The task screens' jobs (survey F §1) against the stand-in server, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TaskJobsTest {

    @Before
    public void freshStart() {
        StubServer.stop();
        StubServer.start();
        resetConfig();
        ReflectionHelpers.setStaticField(PayUtil.class, "_INSTANCE", null);
    }

    @After
    public void serverBack() {
        StubServer.start();
    }

    /** The main screen (which registers the device), then its task button: the task list. */
    private static TaskMainActivity taskList() throws Exception {
        return taskList(0);
    }

    /** The same, for a user of that VIP level (0: none). */
    private static TaskMainActivity taskList(int vipLevel) throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
        synchronized (StubServer.state()) {
            State.User u = StubServer.state().byDevice.get(AndroidUtil.getDeviceTag());
            u.vipLevel = vipLevel;
            u.vipEnd = System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000;
        }
        start.findViewById(R.id.btn_start_task).performClick();
        Intent next;
        while ((next = nextStarted()) != null && !TaskMainActivity.class.getName().equals(next.getComponent().getClassName())) {
        }
        return launch(next);
    }

    @Test
    public void taskListPagesAndOpensDetail() throws Exception {
        TaskMainActivity main = taskList();
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 10, 10000));
        assertTrue(((TextView) main.findViewById(R.id.tv_marquee)).getText().toString().contains("刚刚赚了"));
        assertTrue(texts(list).containsAll(java.util.Arrays.asList("下载牛牛阅读并注册", "奖励2.5元")));

        list.scrollListBy(100000);
        assertTrue(waitFor(() -> list.getAdapter().getCount() == 1 + 12, 10000));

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

    private static Intent detailFromList(int position, int vipLevel) throws Exception {
        TaskMainActivity main = taskList(vipLevel);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.ptr_task_content)).getRefreshableView();
        assertTrue(waitFor(() -> list.getAdapter().getCount() > position, 10000));
        list.performItemClick(null, position, 0);
        return nextStarted();
    }

    @Test
    public void detailShowsStepsAndOpensAttachments() throws Exception {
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
        assertEquals(View.GONE, image.findViewById(R.id.iv_task2).getVisibility());

        image.findViewById(R.id.iv_task1).performClick();
        Intent full = nextStarted();
        assertEquals(ImageGeneralTaskActivity.class.getName(), full.getComponent().getClassName());
        assertEquals("http://data.adconfig.example/img/step101.png", full.getStringExtra("url_to_load"));
        assertEquals("NewTask", full.getStringExtra("TagImg"));

        link.findViewById(R.id.iv_task1).performClick();
        Intent web = nextStarted();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://promo.site.example/", web.getDataString());

        apk.findViewById(R.id.iv_task1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof DownloadDialog && progress.isShowing());
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        Intent install = nextStarted();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        assertTrue(detail.findViewById(R.id.btn_submit).isEnabled());
    }

    @Test
    public void submitOpensRewardDialogForNonVipAndUploadForVip() throws Exception {
        TaskDetailActivity detail = launch(detailFromList(1));
        detail.findViewById(R.id.btn_submit).performClick();
        Dialog reward = ShadowDialog.getLatestDialog();
        assertTrue(reward instanceof TaskDetailShowDialog && reward.isShowing());
        assertEquals("VIP额外任务奖励+1.0元", ((TextView) reward.findViewById(R.id.btn_vip)).getText().toString());
        assertEquals("上传任务截图 +1.5元", ((TextView) reward.findViewById(R.id.btn_normal)).getText().toString());
        reward.findViewById(R.id.btn_vip).performClick();
        waitFor(() -> true, 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof VipExplainDialog);
        reward.findViewById(R.id.btn_normal).performClick();
        waitFor(() -> true, 0);
        Intent submit = nextStarted();
        assertEquals(TaskSubmitActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals(101, ((TaskNewInfo) submit.getSerializableExtra("info")).getId());
        assertFalse(reward.isShowing());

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
        ActivityController<TaskDetailActivity> c = Robolectric.buildActivity(TaskDetailActivity.class, detailFromList(1))
                .setup().visible();
        c.get().findViewById(R.id.btn_submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_main).performClick();
        waitFor(() -> true, 0);
        Dialog progress = PayUtil.getInstance().progressDialog;
        assertTrue(progress.isShowing());
        Intent[] page = new Intent[1];
        assertTrue(waitFor(() -> (page[0] = nextStarted()) != null, 10000));
        assertEquals(Intent.ACTION_VIEW, page[0].getAction());
        String no = page[0].getData().getLastPathSegment();
        assertEquals("https://pay1.example/order/" + no, page[0].getDataString());
        assertEquals("23", StubServer.orders().get(no).kind);

        c.pause().resume();
        assertTrue(waitFor(() -> !progress.isShowing(), 10000));
        assertEquals("请重新购买", ShadowToast.getTextOfLatestToast());
        assertFalse(StubServer.orders().get(no).applied);
    }
}
