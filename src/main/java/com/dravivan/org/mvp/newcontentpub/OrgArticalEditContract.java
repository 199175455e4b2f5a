/*
 * Declares the two sides of the article-editing screen: the view, which is told when publishing
 * succeeds, and the presenter, which stores, updates and deletes drafts, reads the signed-in
 * user's id and name, and sends organization content or a class article for publishing.
 */
package com.dravivan.org.mvp.newcontentpub;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.common.entities.FileParam;
import com.dravivan.sdklib.yueyunsdk.org.entities.DraftEntity;
import com.dravivan.sdklib.yueyunsdk.org.entities.OrganizeContent;

import java.util.List;

public interface OrgArticalEditContract {

    interface View extends BaseView<Presenter> {

        void handlePubArticalSuccess();
    }


    interface Presenter extends BasePresenter {

        int insertDraft(DraftEntity mDraft);

        void updateDraft(DraftEntity params);

        int getSelfId();

        void reqNewPubOrgnizationContent(OrganizeContent organizeContent);

        String getSelfName(); //获取当前登录用户的名字

        void deleteDraft(int dbId);

        void reqOrgArticalPub(
                int contentType,
                String title,
                FileParam mCoverFile,
                List<FileParam> uploadFiles,
                int type,
                int classID);
    }

}
