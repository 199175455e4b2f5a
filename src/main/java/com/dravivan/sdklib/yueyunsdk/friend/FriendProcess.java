/*
 * Dispatches each incoming message of the friend module to a handler on the FriendServiceProcess
 * singleton. It first splits pushes from replies, then chooses by cid. Pushes go to three push
 * handlers, and unknown push cids are only acknowledged. Replies go to one handler per cid, with
 * some cids sharing a handler, and unknown reply cids go to handlePlain.
 */
package com.dravivan.sdklib.yueyunsdk.friend;

import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;

import static com.dravivan.sdklib.yueyunsdk.friend.FriendDefine.*;

/**
 * Routes the messages of mid 19 by cid: pushes (errno -1) and replies apart, since a push cid
 * may also be a request's (6).
 */
public class FriendProcess extends BaseProcess {
    /**
     * The same instance is returned by getServiceProcess, so the dispatch here and the base class
     * work with one object.
     */
    private final FriendServiceProcess sp = FriendServiceProcess.getInstance();

    public FriendProcess() {
        // the service listens for logins from its creation on: make it now, at SDK start
        FriendService.getInstance();
    }

    @Override
    protected void taskProcess() {
        // Only the low byte counts, so a cid of 0x106 compares as 6.
        int cid = sharedRspParam.getCid() & 0xff;
        if (!isRsp()) {
            switch (cid) {
                case CID_PUSH_FRIEND_CHANGE:
                    sp.handlePushFriendChange(sharedRspParam);
                    break;
                case CID_PUSH_USER_CHANGE:
                    sp.handlePushUserChange(sharedRspParam);
                    break;
                case CID_PUSH_INVITE:
                    sp.handlePushInvite(sharedRspParam);
                    break;
                default:
                    sp.ack(sharedRspParam);
                    break;
            }
            // Without this return, a push would fall into the reply switch below and could be
            // handled as a reply with the same cid.
            return;
        }
        switch (cid) {
            case CID_SEARCH:
                sp.handleSearch(sharedRspParam);
                break;
            case CID_BASIC_INFO:
                sp.handleBasicInfo(sharedRspParam);
                break;
            case CID_BASIC_BATCH:
                sp.handleBatch(sharedRspParam);
                break;
            case CID_DETAIL:
            // Both replies carry one "user" object and are handled alike.
            case CID_EXTRA_INFO:
                sp.handleOneUser(sharedRspParam);
                break;
            case CID_FRIENDS:
                sp.handleFriends(sharedRspParam);
                break;
            case CID_ADD_FRIEND:
            // handleAddOrAnswer tells these two cids apart by masking the cid again.
            case CID_ANSWER_INVITE:
                sp.handleAddOrAnswer(sharedRspParam);
                break;
            case CID_DELETE_FRIEND:
                sp.handleDeleteFriend(sharedRspParam);
                break;
            case CID_MODIFY_NICK:
                sp.handleModifyNick(sharedRspParam);
                break;
            case CID_MODIFY_OTHER:
                sp.handleModifyOther(sharedRspParam);
                break;
            case CID_MODIFY_HEAD:
                sp.handleModifyHead(sharedRspParam);
                break;
            default:
                // Replies with no handler of their own still pass through handlePlain, so their
                // callback hears the result code.
                sp.handlePlain(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return sp;
    }
}
