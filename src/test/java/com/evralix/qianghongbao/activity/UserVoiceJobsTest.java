/*
 * Exercises the user and voice features end to end: own and other users' profiles, album pictures,
 * the voice-intro recorder, hellos, conversations, the lobby, user cards, album unlocking and
 * calls. Tests sign in by sending the WeChat SDK's SendAuth request, let the app's entry activity
 * finish the login against StubServer, then tap real views and follow the intents that get
 * started. Most checks read both the screen and StubServer's state; tests change that state inside
 * synchronized blocks on the state object, and lobbyUser and ids reach private fields through
 * ReflectionHelpers. NB costs show as changes to the seed 20: a 5-NB LM or paid message leaves 15,
 * and an album unlock leaves 10. Pictures are compared by their centre colour, with a tolerance
 * for each channel.
 */
package com.evralix.qianghongbao.activity;

import static com.evralix.qianghongbao.AppTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.Config;
import com.evralix.qianghongbao.util.UserBean;
import com.evralix.qianghongbao.voice.ChatListActivity;
import com.evralix.qianghongbao.voice.ChatNoAnswerDialog;
import com.evralix.qianghongbao.voice.ChatNoNbDialog;
import com.evralix.qianghongbao.voice.ChatUnlockAlbumDialog;
import com.evralix.qianghongbao.voice.GenderFilterDialog;
import com.evralix.qianghongbao.voice.VoiceUserDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stub.server.State;
import stub.server.StubServer;

