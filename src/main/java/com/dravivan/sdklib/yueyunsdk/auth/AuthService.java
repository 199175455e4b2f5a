package com.dravivan.sdklib.yueyunsdk.auth;

import android.content.Context;
import android.util.Pair;

import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.database.DatabaseManager;
import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.auth.entities.LoginRecord;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.auth.entities.VersionInfo;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseService;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.tencent.wcdb.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Account and login: registration (mid 16), login, logout and version check (mid 18), who is
 * logged in, and the record of past logins.
 */
public class AuthService extends BaseService {
    public static final int MID_ACCOUNT = 16;
    public static final int MID_LOGIN = 18;
    /** Notice of the login module (cid 1 << 8): its data is a code such as 7 or 261. */
    public static final int NOTIFY_LOGIN = 301990144;

    private static final AuthService instance = new AuthService();

    private final BaseServiceShare share = new BaseServiceShare();
    private volatile UserEntity self;
    private volatile boolean tourist;
    private volatile VersionInfo versionInfo;

    private AuthService() {
    }

    public static AuthService getInstance() {
        return instance;
    }

    @Override
    public int getServiceId() {
        return MID_LOGIN;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return share;
    }

    /**
     * @param remember     keep the account in the login record, so the login screen offers it
     * @param keepLoggedIn go straight to the main screen on the next start
     */
    public void reqLogin(String account, String pwd, boolean remember, boolean keepLoggedIn, INotifyCallBack callBack) {
        JSONObject json = new JSONObject();
        try {
            json.put("account", account);
            json.put("pwd", pwd);
            json.put("version", version());
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_LOGIN, 1, 0, 0, json.toString(), new boolean[]{remember, keepLoggedIn}, callBack);
    }

    public void reqTouristLogin(INotifyCallBack callBack) {
        send(MID_LOGIN, 1, 0, 0, "{\"tourist\":true,\"version\":\"" + version() + "\"}", new boolean[]{false, true}, callBack);
    }

    /**
     * Logs the new link in again with the token of the login it lost, so a kept login survives
     * a restart or a dropped connection.
     */
    void reqTokenLogin(String token) {
        JSONObject json = new JSONObject();
        try {
            json.put("iid", getSelfId());
            json.put("token", token);
            json.put("version", version());
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_LOGIN, 1, 0, 0, json.toString(), new boolean[]{false, LoginSession.readLoginStatus(), true}, null);
    }

    /** Reports this device's vendor push token (cid 8); the reply's handler keeps it as reported. */
    void reqReportPushToken(String token) {
        JSONObject json = object("token", token);
        try {
            json.put("vendor", android.os.Build.MANUFACTURER.toUpperCase(java.util.Locale.ROOT));
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_LOGIN, 8, getSelfId(), 0, json.toString(), null, null);
    }

    public void reqLogout(INotifyCallBack callBack) {
        send(MID_LOGIN, 2, getSelfId(), 0, "{}", null, callBack);
    }

    public void reqCheckVersion(INotifyCallBack callBack) {
        JSONObject json = new JSONObject();
        try {
            json.put("productId", com.dravivan.sdklib.yueyunsdk.YueyunConfigs.PRODUCT_ID);
            json.put("version", version());
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_LOGIN, 7, getSelfId(), 0, json.toString(), null, callBack);
    }

    /** This client's version, "main.sub.fix": a login below the server's minimum is told to upgrade (261). */
    private static String version() {
        return com.dravivan.sdklib.yueyunsdk.YueyunConfigs.APP_MAIN_VERSION + "."
                + com.dravivan.sdklib.yueyunsdk.YueyunConfigs.APP_SUB_VERSION + "."
                + com.dravivan.sdklib.yueyunsdk.YueyunConfigs.APP_FIX_VERSION;
    }

    public void reqCheckPhoneNumRegist(String phone, INotifyCallBack callBack) {
        send(MID_ACCOUNT, 5, 0, 0, object("phone", phone).toString(), null, callBack);
    }

    public void reqGetCode(String productId, String mainVersion, String subVersion, int type, String phone,
                           INotifyCallBack callBack) {
        JSONObject json = object("phone", phone);
        try {
            json.put("productId", productId);
            json.put("mainVersion", mainVersion);
            json.put("subVersion", subVersion);
            json.put("type", type);
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_ACCOUNT, 4, 0, 0, json.toString(), null, callBack);
    }

    public void reqRegist(String phone, String pwd, String code, String name, INotifyCallBack callBack) {
        JSONObject json = object("phone", phone);
        try {
            json.put("pwd", pwd);
            json.put("code", code);
            json.put("name", name);
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_ACCOUNT, 6, 0, 0, json.toString(), null, callBack);
    }

    /** Sets a new password with a code sent for CODE_TYPE_RESET (cid 7). */
    public void reqResetPassword(String phone, String code, String pwd, INotifyCallBack callBack) {
        JSONObject json = object("phone", phone);
        try {
            json.put("code", code);
            json.put("pwd", pwd);
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_ACCOUNT, 7, 0, 0, json.toString(), null, callBack);
    }

