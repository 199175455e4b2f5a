package com.dravivan.sdklib.yueyunsdk.im;

/**
 * Numbers of the IM module (mid 21 = 0x15, stubs/PROTOCOL.md "IM, mid 21"): the cids on the wire,
 * the function ids the UI hears (mid << 24 | n << 8, e.g. 352321792 = 0x15000100 for a sent
 * message), message types and statuses, and the broadcast each incoming message is told with.
 */
public interface ImDefine {

    int MID_IM = 21;

    // requests
    /** Send a message into a chat; the reply is {@link #FUNC_SEND_MSG} with the stored ImMessage. */
    int CID_SEND = 0;
    /** Fetch the messages that waited for me while I was away (done after each login). */
    int CID_OFFLINE = 2;
    // pushes (errno -1, acked)
    /** A message for me. */
    int CID_PUSH_MSG = 1;

    /** Reply of a send (and of sharing an article into a chat): data the ImMessage as now stored. */
    int FUNC_SEND_MSG = (MID_IM << 24) | (1 << 8);                   // 352321792
    /** Notice: data the ImMessage just received (pushed or fetched) and stored. */
    int NOTIFY_NEW_MSG = (MID_IM << 24) | (2 << 8);                  // 352322048
    /**
     * Notice: data an ImMessage whose state changed (sent, failed, its file's progress, fetched);
     * its progress is -1 when its file could not be fetched.
     */
    int NOTIFY_MSG_CHANGED = (MID_IM << 24) | (3 << 8);              // 352322304
    /** Notice: no data. The chat list changed (a message came or went, a chat was read, pinned...). */
    int NOTIFY_CHAT_LIST_CHANGE = (MID_IM << 24) | (4 << 8);         // 352322560

    // chat types
    int CHAT_TYPE_SINGLE = 1;
    int CHAT_TYPE_GROUP = 2;
    /** A meeting group's chat box; its messages are stored as CHAT_TYPE_GROUP. */
    int CHAT_TYPE_MEETING = 100;

    // message types (ResourceUtil.getChatInfo names 1 to 6)
    int MSG_TYPE_TEXT = 1;
    int MSG_TYPE_PICTURE = 2;
    int MSG_TYPE_AUDIO = 3;
    int MSG_TYPE_VIDEO = 4;
    int MSG_TYPE_FILE = 5;
    int MSG_TYPE_LOCATION = 6;
    /** A notice shown in the middle of the chat (content the text). */
    int MSG_TYPE_SYSTEM = 10;
    /** A shared org article (content the share JSON). */
    int MSG_TYPE_ORG_CONTENT = 20;

    /** The broadcast told for each incoming message (im/MessageReceiver). */
    String ACTION_MESSAGE = "com.dravivan.basePro.service.ACTION_MESSAGE";
    /** Extras of ACTION_MESSAGE: YueyunConfigs.PRODUCT_ID, and the ImMessage. */
    String EXTRA_PRODUCTID = "EXTRA_PRODUCTID";
    String EXTRA_INSTANTMESSAGE = "EXTRA_INSTANTMESSAGE";

    /** FTransManager category of chat files (Settings' "delete all" drops these transfers). */
    String FILE_CATEGORY = "1";
    /** FTransManager file types. */
    int FILE_TYPE_PICTURE = 1;
    int FILE_TYPE_AUDIO = 2;
    int FILE_TYPE_VIDEO = 3;
    int FILE_TYPE_FILE = 5;
}
