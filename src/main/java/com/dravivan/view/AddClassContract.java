/*
 * Contract between the class-creation screen and its presenter. The presenter issues class search,
 * school search, add-school and create-class requests. The view receives each result through the
 * matching handle method.
 */
package com.dravivan.view;

import com.dravivan.BasePresenter;
import com.dravivan.BaseView;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassEntity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.SchoolEntity;

import java.util.List;

/**
 * 创建班级
 */

public interface AddClassContract {
    /**
     * Each handle method is the asynchronous counterpart of the Presenter request with the same
     * comment.
     */
    interface View extends BaseView<AddClassContract.Presenter> {
        //搜索班级
        void handleSearchClass(List<ClassEntity> list);

        //搜索学校
        void handleSearchSchool(List<SchoolEntity> list);

        //添加学校
        void handleAddSchool(int code);

        //创建班级
        void handleCreateClass(ClassEntity entity);
    }

    interface Presenter extends BasePresenter {
        //搜索班级
        void reqRdSearchClass(String clsnum, int last_qid);

        //搜索学校
        void searchSchool(String schoolName);

        //添加学校
        void addSchool(String schoolName, String location, int grade);

        //创建班级
        void createClass(int schoolId, String year,
                         String gradle, String className, int isVerify, int ispublic);

        /**
         * Unlike the other Presenter methods, this returns its result directly instead of through
         * a View callback.
         */
        ClassEntity getMyISJoinClass(int classId);

    }
}
