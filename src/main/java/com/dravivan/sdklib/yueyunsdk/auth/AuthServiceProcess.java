package com.dravivan.sdklib.yueyunsdk.auth;

import com.dravivan.sdklib.core.session.LoginSession;
import com.dravivan.sdklib.yueyunsdk.YueyunPush;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.auth.entities.VersionInfo;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.common.entities.RspParam;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceShare;
import com.dravivan.sdklib.yueyunsdk.common.service.RspHandle;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies and pushes of the account and login modules.
 */
public class AuthServiceProcess extends BaseServiceProcess {
    private static final AuthServiceProcess instance = new AuthServiceProcess();

    private AuthServiceProcess() {
    }

    public static AuthServiceProcess getInstance() {
        return instance;
    }

    private AuthService service() {
        return AuthService.getInstance();
    }

    @Override
    public void onStatusChanged() {
    }

    @Override
    public void onConnectStatusChanged(int status) {
        if (status == SdkDefine.STATUS_CONNECTED && service().hasLoginToRestore()) {
            service().reqTokenLogin(LoginSession.readToken());
        }
        super.onConnectStatusChanged(status);
    }

    /** After each login: a vendor push token the server doesn't have yet is reported. */
    @Override
    protected void syncModuleData() {
        if (YueyunPush.needReport()) {
            service().reqReportPushToken(YueyunPush.getToken());
        }
        onModuleDataSynced();
    }

    @Override
    public int getServiceId() {
        return AuthService.MID_LOGIN;
    }

    @Override
    public BaseServiceShare getServiceShare() {
        return service().getServiceShare();
    }

    private static JSONObject json(RspParam rspParam) {
        try {
            return new JSONObject(rspParam.getParam() == null ? "{}" : rspParam.getParam());
        } catch (JSONException e) {
            YLog.e("bad reply: " + rspParam.getParam());
            return new JSONObject();
        }
    }

    public void handleLogin(RspParam rspParam) {
        final boolean[] flags = getParam(rspParam.getMsgId());
        UserEntity user = null;
        if (isRspSuccess(rspParam)) {
            JSONObject json = json(rspParam);
            user = new UserEntity();
            user.setUserId(json.optInt("iid"));
            user.setUserName(json.optString("name"));
            user.setCellPhone(json.optString("account"));
            service().onLoggedIn(user, json.optBoolean("tourist"), json.optString("account"),
                    json.optString("token", null), flags != null && flags[0], flags != null && flags[1]);
        } else if (flags != null && flags.length > 2) {
            // the kept login is no longer valid: the screens send the user to log in again (a
            // refused version, 261, came as the login module's notice already)
            service().onLoggedOut();
            if (rspParam.getErrcode() != 261) {
                notifyUI(AuthService.NOTIFY_LOGIN, rspParam.getErrcode());
            }
        }
        callbackUI(rspParam, user);
    }

    public void handleLogout(RspParam rspParam) {
        if (isRspSuccess(rspParam)) {
            service().onLoggedOut();
        }
        callbackUI(rspParam);
    }

    /**
     * A code of the login module pushed by the server (7: this account logged in elsewhere; 261:
     * this client is below the lowest version the server lets in, with the version on offer).
     */
    public void handleLoginNotice(RspParam rspParam) {
        JSONObject json = json(rspParam);
        int code = json.optInt("code");
        ack(rspParam);
        if (code == 7) {
            service().onLoggedOut();
        } else if (code == 261) {
            service().setVersionInfo(versionInfo(json));
        }
        notifyUI(AuthService.NOTIFY_LOGIN, code);
    }

    /** {"upgrade","force","url","desc"} */
    private static VersionInfo versionInfo(JSONObject json) {
        return new VersionInfo(json.optBoolean("upgrade"), json.optBoolean("force"),
                json.optString("url"), json.optString("desc"));
    }

    public void handleCheckVersion(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                VersionInfo info = versionInfo(json(rspParam));
                service().setVersionInfo(info);
                if (info.isUpgrade()) {
                    notifyUI(AuthService.NOTIFY_LOGIN, 261);
                }
                return info;
            }
        });
    }

    public void handleGetCode(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                return json(rspParam).optString("code");
            }
        });
    }

    /** The push token was reported: kept as the saved one, so it is reported again only when it changes. */
    public void handleReportPushToken(RspParam rspParam) {
        if (isRspSuccess(rspParam)) {
            YueyunPush.saveToken();
        }
        commonHandle(rspParam);
    }

    /** Replies that carry nothing but their code: check phone, register, feedback. */
    public void handlePlain(RspParam rspParam) {
        commonHandle(rspParam);
    }
}