/** Profile, voice intro, lobby, cards and the call screens against the stand-in server, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserVoiceJobsTest {

    /**
     * signIn maps account index 0 and 1 to these ids, and tests match them against
     * Config.user_wx_openid and StubServer's byOpenId keys.
     */
    private static final String ME = "oStubWx0000000000000000001A";   // seed wechat account 0, 牛牛小明
    private static final String OTHER = "oStubWx0000000000000000002B";   // seed wechat account 1, 红包小红

    @Before
    public void freshStart() {
        freshInstall();
        // The recorder keeps the last length in the RecordTime preferences, so clearing them stops
        // one test's recording from showing up in the next.
        RuntimeEnvironment.getApplication().getSharedPreferences("RecordTime", 0).edit().clear().commit();
        // Every media source reports a 2000 ms duration and no preparation delay, so players can
        // prepare without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @Test
    public void ownProfileShowsWhatTheServerKeeps() throws Exception {
        login();
        // Server threads read this state as well, so it is changed under the state's lock, before
        // the profile loads it.
        synchronized (StubServer.state()) {
            me().age = 28;
            me().signature = "爱听歌";
        }
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "28".equals(text(profile, R.id.tv_user_age)), 10000));
        assertEquals("牛牛小明", text(profile, R.id.tv_user_nick));
        assertEquals("爱听歌", text(profile, R.id.tv_user_signature));
        assertTrue(((RadioButton) profile.findViewById(R.id.rb_male)).isChecked());
        // In own-profile mode the save button is shown, the actions meant for other users are
        // hidden, and the nickname can't be edited.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.btn_page_option).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.ll_user_actions).getVisibility());
        assertFalse(profile.findViewById(R.id.tv_user_nick).isEnabled());
    }

    @Test
    public void editedProfileIsSavedAndShownOnReopening() throws Exception {
        login();
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "牛牛小明".equals(text(profile, R.id.tv_user_nick)), 10000));
        ((EditText) profile.findViewById(R.id.tv_user_signature)).setText("声音好听");
        ((EditText) profile.findViewById(R.id.tv_user_age)).setText("26");
        // Female is stored as gender 2 on the server. The screen finishes only after the save has
        // gone through, and the wait below depends on that.
        profile.findViewById(R.id.rb_female).performClick();
        profile.findViewById(R.id.btn_page_option).performClick();
        assertTrue(waitFor(profile::isFinishing, 10000));
        assertEquals(26, me().age);
        assertEquals("声音好听", me().signature);
        assertEquals(2, me().gender);
        // The saved age is also copied into Config, not only sent to the server.
        assertEquals(26, Config.getInstance().user_age);

        // Reopening loads from the server again, so these checks show that the save made a full
        // round trip.
        UserDetailActivity again = openOwnProfile();
        assertTrue(waitFor(() -> "26".equals(text(again, R.id.tv_user_age)), 10000));
        assertEquals("声音好听", text(again, R.id.tv_user_signature));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
    }

    @Test
    public void profileWithoutSignInIsRefusedByTheServer() throws Exception {
        // Without a login the server rejects both the load and the save with the same toast, and
        // the screen stays open instead of finishing.
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "服务器返回错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Reset so that the first toast cannot satisfy the second wait.
        ShadowToast.reset();
        ((EditText) profile.findViewById(R.id.tv_user_age)).setText("26");
        profile.findViewById(R.id.btn_page_option).performClick();
        assertTrue(waitFor(() -> "服务器返回错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(profile.isFinishing());
    }

    @Test
    public void albumPickedFromGalleryIsUploadedAndShown() throws Exception {
        login();
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "牛牛小明".equals(text(profile, R.id.tv_user_nick)), 10000));
        profile.findViewById(R.id.img_user_album_1).performClick();
        // The album tap offers a chooser: item 1 is the gallery pick tested here, and item 0 is
        // the camera used in noCameraAppIsToldAndNoPhotoTaken.
        AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(choose).clickOnItem(1);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // The gallery's reply is delivered straight as the activity result and points at a
        // one-colour JPEG file.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(0x2E7D32))));
        ImageView album = profile.findViewById(R.id.img_user_album_1);
        // The centre pixel is compared with a tolerance because JPEG encoding shifts the colour
        // slightly.
        assertTrue(near(centre(album.getDrawable()), 0x2E7D32));
        profile.findViewById(R.id.btn_page_option).performClick();
        assertTrue(waitFor(profile::isFinishing, 10000));
        // After saving, the first album slot on the server holds the uploaded file's URL, and
        // Config keeps the same string.
        String url = me().albums[0];
        assertTrue(url, url.startsWith("http://data.backend.example/files/"));
        assertEquals(url, Config.getInstance().user_album_1s);

        UserDetailActivity again = openOwnProfile();
        ImageView shown = again.findViewById(R.id.img_user_album_1);
        // settle is needed because the reopened profile loads the picture through an image loader
        // that only delivers once the clock runs.
        assertTrue(settle(() -> near(centre(shown.getDrawable()), 0x2E7D32)));
    }

    @Test
    public void noCameraAppIsToldAndNoPhotoTaken() throws Exception {
        login();
        // Mounted storage lets the camera branch go on to look for a camera app.
        // checkActivities(true) makes Robolectric throw when no activity can handle a started
        // intent, and the app answers that with the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "牛牛小明".equals(text(profile, R.id.tv_user_nick)), 10000));
        profile.findViewById(R.id.img_user_album_2).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        assertEquals("系统中没有安装有相机应用", ShadowToast.getTextOfLatestToast());
        // Nothing was started, so no capture intent is left waiting in the queue.
        assertNull(nextStarted());
    }

    private static RecordActivity recordScreen() throws ClassNotFoundException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return launch(new Intent(RuntimeEnvironment.getApplication(), RecordActivity.class));
    }

    @Test
    public void voiceIntroIsRecordedAndPlayedBack() throws Exception {
        RecordActivity record = recordScreen();
        View button = record.findViewById(R.id.iv_record);
        // A hold is a DOWN event, then the clock advanced, then UP. 4.5 s is long enough to end
        // the recording and open RecordFinishActivity.
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        assertEquals("录音开始", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        assertTrue(record.isFinishing());

        Intent finished = nextStarted();
        assertEquals(RecordFinishActivity.class.getName(), finished.getComponent().getClassName());
        // The length is a whole number of seconds, and only its lower bound of 3 is checked for a
        // 4.5 s hold.
        int seconds = finished.getIntExtra("time", 0);
        assertTrue(String.valueOf(seconds), seconds >= 3);
        RecordFinishActivity done = launch(finished);
        assertEquals(seconds + "秒", text(done, R.id.tv_record_time));
        done.findViewById(R.id.btn_record_play).performClick();
        assertEquals("播放录音", ShadowToast.getTextOfLatestToast());
        // The same seconds value is stored under time in the RecordTime preferences, which is what
        // freshStart clears.
        assertEquals(seconds, RuntimeEnvironment.getApplication().getSharedPreferences("RecordTime", 0).getInt("time", 0));
    }

    @Test
    public void recordingAgainSoonCountsOnceAndCancelOrCloseStopsIt() throws Exception {
        RecordActivity record = recordScreen();
        View button = record.findViewById(R.id.iv_record);
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_UP));
        // A 1.5 s hold is rejected as too short, and the screen stays open for another try.
        assertEquals("录音时间过短请重新录制", ShadowToast.getTextOfLatestToast());
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // The second hold shows 3秒 after 2.5 s. CANCEL must stop the counter, so two more seconds
        // leave it at 3秒.
        assertEquals("3秒", text(record, R.id.tv_record_time));
        button.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3秒", text(record, R.id.tv_record_time));

        // A separate screen is destroyed part-way through recording. Its recorder field must be
        // cleared, and the count must stay at the 2秒 shown after 1.5 s.
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup().visible();
        c.get().findViewById(R.id.iv_record).dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        c.pause().stop().destroy();
        assertNull(ReflectionHelpers.getField(c.get(), "myMediaRecorder"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("2秒", text(c.get(), R.id.tv_record_time));
    }

    @Test
    public void ownVoiceThatFailsToLoadIsToldAndCanBeTappedAgain() throws Exception {
        login();
        // Set on the server before the profile opens, so the play button loads this source.
        String url = "http://data.backend.example/voice/intro.amr?s=9";
        synchronized (StubServer.state()) {
            me().urlSound = url;
        }
        // The player throws IOException for that source. ASSERT turns any call made in an invalid
        // player state into a test failure, so the second tap checks that the failure left no
        // player in a bad state.
        ShadowMediaPlayer.addException(DataSource.toDataSource(url), new IOException("no such sound"));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> "牛牛小明".equals(text(profile, R.id.tv_user_nick)), 10000));
        profile.findViewById(R.id.iv_play).performClick();
        assertEquals("播放失败", ShadowToast.getTextOfLatestToast());
        profile.findViewById(R.id.iv_play).performClick();
        assertFalse(profile.isFinishing());
    }

    @Test
    public void anotherUsersProfileIsBrowsed() throws Exception {
        login();
        // A browse intent shows another user: their fields are read-only and the action row is
        // visible.
        UserDetailActivity browse = launch(browseIntent("oVoice04"));
        assertTrue(waitFor(() -> "晓晓".equals(text(browse, R.id.tv_user_nick)), 10000));
        assertEquals("19", text(browse, R.id.tv_user_age));
        assertEquals("爱吃火锅", text(browse, R.id.tv_user_signature));
        assertTrue(((RadioButton) browse.findViewById(R.id.rb_female)).isChecked());
        assertFalse(browse.findViewById(R.id.tv_user_signature).isEnabled());
        assertEquals(View.VISIBLE, browse.findViewById(R.id.ll_user_actions).getVisibility());
        ImageView album = browse.findViewById(R.id.img_user_album_3);
        // Either of two colours is accepted at the centre of the third album.
        assertTrue(settle(() -> near(centre(album.getDrawable()), 0xE91E63) || near(centre(album.getDrawable()), 0x00BCD4)));

        browse.findViewById(R.id.img_user_album_2).performClick();
        // Tapping an album opens its full picture, and the started intent carries that picture's
        // URL as url_to_load.
        Intent big = nextStarted();
        assertEquals("http://data.backend.example/voice/pic.png?c=607D8B-FFC107", big.getStringExtra("url_to_load"));
    }

    @Test
    public void helloIsSentAndCountedInTheirMailbox() throws Exception {
        login();
        UserDetailActivity browse = launch(browseIntent("oVoice01"));
        assertTrue(waitFor(() -> "小雨".equals(text(browse, R.id.tv_user_nick)), 10000));
        // With a login the server accepts the hello and counts one unread item in the target
        // user's mailbox.
        browse.findViewById(R.id.btn_user_hello).performClick();
        assertTrue(waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(1, lobbyUser("oVoice01").mailbox);
    }

    @Test
    public void helloWithoutSignInShowsTheServersMessage() throws Exception {
        UserDetailActivity browse = launch(browseIntent("oVoice01"));
        assertTrue(waitFor(() -> "小雨".equals(text(browse, R.id.tv_user_nick)), 10000));
        browse.findViewById(R.id.btn_user_hello).performClick();
        // Without a login the server's own message is shown as a toast, and the mailbox count
        // stays at zero.
        assertTrue(waitFor(() -> "请先登录微信".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertEquals(0, lobbyUser("oVoice01").mailbox);
    }

    @Test
    public void helloShowsInTheirMailboxAndConversation() throws Exception {
        login();
        // The test signs in as OTHER to greet ME, then back as ME to read the hello; each login
        // goes through the full SDK round trip.
        signIn(1);
        UserDetailActivity browse = launch(browseIntent(ME));
        assertTrue(waitFor(() -> "牛牛小明".equals(text(browse, R.id.tv_user_nick)), 10000));
        browse.findViewById(R.id.btn_user_hello).performClick();
        assertTrue(waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        signIn(0);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().visible().get();
        assertTrue(waitFor(() -> start.findViewById(R.id.tv_start_mailbox).getVisibility() == View.VISIBLE, 10000));
        // Drains what the main screen started when it was created, so the next nextStarted returns
        // the mailbox.
        while (nextStarted() != null) {
            // what the main screen asked to start
        }
        start.findViewById(R.id.tv_start_mailbox).performClick();
        UserConversationMainActivity mailbox = launch(nextStarted());
        ListView list = ((PullToRefreshListView) mailbox.findViewById(R.id.ptr_conversation_list)).getRefreshableView();
        assertEquals("红包小红", rowText(list, 0, R.id.tv_item_conv_name));
        assertEquals("[打招呼]", rowText(list, 0, R.id.tv_item_conv_msg));
        // Opening the mailbox list clears ME's unread count on the server.
        assertEquals(0, me().mailbox);

        row(list).performClick();
        Intent open = nextStarted();
        // A hello opens its conversation with MSG_TYPE 2, while LM conversations use 3.
        assertEquals(2, open.getIntExtra("MSG_TYPE", 0));
        UserConversationActivity conv = launch(open);
        assertEquals("红包小红", text(conv, R.id.tv_page_title));
        assertEquals("[打招呼]", rowText(messages(conv), 0, R.id.tv_item_msg_text));
    }

    @Test
    public void messageAndLmAreSentFromTheConversation() throws Exception {
        login();
        UserInfoDetailActivity card = openCard("oVoice02");
        card.findViewById(R.id.btn_userdetail_send_msg).performClick();
        UserConversationActivity conv = launch(nextStarted());
        // Plain-message conversations hide the NB field.
        assertEquals(View.GONE, conv.findViewById(R.id.et_conversation_nb).getVisibility());
        send(conv, "你好", null);
        assertEquals("你好", rowText(messages(conv), 0, R.id.tv_item_msg_text));
        assertEquals("我", rowText(messages(conv), 0, R.id.tv_item_msg_name));

        UserDetailActivity browse = launch(browseIntent("oVoice02"));
        assertTrue(waitFor(() -> "阿杰".equals(text(browse, R.id.tv_user_nick)), 10000));
        browse.findViewById(R.id.btn_user_send_lm).performClick();
        Intent lm = nextStarted();
        assertEquals(3, lm.getIntExtra("MSG_TYPE", 0));
        UserConversationActivity lmConv = launch(lm);
        send(lmConv, "请你喝茶", "30");
        // 30 NB is more than the 20 ME holds and is refused. 5 NB goes through and moves 5 from ME
        // (20 to 15) to the receiver, who ends with 5.
        assertTrue(waitFor(() -> "牛币不足".equals(ShadowToast.getTextOfLatestToast()), 10000));
        send(lmConv, "请你喝茶", "5");
        assertEquals("[LM 5牛币] 请你喝茶", rowText(messages(lmConv), 1, R.id.tv_item_msg_text));
        assertEquals(15, me().nb);
        assertEquals(5, lobbyUser("oVoice02").nb);
    }

    @Test
    public void messageIsPaidForOnceAndTooFewNbOffersTheTopUp() throws Exception {
        login();
        signIn(1);
        UserDetailActivity browse = launch(browseIntent(ME));
        assertTrue(waitFor(() -> "牛牛小明".equals(text(browse, R.id.tv_user_nick)), 10000));
        browse.findViewById(R.id.btn_user_send_msg).performClick();
        send(launch(nextStarted()), "一起抢红包", null);
        signIn(0);
        synchronized (StubServer.state()) {
            // ME holds 3 NB before opening the paid message, too few to read it.
            me().nb = 3;
        }
        Intent openMailbox = fromAccount(R.id.ll_account_mailbox, UserConversationMainActivity.class);
        ListView list = ((PullToRefreshListView) launch(openMailbox).findViewById(R.id.ptr_conversation_list)).getRefreshableView();
        assertEquals("[付费消息]", rowText(list, 0, R.id.tv_item_conv_msg));
        // The tap shows ChatNoNbDialog without charging anything, and its exchange button opens
        // the ordering screen on item 7.
        row(list).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatNoNbDialog, 10000));
        assertEquals(3, me().nb);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_chat_exchange).performClick();
        waitFor(() -> true, 0);
        assertEquals(7, nextStarted().getIntExtra("SHOP_ITEM_INDEX", 0));

        synchronized (StubServer.state()) {
            me().nb = 20;
        }
        // With 20 NB the same row opens the conversation and costs 5, leaving 15.
        row(list).performClick();
        assertTrue(waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000));
        assertEquals("一起抢红包", rowText(messages(launch(nextStarted())), 0, R.id.tv_item_msg_text));
        assertEquals(15, me().nb);
        // The reopened list shows the message text instead of [付费消息]. A further tap opens it with
        // no new charge, so each message is paid for only once.
        ListView again = ((PullToRefreshListView) launch(openMailbox).findViewById(R.id.ptr_conversation_list)).getRefreshableView();
        assertEquals("一起抢红包", rowText(again, 0, R.id.tv_item_conv_msg));
        row(again).performClick();
        assertNotNull(nextStarted());
        assertEquals(15, me().nb);
    }

    @Test
    public void emptyMessageAndNoServerAreTold() throws Exception {
        login();
        UserInfoDetailActivity card = openCard("oVoice02");
        card.findViewById(R.id.btn_userdetail_send_msg).performClick();
        UserConversationActivity conv = launch(nextStarted());
        // Sending with an empty box is refused on the device itself, with a toast.
        conv.findViewById(R.id.btn_conversation_send).performClick();
        assertTrue(waitFor(() -> "请输入消息内容".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // With the server stopped, the mailbox list shows the generic server-error string.
        StubServer.stop();
        launch(fromAccount(R.id.ll_account_mailbox, UserConversationMainActivity.class));
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void lobbyListsUsersPerTabAndLoadsMore() throws Exception {
        login();
        ChatListActivity lobby = launch(new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class));
        ListView list = listOf(lobby);
        // The first page holds 8 users, and the option button reads 查看全部 while no gender filter is
        // set.
        assertTrue(waitFor(() -> rows(list) == 8, 10000));
        assertEquals("查看全部", text(lobby, R.id.btn_page_option));
        assertNotNull(row(list).findViewById(R.id.tv_item_near_distance));
        assertEquals("小雨", ((TextView) row(list).findViewById(R.id.tv_item_near_nick)).getText().toString());

        // Switching to the online tab swaps the row layout, so the wait ends only once a laid-out
        // row has the online nick view.
        lobby.findViewById(R.id.btn_chat_online).performClick();
        assertTrue(waitFor(() -> rows(list) == 8 && list.getChildCount() > 1
                && row(list).findViewById(R.id.tv_item_online_nick) != null, 10000));
        // Selecting the last of the 8 rows, counting past the headers, loads the next page. That
        // brings the list to 12 distinct users, none of whom is ME.
        list.setSelection(list.getHeaderViewsCount() + 7);
        assertTrue(waitFor(() -> rows(list) == 12, 10000));
        assertEquals(12, ids(lobby).size());
        assertFalse(ids(lobby).contains(ME));

        row(list).findViewById(R.id.rl_item_chat_online).performClick();
        Intent card = nextStarted();
        assertEquals(UserInfoDetailActivity.class.getName(), card.getComponent().getClassName());
        assertTrue(card.getStringExtra("user").startsWith("oVoice"));
    }

    @Test
    public void genderFilterShowsOnlyThatGender() throws Exception {
        login();
        ChatListActivity lobby = launch(new Intent(RuntimeEnvironment.getApplication(), ChatListActivity.class));
        ListView list = listOf(lobby);
        assertTrue(waitFor(() -> rows(list) == 8, 10000));
        // The option button opens GenderFilterDialog. Choosing male closes it, relabels the button
        // 男生 and reloads 5 rows, each with gender 1 on the server.
        lobby.findViewById(R.id.btn_page_option).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(filter instanceof GenderFilterDialog);
        filter.findViewById(R.id.btn_filter_male).performClick();
        waitFor(() -> true, 0);
        assertFalse(filter.isShowing());
        assertEquals("男生", text(lobby, R.id.btn_page_option));
        assertTrue(waitFor(() -> rows(list) == 5, 10000));
        for (String id : ids(lobby)) {
            assertEquals(id, 1, lobbyUser(id).gender);
        }

        // With the server stopped, the female filter empties the old data list before its request
        // fails, and tasks are run one at a time until that list is empty.
        StubServer.stop();
        lobby.findViewById(R.id.btn_page_option).performClick();
        filter.findViewById(R.id.btn_filter_female).performClick();
        while (!ids(lobby).isEmpty()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The list itself must then report zero rows, not just the data list behind it.
        list.onTouchModeChanged(true);
        waitFor(() -> false, 300);
        assertEquals(0, rows(list));
    }

    @Test
    public void bindingGateLogsInAndTheLobbyListsEachUserOnce() throws Exception {
        // The app is started without a login, so the lobby opens behind the bind dialog.
        startApp();
        ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class).setup().visible();
        ChatListActivity lobby = c.get();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindWeixinDialog);
        bind.findViewById(R.id.btn_dialog_bind_weixin).performClick();
        Intent wx = nextStarted();
        // The lobby is paused while the WeChat entry activity runs and resumed after it finishes,
        // as when the user returns from WeChat.
        c.pause();
        Activity entry = launch(wx);
        assertTrue(waitFor(entry::isFinishing, 15000));
        c.resume();
        // Binding closes the dialog and leaves ME's open id in Config.
        assertTrue(waitFor(() -> !bind.isShowing() && ME.equals(Config.getInstance().user_wx_openid), 15000));
        ListView list = listOf(lobby);
        assertTrue(waitFor(() -> rows(list) == 8, 10000));
        // Extra looper and wall-clock time after the first page gives any second load a chance to
        // show. Still having 8 rows and 8 distinct ids means each user is listed once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> false, 500);
        assertEquals(8, rows(list));
        assertEquals(8, ids(lobby).size());
        assertFalse(lobby.isFinishing());
    }

    @Test
    public void bindingGateCancelClosesTheLobby() {
        ActivityController<ChatListActivity> c = Robolectric.buildActivity(ChatListActivity.class).setup().visible();
        ChatListActivity lobby = c.get();
        Dialog bind = ShadowDialog.getLatestDialog();
        assertTrue(bind instanceof BindWeixinDialog);
        // A pause and resume while the dialog is up must not show a second copy, and distinct()
        // counts each dialog object only once.
        c.pause().resume();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BindWeixinDialog && d.isShowing()).distinct().count());
        bind.findViewById(R.id.tv_dialog_bind_cancel).performClick();
        waitFor(() -> true, 0);
        assertTrue(lobby.isFinishing());
    }

    @Test
    public void cardShowsProfileCountsAndBlurredLockedAlbums() throws Exception {
        login();
        UserInfoDetailActivity card = openCard("oVoice01");
        // oVoice01's card shows age 22, meet counts 12 and 5, and a signature, and album 1 starts
        // locked.
        assertEquals("22", text(card, R.id.tv_birthday));
        assertEquals("女", text(card, R.id.tv_gender));
        assertEquals("12", text(card, R.id.tv_meet_num));
        assertEquals("5", text(card, R.id.tv_meet_success));
        assertEquals("晚上十点以后在线", text(card, R.id.tv_signature));
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_userdetail_lock1).getVisibility());
        ImageView album = card.findViewById(R.id.img_userdetail_album1);
        assertTrue(settle(() -> album.getDrawable() != null));
        Bitmap shown = bitmap(album.getDrawable());
        int w = shown.getWidth();
        // A locked album is drawn blurred: on the row at height w/2, the pixel at the left edge
        // and the one just left of centre must differ in colour.
        assertNotEquals("a locked album shows blurred", shown.getPixel(0, w / 2) & 0xFFFFFF, shown.getPixel(w / 2 - 1, w / 2) & 0xFFFFFF);

        UserInfoDetailActivity secret = openCard("oVoice03");
        // A user with no age and no signature shows 保密 and 无.
        assertEquals("保密", text(secret, R.id.tv_birthday));
        assertEquals("无", text(secret, R.id.tv_signature));
    }

    @Test
    public void albumIsUnlockedForNb() throws Exception {
        login();
        UserInfoDetailActivity card = openCard("oVoice01");
        // Unlocking album 2 costs 10 NB (20 to 10) and hides only that album's lock; album 1 stays
        // locked.
        card.findViewById(R.id.img_userdetail_lock2).performClick();
        Dialog unlock = ShadowDialog.getLatestDialog();
        assertTrue(unlock instanceof ChatUnlockAlbumDialog);
        unlock.findViewById(R.id.btn_dialog_unlock).performClick();
        assertTrue(waitFor(() -> card.findViewById(R.id.img_userdetail_lock2).getVisibility() == View.GONE, 10000));
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_userdetail_lock1).getVisibility());
        assertEquals(10, me().nb);
    }

    @Test
    public void unlockWithTooFewNbOffersTheTopUp() throws Exception {
        login();
        synchronized (StubServer.state()) {
            // 5 NB is below that price, so the unlock shows ChatNoNbDialog, charges nothing and
            // keeps the lock.
            me().nb = 5;
        }
        UserInfoDetailActivity card = openCard("oVoice01");
        card.findViewById(R.id.img_userdetail_lock1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_unlock).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ChatNoNbDialog, 10000));
        assertEquals(5, me().nb);
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_userdetail_lock1).getVisibility());

        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_chat_exchange).performClick();
        waitFor(() -> true, 0);
        Intent order = nextStarted();
        assertEquals(OrderingActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(7, order.getIntExtra("SHOP_ITEM_INDEX", 0));
    }

    @Test
    public void callRingsAndEndsWithNoAnswer() throws Exception {
        login();
        synchronized (StubServer.state()) {
            // The main screen is started so that the server's 150 NB reaches
            // Config.user_balance_nb before the card's chat button is tapped.
            me().nb = 150;
        }
        Robolectric.buildActivity(StartActivity.class).setup().visible();
        assertTrue(waitFor(() -> Config.getInstance().user_balance_nb == 150, 10000));
        UserInfoDetailActivity card = openCard("oVoice02");
        card.findViewById(R.id.btn_userdetail_chat).performClick();
        Intent call = nextStarted();
        assertEquals("oVoice02", call.getStringExtra("friend"));
        ActivityController<com.evralix.qianghongbao.voice.ChatMainActivity2> cc =
                Robolectric.buildActivity(com.evralix.qianghongbao.voice.ChatMainActivity2.class, call).setup().visible();
        Activity ringing = cc.get();
        assertTrue(waitFor(() -> "阿杰".equals(text(ringing, R.id.tv_chat_nick)), 10000));
        Drawable icon = ((TextView) ringing.findViewById(R.id.tv_chat_nick)).getCompoundDrawables()[2];
        // The nickname carries the male gender icon as its end compound drawable, index 2.
        assertEquals(ringing.getDrawable(R.drawable.icon_gender_male).getConstantState(), icon.getConstantState());
        assertEquals("25", text(ringing, R.id.tv_chat_age));
        // Ten seconds without an answer finish the ringing screen with RESULT_OK.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(ringing.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ringing).getResultCode());

        // That result is handed back to the card by hand. The card then offers ChatNoAnswerDialog,
        // whose LM button opens an LM conversation (MSG_TYPE 3).
        shadowOf(card).receiveResult(call, Activity.RESULT_OK, shadowOf(ringing).getResultIntent());
        Dialog noAnswer = ShadowDialog.getLatestDialog();
        assertTrue(noAnswer instanceof ChatNoAnswerDialog);
        noAnswer.findViewById(R.id.btn_dialog_chat_send_lm).performClick();
        waitFor(() -> true, 0);
        assertEquals(3, nextStarted().getIntExtra("MSG_TYPE", 0));
    }

    @Test
    public void callWithTooFewNbOffersTheTopUp() throws Exception {
        login();
        UserInfoDetailActivity card = openCard("oVoice02");
        // With the seed 20 NB the chat button stops at ChatNoNbDialog and starts nothing. Exchange
        // opens item 7, and cancel closes the dialog.
        card.findViewById(R.id.btn_userdetail_chat).performClick();
        Dialog noNb = ShadowDialog.getLatestDialog();
        assertTrue(noNb instanceof ChatNoNbDialog);
        assertNull(nextStarted());
        noNb.findViewById(R.id.btn_dialog_chat_exchange).performClick();
        waitFor(() -> true, 0);
        Intent order = nextStarted();
        assertEquals(OrderingActivity.class.getName(), order.getComponent().getClassName());
        assertEquals(7, order.getIntExtra("SHOP_ITEM_INDEX", 0));
        noNb.findViewById(R.id.btn_dialog_chat_cancel).performClick();
        assertFalse(noNb.isShowing());
    }

    @Test
    public void voiceUserCardShowsTheUserItWasGiven() throws Exception {
        // The card is built only from the UserBean extra; no login or server data is set up for
        // it.
        UserBean user = new UserBean("oVoice06", "小美", "http://data.backend.example/voice/pic.png?c=EC407A-FCE4EC",
                "http://data.backend.example/voice/pic.png?c=EC407A-FCE4EC", 2, 24, "上海", "上海", "声音控",
                "http://data.backend.example/voice/intro.amr?s=8");
        user.setAlbums("", "", "http://data.backend.example/voice/pic.png?c=8E24AA-43A047",
                "http://data.backend.example/voice/pic.png?c=8E24AA-43A047", "", "", "", "");
        // The first two statistics, given in seconds, are shown as minutes: 9000 becomes 150分 and
        // 2400 becomes 40分, while 20 is shown as 20次.
        user.setChatStatistics(9000, 2400, 20, 11, 1);
        Activity card = launch(new Intent(RuntimeEnvironment.getApplication(), VoiceUserDetailActivity.class)
                .putExtra("user", user));
        assertEquals("小美", text(card, R.id.tv_voiceuser_nick));
        assertEquals("24", text(card, R.id.tv_voiceuser_age));
        assertEquals("150分", text(card, R.id.tv_voiceuser_online));
        assertEquals("40分", text(card, R.id.tv_voiceuser_incall));
        assertEquals("20次", text(card, R.id.tv_voiceuser_called));
        // Only the first album view is visible; the second is INVISIBLE, not GONE.
        assertEquals(View.VISIBLE, card.findViewById(R.id.img_voiceuser_album1).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.img_voiceuser_album2).getVisibility());
        card.findViewById(R.id.btn_voiceuser_call).performClick();
        // Without a login the balance is too low, so the call button shows a toast and opens the
        // ordering screen.
        assertEquals("牛币不足，请充值后呼叫", ShadowToast.getTextOfLatestToast());
        assertEquals(OrderingActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void unknownUserAndNoServerAreTold() throws Exception {
        login();
        // An unknown user gets the server-error toast on the profile screen, but a not-found
        // message on the card.
        launch(browseIntent("oNobody"));
        assertTrue(waitFor(() -> "服务器返回错误".equals(ShadowToast.getTextOfLatestToast()), 10000));
        launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("user", "oNobody"));
        assertTrue(waitFor(() -> "您查看的用户不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));

        StubServer.stop();
        String serverError = RuntimeEnvironment.getApplication().getString(R.string.error_network_server_error);
        UserInfoDetailActivity card = launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class).putExtra("user", "oVoice01"));
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Setting the balance in Config lets the chat button get past its NB check while the card
        // has no data. Taps on play, album and chat must not close either screen.
        Config.getInstance().user_balance_nb = 150;
        for (int id : new int[]{R.id.iv_play, R.id.img_userdetail_album1, R.id.btn_userdetail_chat}) {
            card.findViewById(id).performClick();
        }
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        UserDetailActivity profile = openOwnProfile();
        assertTrue(waitFor(() -> serverError.equals(ShadowToast.getTextOfLatestToast()), 10000));
        profile.findViewById(R.id.iv_play).performClick();
        assertFalse(card.isFinishing() || profile.isFinishing());
    }

    // ---- helpers ----

    /** Signs in with the WeChat stand-in as the app does (SendAuth through the SDK, WXEntryActivity, login_wx). */
    private static void login() throws Exception {
        startApp();
        signIn(0);
    }

    /** Signs this phone into seed WeChat account 0 (ME) or 1 (OTHER). */
    private static void signIn(int account) throws Exception {
        // The account index is set on the server before the request, so the login that follows
        // returns that account.
        StubServer.state().wechatAccount = account;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "test";
        // sendReq starts the app's WeChat entry activity, which is launched next; the login is
        // done once Config holds the expected open id and the entry has finished.
        WXAPIFactory.createWXAPI(RuntimeEnvironment.getApplication(), "YOUR_WX_APP_ID", true).sendReq(req);
        Activity entry = launch(nextStarted());
        String openId = account == 0 ? ME : OTHER;
        assertTrue(waitFor(() -> openId.equals(Config.getInstance().user_wx_openid), 15000));
        assertTrue(entry.isFinishing());
    }

    /** The account screen's profile entry, as the user taps it. */
    private static UserDetailActivity openOwnProfile() throws Exception {
        return launch(fromAccount(R.id.ll_account_profile, UserDetailActivity.class));
    }

    /** What the account screen's tile starts when the user taps it. */
    private static Intent fromAccount(int tile, Class<?> screen) {
        // Builds a fresh account screen on each call. The loop drops other started intents and
        // returns null if the wanted screen never starts.
        NiuNiuAccountActivity account = Robolectric.buildActivity(NiuNiuAccountActivity.class).setup().visible().get();
        account.findViewById(tile).performClick();
        Intent intent;
        while ((intent = nextStarted()) != null && !screen.getName().equals(intent.getComponent().getClassName())) {
            // other screens the account screen started
        }
        return intent;
    }

    /** Types a message (and the NB of an LM) and sends it; waits for the list to show it when the server takes it. */
    private static void send(UserConversationActivity conv, String message, String nb) {
        ((EditText) conv.findViewById(R.id.et_conversation_msg)).setText(message);
        if (nb != null) {
            ((EditText) conv.findViewById(R.id.et_conversation_nb)).setText(nb);
        }
        ListView list = messages(conv);
        // The row count taken before sending, together with the reset toast count, lets the wait
        // end on either a new row or any toast. Its result isn't checked, so callers assert what
        // followed.
        int before = rows(list);
        ShadowToast.reset();
        conv.findViewById(R.id.btn_conversation_send).performClick();
        waitFor(() -> rows(list) > before || ShadowToast.shownToastCount() > 0, 10000);
    }

    private static ListView messages(UserConversationActivity conv) {
        return ((PullToRefreshListView) conv.findViewById(R.id.ptr_conversation_msgs)).getRefreshableView();
    }

    /** The text of a view in a list's row, once the list shows that row. */
    private static String rowText(ListView list, int row, int id) {
        // Child indexes include the header views, so the row is offset past them, and only rows
        // already laid out can be read.
        assertTrue(waitFor(() -> list.getChildCount() > list.getHeaderViewsCount() + row, 10000));
        return ((TextView) list.getChildAt(list.getHeaderViewsCount() + row).findViewById(id)).getText().toString();
    }

    private static UserInfoDetailActivity openCard(String openId) throws Exception {
        UserInfoDetailActivity card = launch(new Intent(RuntimeEnvironment.getApplication(), UserInfoDetailActivity.class)
                .putExtra("user", openId));
        // The card counts as loaded once its nickname is non-empty.
        assertTrue(waitFor(() -> !text(card, R.id.tv_nick).isEmpty(), 10000));
        return card;
    }

    private static Intent browseIntent(String openId) {
        return new Intent(RuntimeEnvironment.getApplication(), UserDetailActivity.class)
                .putExtra("TYPE_VIEW", UserDetailActivity.TYPE_BROWSE_VIEW).putExtra("USER_ID", openId);
    }

    /** Like waitFor, but lets the clock run too (image loaders deliver their batches after a delay). */
    private static boolean settle(java.util.function.BooleanSupplier cond) {
        // Gives up after 10 s of wall time. Each round advances the looper's clock by 250 ms, then
        // waits 20 ms of real time for background work.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            waitFor(() -> false, 20);
        }
        return true;
    }

    private static View row(ListView list) {
        return list.getChildAt(list.getHeaderViewsCount());
    }

    private static ListView listOf(ChatListActivity lobby) {
        return ((PullToRefreshListView) lobby.findViewById(R.id.ptr_chat_list)).getRefreshableView();
    }

    /** The open ids of the lobby's rows, as their taps hand them on. */
    private static Set<String> ids(ChatListActivity lobby) {
        // Reads the lobby's private data list. The set collapses duplicate ids, so a size below
        // the row count would reveal a user listed twice.
        Object list = ReflectionHelpers.getField(lobby, "dataChatList");
        Set<String> ids = new HashSet<>();
        for (Object u : (Iterable<?>) list) {
            ids.add(((UserBean) u).getmWechatId());
        }
        return ids;
    }

    private static State.User me() {
        return StubServer.state().byOpenId.get(ME);
    }

    private static State.User lobbyUser(String openId) throws Exception {
        // Lobby users sit in a private map inside the server state, while seed WeChat users such
        // as ME come from byOpenId instead.
        Object data = ReflectionHelpers.getField(StubServer.state(), "userVoice");
        java.util.Map<String, State.User> users = ReflectionHelpers.getField(data, "users");
        return users.containsKey(openId) ? users.get(openId) : StubServer.state().byOpenId.get(openId);
    }

    private static MotionEvent touch(int action) {
        long now = SystemClock.uptimeMillis();
        // A single event at (10, 10) with equal down and event times, so every call gives a fresh
        // press at the current uptime.
        return MotionEvent.obtain(now, now, action, 10, 10, 0);
    }

    /** A JPEG picture file of one colour, as a gallery app hands it over. */
    private static File picture(int rgb) throws Exception {
        // A 64x64 bitmap made opaque, since the OR sets full alpha whatever rgb holds; quality 100
        // keeps the JPEG close to that colour.
        Bitmap bmp = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF000000 | rgb);
        File f = File.createTempFile("gallery", ".jpg");
        try (FileOutputStream out = new FileOutputStream(f)) {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return f;
    }

    private static Bitmap bitmap(Drawable d) {
        if (d instanceof android.graphics.drawable.BitmapDrawable) {
            return ((android.graphics.drawable.BitmapDrawable) d).getBitmap();
        }
        // Intrinsic sizes can be -1 for drawables that have none, so each side is clamped to at
        // least one pixel.
        int w = Math.max(1, d.getIntrinsicWidth()), h = Math.max(1, d.getIntrinsicHeight());
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, w, h);
        d.draw(new Canvas(bmp));
        return bmp;
    }

    private static int centre(Drawable d) {
        if (d == null) {
            return -1;
        }
        Bitmap bmp = bitmap(d);
        // The mask drops alpha, so a real pixel is never negative, and -1 can only mean there was
        // no drawable.
        return bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2) & 0xFFFFFF;
    }

    /** Colours equal up to JPEG and RGB_565 rounding. */
    private static boolean near(int rgb, int expected) {
        if (rgb < 0) {
            return false;
        }
        // Each of the three 8-bit channels may differ by at most 10. For example, 0x2E7D32 against
        // 0x307B30 differs by 2 in each channel and passes, while any channel off by 11 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((rgb >> shift & 0xFF) - (expected >> shift & 0xFF)) > 10) {
                return false;
            }
        }
        return true;
    }
}
