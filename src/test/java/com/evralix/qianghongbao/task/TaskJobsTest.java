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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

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
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> StubServer.state().byDevice.containsKey(AndroidUtil.getDeviceTag()), 10000));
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
        TaskMainActivity main = taskList();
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
}
