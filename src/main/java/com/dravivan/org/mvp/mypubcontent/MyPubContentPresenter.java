/*
 * Supplies the user's id and that user's published contents through static YueyunClient calls. On
 * construction it registers itself with its view, so the view can call it back.
 */
package com.dravivan.org.mvp.mypubcontent;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

/**
 *  我的发表control
 */

public class MyPubContentPresenter implements MyPubContentContract.Presenter {
    private MyPubContentContract.View view;

     MyPubContentPresenter(MyPubContentContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getSelfId();
    }

    @Override
    public List<OrganizeContent> queryContentsByUserId(int userId) {
        return YueyunClient.getOrgService().queryContentsByUserId(userId);
    }

    @Override
    public void recycle() {
        // Only the view reference is dropped; the presenter holds no other state.
        view = null;
    }


}
