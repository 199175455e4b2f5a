package com.dravivan.sdklib.yueyunsdk.auth;

import com.dravivan.sdklib.core.session.LoginSession;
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

    @Override
    protected void syncModuleData() {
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
            // the kept login is no longer valid: the screens send the user to log in again
            service().onLoggedOut();
            notifyUI(AuthService.NOTIFY_LOGIN, rspParam.getErrcode());
        }
        callbackUI(rspParam, user);
    }

    public void handleLogout(RspParam rspParam) {
        if (isRspSuccess(rspParam)) {
            service().onLoggedOut();
        }
        callbackUI(rspParam);
    }

    /** A code of the login module pushed by the server (7: this account logged in elsewhere). */
    public void handleLoginNotice(RspParam rspParam) {
        int code = json(rspParam).optInt("code");
        ack(rspParam);
        if (code == 7) {
            service().onLoggedOut();
        }
        notifyUI(AuthService.NOTIFY_LOGIN, code);
    }

    public void handleCheckVersion(final RspParam rspParam) {
        commonHandle(rspParam, new RspHandle() {
            @Override
            public Object onSuccess() {
                JSONObject json = json(rspParam);
                VersionInfo info = new VersionInfo(json.optBoolean("upgrade"), json.optBoolean("force"),
                        json.optString("url"), json.optString("desc"));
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

    /** Replies that carry nothing but their code: check phone, register, feedback. */
    public void handlePlain(RspParam rspParam) {
        commonHandle(rspParam);
    }
}
