package com.dravivan.sdklib.group.process;

import com.dravivan.sdklib.yueyunsdk.common.TaskProcess;
import com.dravivan.sdklib.yueyunsdk.group.IGroupService;

/**
 * The group module's way out of its package, for YueyunClient: GroupService and
 * GroupNotifyProcess's constructor are package-private.
 */
public final class GroupFactory {

    private GroupFactory() {
    }

    /** The group service (one for the process). */
    public static IGroupService service() {
        return GroupService.getInstance();
    }

    /** A new GroupNotifyProcess, the TaskProcess of mid 23. */
    public static TaskProcess newNotifyProcess() {
        return new GroupNotifyProcess();
    }
}
