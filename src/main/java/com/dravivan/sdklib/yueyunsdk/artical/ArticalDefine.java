package com.dravivan.sdklib.yueyunsdk.artical;

import com.dravivan.sdklib.yueyunsdk.UIData;

/**
 * Numbers of the article module (mid 24, stubs/PROTOCOL.md "Article, mid 24"): comments, praise
 * and reports on articles. A reply's function id is mid << 24 | cid (402653203 = 0x18000013 for a
 * comment).
 */
public final class ArticalDefine {
    private ArticalDefine() {
    }

    public static final int MID_ARTICAL = 24;

    public static final int CID_COMMENTS = 0x12;      // a page of an article's comments
    public static final int CID_PUB_COMMENT = 0x13;   // reply 402653203
    public static final int CID_DEL_COMMENT = 0x14;
    public static final int CID_SEARCH = 0x16;        // articles by a word of their title, 402653206
    public static final int CID_REPORT = 0x17;        // reply 402653207
    public static final int CID_PRAISE = 0x19;        // reply 402653209

    /** Listener id of registArticalCommentNewNotify (ArticleCommentNewNotify objects). */
    static final int NOTIFY_COMMENT_NEW_OBJ = (MID_ARTICAL << 24) | (0x1A << 8);

    public static int func(int cid) {
        return UIData.createDefaultFuncId(MID_ARTICAL, cid);
    }
}
