package com.dravivan.sdklib.yueyunsdk.content;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

/**
 * Routes the messages of mid 26 by cid: replies, and the push of recommended articles.
 */
public class ContentProcess extends BaseProcess {
    private final ContentServiceProcess sp = ContentServiceProcess.getInstance();

    @Override
    protected void taskProcess() {
        int cid = sharedRspParam.getCid();
        if (!isRsp()) {
            if (cid == ContentService.CID_PUSH_RECOMMEND) {
                sp.handlePushRecommend(sharedRspParam);
            } else {
                sp.ack(sharedRspParam);
            }
            return;
        }
        switch (cid) {
            case ContentService.CID_ARTICLES:
                sp.handleArticles(sharedRspParam);
                break;
            case ContentService.CID_HAND_CONTENT:
                sp.handleHandContent(sharedRspParam);
                break;
            default:
                sp.handleList(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
