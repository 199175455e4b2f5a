package com.dravivan.sdklib.group.process;

import android.text.TextUtils;

import com.dravivan.sdklib.group.parse.GroupInfoChangeParser;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseProcess;
import com.dravivan.sdklib.yueyunsdk.common.service.BaseServiceProcess;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupInfoChange;
import com.dravivan.sdklib.yueyunsdk.utils.YLog;

/**
 * 通知处理
 *
 */

public class GroupNotifyProcess extends BaseProcess {

    private static final String TAG = GroupNotifyProcess.class.getSimpleName();

    private GroupServiceProcess serviceProcess;

    /**
     * Keeps the service-process singleton; getServiceProcess fetches it again on each call.
     */
    GroupNotifyProcess() {
        serviceProcess = GroupServiceProcess.getInstance();
    }

    @Override
    protected void taskProcess() {
        // The cid selects the handler; a cid not listed here is ignored without logging.
        switch (sharedRspParam.getCid()) {
            case 1:
                serviceProcess.handleCreateGroup(sharedRspParam);
                break;
            case 2:
                serviceProcess.handleInviteMembers(sharedRspParam);
                break;
            case 3:
                serviceProcess.handleKickedOff(sharedRspParam);
                // Cids 3 and 6 are acknowledged after handling; the other cases send no ack here.
                serviceProcess.ack(sharedRspParam);
                break;
            case 4:
                serviceProcess.handleExitGroup(sharedRspParam);
                break;
            case 5:
                serviceProcess.handleDisbandGroup(sharedRspParam);
                break;
            case 6: {
                // An empty info-change body is logged and dropped without an ack, so the parser
                // never gets empty input.
                if (TextUtils.isEmpty(sharedRspParam.getParam())) {
                    YLog.d("CID_BROADCAST_GROUP_INFO_CHANGE 消息体为空");
                    break;
                }
                GroupInfoChange change = GroupInfoChangeParser.parse(sharedRspParam);
                serviceProcess.handleGroupInfoChange(change);
                serviceProcess.ack(sharedRspParam);
                break;
            }
            case 7:
                serviceProcess.handleGroupMembersChange(sharedRspParam);
                break;
            case 8:
                serviceProcess.handleKickGroupMember(sharedRspParam);
                break;
            case 9:
                serviceProcess.handleGetMyGroups(sharedRspParam);
                break;
            case 10:
                serviceProcess.handleModifyGroupInfo(sharedRspParam);
                break;
            case 11:
                serviceProcess.handleGetGroupInfo(sharedRspParam);
                break;
            case 15:
                serviceProcess.handleGetGroupMembers(sharedRspParam);
                break;
        }
    }

    @Override
    protected BaseServiceProcess getServiceProcess() {
        return GroupServiceProcess.getInstance();
    }
}
