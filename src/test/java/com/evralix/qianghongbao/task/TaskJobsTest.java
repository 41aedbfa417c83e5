package com.evralix.qianghongbao.task;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.activity.StartActivity;
import com.evralix.qianghongbao.util.AndroidUtil;
import com.evralix.qianghongbao.util.PayUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
}
