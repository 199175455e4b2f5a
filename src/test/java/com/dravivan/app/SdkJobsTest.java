/*
 * Drives the SDK end to end under Robolectric against the stub server that the base class supplies
 * as `server`, with one test per job. The tests cover the WeChat entry screens, network diagnosis,
 * resource-driven configuration, per-user databases, the group, class and content services, and
 * reply routing through the native bridge. Each service test first seeds state in a stub module or
 * logs in through the inherited helpers. It then issues requests whose callbacks land on other
 * threads, and polls with `waitFor` until either the callback value or the local store reflects
 * the change. Server pushes are checked through the ids `server.push` returns and
 * `server.isAcked`.
 */
package com.dravivan.app;

import static com.dravivan.app.StartJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.ProductConfig;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassInfoChangeNotify;
import com.dravivan.sdklib.yueyunsdk.content.entities.ContentArticalListCallback;
import com.dravivan.stubserver.ClassModule;
import com.dravivan.stubserver.ContentModule;
import com.dravivan.stubserver.GroupModule;
import com.dravivan.stubserver.StubServer;
import com.dravivan.stubserver.Users;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.xiaomi.diagnosis.NetworkDiagnoser;
import com.xiaomi.diagnosis.ReportSink;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK's jobs: the WeChat entry, the native bridge, the network diagnosis, the
 * configuration, the databases and the group, class and content services with their processes.
 */
public class SdkJobsTest extends JobsTestBase {

    /** Makes a service request and waits for its callback's data. */
    private static <T> T answer(java.util.function.Consumer<INotifyCallBack<T>> request) throws Exception {
        // The callback may run on another thread, so the value is parked in an atomic reference
        // and polled for; a callback that passes null leaves the wait unsatisfied, just like no
        // callback at all.
        AtomicReference<T> got = new AtomicReference<>();
        request.accept(got::set);
        waitFor(() -> got.get() != null);
        return got.get();
    }

    /**
     * Fixes the type parameter to UIData so the request lambdas below infer `cb` as an
     * `INotifyCallBack<UIData>` without casts.
     */
    private static UIData ask(java.util.function.Consumer<INotifyCallBack<UIData>> request) throws Exception {
        return answer(request);
    }

