package com.dravivan.sdklib.core.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravivan.sdklib.component.rmlib.ReqParam;
import com.dravivan.sdklib.core.protocol.RequestPacket;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.YueyunConfigs;
import com.dravivan.sdklib.yueyunsdk.common.TaskProcess;
import com.dravivan.sdklib.yueyunsdk.common.constant.SdkDefine;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;
import com.lx.lxlib.LXLib;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The link to the server through LXLib: sends requests and acks, hands each incoming message to
 * the process registered for its mid, and tells every process of connection changes. It also
 * keeps the login state that outlives the process.
 */
public class LoginSession {
    private static final String PREFS = "yueyun_session";
    private static final String KEY_LOGIN_ID = "login_id";
    private static final String KEY_LOGIN_STATUS = "login_status";
    private static final String KEY_TOURIST = "tourist";
    private static final String KEY_TOKEN = "token";

    private static final LoginSession instance = new LoginSession();

    private final Map<Integer, TaskProcess> processes = new ConcurrentHashMap<>();
    private volatile int protocolStatus;
    private volatile boolean started;

    private LoginSession() {
    }

    public static LoginSession getInstance() {
        return instance;
    }

    /** Connects to the server that YueyunConfigs names; once only. */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        LXLib lib = LXLib.getInstance();
        lib.initLib("host=" + YueyunConfigs.SERVER_IP + ";port=" + YueyunConfigs.SERVER_PORT);
        lib.create();
    }

    public void registProcess(int mid, TaskProcess process) {
        processes.put(mid, process);
    }

    /**
     * Returns the request's sequence number, or -1 when it could not be sent. Callers that keep a
     * callback under that number hold this object's lock while they do, and onMsgNotify waits
     * for it, so no reply overtakes its callback.
     */
    public synchronized long asyncRequest(RequestPacket request) {
        ReqParam param = new ReqParam();
        param.setMid(request.getMid());
        param.setCid(request.getCid());
        param.setDstId(request.getTiid());
        param.setData(request.getParam());
        if (request.isAck()) {
            param.setMsgType(0);
            param.setMsgIdBytes(request.getMsgIdBytes());
            return LXLib.getInstance().asynRequest(param) == 1 ? 0 : -1;
        }
        if (LXLib.getInstance().asynRequest(param) != 0) {
            return -1;
        }
        return param.getMsgId();
    }

    public void onMsgNotify(int srcId, int dstId, long msgId, byte[] msgIdBytes, long timestamp,
                            byte[] data, int dataLength, int errno, int mid, int cid) {
        synchronized (this) {
            // waits for a request being sent to have its callback stored
        }
        TaskProcess process = processes.get(mid);
        if (process == null) {
            YLog.e("no process for mid " + mid);
            return;
        }
        process.dataProcess(mid, cid, srcId, dstId, msgId, msgIdBytes, timestamp, errno, dataLength, data);
    }

    public void onNetConnectStateChanged(int state) {
        protocolStatus = state;
        Set<TaskProcess> distinct = new LinkedHashSet<>(processes.values());
        for (TaskProcess process : distinct) {
            process.notifyStatus(state);
        }
    }

    /**
     * After a login or a kept login's restore: each module syncs its data in turn (1027), then
     * the sync is complete (1028) unless the link changed meanwhile. On a thread of its own, since
     * the modules wait for replies that the link's thread delivers.
     */
    public void syncModuleData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onNetConnectStateChanged(SdkDefine.STATUS_SYNC_DATA_START);
                if (protocolStatus == SdkDefine.STATUS_SYNC_DATA_START) {
                    onNetConnectStateChanged(SdkDefine.STATUS_SYNC_DATA_COMPLETE);
                }
            }
        }, "module-sync").start();
    }

    public int getProtocolStatus() {
        return protocolStatus;
    }

    private static SharedPreferences prefs() {
        return YueyunClient.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveLoginId(int iid) {
        prefs().edit().putInt(KEY_LOGIN_ID, iid).apply();
    }

    public static int readLoginId() {
        return prefs().getInt(KEY_LOGIN_ID, 0);
    }

    public static void saveLoginStatus(boolean loggedIn, boolean tourist) {
        prefs().edit().putBoolean(KEY_LOGIN_STATUS, loggedIn).putBoolean(KEY_TOURIST, tourist).apply();
    }

    public static boolean readLoginStatus() {
        return prefs().getBoolean(KEY_LOGIN_STATUS, false);
    }

    /** The server's token of the current login, or null after logout. */
    public static void saveToken(String token) {
        prefs().edit().putString(KEY_TOKEN, token).apply();
    }

    public static String readToken() {
        return prefs().getString(KEY_TOKEN, null);
    }

    public static boolean readTourist() {
        return prefs().getBoolean(KEY_TOURIST, false);
    }
}
