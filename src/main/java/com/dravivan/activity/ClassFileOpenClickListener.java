/*
 * Opens a class file from local storage when it is already there; otherwise it hands the presenter
 * a download request for it.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.sdklib.yueyunsdk.classes.entities.ClassFileEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;

class ClassFileOpenClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final ClassFileEntity classFileEntity;

    ClassFileOpenClickListener(ClassInfoFlowAdapter adapter, ClassFileEntity classFileEntity) {
        this.adapter = adapter;
        this.classFileEntity = classFileEntity;
    }

    @Override
    public void onClick(View v) {
        // The local name comes from the entity's file type, file id, the flag false and the file
        // name. Unlike the announcement attachment, the type here belongs to each entity and is
        // not fixed at 4.
        String fileName = YFileUtils.getFileNameByFileType(
                classFileEntity.getFileType(),
                classFileEntity.getFileID(), false,classFileEntity.getFileName());
        String path = YFileHelper.getPathByName(fileName);
        File file = new File(path);
        if(file.exists()){
            FileUtils.openFile(adapter.context,file);
        }else{
            // Passes the same type, file id, name and flag that built the local name, plus the
            // entity id and info type, so keep this call in step with the name lookup above.
            adapter.presenter.downloadFileTcp(
                    classFileEntity.getId(),
                    classFileEntity.getFileID(),
                    classFileEntity.getFileName(),
                    classFileEntity.getFileType(),
                    false,
                    classFileEntity.getInfoType());
        }
    }
}
