/*
 * Pairs a class join-request view with its presenter. The presenter asks for a class's requests
 * from a time stamp and answers or deletes a request by id; the view has callbacks for a request
 * list, a content id, and a change of users.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import java.util.List;

/**
 * The join requests of a class and the creator's answers to them.
 */
public interface AuditContract {
    interface View extends BaseView<Presenter> {
        void handleAuditList(List<AuditUserEntity> list);

        void handleAuditUserAddClass(String contentID);

        void handleUserChange();
    }

    interface Presenter extends BasePresenter {
        void reqAuditList(int classId, long timeStamp);

        String getUserName(int userId);

        void reqAuditUserAddClass(String id, int classId, int status);

        void deleteAuditUser(String id);
    }
}