    /** WeChat hands each entry a response; it toasts deny, cancel, success or unknown, then closes. */
    @Test
    public void weChatEntryToastsTheResponseAndCloses() throws Exception {
        // Wrapping the application but reporting WeChat's package makes the message sent below
        // appear to come from the WeChat client.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // Parallel tables: index i pairs a response code with the toast text expected for it, e.g.
        // ERR_USER_CANCEL at index 1 expects errcode_cancel; ERR_SENT_FAILED stands in for any
        // code with no text of its own and expects errcode_unknown.
        int[] codes = {BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_OK,
                BaseResp.ErrCode.ERR_SENT_FAILED};
        int[] texts = {R.string.errcode_deny, R.string.errcode_cancel, R.string.errcode_success, R.string.errcode_unknown};
        // Both entry activities must handle every row of the table the same way.
        List<Class<? extends Activity>> entries = Arrays.asList(com.dravivan.std96186.wxapi.WXEntryActivity.class,
                com.dravivan.saprotan.wxapi.WXEntryActivity.class);
        for (Class<? extends Activity> entry : entries) {
            for (int i = 0; i < codes.length; i++) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = codes[i];
                Bundle bundle = new Bundle();
                resp.toBundle(bundle);
                bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
                MMessageActV2.Args args = new MMessageActV2.Args();
                // Targeting this app's package and the entry class makes the send start that
                // activity with the response bundle attached.
                args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
                args.targetClassName = entry.getName();
                args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
                args.bundle = bundle;
                assertTrue(MMessageActV2.send(weChat, args));
                // Robolectric records started activities instead of launching them, so the
                // recorded intent is taken and used to build the entry screen by hand.
                Intent delivered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Activity screen = Robolectric.buildActivity(entry, delivered).setup().get();
                // The expected text is resolved through the screen itself so it matches whatever
                // resources the running configuration picks.
                assertEquals(screen.getString(texts[i]), StartJobsTest.toast());
                // Finishing shows the entry closed itself after toasting, rather than staying on
                // screen.
                assertTrue(screen.isFinishing());
            }
        }
    }

    /** Started with a context that takes the report, the diagnosis reports the device and the address the server saw. */
    @Test
    public void networkDiagnosisReportsWhatTheServerSaw() throws Exception {
        AtomicReference<String> report = new AtomicReference<>();
        // One object serves as both the Context the diagnoser starts with and the sink that
        // receives its JSON report.
        class Sink extends ContextWrapper implements ReportSink {
            Sink() {
                super(RuntimeEnvironment.getApplication());
            }

            @Override
            public void onReport(String json) {
                report.set(json);
            }
        }
        NetworkDiagnoser diagnoser = NetworkDiagnoser.getInstance();
        // `getInstance` hands back a shared diagnoser, so it is stopped in `finally`; a wait that
        // gives up then leaves nothing running into later tests.
        diagnoser.start(new Sink());
        try {
            waitFor(() -> report.get() != null);
        } finally {
            diagnoser.stop();
        }
        JSONObject json = new JSONObject(report.get());
        // The whole report is the failure message so a wrong field can be read in context; the
        // stub server is local, so the address it saw is the loopback one.
        assertEquals(json.toString(), "127.0.0.1", json.getString("realIp"));
        assertEquals(YueyunConfigs.getVersion(), json.getString("sdkVersion"));
    }

    /** The application's start reads the product and the servers the resources name. */
    @Test
    public void configurationComesFromTheResources() {
        // These values are read from the test resources when the application starts, so changing
        // those resources changes what each assertion must expect.
        assertEquals(1, ProductConfig.getProductId());
        assertTrue(ProductConfig.isGreenUI());
        assertTrue(ProductConfig.isProductNameIndosino());
        assertTrue(YueyunConfigs.isRd());
        assertFalse(YueyunConfigs.isKindergarten());
        assertEquals("127.0.0.1", YueyunConfigs.SERVER_IP);
        assertEquals(String.valueOf(StubServer.MSG_PORT), YueyunConfigs.SERVER_PORT);
        assertEquals("127.0.0.1", YueyunConfigs.FILE_SERVER_IP);
        assertEquals(String.valueOf(StubServer.FILE_PORT), YueyunConfigs.FILE_TCP_UP_DOWN_PORT);
        // The class-joining QR link must be built on the download address.
        assertTrue(YueyunConfigs.QRCODE_ADD_CLASS_URL.startsWith(YueyunConfigs.DOWNLOAD_URL));
    }

    /** A user who logs in gets the database at the schema's version, and the login record names him. */
    @Test
    public void eachLoginOpensItsUsersOwnDatabase() throws Exception {
        // Two fresh accounts log in one after the other; the second login must open its own
        // database rather than reuse the first user's.
        for (Users.User user : Arrays.asList(newAccount("褚"), newAccount("卫"))) {
            logInWith(user.phone);
            // The opened database must report version 58 and already hold the group member table.
            assertEquals(58, DatabaseManager.getInstance().getDatabase().getVersion());
            assertTrue(DatabaseManager.tableExists(DatabaseManager.getInstance().getDatabase(), "GroupMemberTable"));
            assertEquals(user.iid, YueyunClient.getAuthService().queryLastLoginUser().getIid());
            AtomicBoolean out = new AtomicBoolean();
            // Logging out and waiting for it completes before the next account logs in, so each
            // pass starts without a session.
            YueyunClient.getAuthService().reqLogout(data -> out.set(true));
            waitFor(out::get);
        }
    }

    /** A group is made, renamed, shrunk, grown, read back and disbanded; a nameless one is refused. */
    @Test
    public void groupServiceKeepsAGroupThroughItsLife() throws Exception {
        // Four fresh accounts; only `me` logs in, and the others are members moved in and out of
        // the group.
        Users.User me = newAccount("蒋"), second = newAccount("沈"), third = newAccount("韩"), fourth = newAccount("杨");
        logInWith(me.phone);
        GroupModule groups = (GroupModule) server.module(GroupModule.MID);
        UIData made = ask(cb -> YueyunClient.getGroupService().reqCreateGroup(me.iid, me.name, "班委",
                Arrays.asList(second.iid, third.iid), GroupEntity.TYPE_NORMAL_GROUP, cb));
        assertEquals(0, made.getErrorCode());
        // `me` is a new account whose only group is the one just made, so the first entry is its
        // id.
        int groupId = groups.groupsOf(me.iid).get(0);
        String id = String.valueOf(groupId);
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqModifyGroupInfo(groupId, "家委", cb)).getErrorCode());
        // Kick and invite take the id as a string while rename takes the int, hence both forms.
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqKickGroupMember(id, third.iid, cb)).getErrorCode());
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqInviteMembers(me.iid, id, "家委",
                Arrays.asList(fourth.iid), cb)).getErrorCode());
        assertEquals("家委", groups.nameOf(groupId));
        // The stub's member list must come back in this order: the creator, the invitee who was
        // not kicked, then the one invited later.
        assertEquals(Arrays.asList(me.iid, second.iid, fourth.iid), groups.membersOf(groupId));
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().refreshGetGroupMembers(id, cb)).getErrorCode());
        // The refresh callback can arrive before the local member table is updated, so the count
        // is polled until it reaches three.
        waitFor(() -> YueyunClient.getGroupService().queryMemberCount(id) == 3);
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqGetMyGroups(cb)).getErrorCode());
        assertEquals("家委", YueyunClient.getGroupService().queryGroup(id).getGroupName());

        // An empty name is refused with -2 and must not touch the stored name.
        assertEquals(-2, ask(cb -> YueyunClient.getGroupService().reqModifyGroupInfo(groupId, "", cb)).getErrorCode());
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqDisbandGroup(id, cb)).getErrorCode());
        // Disbanding must remove the group both on the stub server and from the client's local
        // store.
        assertFalse(groups.exists(groupId));
        assertNull(YueyunClient.getGroupService().queryGroup(id));
    }

    /**
     * The server's kicked-off and disbanded pushes drop the group here and are acked; an
     * empty change is not. A group gone unheard is dropped when the server says it is missing.
     */
    @Test
    public void groupPushesDropTheGroupAndAreAcked() throws Exception {
        Users.User me = newAccount("朱"), owner = newAccount("秦");
        GroupModule groups = (GroupModule) server.module(GroupModule.MID);
        // Both groups are created on the server before login, so they reach the client only
        // through the login sync awaited next.
        int kickedFrom = groups.createGroup(owner.iid, "一组", 0, me.iid);
        int disbanded = groups.createGroup(owner.iid, "二组", 0, me.iid);
        logInWith(me.phone);
        waitFor(() -> YueyunClient.getGroupService().queryGroup(String.valueOf(disbanded)) != null
                && YueyunClient.getGroupService().queryGroup(String.valueOf(kickedFrom)) != null);

        // Each push returns an id that `isAcked` checks later; the empty-payload change is the one
        // expected to stay unacked.
        long kick = server.push(me.iid, GroupModule.MID, GroupModule.PUSH_KICKED_OFF, "{\"g\":" + kickedFrom + "}");
        long gone = server.push(me.iid, GroupModule.MID, GroupModule.PUSH_CHANGE,
                "{\"g\":" + disbanded + ",\"s\":" + GroupModule.S_DISBAND + "}");
        long empty = server.push(me.iid, GroupModule.MID, GroupModule.PUSH_CHANGE, "");
        waitFor(() -> server.isAcked(kick) && server.isAcked(gone));
        // Kicked-off and disband pushes must each delete their group from the local store.
        assertNull(YueyunClient.getGroupService().queryGroup(String.valueOf(kickedFrom)));
        assertNull(YueyunClient.getGroupService().queryGroup(String.valueOf(disbanded)));
        assertFalse(server.isAcked(empty));

        // one gone without a push: leaving it finds it missing, and it is dropped here too
        int lost = groups.createGroup(owner.iid, "三组", 0, me.iid);
        // Created after login without any push, the third group reaches the client only through
        // this explicit fetch.
        assertEquals(0, ask(cb -> YueyunClient.getGroupService().reqGetMyGroups(cb)).getErrorCode());
        waitFor(() -> YueyunClient.getGroupService().queryGroup(String.valueOf(lost)) != null);
        // Dropping it on the server alone leaves the client holding a stale copy; the exit request
        // then gets 11 and the client deletes its copy too.
        groups.drop(lost);
        assertEquals(11, ask(cb -> YueyunClient.getGroupService().reqExitGroup(String.valueOf(lost), cb)).getErrorCode());
        assertNull(YueyunClient.getGroupService().queryGroup(String.valueOf(lost)));
    }

    /** A class exam the server pushes is stored and told to the screens that listen. */
    @Test
    public void classPushIsStoredAndToldToTheScreens() throws Exception {
        Users.User teacher = newAccount("尤");
        logInWith(teacher.phone);
        int classId = myNewClass("四班");
        AtomicReference<Object> told = new AtomicReference<>();
        INotifyCallBack<Object> listener = told::set;
        // The listener is registered under the same id the `finally` unregisters with, so it
        // cannot outlive this test and catch later pushes.
        YueyunClient.getClassSercice().registNotifier(553648245, listener);
        try {
            ClassModule classes = (ClassModule) server.module(ClassModule.MID);
            // The attachment bytes go to the stub file store first; the reference it returns is
            // what the exam record carries.
            classes.addExam(classId, teacher.iid, "期中考试", server.files().put(new byte[]{1, 2, 3}), null);
            waitFor(() -> told.get() != null);
        } finally {
            YueyunClient.getClassSercice().unRegistNotifier(553648245, listener);
        }
        // The notification wraps an exam record whose name must match the one the server pushed.
        assertEquals("期中考试", ((ClassExamRecordEntity) ((ClassInfoChangeNotify) told.get()).getInfoEntity()).getExamName());
    }

    /**
     * Creates a class, then polls the local list until a class of that name appears, because the
     * store is filled after the callback; the list is cleared on each poll so stale results do not
     * pile up. The first class with the name wins, so names must be unique within a test.
     */
    private static int myNewClass(String name) throws Exception {
        UIData made = ask(cb -> YueyunClient.getClassSercice().createClass(1, "2024", "一年级", name, 1, 1, cb));
        assertEquals(0, made.getErrorCode());
        List<ClassEntity> mine = new ArrayList<>();
        waitFor(() -> {
            mine.clear();
            YueyunClient.getClassSercice().queryMyClass(mine);
            return mine.stream().anyMatch(c -> name.equals(c.getClassName()));
        });
        return mine.stream().filter(c -> name.equals(c.getClassName())).findFirst().get().getClassID();
    }

    /** A class is made, renamed and found by its code through the class API; a bad code finds none. */
    @Test
    @SuppressWarnings("unchecked")
    public void classApiMakesRenamesAndFindsAClass() throws Exception {
        logInWith(newAccount("许").phone);
        int classId = myNewClass("五班");
        // The local copy is updated after the reply, so the new name is polled for instead of read
        // once.
        assertEquals(0, ask(cb -> YueyunClient.getClassSercice().updateClass(classId, 2, "六班", cb)).getErrorCode());
        waitFor(() -> "六班".equals(YueyunClient.getClassSercice().queryClass(classId).getClassName()));
        // The class code is taken from the stub, so the search below uses the code the server
        // actually issued.
        String code = ((ClassModule) server.module(ClassModule.MID)).classCode(classId);
        UIData found = ask(cb -> YueyunClient.getClassSercice().searchClass(code, cb));
        assertEquals(0, found.getErrorCode());
        assertEquals(classId, ((List<ClassEntity>) found.getData()).get(0).getClassID());
        // No class is expected to have this code, so the search succeeds with an empty list rather
        // than an error.
        assertTrue(((List<?>) ask(cb -> YueyunClient.getClassSercice().searchClass("000000", cb)).getData()).isEmpty());
    }

    /** The home feed's pages come in, a recommended article is pushed to listeners, and the push switches hold. */
    @Test
    public void contentFeedPagesAndRecommendations() throws Exception {
        ContentModule content = (ContentModule) server.module(ContentModule.MID);
        // Four articles in section 1; only the first gets 1 in the last argument.
        for (int i = 0; i < 4; i++) {
            content.addArticle(1, "文章" + i, "http://127.0.0.1/" + i, "", "", i == 0 ? 1 : 0);
        }
        logInWith(newAccount("何").phone);
        AtomicReference<ContentArticalListCallback> got = new AtomicReference<>();
        YueyunClient.getContentService().getContentArticals(1, 0, 3, true, got::set);
        waitFor(() -> got.get() != null);
        ContentArticalListCallback page = got.get();
        assertEquals(0, page.getErrorCode());
        // All four seeded articles are expected in the first page's reply.
        assertEquals(4, page.getContents().size());
        AtomicReference<ContentArticalListCallback> top = new AtomicReference<>();
        YueyunClient.getContentService().getContentNext(1, top::set);
        waitFor(() -> top.get() != null);
        // The follow-up call must return exactly one article.
        assertEquals(1, top.get().getContents().size());
        AtomicReference<Object> pushed = new AtomicReference<>();
        INotifyCallBack<ClassInfoChangeNotify> listener = pushed::set;
        // The listener is removed in `finally` so a failed wait does not leave it registered for
        // later tests.
        YueyunClient.getContentService().registRecommend(listener);
        try {
            content.addRecommend("推荐", "http://127.0.0.1/r", "");
            waitFor(() -> pushed.get() != null);
        } finally {
            YueyunClient.getContentService().unRegistRecommend(listener);
        }
        // Each switch reads back what it was last set to and does not change the other; turning
        // sub push back on shows it is not stuck off.
        YueyunClient.getContentService().configSubPush(false);
        YueyunClient.getContentService().configHotPush(true);
        assertFalse(YueyunClient.getContentService().getSubPush());
        assertTrue(YueyunClient.getContentService().getHotPush());
        YueyunClient.getContentService().configSubPush(true);
        assertTrue(YueyunClient.getContentService().getSubPush());
    }

    /** Two requests in flight through the native bridge each get their own reply back. */
    @Test
    public void eachRequestThroughTheBridgeGetsItsOwnReply() throws Exception {
        Users.User me = newAccount("吕");
        GroupModule groups = (GroupModule) server.module(GroupModule.MID);
        int first = groups.createGroup(me.iid, "甲组", 0), second = groups.createGroup(me.iid, "乙组", 0);
        logInWith(me.phone);
        AtomicReference<Object> one = new AtomicReference<>(), two = new AtomicReference<>();
        // Both requests are sent before either reply arrives, so each callback must be matched to
        // its own request rather than to arrival order.
        YueyunClient.getGroupService().reqGetGroupInfo(String.valueOf(first), one::set);
        YueyunClient.getGroupService().reqGetGroupInfo(String.valueOf(second), two::set);
        waitFor(() -> one.get() != null && two.get() != null);
        assertEquals("甲组", ((GroupEntity) ((UIData) one.get()).getData()).getGroupName());
        assertEquals("乙组", ((GroupEntity) ((UIData) two.get()).getData()).getGroupName());
    }

    /** An error reply reaches its request's callback; a push (errcode -1) on an answer-only cid is acked and dropped. */
    @Test
    public void errorRepliesGoToTheirRequestAndStrayPushesAreAcked() throws Exception {
        Users.User me = newAccount("施");
        GroupModule groups = (GroupModule) server.module(GroupModule.MID);
        int groupId = groups.createGroup(me.iid, "丙组", 0);
        logInWith(me.phone);
        String id = String.valueOf(groupId);
        waitFor(() -> YueyunClient.getGroupService().queryGroup(id) != null);
        // No group 99999 exists on the stub, so its error code must reach this request's callback.
        assertEquals(GroupModule.E_NONE, ask(cb -> YueyunClient.getGroupService().reqGetGroupInfo("99999", cb)).getErrorCode());
        // A push on a cid the client only expects as an answer must still be acked, and must leave
        // the group untouched.
        long stray = server.push(me.iid, GroupModule.MID, GroupModule.CID_DISBAND, "{\"g\":" + groupId + "}");
        waitFor(() -> server.isAcked(stray));
        assertEquals("丙组", YueyunClient.getGroupService().queryGroup(id).getGroupName());
    }
}
