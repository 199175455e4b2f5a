package com.dravivan.org.mvp.advisory;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

import java.util.List;

/**
 * Writing a leave message (consultation) to an org member, or the reply to one
 * (AdvisoryFragment), and its presenter.
 */
public interface AdvisoryContract {

    interface View extends BaseView<Presenter> {
        /** Users' details changed (notice 318767616). */
        void handleUserChange(UserChangedNotify userChangedNotify);

        /** The message was sent (369098784). */
        void handleSendSucc();

        /** The reply was sent (369098790). */
        void handleReplySucc();
    }

    interface Presenter extends BasePresenter {
        /** filePaths: the pictures to send (names in the user's folder), at most 3. */
        void reqSendLeaveMsg(String orgId, int targetUserId, String content, List<String> filePaths);

        void reqReplayLeaveMsg(String msgId, String content, List<String> filePaths);

        int getSelfId();
    }
}
