/*
 * Holds the class module's command numbers and the notify ids its listeners register under. A cid
 * is one byte. funcId puts the module id 0x21 in the top byte, and ClassProcess masks an incoming
 * cid back to its low byte to pick a handler. The notify ids use the same layout, so four of them
 * equal funcId of a push cid. The last four name events that have no cid here.
 */
package com.dravivan.sdklib.classprocess;

/**
 * The commands (cid) of the class module, mid 33 (0x21); stubs/PROTOCOL.md, "Class, mid 33",
 * gives each one's payload. A request's reply comes with the same cid; the others are pushes.
 */
public final class ClassCid {
    /**
     * Module id 33. It is the top byte of every function id and notify id below, and it is the
     * service id that ClassRequestService reports.
     */
    public static final int MID = 0x21;

    /**
     * The cid values have gaps: 0x1E, 0x33, 0x35, 0x45, 0x4C to 0x50, 0x58 and 0x5D. ClassProcess
     * sends any such cid to its default handler.
     */
    public static final int SYNC = 0x10;
    public static final int CREATE = 0x11;
    public static final int UPDATE = 0x12;
    public static final int BATCH_CLASSES = 0x13;
    public static final int CLASS_DETAIL = 0x14;
    public static final int SEARCH_SCHOOL = 0x15;
    public static final int ADD_SCHOOL = 0x16;
    public static final int BIND_NEW_STUDENT = 0x17;
    public static final int BIND_STUDENT = 0x18;
    public static final int UPDATE_NICK = 0x19;
    /**
     * A push, so ClassProcess acks it before handing it on. NOTIFY_USER_CHANGE is funcId of this
     * cid.
     */
    public static final int USER_CHANGE_PUSH = 0x1A;
    public static final int MEMBER_LIST = 0x1B;
    public static final int MEMBER_GET = 0x1C;
    public static final int INVITE = 0x1D;
    public static final int AUDIT_PUSH = 0x1F;
    public static final int AUDIT_HANDLE = 0x20;
    /**
     * Its value happens to equal MID, but one is a cid and the other a module id.
     */
    public static final int SEARCH_CLASS = 0x21;
    public static final int CONTENT_READ = 0x22;
    public static final int CONTENT_READ_PUSH = 0x23;
    public static final int HOMEWORK_PUB = 0x24;
    public static final int HOMEWORK_PUSH = 0x25;
    public static final int HOMEWORK_LIST = 0x26;
    public static final int HOMEWORK_IDS = 0x27;
    public static final int NOTICE_PUB = 0x28;
    public static final int NOTICE_PUSH = 0x29;
    public static final int NOTICE_IDS = 0x2A;
    public static final int NOTICE_LIST = 0x2B;
    public static final int NOTICE_DETAIL = 0x2C;
    public static final int ALBUM_CREATE = 0x2D;
    public static final int ALBUM_PUSH = 0x2E;
    public static final int ALBUM_LIST = 0x2F;
    public static final int ALBUM_PICS_PUB = 0x30;
    public static final int ALBUM_PICS_PUSH = 0x31;
    public static final int ALBUM_PICS = 0x32;
    public static final int RECOMMEND_ORG = 0x34;
    public static final int CIRCLE_PUB = 0x36;
    public static final int CIRCLE_PUSH = 0x37;
    public static final int CIRCLE_SYNC = 0x38;
    public static final int CIRCLE_LIST = 0x39;
    public static final int CIRCLE_PRAISE = 0x3A;
    public static final int CIRCLE_PRAISE_PUSH = 0x3B;
    public static final int CIRCLE_PRAISE_LIST = 0x3C;
    public static final int AUDIT_LIST = 0x3D;
    public static final int ABOUT_USERS = 0x3E;
    public static final int CIRCLE_DETAIL = 0x3F;
    public static final int EXAM_PUSH = 0x40;
    public static final int EXAM_LIST = 0x41;
    public static final int EXAM_RESULT = 0x42;
    public static final int QUIT = 0x43;
    public static final int DISSOLVE = 0x44;
    public static final int FILE_PUSH = 0x46;
    public static final int FILE_LIST = 0x47;
    public static final int STUDENT_LIST = 0x48;
    public static final int TEACHER_DATA = 0x49;
    public static final int STUDENT_CLASSES = 0x4A;
    public static final int TRACK_RECORD_PUSH = 0x4B;
    public static final int ACTIVITY_PUSH = 0x51;
    public static final int ACTIVITY_DETAIL = 0x52;
    public static final int ACTIVITY_SUBMIT = 0x53;
    public static final int ACTIVITY_VALUE = 0x54;
    public static final int PRODUCT_DATA = 0x55;
    public static final int SCHOOL_NOTICE_PUSH = 0x56;
    public static final int SCHOOL_ARTICLE = 0x57;
    public static final int RECOMMEND_CLASS = 0x59;
    public static final int SEARCH_CLASS_NAME = 0x5A;
    public static final int GROWING_CHANGE = 0x5B;
    public static final int SCHOOL_APPLY = 0x5C;
    public static final int GROWING_PUB = 0x5E;
    public static final int GROWING_PUSH = 0x5F;
    public static final int GROWING_LIST = 0x60;
    public static final int GROWING_UPDATE = 0x61;
    public static final int DEPARTMENT_IDS = 0x62;
    public static final int DEPARTMENT_DETAILS = 0x63;
    public static final int DEPARTMENT_DETAIL = 0x64;
    public static final int DEPARTMENT_CHANGE_PUSH = 0x65;
    public static final int DISSERTATION_PUB = 0x66;
    public static final int DISSERTATION_LIST = 0x67;
    public static final int DISSERTATION_PUSH = 0x68;
    public static final int DELETE = 0x69;
    public static final int DELETE_PUSH = 0x6A;
    public static final int CIRCLE_CHANGE_PUSH = 0x6B;

    /** Notify ids of the module (mid in the top byte): the UI registers for these. */
    public static final int NOTIFY_USER_CHANGE = 0x2100001A;
    /**
     * Equals funcId(AUDIT_PUSH). Likewise NOTIFY_SCHOOL_NOTICE is funcId(SCHOOL_NOTICE_PUSH) and
     * NOTIFY_DELETE_DYNAMIC is funcId(DELETE_PUSH).
     */
    public static final int NOTIFY_AUDIT = 0x2100001F;
    public static final int NOTIFY_SCHOOL_NOTICE = 0x21000056;
    public static final int NOTIFY_DELETE_DYNAMIC = 0x2100006A;
    /**
     * Values 0x75 to 0x78 lie past the highest cid, 0x6B, so these four ids are not funcId of any
     * command here. ClassRequestService posts NOTIFY_CIRCLE and NOTIFY_DOWNLOAD to listeners
     * itself.
     */
    public static final int NOTIFY_CLASS_INFO = 0x21000075;
    public static final int NOTIFY_ALBUM = 0x21000076;
    public static final int NOTIFY_CIRCLE = 0x21000077;
    public static final int NOTIFY_DOWNLOAD = 0x21000078;

    /**
     * Private constructor, so no instances exist; the class holds only constants and one static
     * helper.
     */
    private ClassCid() {
    }

    /** The function id of a cid: what a request's callback sees as UIData.getFuncId(). */
    public static int funcId(int cid) {
        // Example: funcId(CLASS_DETAIL) = (0x21 << 24) | 0x14 = 0x21000014. The OR keeps the
        // module byte intact only while cid stays below 0x1000000, which every cid here does.
        return (MID << 24) | cid;
    }
}
