package com.dravivan.circle.circlenew.mvp.circledetail;

import com.dravivan.circle.circlenew.mvp.CircleBasePresenter;
import com.dravivan.circle.circlenew.mvp.CircleBaseView;
import com.dravivan.sdklib.yueyunsdk.auth.entities.UserEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleEntity;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CommentListCallback;
import com.dravivan.sdklib.yueyunsdk.friend.entities.UserChangedNotify;

/**
 * One post with its comments (CircleDetailActivity).
 */
public interface CircleDetailContract {

    interface View extends CircleBaseView {
        /** A comment was added, deleted or completed. */
        void handleCommentChange(CommentChangeNotify commentChangeNotify);

        /** A user changed (friend list); names may differ. */
        void handleUserChange(UserChangedNotify userChangedNotify);

        /** A page of comments came. */
        void handleCommentList(CommentListCallback commentListCallback);

        /** Stop the pull-to-refresh. */
        void refreshCompleted();

        /** A user's head or name changed. */
        void handleUserHeadNick(UserEntity userEntity);
    }

    interface Presenter extends CircleBasePresenter {
        void loadShareCommentListUp(String circleId);

        void loadShareCommentListDown(String circleId, long timestamp);

        void reqPraise(String circleId);

        void reqCancelPraise(String circleId);

        void reqDelComment(String circleId, String commentId);

        /** The post as the SDK keeps it. */
        CircleEntity queryShareByIdDB(String shareId);
    }
}
