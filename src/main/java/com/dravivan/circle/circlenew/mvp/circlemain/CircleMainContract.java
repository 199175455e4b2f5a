package com.dravivan.circle.circlenew.mvp.circlemain;

import com.dravivan.circle.circlenew.mvp.CircleBasePresenter;
import com.dravivan.circle.circlenew.mvp.CircleBaseView;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleChangeNotify;
import com.dravivan.sdklib.yueyunsdk.circle.entities.CircleListCallback;
import com.dravivan.sdklib.yueyunsdk.circle.entities.MyCircleUpdateNotify;

/**
 * The circle feed (CircleMainActivity; CircleDetailActivity shows one post through the same
 * adapter and presenter).
 */
public interface CircleMainContract {

    interface View extends CircleBaseView {
        /** A post joined or left the circle. */
        void handleDataChange(CircleChangeNotify circleChangeNotify);

        /** Open the album of this user. */
        void clickHeadView(int userId);

        /** Comment on a post (no comments yet) or open its detail. */
        void clickComment(String circleId, int commentLastNumber);

        /** A page of posts came. */
        void handleCircleListCallback(CircleListCallback callback);

        /** Stop the refresh and load-more spinners. */
        void refreshComplete();

        /** My post was deleted. */
        void handleDelCircle();

        /** A post was reported. */
        void handleCircleReport();

        /** A post changed (server copy, counts, text). */
        void handleMyCircleUpdate(MyCircleUpdateNotify data);
    }

    interface Presenter extends CircleBasePresenter {
        void clickParise(String circleId);

        @Deprecated
        void clickUnParise(String circleId);

        void deleteCircle(String circleId);

        void reportCircle(String circleId);

        void clickComment(String circleId, int commentLastNumber);

        void clickHeadView(int sponsorUserId);

        /** Fetch the text of a post after its title. */
        void reqCircleContent(String circleId);

        /** Fetch a file of a post (type 1 picture, 2 audio, 3 video, 7 text). */
        void downloadFileTcp(String fileId, int type, boolean isCircleThumbnail);

        int getSelfId();

        String getUserNick(int userId);

        /** The newest page. */
        void loadShareListUpTime();

        /** The page older than timestamp. */
        void loadShareListDownTime(long timestamp);
    }
}
