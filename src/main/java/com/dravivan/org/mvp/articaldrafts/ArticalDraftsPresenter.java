/*
 * Acts as the presenter for the drafts screen, passing each request straight to the org or auth
 * service of YueyunClient. It holds the view only to register with it, and drops it in recycle.
 */
package com.dravivan.org.mvp.articaldrafts;

import com.dravivan.sdklib.yueyunsdk.YueyunClient;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;

import java.util.List;

public class ArticalDraftsPresenter implements ArticalDraftsContract.Presenter {

    private ArticalDraftsContract.View view;

    ArticalDraftsPresenter(ArticalDraftsContract.View view) {
        this.view = view;
        // Registering with the view here means the caller can simply construct the presenter and
        // discard the returned reference.
        this.view.setPresenter(this);
    }

    @Override
    public void recycle() {
        this.view = null;
    }

    @Override
    public void deleteDraft(int draftId) {
        YueyunClient.getOrgService().deleteDraft(draftId);
    }

    @Override
    public String getSelfName() {
        return YueyunClient.getAuthService().getSelfName();
    }

    @Override
    public void queryDraftsDB(List<DraftEntity> mData) {
        // Fills the list it is passed instead of returning a new one, which keeps the activity's
        // shared list in sync with its adapter.
        YueyunClient.getOrgService().queryDraftsDB(mData);
    }
}
