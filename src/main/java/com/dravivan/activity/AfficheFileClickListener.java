/*
 * Opens an announcement's attachment from local storage when the file exists there; otherwise it
 * asks the presenter to download it.
 */
package com.dravivan.activity;

import android.view.View;

import com.dravivan.commonlibs.utils.FileUtils;
import com.dravivan.sdklib.yueyunsdk.classes.entities.AfficheEntity;
import com.dravivan.sdklib.yueyunsdk.utils.YFileHelper;
import com.dravivan.sdklib.yueyunsdk.utils.YFileUtils;

import java.io.File;

class AfficheFileClickListener implements View.OnClickListener {

    final ClassInfoFlowAdapter adapter;

    final AfficheEntity afficheEntity;

    AfficheFileClickListener(ClassInfoFlowAdapter adapter, AfficheEntity afficheEntity) {
        this.adapter = adapter;
        this.afficheEntity = afficheEntity;
    }

    @Override
    public void onClick(View v) {
        // The local name is built from the fixed type code 4, the accessory id, the flag false and
        // the suffix, and the download below uses the same values, so edit both together.
        String fileName = YFileUtils.getFileNameByFileType(4, afficheEntity.getAccessoryID(), false, afficheEntity.getAccessorySuffix());
        String path = YFileHelper.getPathByName(fileName);
        File file = new File(path);
        if(file.exists()){
            FileUtils.openFile(adapter.context,file);
        }else{
            // Nothing is opened after this request; the entity id and info type are sent along
            // with it.
            adapter.presenter.downloadFileTcp(afficheEntity.getId(), afficheEntity.getAccessoryID(), afficheEntity.getAccessorySuffix(), 4, false, afficheEntity.getInfoType());
        }

    }

}
