package com.dravivan.app;

import static com.dravivan.app.MeJobsTest.logIn;
import static com.dravivan.app.MeJobsTest.newUser;
import static com.dravivan.app.MeJobsTest.start;
import static com.dravivan.app.StartJobsTest.classOf;
import static com.dravivan.app.StartJobsTest.click;
import static com.dravivan.app.StartJobsTest.toast;
import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.dravivan.app.login.LoginActivity;
import com.dravivan.app.main.MainActivity;
import com.dravivan.app.personalcenter.ApplyInfoActivity;
import com.dravivan.app.settings.SettingsActivity;
import com.dravivan.commonlibs.baseui.SelectClassActivity;
import com.dravivan.commonlibs.baseui.SelectSubjectActivity;
import com.dravivan.commonlibs.newzxing.android.CaptureActivity;
import com.dravivan.commonlibs.video.VideoPlayActivity;
import com.dravivan.commonlibs.word.InputTextActivity;
import com.dravivan.org.UserProtocolActivity;
import com.dravivan.org.mvp.contentdetail.OrgContentDetailActivitiy;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArtical;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.ContentModule;
import com.dravivan.stubserver.GroupModule;
import com.dravivan.stubserver.ImModule;
import com.dravivan.stubserver.OrgModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

/**
 * The common pickers and media jobs (J152-J164) through the screens that use them.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonJobsTest {
    private static StubServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StubServer.start(StubServer.MSG_PORT, StubServer.HTTP_PORT, StubServer.FILE_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @After
    public void closeDatabases() {
        DatabaseManager.getInstance().releaseDatabase();
        DatabaseManager.getInstance().releaseRecordDatabase();
    }

    @Test
    public void classPickerHandsTheChosenClassToTheSignUp() throws Exception {
        MainActivity main = logIn(newUser(server, "童"));
        AtomicBoolean created = new AtomicBoolean();
        YueyunClient.getClassSercice().createClass(0, "2024", "二年级", "三班", 1, 1, data -> created.set(true));
        waitFor(created::get);
        ApplyInfoActivity.actionLuanch(main, "act1");
        ApplyInfoActivity apply = start(main, ApplyInfoActivity.class);
        click(apply, R.id.tv_in_class);
        Intent pick = shadowOf(apply).getNextStartedActivityForResult().intent;
        SelectClassActivity picker = Robolectric.buildActivity(SelectClassActivity.class, pick).setup().get();
        ListView classes = (ListView) picker.findViewById(R.id.listview);
        assertEquals(1, classes.getAdapter().getCount());
        classes.performItemClick(null, 0, 0);
        shadowOf(apply).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("三班", ((TextView) apply.findViewById(R.id.tv_in_class)).getText().toString());
    }

    @Test
    public void subjectPickerAnswersTheSubjectChosen() {
        Activity picker = Robolectric.buildActivity(SelectSubjectActivity.class).setup().get();
        ListView subjects = (ListView) picker.findViewById(R.id.listview);
        String second = subjects.getAdapter().getItem(1).toString();
        subjects.performItemClick(null, 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(second, shadowOf(picker).getResultIntent().getStringExtra(SelectSubjectActivity.EXTRA_SUBJECT));
    }

    @Test
    public void webPageSignsUpForAnOpenActivityButNotForAClosedOne() throws Exception {
        Users.User me = newUser(server, "钟");
        MainActivity main = logIn(me);
        long now = System.currentTimeMillis();
        ClassModule classes = (ClassModule) server.module(ClassModule.MID);
        classes.addActivity("open1", "义卖", "", "", now, now + 86400000L, now + 86400000L, me.iid);
        classes.addActivity("shut1", "春游", "", "", now - 2 * 86400000L, now - 86400000L, now - 86400000L, me.iid);
        waitFor(() -> YueyunClient.getClassSercice().getActivityEntity("shut1") != null
                && YueyunClient.getClassSercice().getActivityEntity("open1") != null);
        MeJobsTest.tab(main, 3);
        Activity page = MeJobsTest.open(main, R.id.rliIntegral, UserProtocolActivity.class);
        MeJobsTest.callPage(page, "organization", "singUp", "shut1");
        assertEquals("已停止报名...", toast());
        MeJobsTest.callPage(page, "organization", "singUp", "open1");
        Intent signUp = shadowOf(page).getNextStartedActivity();
        assertEquals(ApplyInfoActivity.class, classOf(signUp));
        assertEquals("open1", signUp.getStringExtra("CONTENTID"));
    }

    @Test
    public void customerServiceNumberIsDialledFromTheLoginScreen() throws Exception {
        server.setSupportPhone("400-123-4567");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_call_phone);
        Intent[] dial = new Intent[1];
        waitFor(() -> (dial[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_DIAL, dial[0].getAction());
        assertEquals("tel:400-123-4567", dial[0].getData().toString());
    }

    @Test
    public void finishBroadcastClosesEveryScreen() throws Exception {
        MainActivity main = logIn(newUser(server, "邱"));
        Activity settings = MeJobsTest.settings(main);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(YueyunConfigs.ACTION_FINISH));
        waitFor(() -> main.isFinishing() && settings.isFinishing());
    }

    @Test
    public void anArticlesServerAudioIsFetchedAndPlays() throws Exception {
        Users.User me = newUser(server, "蒋");
        OrgModule orgs = (OrgModule) server.module(OrgModule.MID_ORG);
        String orgId = orgs.createOrg(me.iid, "读书会", "读书", null);
        String contentId = orgs.addArticle(orgId, "朗读", "", "");
        String audioId = server.files().put(new byte[]{'#', '!', 'A', 'M', 'R', '\n', 0, 0});
        orgs.setFiles(contentId, Collections.singletonList(Map.of("fileId", audioId, "fileType", 2, "duration", 3)));
        MainActivity main = logIn(me);

        OrgContentDetailActivitiy.actionLuanch(main, contentId, "读书会", 1, 0);
        Activity detail = start(main, OrgContentDetailActivitiy.class);
        String path = YFileHelper.getPathByName(YFileHelper.makeAudioName(audioId));
        waitFor(() -> YFileHelper.isAudioExist(audioId));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(3000, 0));
        click(detail, R.id.ibtn_play_pause);
        assertNotEquals(detail.getString(R.string.audio_not_exist), toast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ImageButton play = (ImageButton) detail.findViewById(R.id.ibtn_play_pause);
        assertEquals(R.drawable.audio_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachUserGetsADatabaseOfHisOwn() throws Exception {
        Users.User first = newUser(server, "龚"), second = newUser(server, "程");
        logIn(first);
        assertEquals(58, DatabaseManager.getInstance().getDatabase().getVersion());
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app.getDatabasePath(first.iid + ".db").isFile());
        DatabaseManager.getInstance().releaseDatabase();
        logIn(second);
        assertEquals(58, DatabaseManager.getInstance().getDatabase().getVersion());
        assertTrue(app.getDatabasePath(second.iid + ".db").isFile());
    }

    @Test
    public void scannedOrgCodeFromAPickedImageSubscribesToTheOrg() throws Exception {
        Users.User me = newUser(server, "甘"), owner = newUser(server, "柏");
        OrgModule orgs = (OrgModule) server.module(OrgModule.MID_ORG);
        String orgId = orgs.createOrg(owner.iid, "摄影社", "摄影", null);
        File code = new File(RuntimeEnvironment.getApplication().getCacheDir(), "code.png");
        BitMatrix matrix = new QRCodeWriter().encode(YueyunConfigs.QRCODE_SUB_ORG_URL + orgId, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        ImageIO.write(image, "png", code);

        MainActivity main = logIn(me);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MeJobsTest.tab(main, 3);
        click(main, R.id.qrcode);
        Intent scan = shadowOf(main).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        click(capture, R.id.capture_pick);
        shadowOf(capture).receiveResult(shadowOf(capture).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(code)));
        assertEquals(YueyunConfigs.QRCODE_SUB_ORG_URL + orgId,
                shadowOf(capture).getResultIntent().getStringExtra(CaptureActivity.EXTRA_RESULT));
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitFor(() -> orgs.isSubscriber(orgId, me.iid));
    }

    @Test
    public void longTextIsTypedAndAVideoPlays() throws Exception {
        Activity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle start = new Bundle();
        start.putString(InputTextActivity.EDIT_CONTENT, "开头");
        InputTextActivity.launch(host, 200, start);
        Activity input = start(host, InputTextActivity.class);
        ((EditText) input.findViewById(android.R.id.edit)).append("再写五个字");
        input.findViewById(android.R.id.button1).performClick();
        Intent typed = shadowOf(input).getResultIntent();
        assertEquals("开头再写五个字", typed.getStringExtra(InputTextActivity.EDIT_CONTENT));
        assertEquals(5, typed.getIntExtra(InputTextActivity.EDIT_WORD_COUNT, 0));

        String path = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4").getPath();
        VideoPlayActivity.actionLuanch(host, path, true);
        Activity player = start(host, VideoPlayActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, shadowOf(findVideo(player.getWindow().getDecorView())).getVideoPath());
    }

    private static VideoView findVideo(View view) {
        if (view instanceof VideoView) {
            return (VideoView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                VideoView found = findVideo(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void configurationPointsTheAppAtTheServersOfItsResources() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("127.0.0.1", YueyunConfigs.SERVER_IP);
        assertEquals(String.valueOf(StubServer.MSG_PORT), YueyunConfigs.SERVER_PORT);
        assertEquals(String.valueOf(StubServer.FILE_PORT), YueyunConfigs.FILE_TCP_UP_DOWN_PORT);
    }

    @Test
    public void groupServiceKicksAMemberAndRefusesAnEmptyGroupOrUser() throws Exception {
        Users.User me = newUser(server, "骆"), member = newUser(server, "闵");
        GroupModule groups = (GroupModule) server.module(GroupModule.MID);
        int groupId = groups.createGroup(me.iid, "临时群", 0, member.iid);
        logIn(me);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        YueyunClient.getGroupService().reqExitGroup("", data -> codes.add(((UIData) data).getErrorCode()));
        YueyunClient.getGroupService().reqKickGroupMember(String.valueOf(groupId), 0,
                data -> codes.add(((UIData) data).getErrorCode()));
        YueyunClient.getGroupService().reqKickGroupMember(String.valueOf(groupId), member.iid,
                data -> codes.add(((UIData) data).getErrorCode()));
        waitFor(() -> codes.size() == 3);
        assertEquals(Arrays.asList(-2, -2), codes.subList(0, 2));
        assertEquals(Integer.valueOf(0), codes.get(2));
        assertEquals(Collections.singletonList(me.iid), groups.membersOf(groupId));
    }

    @Test
    public void pushesAreAcknowledgedAndAClassActivityPushIsKept() throws Exception {
        Users.User me = newUser(server, "薛");
        logIn(me);
        long now = System.currentTimeMillis();
        ((ClassModule) server.module(ClassModule.MID)).addActivity("act5", "读书节", "", "", now, now + 1000000L,
                now + 1000000L, me.iid);
        waitFor(() -> YueyunClient.getClassSercice().getActivityEntity("act5") != null);
        assertEquals("读书节", YueyunClient.getClassSercice().getActivityEntity("act5").getActivityTitle());
        long seq = server.push(me.iid, ImModule.MID, ImModule.PUSH_MSG, "{\"msg\":{\"messageId\":\"p1\",\"chatId\":\""
                + me.iid + "\",\"chatType\":1,\"senderId\":1,\"msgType\":1,\"content\":\"hi\",\"time\":1}}");
        waitFor(() -> server.isAcked(seq));
    }

    @Test
    public void classServiceKeepsTheClassCreatedAmongMyClasses() throws Exception {
        logIn(newUser(server, "蓝"));
        AtomicBoolean created = new AtomicBoolean();
        YueyunClient.getClassSercice().createClass(0, "2023", "三年级", "二班", 1, 1, data -> created.set(true));
        waitFor(created::get);
        List<ClassEntity> mine = new ArrayList<>();
        waitFor(() -> {
            mine.clear();
            YueyunClient.getClassSercice().queryMyClass(mine);
            return mine.size() == 1;
        });
        assertEquals("二班", mine.get(0).getClassName());
    }

    @Test
    public void contentFeedGivesItsArticlesAndTellsOfARecommendedOne() throws Exception {
        ContentModule content = (ContentModule) server.module(ContentModule.MID);
        content.addArticle(1, "校园开放日", "http://127.0.0.1/1", "", "", 0);
        content.addArticle(1, "运动会掠影", "http://127.0.0.1/2", "", "", 0);
        logIn(newUser(server, "欧"));
        List<String> titles = new CopyOnWriteArrayList<>();
        AtomicBoolean answered = new AtomicBoolean();
        YueyunClient.getContentService().getContentArticals(1, 0, 10, true, data -> {
            for (ContentArtical a : data.getContents()) {
                titles.add(a.getTitle());
            }
            answered.set(true);
        });
        waitFor(answered::get);
        assertTrue(titles.containsAll(Arrays.asList("校园开放日", "运动会掠影")));
        AtomicBoolean told = new AtomicBoolean();
        YueyunClient.getContentService().registRecommend(data -> told.set(true));
        content.addRecommend("好文推荐", "http://127.0.0.1/3", "");
        waitFor(told::get);
    }
}
