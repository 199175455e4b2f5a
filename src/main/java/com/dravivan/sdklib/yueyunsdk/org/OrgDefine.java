package com.dravivan.sdklib.yueyunsdk.org;

import com.dravivan.sdklib.yueyunsdk.UIData;

/**
 * Numbers of the org module (mid 22, stubs/PROTOCOL.md "Org, mid 22"): the cids of its requests
 * and pushes, and the function ids the UI hears. A reply's function id is mid << 24 | cid (e.g.
 * 369098777 = 0x16000019 for a subscribe); notices use cid << 8 (369123584 = 0x16006100).
 */
public final class OrgDefine {
    private OrgDefine() {
    }

    public static final int MID_ORG = 22;

    // requests (the reply has the same cid)
    public static final int CID_SYNC_ORGS = 1;          // my orgs, subscriptions and pending notices
    public static final int CID_ORG_DETAIL = 2;
    public static final int CID_INVITE_USER = 14;
    public static final int CID_DEL_ORG = 16;
    public static final int CID_APPLY_JOIN = 17;
    public static final int CID_ANSWER_JOIN = 19;
    public static final int CID_CREATE_ORG = 21;
    public static final int CID_SEARCH_ORG = 24;
    public static final int CID_SUB_ORG = 25;
    public static final int CID_RELEASE = 26;           // unsubscribe (type 1) or quit (type 3)
    public static final int CID_MEMBERS = 27;
    public static final int CID_DEL_MEMBER = 28;
    public static final int CID_ARTICLES = 30;
    public static final int CID_LEAVE_MSGS = 31;
    public static final int CID_SIGN = 44;
    public static final int CID_UPDATE_SUBJECT = 95;
    // article publishing, sign-in records and leave messages (org screens of the second pass)
    public static final int CID_SEND_LEAVE_MSG = 32;    // reply 369098784
    public static final int CID_PUB_CONTENT = 33;       // publish an article into an org
    public static final int CID_MY_LEAVE_MSGS = 34;     // my sent or received leave messages
    public static final int CID_READ_LEAVE_MSG = 36;
    public static final int CID_LEAVE_MSG = 37;         // one leave message with its reply
    public static final int CID_REPLY_LEAVE_MSG = 38;   // reply 369098790
    public static final int CID_SIGN_LIST = 45;         // sign-ins of a day (reply 369098797)
    // article contents: detail screens and the home page (OrgContentServiceProcess)
    public static final int CID_CONTENT_DETAIL = 46;    // one article's text and files (told as 369098750)
    public static final int CID_PUSH_ARTICLES = 47;     // the newest articles of the orgs I subscribe to
    public static final int CID_RECOMMEND_ORG = 48;     // orgs I neither subscribe to nor belong to
    public static final int CID_CONTENT_PRAISE = 72;    // praise or unpraise (reply 369098824)
    public static final int CID_CONTENT_REPORT = 97;    // report an article (reply 369098849)

    // pushes (errno -1), acked by the client
    public static final int CID_PUSH_CONTENT = 9;       // a new article of an org I subscribe to
    public static final int CID_PUSH_RELATION = 0x61;   // my subscription or membership changed
    public static final int CID_PUSH_ORG_CHANGE = 0x62; // an org of mine was updated or disbanded
    public static final int CID_PUSH_MEMBER_CHANGE = 0x63;
    public static final int CID_PUSH_JOIN_NOTICE = 0x65; // an application or invitation to answer
    public static final int CID_PUSH_LEAVE_MSG = 0x66;  // a leave message to me, or a reply to mine

    /** Release types of CID_RELEASE. */
    public static final int RELEASE_UNSUBSCRIBE = 1;
    public static final int RELEASE_QUIT = 3;

    /** Members per page of CID_MEMBERS. */
    public static final int MEMBER_PAGE_SIZE = 15;

    // function ids the UI listens to (registNotifier)
    /** Data: the pushed OrgArtical. */
    public static final int NOTIFY_CONTENT_PUSH = func(CID_PUSH_CONTENT);                 // 369098761
    /** Data: the org id whose relation to me changed (null after a full sync). */
    public static final int NOTIFY_MY_ORG_CHANGE = notice(CID_PUSH_RELATION);            // 369123584
    /** Data: none. My org lists were synced from the server. */
    public static final int NOTIFY_ORG_SYNC_COMPLETE = notice(0x68);                     // 369125376
    /** Data: the new NotifyEntry. */
    public static final int NOTIFY_JOIN_NOTICE = notice(CID_PUSH_JOIN_NOTICE);           // 369124608
    /** Reply function id of reqPubOrgContent (an org document). */
    public static final int FUNC_PUB_ORG_CONTENT = (MID_ORG << 24) - 1;                  // 369098751
    /** Reply function id of reqNewPubOrgnizationContent (an org article), as its editors hear it. */
    public static final int FUNC_PUB_ORG_ARTICLE = func(63);                             // 369098815
    /** Listener ids of registOrgChangeNotify / registOrgUserChangeNotify (raw objects). */
    static final int NOTIFY_ORG_CHANGE_OBJ = notice(CID_PUSH_ORG_CHANGE);                // 369123840
    static final int NOTIFY_ORG_USER_CHANGE_OBJ = notice(CID_PUSH_MEMBER_CHANGE);        // 369124096
    /** Listener id of registLeaveMsgChangeNotify (LeaveMsgChangeNotify objects). */
    static final int NOTIFY_LEAVE_MSG_CHANGE_OBJ = notice(CID_PUSH_LEAVE_MSG);           // 369124864

    public static int func(int cid) {
        return UIData.createDefaultFuncId(MID_ORG, cid);
    }

    public static int notice(int cid) {
        return (MID_ORG << 24) | (cid << 8);
    }
}
