package com.dravivan.org.mvp.contentdetail;

import com.dravivan.org.mvp.BasePresenter;
import com.dravivan.org.mvp.BaseView;
import com.dravivan.sdklib.yueyunsdk.artical.entities.Artical;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentListCallback;
import com.dravivan.sdklib.yueyunsdk.artical.entities.ArticleCommentNewNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CollectionChangeNotify;
import com.dravivan.sdklib.yueyunsdk.group.entities.GroupEntity;
import com.dravivan.sdklib.yueyunsdk.im.entities.ImMessage;

import java.util.List;

/**
 * An article's detail screens (OrgArticleDetailActivity, OrgContentDetailLinkActivity) and their
 * presenter: comments, praise, collecting, reporting and sharing the article into a chat.
 */
public interface OrgContentDetailContract {

    interface View extends BaseView<Presenter> {
        /** The article was shared into the chat (352321792). */
        void handleSendMsg(ImMessage msg);

        /** A group was made to share into (385875969); the view shares into it next. */
        void handleCreateGroup(GroupEntity groupEntity);

        /** 402653207. */
        void handleReport();

        /** 335544328. */
        void handleCollectSucc();

        /** 335544329. */
        void handleCancelCollect();

        /** A content praise went through (369098824). */
        void handleComment();

        /** 402653203. */
        void handlePubComment();

        /** 402653209. */
        void handlePraise();

        /** A page of comments, error code 0. */
        void handleGetCommentList(ArticleCommentListCallback data);

        /** A comment was just published. */
        void handleCommentNew(ArticleCommentNewNotify notify);

        /** A collection of mine was added or deleted. */
        void handleCollectionChange(CollectionChangeNotify data);
    }

    interface Presenter extends BasePresenter {
        void reqPubComment(String articleId, String inputText, String targetCommentId, String targetCommentData,
                           String replyUserName);

        /** Praise (or take back) a content page by its fid, through the org module. */
        void reqContentPraise(String fid, boolean praise);

        /** Praise an article, through the article module. */
        void reqContentPraise(String contentID);

        void reqDelCollectShare(String collectId);

        void reqCollectShare(String title, String logo, String linkUrl, String orgId, String contentId);

        void reqShareOrgContentToChat(String shareContent, int VNO, String tipContent, String chatId, int chatType);

        void reqCreateGroup(int userId, String logPath, String groupName, List<Integer> idList, int funcType);

        void reqOrgContentReport(String articalId);

        /** The page older than lastCommentTime (0: the newest). */
        void loadCommentsDown(long lastCommentTime, String articalId);

        String getFid(String linkUrl);

        boolean isPraiseByMe(String fid);

        int getSelfId();

        String getSelfName();

        String queryContentIdByUrl(String linkUrl);

        void setArticleReaded(String contentId);

        Artical queryArticleById(String articalId);

        String queryCollectIdByUrl(String mLinkUrl);

        String queryOrgLogo(String mOrgID);

        String queryOrgName(String mOrgID);

        int queryOrgType(String mOrgID);
    }
}
