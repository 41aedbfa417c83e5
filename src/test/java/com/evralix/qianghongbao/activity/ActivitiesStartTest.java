/*
 * Runs one parameterized Robolectric test per activity named in the main manifest, skipping names
 * that contain ".wxapi.". activities() collects the class names from the manifest text, and the
 * runner passes each name to the constructor. startsAndShowsItsLayout starts the server and builds
 * an intent with the extras putCallersExtras picks by simple class name. It then drives the
 * activity through setup and visible, waits, and checks that the activity is not finishing and
 * that its content frame holds a non-empty layout. NO_LAYOUT is only checked for not finishing.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.evralix.qianghongbao.benefits.BenefitBean;
import com.evralix.qianghongbao.signal.SignUserInfo;
import com.evralix.qianghongbao.signal.SponsorTaskInfo;
import com.evralix.qianghongbao.task.TaskNewInfo;
import com.evralix.qianghongbao.task.TaskNewStep;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.util.UserConversationBean;
import com.google.gson.Gson;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Every Activity the manifest declares starts, with the extras its callers give, inflates its layout and stays open
 * (also through the stand-in server's first answers). Left out: the two wxapi activities, which only WeChat starts and
 * which finish at once with no UI.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ActivitiesStartTest {

    /**
     * Shared by the UserConversation, UserDetail, UserInfoDetail, ChatMain2 and VoiceUserDetail
     * extras, so all five screens name the same seeded user.
     */
    private static final String WX_OPEN_ID = "oStubWx0000000000000000001A"; // a WeChat user of stubs/seed.json

    /**
     * The name pattern "{0}" labels each run with the activity's fully qualified class name, so a
     * failure shows which activity broke.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        // A relative path, resolved against the working directory, so the test must run from the
        // module directory that holds src/main.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // Matches only when android:name is the first attribute after "<activity", separated by
        // whitespace. An entry written with another attribute first is not collected. The captured
        // name goes straight to Class.forName, so it must be fully qualified rather than a
        // leading-dot short form.
        Matcher m = Pattern.compile("<activity\\s+android:name=\"([^\"]+)\"").matcher(manifest);
        List<Object[]> out = new ArrayList<>();
        while (m.find()) {
            // A plain substring test: any class in a package segment named wxapi is excluded,
            // whatever its prefix.
            if (!m.group(1).contains(".wxapi.")) {
                // Each parameter row holds exactly one element, matching the single-argument
                // constructor.
                out.add(new Object[] {m.group(1)});
            }
        }
        return out;
    }

    /** Declared but an empty class in the first commit (no layout, never started): it need only start. */
    private static final String NO_LAYOUT = "com.evralix.qianghongbao.activity.BaiduContentActivity";

    /**
     * The fully qualified activity class for this run, used both for Class.forName and, after its
     * last dot, for choosing extras.
     */
    private final String className;

    public ActivitiesStartTest(String className) {
        this.className = className;
    }

    /** The extras the callers in src/main/java put on the intent that starts this activity. */
    private static void putCallersExtras(String name, Intent i) {
        // Builds the SignUserInfo and SponsorTaskInfo extras from JSON, so their fields are filled
        // by key name, as they would be from a server answer.
        Gson gson = new Gson();
        // Switches on the simple class name. A name with no case falls to default and gets an
        // intent with no extras.
        switch (name) {
            case "GeneralWebviewActivity": // NbBonusWallActivity
                i.putExtra("url_to_load", "http://promo.site.example/");
                // Kept as an int, the type this caller stores. GeneralWebviewActivity2 receives a
                // String under the same key.
                i.putExtra("title", 33);
                break;
            case "GeneralWebviewActivity2": // HongbaoResultActivity, MdhtAdMgr
                i.putExtra("url_to_load", "http://promo.site.example/");
                i.putExtra("title", "内容详情");
                break;
            case "GeneralWebviewPayActivity": // no caller: what its onCreate reads
                i.putExtra("url_to_load", "https://pay1.example/order/");
                break;
            case "GroupLuckActivity": // LMGroupActivity
                i.putExtra("LM_ID", 1);
                i.putExtra("LM_TITLE", "红包群");
                i.putExtra("LMGROUP_TYPE", 0);
                break;
            case "HongbaoResultActivity": // LMGroupActivity, GroupLMOpenDialog2, SignGiftDialog
                i.putExtra("my_lucky_money", 88);
                i.putExtra("my_lm_open_type", 1);
                break;
            // Falls through, so both activities get the same single extra.
            case "LMGroupActivity": // StartActivity, LMGroupHomeActivity
            case "LMGroupMemberActivity": // LMGroupActivity
                i.putExtra("lmgroup_type", 0);
                break;
            case "OrderingActivity": // LMGroupActivity, UserInfoDetailActivity, VoiceUserDetailActivity
                i.putExtra("SHOP_ITEM_INDEX", 7);
                break;
            case "PushNotifyActivity": // no caller: what its onCreate reads
                i.putExtra("MONEY", 188);
                break;
            case "RecordFinishActivity": // RecordActivity
                i.putExtra("time", 5);
                break;
            case "SignResultActivity": // SignGiftDialog
                i.putExtra("amount", 50);
                i.putExtra("persistent_day", 2);
                // Copied into a java.util.ArrayList rather than left as the fixed-size list
                // Arrays.asList returns, so the extra holds an ArrayList of one SignUserInfo.
                i.putExtra("user_list", new ArrayList<>(Arrays.asList(gson.fromJson(
                        "{\"headimg_url\":\"http://data.adconfig.example/img/head1.png\",\"nick\":\"牛牛小明\","
                                + "\"date\":\"2024-01-01\",\"money\":50}", SignUserInfo.class))));
                break;
            case "SponsorHongbaoDetatilActivity": // SponsorHongbaoMainActivity
                i.putExtra("info", gson.fromJson("{\"id\":1,\"title\":\"看视频抢红包\",\"desc\":\"下载试玩领红包\","
                        + "\"icon\":\"http://data.adconfig.example/img/exit1.png\",\"url_thumb_big\":"
                        + "\"http://data.adconfig.example/img/ad1.png\",\"package_name\":\"com.evralix.fvc\","
                        + "\"url_apk\":\"http://downloads.example/mp/qhb_video.apk\",\"first_prize\":100,"
                        + "\"second_prize\":50,\"third_prize\":20}", SponsorTaskInfo.class));
                break;
            case "UserConversationActivity": // UserInfoDetailActivity, UserDetailActivity
                i.putExtra("CUR_CONVERSATION", new UserConversationBean(1, WX_OPEN_ID, "牛牛小明", 1,
                        "http://data.adconfig.example/img/head1.png", System.currentTimeMillis()));
                i.putExtra("MSG_TYPE", 2);
                break;
            case "UserDetailActivity": // NiuNiuAccountActivity
                i.putExtra("TYPE_VIEW", 1);
                i.putExtra("USER_ID", WX_OPEN_ID);
                break;
            case "UserInfoDetailActivity": // LMGroupActivity, ChatListActivity
                i.putExtra("user", WX_OPEN_ID);
                break;
            case "BenefitDetailActivity": // BenefitHomeActivity
                i.putExtra("extra_benefit", new BenefitBean(1, "每日福利", "关注领红包",
                        "http://data.adconfig.example/img/head1.png", "http://data.adconfig.example/img/share.png",
                        System.currentTimeMillis(), 3, 0));
                break;
            case "BenefitPayActivity": // BenefitMineActivity
                i.putExtra("SessionPay", 1);
                break;
            case "ImageGeneralTaskActivity": // TaskDetailActivity, TaskSubmitActivity
                i.putExtra("url_to_load", "http://data.adconfig.example/img/ad1.png");
                i.putExtra("TagImg", "NewTask");
                break;
            case "TaskDetailActivity": // TaskMainActivity, HongbaoResultActivity
                // task() builds a new object on each call, so TaskDetailActivity and
                // TaskSubmitActivity never share one instance.
                i.putExtra("TaskInfo", task());
                i.putExtra("VipStatus", 0);
                break;
            case "TaskSubmitActivity": // TaskDetailActivity
                i.putExtra("info", task());
                break;
            case "ChatMainActivity2": // UserInfoDetailActivity
                i.putExtra("friend", WX_OPEN_ID);
                break;
            case "VoiceUserDetailActivity": // no caller: what its onCreate reads
                i.putExtra("user", new UserBean(WX_OPEN_ID, "牛牛小明", "http://data.adconfig.example/img/head1.png",
                        "http://data.adconfig.example/img/head1.png", 1, 20, "广东", "深圳", "", ""));
                break;
            default: // started with no extras
                break;
        }
    }

    /** A task as TaskMainActivity builds it from load_task_list. */
    private static TaskNewInfo task() {
        // Fills the fields a task row and its detail screen show: prizes for VIP and normal users,
        // a tip, three diagram images and one step.
        TaskNewInfo info = new TaskNewInfo();
        info.setId(1);
        info.setTitle("关注公众号");
        info.setDesc("关注后截图上传");
        info.setIcon("http://data.adconfig.example/img/exit2.png");
        info.setPrizeVip(100);
        info.setPrizeNor(50);
        info.setPrizeTip("VIP双倍");
        info.setPrize(50);
        info.setDiagram(new ArrayList<>(Arrays.asList("http://data.adconfig.example/img/ad1.png",
                "http://data.adconfig.example/img/ad2.png", "http://data.adconfig.example/img/share.png")));
        TaskNewStep step = new TaskNewStep();
        step.setTitle("第一步");
        step.setDesc("搜索并关注");
        info.setSteps(new ArrayList<>(Arrays.asList(step)));
        return info;
    }

    @Test
    public void startsAndShowsItsLayout() throws Exception {
        // The server is started before the activity is built, so requests made during onCreate and
        // onResume get answers.
        startServer();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(className));
        // For example, "com.evralix.qianghongbao.activity.LMGroupActivity" gives
        // "LMGroupActivity", which is the key the switch uses.
        putCallersExtras(className.substring(className.lastIndexOf('.') + 1), intent);
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(className), intent).setup().visible().get();
        // The condition never holds, so this waits out the whole 1500 ms and lets the first server
        // answers reach the screen before the checks.
        waitFor(() -> false, 1500);
        // Catches activities that call finish in onCreate, for example when an extra they read is
        // missing.
        assertFalse("finished at once", activity.isFinishing());
        if (NO_LAYOUT.equals(className)) {
            return;
        }
        // android.R.id.content is the frame that setContentView fills, so its first child is the
        // inflated layout root.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue("no layout", content.getChildCount() > 0);
        View root = content.getChildAt(0);
        // Passes for a root that is a single leaf view, or for a ViewGroup root with at least one
        // child.
        assertTrue("empty layout", !(root instanceof ViewGroup) || ((ViewGroup) root).getChildCount() > 0);
    }
}