    public void reqIdeaFeedBck(String content, INotifyCallBack callBack) {
        send(MID_ACCOUNT, 12, getSelfId(), 0, object("content", content).toString(), null, callBack);
    }

    /**
     * Changes my password (268435464 = mid 16, cid 8). The server answers 3 when the old one is
     * wrong; on success my kept logins are no longer valid, so the user logs in again.
     */
    public void reqModifyPassword(String oldPwd, String newPwd, INotifyCallBack callBack) {
        JSONObject json = object("oldPwd", oldPwd);
        try {
            json.put("pwd", newPwd);
        } catch (JSONException e) {
            YLog.e(e);
        }
        send(MID_ACCOUNT, 8, getSelfId(), 0, json.toString(), null, callBack);
    }

    private static JSONObject object(String key, String value) {
        JSONObject json = new JSONObject();
        try {
            json.put(key, value);
        } catch (JSONException e) {
            YLog.e(e);
        }
        return json;
    }

    /** Called by the process when a login is answered with success. */
    void onLoggedIn(UserEntity user, boolean isTourist, String account, String token, boolean remember,
                    boolean keepLoggedIn) {
        self = user;
        tourist = isTourist;
        LoginSession.saveToken(token);
        if (DatabaseManager.getInstance().getLoginId() != user.getUserId()) {
            DatabaseManager.getInstance().releaseDatabase(); // one the last user's id opened after a logout
        }
        DatabaseManager.getInstance().setLoginId(user.getUserId());
        LoginSession.saveLoginStatus(keepLoggedIn, isTourist);
        if (remember && !isTourist) {
            DatabaseManager.getInstance().getRecordDatabase().execSQL(
                    "INSERT OR REPLACE INTO login_user (iid, account, name, tourist, login_time) VALUES (?, ?, ?, ?, ?)",
                    new Object[]{user.getUserId(), account, user.getUserName(), 0, System.currentTimeMillis()});
        }
        LoginSession.getInstance().syncModuleData();
    }

    void onLoggedOut() {
        self = null;
        tourist = false;
        LoginSession.saveToken(null);
        LoginSession.saveLoginStatus(false, false);
        DatabaseManager.getInstance().releaseDatabase();
    }

    void setVersionInfo(VersionInfo info) {
        versionInfo = info;
    }

    /** The newest login of this device, or an empty record. */
    public LoginRecord queryLastLoginUser() {
        Cursor c = DatabaseManager.getInstance().getRecordDatabase().rawQuery(
                "SELECT iid, account, name, tourist, login_time FROM login_user ORDER BY login_time DESC LIMIT 1", null);
        try {
            if (c != null && c.moveToFirst()) {
                return new LoginRecord(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3) != 0, c.getLong(4));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return new LoginRecord();
    }

    public int getSelfId() {
        UserEntity user = self;
        return user == null ? DatabaseManager.getInstance().getLoginId() : user.getUserId();
    }

    public String getSelfName() {
        UserEntity user = self;
        return user == null ? "" : user.getUserName();
    }

    public UserEntity getSelfInfo() {
        UserEntity user = self;
        if (user == null) {
            user = new UserEntity();
            user.setUserId(getSelfId());
        }
        return user;
    }

    /** Whether this process has a login to restore on a new link. */
    boolean hasLoginToRestore() {
        return LoginSession.readToken() != null && (self != null || LoginSession.readLoginStatus());
    }

    public boolean isTourist() {
        return self == null ? LoginSession.readTourist() : tourist;
    }

    /** The connection status, as LoginSession last heard it. */
    public int getNetType() {
        return LoginSession.getInstance().getProtocolStatus();
    }

    public boolean hasUpdate() {
        VersionInfo info = versionInfo;
        return info != null && info.isUpgrade();
    }

    public String getUpdateUrl(Context context) {
        VersionInfo info = versionInfo;
        return info == null ? null : info.getUpgradeUrl();
    }

    /** The version on offer, or null when there is no newer one. */
    public VersionInfo getIsUpgrade() {
        return hasUpdate() ? versionInfo : null;
    }

    /** The ad of a GET advertising reply: (image file id, target URL), or null. */
    public Pair<String, String> getAdvertising(String response) {
        try {
            JSONObject json = new JSONObject(response);
            return new Pair<>(json.optString("imageId"), json.optString("url"));
        } catch (JSONException | NullPointerException e) {
            YLog.e("bad advertising reply: " + response);
            return null;
        }
    }

    /** The support number of a GET phone reply, or null. */
    public String getPhoneNumber(String response) {
        try {
            return new JSONObject(response).optString("phone", null);
        } catch (JSONException | NullPointerException e) {
            YLog.e("bad phone reply: " + response);
            return null;
        }
    }
}
