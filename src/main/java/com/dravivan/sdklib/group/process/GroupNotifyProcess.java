/*
 * Routes each incoming group packet, taken from the inherited sharedRspParam, to the matching
 * handler on the GroupServiceProcess singleton by command id. Only the kicked-off and info-change
 * pushes are acknowledged here, each after its handler runs. Command ids without a case are
 * ignored.
 */
package com.dravivan.sdklib.group.process;

import android.text.TextUtils;

import com.dravivan.sdklib.group.parse.GroupInfoChangeParser;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.group.constant.GroupDefine;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * 通知处理
 *
 */

public class GroupNotifyProcess extends BaseProcess {

    private static final String TAG = GroupNotifyProcess.class.getSimpleName();

    /**
     * Cached once at construction; getServiceProcess fetches the same singleton again instead of
     * using this field.
     */
    private GroupServiceProcess serviceProcess;

    /**
     * Package-private, so instances are only created from within this package.
     */
    GroupNotifyProcess() {
        serviceProcess = GroupServiceProcess.getInstance();
    }

    @Override
    protected void taskProcess() {
        // Each case ends in break, so exactly one handler runs per packet, and the cases share no
        // state besides sharedRspParam.
        switch (sharedRspParam.getCid()) {
            case GroupDefine.CID_CREATE_GROUP:
                serviceProcess.handleCreateGroup(sharedRspParam);
                break;
            case GroupDefine.CID_INVITE_MEMBERS:
                serviceProcess.handleInviteMembers(sharedRspParam);
                break;
            case GroupDefine.CID_PUSH_KICKED_OFF:
                serviceProcess.handleKickedOff(sharedRspParam);
                // The ack follows the handler, so the push is acknowledged only after handling
                // returns without throwing.
                serviceProcess.ack(sharedRspParam);
                break;
            case GroupDefine.CID_EXIT_GROUP:
                serviceProcess.handleExitGroup(sharedRspParam);
                break;
            case GroupDefine.CID_DISBAND_GROUP:
                serviceProcess.handleDisbandGroup(sharedRspParam);
                break;
            case GroupDefine.CID_PUSH_INFO_CHANGE: {
                // An empty body is logged and dropped without parsing, handling or an ack.
                if (TextUtils.isEmpty(sharedRspParam.getParam())) {
                    YLog.d("CID_BROADCAST_GROUP_INFO_CHANGE 消息体为空");
                    break;
                }
                // The whole response goes to GroupInfoChangeParser, and the handler receives the
                // parsed change object.
                GroupInfoChange change = GroupInfoChangeParser.parse(sharedRspParam);
                serviceProcess.handleGroupInfoChange(change);
                serviceProcess.ack(sharedRspParam);
                break;
            }
            case GroupDefine.CID_PUSH_MEMBERS_CHANGE:
                serviceProcess.handleGroupMembersChange(sharedRspParam);
                break;
            case GroupDefine.CID_KICK_MEMBER:
                serviceProcess.handleKickGroupMember(sharedRspParam);
                break;
            case GroupDefine.CID_GET_MY_GROUPS:
                serviceProcess.handleGetMyGroups(sharedRspParam);
                break;
            case GroupDefine.CID_MODIFY_GROUP_INFO:
                serviceProcess.handleModifyGroupInfo(sharedRspParam);
                break;
            case GroupDefine.CID_GET_GROUP_INFO:
                serviceProcess.handleGetGroupInfo(sharedRspParam);
                break;
            case GroupDefine.CID_GET_GROUP_MEMBERS:
                serviceProcess.handleGetGroupMembers(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return GroupServiceProcess.getInstance();
    }
}
