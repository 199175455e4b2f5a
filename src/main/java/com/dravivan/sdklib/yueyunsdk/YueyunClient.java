package com.dravivan.sdklib.yueyunsdk;

import android.app.Activity;
import android.content.Context;

import com.dravivan.sdklib.classprocess.ClassCid;
import com.dravivan.sdklib.classprocess.ClassProcess;
import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.group.process.GroupFactory;
import com.dravivan.sdklib.yueyunsdk.auth.AuthProcess;
import com.dravivan.sdklib.yueyunsdk.auth.AuthService;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.component.file.http.FileHttpManager;
import com.dravivan.sdklib.yueyunsdk.component.file.tcp.FTransManager;
import com.dravivan.sdklib.yueyunsdk.group.IGroupService;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.org.OrgDefine;
import com.dravivan.sdklib.yueyunsdk.org.OrgProcess;
import com.dravivan.sdklib.yueyunsdk.org.OrgService;

/**
 * The SDK's front: each module's service, who is logged in, and the link's status.
 */
public final class YueyunClient {
    private static Context appContext;
    private static final FTransManager fTransManager = new FTransManager();
    private static final FileHttpManager fileHttpManager = new FileHttpManager();

    private YueyunClient() {
    }

    /** Keeps the application context and registers each module's process with the session. */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        LoginSession session = LoginSession.getInstance();
        AuthProcess authProcess = new AuthProcess();
        session.registProcess(AuthService.MID_ACCOUNT, authProcess);
        session.registProcess(AuthService.MID_LOGIN, authProcess);
        session.registProcess(ClassCid.MID, new ClassProcess());
        session.registProcess(GroupDefine.MID_GROUP, GroupFactory.newNotifyProcess());
        session.registProcess(OrgDefine.MID_ORG, new OrgProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.friend.FriendDefine.MID_FRIEND,
                new com.dravivan.sdklib.yueyunsdk.friend.FriendProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.artical.ArticalDefine.MID_ARTICAL,
                new com.dravivan.sdklib.yueyunsdk.artical.ArticalProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.circle.CircleService.MID_CIRCLE,
                new com.dravivan.sdklib.yueyunsdk.circle.CircleProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.im.ImService.MID_IM,
                new com.dravivan.sdklib.yueyunsdk.im.ImProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.content.ContentService.MID_CONTENT,
                new com.dravivan.sdklib.yueyunsdk.content.ContentProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.property.PropertyService.MID_PROPERTY,
                new com.dravivan.sdklib.yueyunsdk.property.PropertyProcess());
        session.registProcess(com.dravivan.sdklib.yueyunsdk.ent.EntDefine.MID_ENT,
                new com.dravivan.sdklib.yueyunsdk.ent.EntProcess());
    }

    /** Connects to the server that YueyunConfigs names; YueyunConfigs.init() must have run. */
    public static void connect() {
        LoginSession.getInstance().start();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The class module (mid 33): classes, members, notices, homework, albums, circle, exams. */
    public static com.dravivan.sdklib.yueyunsdk.classes.IClassService getClassSercice() {
        return com.dravivan.sdklib.classprocess.ClassRequestService.getInstance();
    }

    /** The group module (mid 23): group chats, their members and owners. */
    public static IGroupService getGroupService() {
        return GroupFactory.service();
    }

    public static AuthService getAuthService() {
        return AuthService.getInstance();
    }

    /** The org module (mid 22): orgs, subscriptions, members, articles, leave messages. */
    public static OrgService getOrgService() {
        return OrgService.getInstance();
    }

    /** The friend (user) module (mid 19): users' info and names, my friends, my own info. */
    public static com.dravivan.sdklib.yueyunsdk.friend.FriendService getFriendService() {
        return com.dravivan.sdklib.yueyunsdk.friend.FriendService.getInstance();
    }

    /** The enterprise module (mid 51): enterprises, departments, employees, demands, attendance. */
    public static com.dravivan.sdklib.yueyunsdk.ent.EntService getEntService() {
        return com.dravivan.sdklib.yueyunsdk.ent.EntService.getInstance();
    }

    /** The old enterprise service: the enterprise post (listeners hear 553648167). */
    public static com.dravivan.sdklib.yueyunsdk.ent.OldEntService getOldEntService() {
        return com.dravivan.sdklib.yueyunsdk.ent.OldEntService.getInstance();
    }

    /** The article module (mid 24): comments, praise and reports on articles. */
    public static com.dravivan.sdklib.yueyunsdk.artical.ArticalService getArticalService() {
        return com.dravivan.sdklib.yueyunsdk.artical.ArticalService.getInstance();
    }

    /** The circle module (mid 20): posts of me and my friends, comments, praise, albums, my collections. */
    public static com.dravivan.sdklib.yueyunsdk.circle.CircleService getCircleService() {
        return com.dravivan.sdklib.yueyunsdk.circle.CircleService.getInstance();
    }

    /** The IM module (mid 21); so far sharing an article into a chat. */
    public static com.dravivan.sdklib.yueyunsdk.im.ImService getImService() {
        return com.dravivan.sdklib.yueyunsdk.im.ImService.getInstance();
    }

    /** The content module (mid 26): the home page's article feed, recommended articles, red dots. */
    public static com.dravivan.sdklib.yueyunsdk.content.ContentService getContentService() {
        return com.dravivan.sdklib.yueyunsdk.content.ContentService.getInstance();
    }

    /** The property module (mid 25): my gold, silver and copper coins and their records. */
    public static com.dravivan.sdklib.yueyunsdk.property.PropertyService getPropertySercice() {
        return com.dravivan.sdklib.yueyunsdk.property.PropertyService.getInstance();
    }

    public static FTransManager getFTransManager() {
        return fTransManager;
    }

    public static FileHttpManager getFileHttpManager() {
        return fileHttpManager;
    }

    public static int getSelfId() {
        return getAuthService().getSelfId();
    }

    public static UserEntity getSelfInfo() {
        return getAuthService().getSelfInfo();
    }

    /** Whether a login is kept from an earlier run or this one. */
    public static boolean isLoginStatus(Context context) {
        return LoginSession.readLoginStatus();
    }

    public static boolean isTouristLogin() {
        return getAuthService().isTourist();
    }

    public static int getProtocolStatus() {
        return LoginSession.getInstance().getProtocolStatus();
    }

    public static void initPushToken(Activity activity, String appId, String appKey) {
        YueyunPush.initPushToken(activity, appId, appKey);
    }
}
