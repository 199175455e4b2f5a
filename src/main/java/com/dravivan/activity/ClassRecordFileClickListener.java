/*
 * Decides what a tap on an exam record does from the user's role in the record's class. Teachers
 * get the record's spreadsheet, opened locally when present or downloaded otherwise. Everyone else
 * is taken to the result detail screen for that record.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.activity.classcontent.ResultDeatilActivity;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassExamRecordEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;

class ClassRecordFileClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassExamRecordEntity classRecordEntity;

    ClassRecordFileClickListener(ClassInfoFlowAdapter adapter, ClassExamRecordEntity classRecordEntity) {
        this.adapter = adapter;
        this.classRecordEntity = classRecordEntity;
    }

    @Override
    public void onClick(View v) {
        // The role is checked on every click against the record's own class id.
        boolean condi = adapter.presenter.isTeacher(classRecordEntity.getClassId());
        if (condi) {
            // The name uses type 4, the record's file id, the flag true and the fixed suffix .xls,
            // and downLoadFile below takes the same values, so change them together.
            String fileName = YFileUtils.getFileNameByFileType(4,classRecordEntity.getFileId(),true,".xls");
            String path = YFileHelper.getPathByName(fileName);
            File file = new File(path);
            if(file.exists()){
                FileUtils.openFile(adapter.context,file);
            }else{
                adapter.presenter.downLoadFile(classRecordEntity.getFileId(),4,true,".xls");
            }
        } else {
            // This branch never touches the file; the screen gets only the class id and record id.
            ResultDeatilActivity.actionLuanch(adapter.context, classRecordEntity.getClassId(), classRecordEntity.getId());
        }
    }
}
