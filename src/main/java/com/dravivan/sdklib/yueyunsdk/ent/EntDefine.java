package com.dravivan.sdklib.yueyunsdk.ent;

import com.dravivan.sdklib.yueyunsdk.UIData;

/**
 * Numbers of the enterprise module (mid 51 = 0x33, stubs/PROTOCOL.md "Enterprise, mid 51"): the
 * cids of its requests and pushes and the function ids the UI hears. A reply's function id is
 * mid << 24 | cid (855638041 = 0x33000019 for the enterprise list); notices use cid << 8
 * (855638528 = 0x33000200). The old enterprise service (OldEntService) sends on the same mid but
 * its listeners hear 0x21 << 24 | cid (553648167 = 0x21000027), the numbers its callers know.
 */
public final class EntDefine {
    private EntDefine() {
    }

    public static final int MID_ENT = 51;
    /** The mid in the function ids of OldEntService (33, also the class module's wire mid). */
    public static final int MID_OLD_ENT = 0x21;

    // requests (the reply has the same cid)
    public static final int CID_SYNC = 1;                // everything of mine, after each login
    public static final int CID_AUTH = 3;                // a manager's authentication: a key
    public static final int CID_DEPT_SYNC = 4;           // departments of an enterprise
    public static final int CID_FREQUENT_CONTACTS = 6;
    public static final int CID_PUNCH = 7;               // 855638023
    public static final int CID_DEPT_ADD = 8;
    public static final int CID_DEPT_DEL = 9;
    public static final int CID_ATTENDANCE_SUMMARY = 10; // 855638026
    public static final int CID_EMP_SYNC = 11;           // employees of a department
    public static final int CID_DEMAND_LAUNCH = 12;
    public static final int CID_EMP_ADD = 14;
    public static final int CID_DEMAND_HANDLE = 15;      // 855638031
    public static final int CID_EMP_DEL = 17;
    public static final int CID_SIGN = 18;               // 855638034
    public static final int CID_SIGN_LIST = 20;          // 855638036
    public static final int CID_USER_SIGN_LIST = 21;     // 855638037
    public static final int CID_DEMAND_READ = 22;
    public static final int CID_DEMAND_DEL = 23;
    public static final int CID_ENT_LIST = 25;           // 855638041
    public static final int CID_SEARCH_USER = 26;
    public static final int CID_ENT_POST = 0x27;         // OldEntService: my enterprise and default org

    // pushes (errno -1), acked by the client
    public static final int CID_PUSH_ENT_CHANGE = 2;     // I was put into or out of an enterprise, or it changed
    public static final int CID_PUSH_FREQUENT_CONTACT = 5;
    public static final int CID_PUSH_DEMAND_NEW = 13;    // a demand for me to approve
    public static final int CID_PUSH_DEMAND_HANDLED = 16; // a demand of mine was handled

    /** Rows per page of CID_ATTENDANCE_SUMMARY and of the sign-in lists. */
    public static final int PAGE_SIZE = 20;

    /** SharedPreferences of the current enterprise (keys: self id + name), read by the screens. */
    public static final String PREFS_CURRENT = "SHARE_FILE_CURRENT_ENTERPRISE";
    public static final String KEY_CURRENT_ID = "SHARE_CURRENT_ENTERPRISE_ID";
    public static final String KEY_CURRENT_NAME = "SHARE_CURRENT_ENTERPRISE_NAME";
    public static final String KEY_LONGITUDE = "SHARE_ENTERPRISE_LONGITUDE";
    public static final String KEY_LATITUDE = "SHARE_ENTERPRISE_LATITUDE";
    public static final String KEY_DEPT_SYNCTIME = "SHARE_CURRENT_ENTERPRISE_DEPARTMENT_SYNCTIME";
    public static final String KEY_DEFAULT_ORG = "SHARE_DEFAULT_ORG_ID";
    /** SharedPreferences of the enterprise auths (keys: self id + name + enterprise id). */
    public static final String PREFS_AUTH = "SHARE_FILE_ENTERPRISE_AUTH";
    public static final String KEY_AUTH_TIME = "_SHARE_AUTHORITY_TIME_";
    public static final String KEY_AUTH_KEY = "_SHARE_AUTHORITY_KEY_";

    // function ids the UI listens to (registNotifier)
    /** Data: the EntInfo that changed (push cid 2); also told as NOTIFY_ENT_CHANGE. */
    public static final int NOTIFY_ENT_PUSH = func(CID_PUSH_ENT_CHANGE);            // 855638018
    /** Data: the EntInfo, or null after a sync. My enterprises or the current one changed. */
    public static final int NOTIFY_ENT_CHANGE = notice(CID_PUSH_ENT_CHANGE);        // 855638528
    /** Data: the new EntUserInfo. */
    public static final int NOTIFY_FREQUENT_CONTACT = func(CID_PUSH_FREQUENT_CONTACT); // 855638021
    /** Data: the DemandHandlePushEntry, or null. Demands for me to approve (or their read state) changed. */
    public static final int NOTIFY_DEMAND_NEW = func(CID_PUSH_DEMAND_NEW);          // 855638029
    /** Data: the DemandHandlePushEntry, or null. Demands I launched (or their read state) changed. */
    public static final int NOTIFY_DEMAND_HANDLED = func(CID_PUSH_DEMAND_HANDLED);  // 855638032
    /** Data: List of EntInfo. My enterprise list was fetched (also the reply of reqGetEntInfos). */
    public static final int NOTIFY_ENT_LIST = func(CID_ENT_LIST);                   // 855638041
    /** OldEntService: data none. The enterprise post (current enterprise, default org) was stored. */
    public static final int NOTIFY_ENT_POST = (MID_OLD_ENT << 24) | CID_ENT_POST;   // 553648167

    public static int func(int cid) {
        return UIData.createDefaultFuncId(MID_ENT, cid);
    }

    public static int notice(int cid) {
        return (MID_ENT << 24) | (cid << 8);
    }
}
