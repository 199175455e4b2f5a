/*
 * Each message the session hands this module arrives in the inherited sharedRspParam and goes to
 * the ArticalServiceProcess singleton sp. getServiceProcess returns that same instance, so the
 * base class and the routing here work on one object. Comment pages, a new comment, a praise and a
 * search each get their own parser there.
 */
package com.dravivan.sdklib.yueyunsdk.artical;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

import static com.dravivan.sdklib.yueyunsdk.artical.ArticalDefine.*;

/**
 * Routes the messages of mid 24 by cid. The module has no pushes: any is acked and dropped.
 */
public class ArticalProcess extends BaseProcess {
    private final ArticalServiceProcess sp = ArticalServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        if (!isRsp()) {
            sp.ack(sharedRspParam);
            return;
        }
        switch (sharedRspParam.getCid()) {
            case CID_COMMENTS:
                sp.handleComments(sharedRspParam);
                break;
            case CID_PUB_COMMENT:
                sp.handlePubComment(sharedRspParam);
                break;
            case CID_PRAISE:
                sp.handlePraise(sharedRspParam);
                break;
            case CID_SEARCH:
                sp.handleSearch(sharedRspParam);
                break;
            // Delete-comment and report replies, and any cid not listed above, carry only their
            // error code.
            default:
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
