/*
 * Declares a class member screen's view callbacks and its presenter's calls, with classes and
 * users keyed by int ids. getUserPhone returns a UserEntity at once, whereas reqUserPhone returns
 * nothing and the view has a separate callback that takes a UserChangedNotify.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;
import java.util.List;

/**
 * The members of a class: list, phone, removal.
 */
public interface ClassMemberContract {
    interface View extends BaseView<Presenter> {
        /**
         * The view receives the removed user's id as a String, while the presenter's delete
         * methods take it as an int.
         */
        void handleDeleteClassMember(String userID);

        void handleReqUserPhone(UserChangedNotify userChangedNotify);

        void handleReqMember();
    }

    interface Presenter extends BasePresenter {
        void queryMemberList(List<ClassMemberEntity> list, int classId);

        ClassEntity queryClassCreator(int classId);

        void deleteClassMember(int classId,int userId);

        void deleteClassMemberDB(int classId, int userId);

        UserEntity getUserPhone(int userId);

        void reqUserPhone(int userId);

        void reqMember(int classId);

        void deleteMemberWhrereClassID(int classID);
    }
}
