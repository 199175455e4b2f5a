/*
 * Passes each screen request straight to the client services: the organization service for drafts
 * and content, the auth service for the user, and the class service for article publishing. Both
 * publish requests report through one shared callback. The constructor registers this presenter
 * with the view, and recycle drops the view so that later results are ignored.
 */
package com.dravivan.org.mvp.newcontentpub;

import com.dravivan.sdklib.yueyunsdk.INotifyCallBack;
import com.dravivan.sdklib.yueyunsdk.UIData;
import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

public class OrgArticalEditPresenter implements OrgArticalEditContract.Presenter {

    private OrgArticalEditContract.View view;

    public OrgArticalEditPresenter(OrgArticalEditContract.View view) {
        this.view = view;
        this.view.setPresenter(this);
    }

    @Override
    public void recycle() {
        this.view = null;
    }

    @Override
    public int insertDraft(DraftEntity draftEntity) {
        return YueyunClient.getOrgService().insertDraft(draftEntity);
    }

    @Override
    public void updateDraft(DraftEntity draftEntity) {
        YueyunClient.getOrgService().updateDraft(draftEntity);
    }

    @Override
    public int getSelfId() {
        return YueyunClient.getAuthService().getSelfId();
    }

    @Override
    public void reqNewPubOrgnizationContent(OrganizeContent organizeContent) {
        YueyunClient.getOrgService().reqNewPubOrgnizationContent(
            organizeContent, mCallBack
        );
    }

    @Override
    public String getSelfName() {
        return YueyunClient.getAuthService().getSelfName();
    }

    @Override
    public void deleteDraft(int dbId) {
        YueyunClient.getOrgService().deleteDraft(dbId);
    }

    @Override
    public void reqOrgArticalPub(int contentType, String title, FileParam mCoverFile, List<FileParam> uploadFiles, int type, int classID) {
        // The service takes classID first and type before contentType, an order that differs from
        // this method's parameters.
        YueyunClient.getClassSercice().reqPubClassDissertation(
            classID, title, mCoverFile, uploadFiles, type, contentType, mCallBack
        );
    }

    protected INotifyCallBack mCallBack = new INotifyCallBack() {
        @Override
        public void notifyCallBack(Object param) {
            // Assumes the result is a UIData. Progress is dismissed either way; error code 0 means
            // success, and any other code is passed to showError.
            UIData uiData = (UIData) param;
            if (view != null) {
                view.dismissProgress();
                int errorCode = uiData.getErrorCode();
                if (errorCode == 0) {
                    view.handlePubArticalSuccess();
                } else {
                    view.showError(errorCode);
                }
            }
        }
    };

}
