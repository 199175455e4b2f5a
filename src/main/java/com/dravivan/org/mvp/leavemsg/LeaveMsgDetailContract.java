package com.dravivan.org.mvp.leavemsg;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.org.entities.LeaveMsgChangeNotify;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrgLeaveMsgEntity;

/**
 * One leave message and its reply (OrgLeaveMsgDetailActivity), and its presenter.
 */
public interface LeaveMsgDetailContract {

    interface View extends BaseView<Presenter> {
        void handleLMChange(LeaveMsgChangeNotify data);

        /** Users' details changed (notice 318767616). */
        void handleUserChange();
    }

    interface Presenter extends BasePresenter {
        /** As known here, or null. */
        OrgLeaveMsgEntity queryLeaveMsg(String msgId);

        /** Fetches the message; handleLMChange hears UPDATE. */
        void reqLeaveMsgContent(String msgId);

        void reqLeaveMsgReplayDetail(String msgId);

        String getUserNick(int userId);

        /** Fetches a long text (file id); handleLMChange hears UPDATE. */
        void downloadLeaveMsgTxt(String fileId);

        int getSelfId();

        void setLeaveMsgReaded(String msgId);
    }
}
