/*
 * Declares the class home screen's view callbacks and its presenter's operations, with classes
 * keyed by an int id throughout. The req methods return nothing, while the query, get and is
 * methods hand back their result directly, so only the latter can be read on the spot.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AuditUserEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassMemberEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.MyAboutUser;
import com.dravivan.sdklib.yueyunsdk.classes.entities.StudentEntity;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import java.util.List;

/**
 * The class home page: the class, its members, dissolving it.
 */
public interface ClassHomeContract {
    interface View extends BaseView<Presenter> {
        void handleGetClassUserList(List<ClassMemberEntity> entityList);

        void handleClassDissolve();

        void handleClassEntity(ClassEntity classEntityList);
    }

    interface Presenter extends BasePresenter {
        void reqClassMemberList(int classId);

        boolean isInThisClass(int classId);

        ClassEntity queryClassDetail(int classId);

        ClassEntity queryOne(int classId);

        void reqClassDissolve(int classId);

        GroupEntity getGroup(String gid);

        boolean isCreate(int classId);

        List<MyAboutUser> getMyAboutUser();

        List<AuditUserEntity> getAuditUserList(int classId);

        /**
         * Takes only an on or off flag for audit pushes; unlike the other methods, it names no
         * class.
         */
        void configAuditPush(boolean open);

        void reqClassDetail(int classId);

        StudentEntity queryInClassStudent(int classId);
    }
}
